/*
 * Exercises command-line utilities on small ETL sequence files built by the ETLFiles helper: the
 * Pig-text dumper, the map-key summary, the filter prototype job and the key-listing job. Output
 * from the main methods is captured with ETLFiles.printed, passing true for standard error and
 * false for standard output. The Tool jobs run through ToolRunner and are checked by reading their
 * part files.
 */
package com.yahoo.ccdi.fetl.sequence.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yahoo.ccdi.fetl.ETLFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void etlPigDumpPrintsEachRecordAsPigText() throws Exception {
        final String file = ETLFiles.twoRecords(tmp.newFile("etl")).toString();
        String out = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                ETLPigDump.main(new String[] {file});
            }
        });
        // Each record prints as a key/value pair: the key holds the cookie and timestamp, and the
        // value holds the numeric tags, the string map, the map fields and the list of maps.
        // Entries appear in key order, and the list of maps is empty for the second record.
        assertEquals("((bcookie-one,1765965600),(1,0,0,[server_code#srv01,serverid#srv01,src_pty#p01],"
            + "[pageparams#{page=home, ver=5}],[viewinfo#([pos#1,tar#news],[pos#2,tar#sports])]))\n"
            + "((b2,1765969260),(2,0,0,[server_code#srv02,serverid#srv02,src_pty#p01],"
            + "[pageparams#{page=home, ver=7}],[]))\n", out);
    }

    @Test
    public void etlPigDumpWritesUTF8ToItsOutputFile() throws Exception {
        String file = ETLFiles.write(tmp.newFile("etl"), ETLFiles.key("b\u00e9", 1L), ETLFiles.value(0L, "s\u00e9rv", "1"))
            .toString();
        File out = new File(tmp.getRoot(), "dump.txt");
        ETLPigDump dump = new ETLPigDump();
        // setOutput sends the dump to a file instead of standard output; the accented characters
        // show that the file is written as UTF-8.
        dump.setOutput(out.getAbsolutePath(), false);
        dump.run(new String[] {file});
        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("((b\u00e9,1),(0,0,0,[server_code#s\u00e9rv,serverid#s\u00e9rv,"));
    }

    @Test
    public void mapKeySummaryDeclaresEachFieldOnceOnStderr() throws Exception {
        final String file = ETLFiles.twoRecords(tmp.newFile("etl")).toString();
        String err = ETLFiles.printed(true, new ETLFiles.Body() {
            public void run() throws Exception {
                MapKeySummary.main(new String[] {file});
            }
        });
        // One declaration is printed per field, typed by what the field holds. log4j lines are
        // stripped first because they also go to standard error.
        assertEquals("ustring server_code;\nustring serverid;\nustring src_pty;\n"
            + "map<ustring,ustring> pageparams;\nvector<map<ustring,ustring> >viewinfo;\n",
            err.replaceAll("(?m)^log4j:.*\n", ""));
    }

    @Test
    public void filterPrototypeKeepsTenRecordsPerMapTask() throws Exception {
        // Twelve records use keys b0 to b11 with timestamps counting up from 1000. The job keeps
        // ten, so the last line is b9 with timestamp 1009 and tag 9.
        Object[] records = new Object[24];
        for (int i = 0; i < 12; i++) {
            records[2 * i] = ETLFiles.key("b" + i, 1000L + i);
            records[2 * i + 1] = ETLFiles.value(i, "srv", "1");
        }
        String in = ETLFiles.write(tmp.newFile("etl"), records).toString();
        final String out = new File(tmp.getRoot(), "out").toString();
        assertEquals(0, ToolRunner.run(new FilterPrototype(), new String[] {in, out}));
        String dump = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                ETLPigDump.main(new String[] {out + "/part-m-00000"});
            }
        });
        String[] lines = dump.split("\n");
        assertEquals(10, lines.length);
        assertTrue(lines[9].startsWith("((b9,1009),(9,"));
    }

    @Test
    public void printKeysListsEveryFieldNameSorted() throws Exception {
        String in = ETLFiles.twoRecords(tmp.newFile("etl")).toString();
        String out = new File(tmp.getRoot(), "out").toString();
        assertEquals(0, ToolRunner.run(new PrintKeys(), new String[] {in, out}));
        // The output is one line: a tab, then a leading comma, then the five field names in sorted
        // order.
        assertEquals("\t,pageparams,server_code,serverid,src_pty,viewinfo\n",
            new String(Files.readAllBytes(new File(out, "part-r-00000").toPath()), StandardCharsets.UTF_8));
    }
}
