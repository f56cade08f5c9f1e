/*
 * Converts a projected ETL sequence file into a gzip RC file using the ABFLite_v1 record class.
 * The result is then checked through Hive's RCFile reader, the SequenceProjector record reader,
 * both projector input formats and two example jobs. rcDir runs the ABFLiteSeq2RC tool on fresh
 * input and returns its output directory, and every test except the split test builds its own RC
 * data with it. text renders one column of a deserialized row, expanding lazy maps. The split test
 * writes its own RC file with small buffers and checks that reading it as two splits yields every
 * row exactly once.
 */
package com.yahoo.ccdi.fetl.sequence.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.sequence.mapred.example.ABFLiteSeq2RC;
import com.yahoo.ccdi.fetl.sequence.mapred.example.ProjectionExample;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;
import com.yahoo.ccdi.fetl.sequence.mapreduce.example.SequenceBenchmark;
import com.yahoo.uda.fetl.ABFLite_v1;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.io.RCFile;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarStruct;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinaryMap;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCFileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the projected ETL input into a new folder, runs the converter through ToolRunner and
     * asserts exit code 0. newFolder refuses an existing name, so a test calls this only once.
     */
    private File rcDir() throws Exception {
        String etl = ETLFiles.projectedInput(tmp.newFolder("etl"));
        File rc = new File(tmp.getRoot(), "rc");
        assertEquals(0, ToolRunner.run(new ABFLiteSeq2RC(), new String[] {etl, rc.toString()}));
        return rc;
    }

    private static String text(LazyBinaryColumnarStruct row, int column) {
        Object field = row.getField(column);
        // Lazy maps print as their Java map and other fields through their own toString; a null
        // field prints as the text null, since String.valueOf handles a null Object that way.
        return String.valueOf(field instanceof LazyBinaryMap ? ((LazyBinaryMap) field).getMap() : field);
    }

    @Test
    public void abfLiteSeq2RCWritesOneGzipRowPerRecord() throws Exception {
        Configuration conf = new Configuration();
        Path file = new Path(new File(rcDir(), "part-00000").getAbsolutePath());
        RCFile.Reader reader = new RCFile.Reader(FileSystem.getLocal(conf), file, conf);
        // The converter records the value class name in the file metadata under valueClass and
        // compresses with gzip.
        assertEquals(new Text(ABFLite_v1.class.getName()), reader.getMetadata().get(new Text("valueClass")));
        assertTrue(reader.getCompressionCodec() instanceof GzipCodec);
        ABFLite_v1 record = new ABFLite_v1();
        List<String> names = Arrays.asList(record.getColumnNames().split(","));
        // ABFLite_v1 declares 66 columns; the names list gives each column's position, so fields
        // can be fetched by name.
        assertEquals(66, names.size());
        List<String> rows = new ArrayList<String>();
        LongWritable rowId = new LongWritable();
        BytesRefArrayWritable cols = new BytesRefArrayWritable();
        // next advances the row id, and getCurrentRow fills cols with that row's column byte
        // ranges, which the record class then deserializes lazily.
        while (reader.next(rowId)) {
            reader.getCurrentRow(cols);
            LazyBinaryColumnarStruct row = record.deserialize(cols);
            rows.add(text(row, names.indexOf("filtertag")) + "|" + text(row, names.indexOf("spaceid")) + "|"
                + text(row, names.indexOf("referrer")) + "|" + text(row, names.indexOf("bcookie")));
        }
        reader.close();
        // The second record carries only a filter tag, so its space id, referrer and cookie
        // columns render as empty text.
        assertEquals(Arrays.asList("3|9801|http://r/|", "4|||"), rows);
    }

    @Test
    public void projectionJobsReadABFLiteColumns() throws Exception {
        File rc = rcDir();
        // SequenceBenchmark and ProjectionExample read the same RC directory and must emit the
        // same tab-separated projection: four columns and one line per record, with the second
        // line all empty.
        assertEquals("9801\thttp://r/\thttp://u/\tu\n\t\t\t\n",
            ETLFiles.runJob(new SequenceBenchmark(), new File(tmp.getRoot(), "out"), rc.toString()));
        File out = new File(tmp.getRoot(), "out2");
        ProjectionExample.main(new String[] {rc.toString(), out.toString()});
        assertEquals("9801\thttp://r/\thttp://u/\tu\n\t\t\t\n",
            new String(Files.readAllBytes(new File(out, "part-00000").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file as one split, checks that RC format was detected and takes only the
     * first record. The value list is copied before close, so the caller still holds its elements
     * once the reader is released.
     */
    private static List<Object> firstValue(Path file, String keys, String values) throws Exception {
        SequenceProjector projector = new SequenceProjector(keys, values);
        Configuration conf = new Configuration();
        projector.initialize(new FileSplit(file, 0, FileSystem.getLocal(conf).getFileStatus(file).getLen(), null), conf);
        assertTrue(projector.isRCFile());
        assertTrue(projector.nextKeyValue());
        List<Object> value = new ArrayList<Object>((List<Object>) projector.getCurrentValue());
        projector.close();
        return value;
    }

    @Test
    public void projectorSelectsNamedColumnsMapsAndLists() throws Exception {
        Path file = new Path(new File(rcDir(), "part-00000").getAbsolutePath());
        // Values come back in projection order. Integer typing gives 3, a Map gives the whole
        // pageparams map, a dotted name picks one map entry, an empty adinfo gives an empty list,
        // and a column the record lacks gives null.
        List<Object> value = firstValue(file, "", "filterTag:Integer, pageparams:Map, pageparams.ver, adinfo, nothere");
        assertEquals(3, value.get(0));
        assertEquals("5", ((Map<?, ?>) value.get(1)).get("ver"));
        assertEquals("5", value.get(2));
        assertEquals(new ArrayList<Object>(), value.get(3));
        assertEquals(null, value.get(4));
    }

    @Test
    public void projectorStarGivesTheWholeRecordAndTheRawColumns() throws Exception {
        Path file = new Path(new File(rcDir(), "part-00000").getAbsolutePath());
        Map<String, Object> record = (Map<String, Object>) firstValue(file, "", "*").get(0);
        // '*' yields one map holding the 66 columns plus a SerDeClass entry naming the record
        // class, hence 67 entries; filtertag comes back as a Long.
        assertEquals(67, record.size());
        assertEquals(ABFLite_v1.class.getName(), record.get("SerDeClass"));
        assertEquals("9801", record.get("spaceid"));
        assertEquals(3L, record.get("filtertag"));
        // bytesrefarraywritable(*) returns the raw row instead, with one byte reference per
        // column.
        BytesRefArrayWritable raw = (BytesRefArrayWritable) firstValue(file, "", "bytesrefarraywritable(*)").get(0);
        assertEquals(66, raw.size());
    }

    /** A wrapper record class nested in another class. */
    public static class Row extends ABFLite_v1 {
        public Row() throws Exception {
        }
    }

    @Test
    public void formatFillsWrapperRecordsOfTheSerDeClass() throws Exception {
        Path file = new Path(new File(rcDir(), "part-00000").getAbsolutePath());
        Configuration conf = new Configuration();
        // Registers Row as both key and value class, so the reader hands back Row instances filled
        // from the RC columns rather than value lists.
        SequenceProjectorFormat.setProjections(conf, Row.class, Row.class);
        FileSplit split = new FileSplit(file, 0, FileSystem.getLocal(conf).getFileStatus(file).getLen(), null);
        SequenceProjector reader = (SequenceProjector) new SequenceProjectorFormat().createRecordReader(split, conf);
        assertTrue(reader.nextKeyValue());
        Row record = (Row) reader.getCurrentValue();
        List<String> names = Arrays.asList(record.getColumnNames().split(","));
        // A serialize and deserialize round trip gives a lazy struct whose columns can be read by
        // position; pageparams prints in the map's own iteration order.
        LazyBinaryColumnarStruct row = record.deserialize(record.serialize());
        assertEquals("9801", text(row, names.indexOf("spaceid")));
        assertEquals("3", text(row, names.indexOf("filtertag")));
        assertEquals("{ver=5, page=home}", text(row, names.indexOf("pageparams")));
        reader.close();
    }

    @Test
    public void mapredFormatFillsWrapperRecordsOfTheSerDeClass() throws Exception {
        JobConf job = new JobConf();
        // The same check through the older mapred API: createValue returns an ABFLite_v1, and next
        // refills that one object for each row.
        com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat.setProjections(job, ABFLite_v1.class, ABFLite_v1.class);
        FileInputFormat.setInputPaths(job, new Path(rcDir().getAbsolutePath()));
        com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat format =
            new com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat();
        // Asks for one split; the test reads both records from the first split, in file order.
        RecordReader<WritableComparable, Writable> reader = format.getRecordReader(format.getSplits(job, 1)[0], job,
            Reporter.NULL);
        WritableComparable key = reader.createKey();
        ABFLite_v1 record = (ABFLite_v1) reader.createValue();
        assertTrue(reader.next(key, record));
        List<String> names = Arrays.asList(record.getColumnNames().split(","));
        assertEquals("http://r/", text(record.deserialize(record.serialize()), names.indexOf("referrer")));
        assertTrue(reader.next(key, record));
        assertEquals("4", text(record.deserialize(record.serialize()), names.indexOf("filtertag")));
        reader.close();
    }

    @Test
    public void twoSplitsOfOneRCFileGiveEachRowOnce() throws Exception {
        Configuration conf = new Configuration();
        // A 7-row interval and a 64-byte column buffer make the writer flush many small row
        // groups, giving a mid-file split several sync points to start from.
        conf.setInt("hive.io.rcfile.record.interval", 7);
        conf.setInt(RCFile.Writer.COLUMNS_BUFFER_SIZE_CONF_STR, 64);
        // The writer must be told the column count, which is taken from the record class.
        conf.setInt("hive.io.rcfile.column.number.conf", ABFLite_v1.getColumnCount());
        Path file = new Path(new File(tmp.getRoot(), "rows.rc").getAbsolutePath());
        org.apache.hadoop.io.SequenceFile.Metadata metadata = new org.apache.hadoop.io.SequenceFile.Metadata();
        metadata.set(new Text("SerDeClass"), new Text(ABFLite_v1.class.getName()));
        RCFile.Writer writer = new RCFile.Writer(FileSystem.getLocal(conf), conf, file, null, metadata, null);
        // Each of the 100 rows gets a distinct space id, s0 to s99; the final set-size check
        // depends on that.
        for (int i = 0; i < 100; i++) {
            ABFLite_v1 record = new ABFLite_v1();
            record.setSpaceid("s" + i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("n", "" + i);
            record.setPageparams(map);
            writer.append(record.serialize());
        }
        writer.close();
        long length = FileSystem.getLocal(conf).getFileStatus(file).getLen();
        List<Object> seen = new ArrayList<Object>();
        // Splits at half the length. The second range starts at length/2 and spans length -
        // length/2 bytes, so together the ranges cover the file even when the length is odd; for
        // example, 1001 bytes give ranges of 500 and 501.
        for (long[] range : new long[][] {{0, length / 2}, {length / 2, length - length / 2}}) {
            // Projecting only spaceid, with no key fields, keeps each value a one-element list.
            SequenceProjector projector = new SequenceProjector("", "spaceid");
            projector.initialize(new FileSplit(file, range[0], range[1], null), conf);
            while (projector.nextKeyValue()) {
                seen.add(((List<Object>) projector.getCurrentValue()).get(0));
            }
            projector.close();
        }
        // 100 values with 100 distinct among them means no row was lost at the boundary and none
        // was read by both splits.
        assertEquals(100, seen.size());
        assertEquals(100, new java.util.HashSet<Object>(seen).size());
    }
}
