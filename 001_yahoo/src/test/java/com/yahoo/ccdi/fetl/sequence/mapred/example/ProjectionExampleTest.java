/*
 * Tests the mapred-API example and SequenceProjectorFormat against a small two-record ETL file.
 * The first test runs ProjectionExample.main on input and output paths and compares the text it
 * writes. The second sets projections straight on a JobConf and steps the format's record reader
 * through each record, checking the key and value lists.
 */
package com.yahoo.ccdi.fetl.sequence.mapred.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.ETLValue;
import com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat;
import com.yahoo.uda.fetl.WritableComparableList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.record.Buffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectionExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the first record gets spaceid and url; the second has the default fields from
     * ETLFiles.value alone.
     */
    private Path input() throws Exception {
        ETLValue value = ETLFiles.value(1L, "srv01", "5");
        value.getSimpleFields().put("spaceid", new Buffer("9801".getBytes()));
        value.getSimpleFields().put("url", new Buffer("http://u/".getBytes()));
        return ETLFiles.write(tmp.newFile("etl"), ETLFiles.key("b1", 1L), value,
            ETLFiles.key("b2", 2L), ETLFiles.value(2L, "srv02", "7"));
    }

    @Test
    public void mainRunsTheJobOnTheGivenPaths() throws Exception {
        String in = input().toString();
        File out = new File(tmp.getRoot(), "out");
        ProjectionExample.main(new String[] {in, out.toString()});
        // Each record gives four tab-separated columns: spaceid, empty, url, empty for the first,
        // and four empty columns for the second. The mapred output file is named part-00000.
        assertEquals("9801\t\thttp://u/\t\n\t\t\t\n",
            new String(Files.readAllBytes(new File(out, "part-00000").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void readerRefillsTheDefaultListsForEachRecord() throws Exception {
        JobConf job = new JobConf();
        // The key projection reads bcookie as String; the value projection reads serverid as
        // String and timestamp with no type, which comes back as a Long (1L).
        SequenceProjectorFormat.setProjections(job, "bcookie:String", "serverid:String,timestamp");
        FileInputFormat.setInputPaths(job, input());
        SequenceProjectorFormat format = new SequenceProjectorFormat();
        // With one small file, asking for 1 split gives exactly one.
        InputSplit[] splits = format.getSplits(job, 1);
        assertEquals(1, splits.length);
        RecordReader<WritableComparable, Writable> reader = format.getRecordReader(splits[0], job, Reporter.NULL);
        WritableComparable key = reader.createKey();
        Writable value = reader.createValue();
        // The key is a WritableComparableList, which the asserts below compare equal to an
        // ordinary java List.
        assertTrue(key instanceof WritableComparableList);
        assertTrue(reader.next(key, value));
        assertEquals(Arrays.asList("b1"), key);
        // Values come in the order that the projection names them.
        assertEquals(Arrays.asList("srv01", 1L), value);
        assertTrue(reader.next(key, value));
        assertEquals(Arrays.asList("srv02", 2L), value);
        // At end of input next returns false and leaves the last record's values in the value
        // object.
        assertFalse(reader.next(key, value));
        assertEquals(Arrays.asList("srv02", 2L), value);
        reader.close();
    }
}
