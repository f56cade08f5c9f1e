/*
 * Runs SequenceProjectionFromFile.main on the two-record file and checks each printed line
 * exactly, including how the pageparams map and the viewinfo lists are rendered.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import static org.junit.Assert.assertEquals;

import com.yahoo.ccdi.fetl.ETLFiles;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceProjectionFromFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsOneLinePerRecord() throws Exception {
        final String file = ETLFiles.twoRecords(tmp.newFile("etl")).toString();
        String out = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                SequenceProjectionFromFile.main(new String[] {file});
            }
        });
        // Exactly two lines are expected, one per record.
        String[] lines = out.split("\n");
        assertEquals(2, lines.length);
        // The columns are filter tag, bcookie, timestamp, serverid, ver, the pageparams map, the
        // viewinfo entries and the tar values; each list element is followed by a comma.
        assertEquals("1\tbcookie-one\t1765965600\tsrv01\t5\t[ver# 5 page# home ]"
            + "\t([tar#news pos#1 ],[tar#sports pos#2 ],)\t(news,sports,)", lines[0]);
        // The second record has no viewinfo, so both lists print as ().
        assertEquals("2\tb2\t1765969260\tsrv02\t7\t[ver# 7 page# home ]\t()\t()", lines[1]);
    }
}
