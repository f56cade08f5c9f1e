/*
 * Runs Pig in local mode against small ETL sequence files and checks the loader, the RC-file
 * storer and several UDFs by comparing dumped schemas and tuples with expected text. Each test
 * gets a fresh PigServer from startPig, and stopPig shuts it down; its temp directory lives inside
 * the JUnit temporary folder. The helper etl writes the two-record input file, and rows collects
 * an alias's tuples as strings. The round-trip test chains the loader, the RC storer, the loader
 * again, then a key-value UDF and the sequence-file storer, so each later step reads files that an
 * earlier batch wrote.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.sequence.util.ETLPigDump;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.data.Tuple;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PigJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PigServer pig;

    @Before
    public void startPig() throws Exception {
        Properties props = new Properties();
        // Asks Pig not to gather per-task reports for its job statistics.
        props.setProperty("pig.stats.notaskreport", "true");
        // Keeps Pig's scratch files under the rule-managed folder, so they are removed with it
        // after each test.
        props.setProperty("pig.temp.dir", tmp.newFolder("pig-tmp").getAbsolutePath());
        pig = new PigServer(ExecType.LOCAL, props);
    }

    @After
    public void stopPig() {
        pig.shutdown();
    }

    /**
     * Opening the iterator makes Pig run the query behind the alias; each tuple is rendered with
     * Tuple.toString so assertions can compare plain text.
     */
    private List<String> rows(String alias) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Iterator<Tuple> it = pig.openIterator(alias); it.hasNext();) {
            rows.add(it.next().toString());
        }
        return rows;
    }

    /**
     * Writes the shared two-record fixture into a new file and returns its path for use inside a
     * LOAD statement; newFile refuses an existing name, so a test can call this only once.
     */
    private String etl() throws Exception {
        return ETLFiles.twoRecords(tmp.newFile("etl")).toString();
    }

    @Test
    public void loaderGivesTheTypedSchemaAndValues() throws Exception {
        // An untyped field such as serverid comes back as bytearray, Map gives map[], Bag gives a
        // bag, and the dotted viewinfo.tar puts the tar entry of each viewinfo element into its
        // own bag named tar.
        pig.registerQuery("etl = LOAD '" + etl() + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector("
            + "'bcookie:String, timestamp:Long, filterTag:Integer, serverid, pageparams:Map, viewinfo:Bag, viewinfo.tar:Bag');");
        assertEquals("{bcookie: chararray,timestamp: long,filterTag: int,serverid: bytearray,pageparams: map[],"
            + "viewinfo: {},tar: {}}", pig.dumpSchema("etl").toString());
        List<String> rows = rows("etl");
        assertEquals("(bcookie-one,1765965600,1,srv01,[ver#5,page#home],{([tar#news,pos#1]),([tar#sports,pos#2])},"
            + "{(news),(sports)})", rows.get(0));
        // The second record has no viewinfo, so both bag columns come back as empty bags rather
        // than null.
        assertEquals("(b2,1765969260,2,srv02,[ver#7,page#home],{},{})", rows.get(1));
    }

    @Test
    public void loaderWithNoFieldsGivesAnEmptyTuplePerRecord() throws Exception {
        // An empty projection string still yields one tuple per input record, so the count matches
        // the two records.
        pig.registerQuery("none = LOAD '" + etl() + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('');");
        assertEquals(2, rows("none").size());
    }

    @Test
    public void rcFileStorageWritesRowsTheLoaderReadsBackAndRoundTripsToAnETLFile() throws Exception {
        String rc = new File(tmp.getRoot(), "rc").getAbsolutePath();
        // Batch mode holds the STORE until executeBatch, so the job runs only after all three
        // statements are registered.
        pig.setBatchOn();
        pig.registerQuery("etl = LOAD '" + etl() + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector("
            + "'bcookie:String, timestamp:Long, filterTag:Long, pageparams:Map, viewinfo:List');");
        // The first map supplies named columns, with timestamp cast to chararray; the later dump
        // shows no nocolumn entry, so that name does not become a column. The second map supplies
        // adinfo from the viewinfo list.
        pig.registerQuery("cols = FOREACH etl GENERATE TOMAP('bcookie', bcookie, 'timestamp', (chararray)timestamp,"
            + " 'filtertag', filterTag, 'pageparams', pageparams, 'nocolumn', bcookie), TOMAP('adinfo', viewinfo);");
        pig.registerQuery("STORE cols INTO '" + rc + "' USING com.yahoo.ccdi.fetl.sequence.pig.PigRCFileStorage("
            + "'com.yahoo.uda.fetl.ABFLite_v1');");
        // Checks that the first job of the batch completed before its output is read back.
        assertFalse(pig.executeBatch().get(0).getStatus() != org.apache.pig.backend.executionengine.ExecJob.JOB_STATUS.COMPLETED);
        // timestamp is not requested this time; url was never written, so each row ends in an
        // empty field.
        pig.registerQuery("back = LOAD '" + rc + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector("
            + "'bcookie:String, filtertag:Long, pageparams:Map, adinfo:Bag, url:String');");
        List<String> rows = rows("back");
        assertEquals("(bcookie-one,1,[ver#5,page#home],{([tar#news,pos#1]),([tar#sports,pos#2])},)", rows.get(0));
        assertEquals("(b2,2,[ver#7,page#home],{},)", rows.get(1));

        final String out = new File(tmp.getRoot(), "etl-out").getAbsolutePath();
        // '*:Map' loads every column of each RC row as a single map in $0, and ETLKeyValue turns
        // it into the key/value pair that the sequence-file storer writes.
        pig.registerQuery("star = LOAD '" + rc + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('*:Map');");
        pig.registerQuery("kv = FOREACH star GENERATE com.yahoo.ccdi.fetl.sequence.pig.ETLKeyValue($0);");
        pig.registerQuery("STORE kv INTO '" + out + "' USING com.yahoo.ccdi.fetl.sequence.pig.ETLSequenceFileStorage();");
        pig.executeBatch();
        // printed(false, ...) captures what the body writes to standard output, here the dump of
        // the single map output file.
        String dump = ETLFiles.printed(false, new ETLFiles.Body() {
            public void run() throws Exception {
                ETLPigDump.main(new String[] {out + "/part-m-00000"});
            }
        });
        String[] lines = dump.split("\n");
        // Two input records give exactly two dumped lines. Only the first is checked in full; the
        // map columns are regrouped, with pageparams and adinfo in their own sections.
        assertEquals(2, lines.length);
        assertEquals("((bcookie-one,1765965600),(1,0,0,[bcookie#bcookie-one,timestamp#1765965600],"
            + "[pageparams#{page=home, ver=5}],[adinfo#([pos#1,tar#news],[pos#2,tar#sports])]))", lines[0]);
    }

    @Test
    public void udfsInAScript() throws Exception {
        // bcookie and serverid have no type, so they arrive as bytearray; viewinfo.tar is
        // requested as a List, which Tuple2Bag turns into a bag.
        pig.registerQuery("etl = LOAD '" + etl() + "' USING com.yahoo.ccdi.fetl.sequence.pig.Projector("
            + "'bcookie, serverid, pageparams:Map, viewinfo.tar:List, filterTag:Long');");
        pig.registerQuery("udfs = FOREACH etl GENERATE com.yahoo.ccdi.fetl.sequence.pig.Bytearray2Chararray(bcookie),"
            + " com.yahoo.ccdi.fetl.sequence.pig.Bytearray2Chararray(filterTag),"
            + " com.yahoo.ccdi.fetl.sequence.pig.Tuple2Map('server', serverid, 'cookie', bcookie),"
            + " com.yahoo.ccdi.fetl.sequence.pig.Tuple2Bag(tar),"
            + " com.yahoo.ccdi.fetl.sequence.pig.Set(pageparams, 'ver', 'v2', TOTUPLE(pageparams));");
        // Tuple2Map pairs each literal name with the field after it. The last column shows
        // pageparams with ver set to v2, wrapped in a tuple.
        List<String> rows = rows("udfs");
        assertEquals("(bcookie-one,1,[cookie#bcookie-one,server#srv01],{(news),(sports)},([ver#v2,page#home]))", rows.get(0));
        // The second record has no tar list, so Tuple2Bag yields null, which prints as an empty
        // field between commas.
        assertEquals("(b2,2,[cookie#b2,server#srv02],,([ver#v2,page#home]))", rows.get(1));
    }
}
