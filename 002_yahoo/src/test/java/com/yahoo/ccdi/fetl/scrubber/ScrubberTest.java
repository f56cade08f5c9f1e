/*
 * Tests the scrubber's Driver, Mapper, Partitioner and MultipleOutputFormat on small hand-made
 * inputs. The driver test writes two ETL records with ETLFiles and runs the whole job. It then
 * checks which hour and search folders and part files appear, their gzip block compression and the
 * dumped content. The other tests call the mapper, the partitioner and the file naming directly.
 */
package com.yahoo.ccdi.fetl.scrubber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;
import com.yahoo.ccdi.fetl.sequence.util.ETLPigDump;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScrubberTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a value carrying the given src_pty and a fixed ip as simple fields.
     */
    private static ETLValue value(String srcPty) {
        ETLValue value = ETLFiles.value(0L, "srv", "1");
        value.getSimpleFields().put("src_pty", new Buffer(srcPty.getBytes()));
        value.getSimpleFields().put("ip", new Buffer("10.0.0.1".getBytes()));
        return value;
    }

    private static String text(Buffer buffer) throws Exception {
        return buffer.toString("UTF-8");
    }

    @Test
    public void driverWritesHourAndSearchFolders() throws Exception {
        // 1765965600 is 36000 seconds past a whole day, which is hour 10; 1765969260 is 39660
        // past, which is hour 11. The first record, with src_pty 185, lands under 10/search and
        // the second, with 999, under 11/nonsearch.
        String in = ETLFiles.write(tmp.newFile("etl"), ETLFiles.key("abcdefghijklmnopqrst", 1765965600L), value("185"),
            ETLFiles.key("short", 1765969260L), value("999")).toString();
        File out = new File(tmp.getRoot(), "out");
        // The second input entry is a glob matching nothing, which the job must accept alongside
        // the real file.
        assertEquals(0, ToolRunner.run(new Driver(), new String[] {"-Dinput=" + in + "," + tmp.getRoot() + "/nomatch*",
            "-Doutput=" + out}));
        // Declared final because the anonymous Body below reads it. Part numbers equal hour × 50 +
        // timestamp mod 50: 10 × 50 + 0 = 500 and 11 × 50 + 10 = 560, the same rule the
        // partitioner test checks.
        final File search = new File(out, "10/search/part-r-00500");
        File nonsearch = new File(out, "11/nonsearch/part-r-00560");
        assertTrue(nonsearch.exists());
        SequenceFile.Reader reader = new SequenceFile.Reader(new Configuration(),
            SequenceFile.Reader.file(new Path(search.getAbsolutePath())));
        assertTrue(reader.isBlockCompressed());
        assertTrue(reader.getCompressionCodec() instanceof GzipCodec);
        reader.close();
        String dump = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                ETLPigDump.main(new String[] {search.toString()});
            }
        });
        // Only the search record is in this file. Its bcookie is cut to 13 characters, hour and
        // pty_name have been added, and the fields are listed in key order.
        assertEquals("((abcdefghijklm,1765965600),(0,0,0,[hour#10,ip#10.0.0.1,pty_name#search,src_pty#185],[],[]))\n", dump);
    }

    @Test
    public void driverRefusesAMissingInputOrOutput() throws Exception {
        // Each argument set lacks one folder, and the expected message names the missing one.
        for (String[] args : new String[][] {{"-Doutput=x"}, {"-Dinput=" + tmp.getRoot()}}) {
            try {
                ToolRunner.run(new Driver(), args);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Please provide " + (args[0].startsWith("-Doutput")
                    ? "input" : "output") + " folder"));
            }
        }
    }

    @Test
    public void mapperCutsTheBcookieAndNamesTheHourAndProperty() throws Exception {
        Mapper mapper = new Mapper();
        mapper.setup(null);
        // Position 0 is the bcookie, 1 the timestamp in seconds, 2 the ip, 3 src_pty and 11
        // birth_year. The null positions add no fields, as the key list below shows.
        List<Object> fields = new ArrayList<Object>(Arrays.asList("abcdefghijklmnop", 1000003L,
            new Buffer("1.2.3.4".getBytes()), new Buffer("785".getBytes()), null, null, null, null, null, null, null,
            new Buffer("1980".getBytes())));
        ImmutablePair<ETLKey, ETLValue> pair = mapper.process(fields);
        assertEquals("abcdefghijklm", text(pair.getLeft().getBcookie()));
        assertEquals(1000003L, pair.getLeft().getTimestamp());
        assertEquals(Arrays.asList("birth_year", "hour", "ip", "pty_name", "src_pty"),
            new ArrayList<String>(pair.getRight().getSimpleFields().keySet()));
        // 1000003 mod 86400 is 49603 seconds, which is hour 13.
        assertEquals("13", text(pair.getRight().getSimpleFields().get("hour")));
        assertEquals("search", text(pair.getRight().getSimpleFields().get("pty_name")));
        fields.set(0, null);
        fields.set(3, null);
        pair = mapper.process(fields);
        // A null bcookie yields the shared Mapper.EMPTY buffer itself, and a null src_pty yields
        // nonsearch.
        assertSame(Mapper.EMPTY, pair.getLeft().getBcookie());
        assertEquals("nonsearch", text(pair.getRight().getSimpleFields().get("pty_name")));
        fields.set(0, "exactly13char");
        // One second before midnight is hour 23, and a bcookie of exactly 13 characters is kept
        // whole.
        fields.set(1, 3600L * 24 - 1);
        pair = mapper.process(fields);
        assertEquals("exactly13char", text(pair.getLeft().getBcookie()));
        assertEquals("23", text(pair.getRight().getSimpleFields().get("hour")));
        assertFalse(pair.getRight().getSimpleFields().containsKey("src_pty"));
    }

    @Test
    public void partitionerAndFileNamesFollowTheHour() throws Exception {
        ETLValue value = ETLFiles.value(0L, "srv", "1");
        value.getSimpleFields().put("hour", new Buffer("7".getBytes()));
        value.getSimpleFields().put("pty_name", new Buffer("nonsearch".getBytes()));
        // With 1200 partitions each hour gets 50, so hour 7 and timestamp 1000003 (mod 50 = 3)
        // give 353. With 48 partitions each hour gets 2, so 7 × 2 + 5 mod 2 = 15.
        assertEquals(7 * 50 + 3, new Partitioner().getPartition(ETLFiles.key("b", 1000003L), value, 1200));
        assertEquals(7 * 2 + 1, new Partitioner().getPartition(ETLFiles.key("b", 5L), value, 48));
        // The key is null, so the name must come from the value alone; single-digit hours are
        // zero-padded to two digits.
        assertEquals("07/nonsearch/part-", new MultipleOutputFormat().generateFileNameForKeyValue(null, value));
        value.getSimpleFields().put("hour", new Buffer("13".getBytes()));
        assertEquals("13/nonsearch/part-", new MultipleOutputFormat().generateFileNameForKeyValue(null, value));
    }
}
