/*
 * Runs three example programs over ETLFiles input and compares their whole output text.
 * SequenceProjectionFromFileSimpleFields.main prints to System.out, which is captured by
 * ETLFiles.printed. The other two are Tools run through ETLFiles.runJob, which reads their map
 * output file.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import static org.junit.Assert.assertEquals;

import com.yahoo.ccdi.fetl.ETLFiles;

import java.io.File;

import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectionJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TemporaryFolder.newFolder throws if "in" already exists, so this may be called only once per
     * test.
     */
    private String input() throws Exception {
        return ETLFiles.projectedInput(tmp.newFolder("in"));
    }

    private String run(Tool tool, String... args) throws Exception {
        return ETLFiles.runJob(tool, new File(tmp.getRoot(), "out"), args);
    }

    @Test
    public void simpleFieldsPrintsServerCode() throws Exception {
        final String file = ETLFiles.twoRecords(tmp.newFile("etl")).toString();
        String out = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                SequenceProjectionFromFileSimpleFields.main(new String[] {file});
            }
        });
        // Each line holds the filter tag, bcookie, timestamp and server code of one record.
        assertEquals("1\tbcookie-one\t1765965600\tsrv01\n2\tb2\t1765969260\tsrv02\n", out);
    }

    @Test
    public void keyValueFieldJobWritesProjectedFields() throws Exception {
        // The second record lacks the projected simple fields and viewinfo, so its first three
        // columns are empty and its bracketed lists have nothing inside.
        assertEquals("9801\thttp://r/\tc1\t[VIEW INFO . TARGET: news;]\t[PAGE PARAM: ver#5;page#home;]"
            + "\t[VIEW INFO: tar#news;pos#1;]\n"
            + "\t\t\t[VIEW INFO . TARGET: ]\t[PAGE PARAM: ver#7;page#home;]\t[VIEW INFO: ]\n",
            run(new ProjectionETLKeyValueFieldTest(), input()));
    }

    @Test
    public void benchmarkJobWritesOneLinePerRecord() throws Exception {
        // The four columns are spaceid, referrer, url and dns; the second record yields only tabs.
        assertEquals("9801\thttp://r/\thttp://u/\tu\n\t\t\t\n", run(new SequenceBenchmark(), input()));
    }
}
