/*
 * Tests the Projector SerDe, the tag-to-map UDFs in an embedded Hive session, and partition
 * pruning that turns a predicate on partition columns into a glob of matching directories. table
 * builds a Projector whose only data column is a string spaceid, adding extra table properties
 * given as name/value pairs; HiveRulesTest reuses it. The pruning test first rewrites constants
 * with PredicateTransformationVisitor. It then hands the rewritten tree to
 * PartitionPredicateProcessor, which needs a file system set before it can list directories.
 */
package com.yahoo.uda.fetl.sequence.hive;

import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.column;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.equal;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.function;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;
import com.yahoo.uda.fetl.sequence.hive.example.HiveExample;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.ql.Driver;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.session.SessionState;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPAnd;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqual;
import org.apache.hadoop.hive.serde2.SerDeUtils;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HiveJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Properties arrive as name, value pairs; an odd count makes properties[i + 1] run past the
     * end of the array.
     */
    static Projector table(String... properties) throws Exception {
        Properties props = new Properties();
        props.setProperty("columns", "spaceid");
        props.setProperty("columns.types", "string");
        for (int i = 0; i < properties.length; i += 2) {
            props.setProperty(properties[i], properties[i + 1]);
        }
        Projector serde = new Projector();
        serde.initialize(new Configuration(), props);
        return serde;
    }

    @Test
    public void serdeReadsProjectedETLRowsAsTheDeclaredTypes() throws Exception {
        Properties props = new Properties();
        props.setProperty("columns", "bcookie,ts,filtertag,ver,spaceid,flag,tars,pageparams");
        props.setProperty("columns.types", "string:bigint:int:int:double:boolean:array<string>:map<string,string>");
        Projector serde = new Projector();
        serde.initialize(new Configuration(), props);
        Path file = ETLFiles.twoRecords(tmp.newFile("etl"));
        Configuration conf = new Configuration();
        // The eight projected ETL fields line up by position with the eight declared columns,
        // whose names differ. Values are therefore converted to the declared types: timestamp to
        // bigint, pageparams.ver text to int, and so on.
        SequenceProjector reader = new SequenceProjector("",
            "bcookie, timestamp, filterTag, pageparams.ver, dhrTag, serverid, viewinfo.tar, pageparams");
        reader.initialize(new FileSplit(file, 0, FileSystem.get(conf).getFileStatus(file).getLen(), null), conf);
        List<String> rows = new ArrayList<String>();
        while (reader.nextKeyValue()) {
            // Each value list is copied and wrapped for the SerDe. The JSON shows dhrTag as 0.0
            // under the double column spaceid, serverid as true under the boolean flag, and the
            // missing tar list as null.
            HiveBytesWritableRecord record = new HiveBytesWritableRecord()
                .setCollection(new ArrayList<Object>((List<Object>) reader.getCurrentValue()));
            rows.add(SerDeUtils.getJSONString(serde.deserialize(record), serde.getObjectInspector()));
        }
        reader.close();
        assertEquals(Arrays.asList(
            "{\"bcookie\":\"bcookie-one\",\"ts\":1765965600,\"filtertag\":1,\"ver\":5,\"spaceid\":0.0,\"flag\":true,"
                + "\"tars\":[\"news\",\"sports\"],\"pageparams\":{\"ver\":\"5\",\"page\":\"home\"}}",
            "{\"bcookie\":\"b2\",\"ts\":1765969260,\"filtertag\":2,\"ver\":7,\"spaceid\":0.0,\"flag\":true,"
                + "\"tars\":null,\"pageparams\":{\"ver\":\"7\",\"page\":\"home\"}}"), rows);
    }

    @Test
    public void tagUdfsRunInEmbeddedHive() throws Exception {
        HiveConf conf = HiveExample.hiveConf(tmp.newFolder("hive"));
        // Hive needs a session started on this thread before the Driver can run statements.
        SessionState.start(conf);
        Driver driver = new Driver(conf);
        // Each UDF is registered as a temporary function for this session only; a response code of
        // 0 means the statement succeeded.
        for (String udf : new String[] {"DHRTagToMap", "FilterTagToMap", "TransformErrorTagToMap"}) {
            assertEquals(0, driver.run("CREATE TEMPORARY FUNCTION " + udf + " AS 'com.yahoo.uda.fetl.sequence.hive.udf."
                + udf + "'").getResponseCode());
        }
        assertEquals(0, driver.run("SELECT DHRTagToMap(5)['ADS_OCTOPUS'], DHRTagToMap(5)['LINK_OCTOPUS'],"
            + " FilterTagToMap(8192)['URL_SEARCH_TERM'], size(FilterTagToMap(0)), TransformErrorTagToMap(2)['MEDIA_ERROR'],"
            + " size(TransformErrorTagToMap(0)), TransformErrorTagToMap(1)['MOBILE_MAKE_ERROR']").getResponseCode());
        List<String> results = new ArrayList<String>();
        driver.getResults(results);
        driver.close();
        // All seven values come back as one tab-separated row; the two size calls count the
        // entries in the maps returned for a zero tag.
        assertEquals(Arrays.asList("true\tfalse\ttrue\t14\ttrue\t53\tfalse"), results);
    }

    @Test
    public void partitionPruningGlobsTheMatchingDirectories() throws Exception {
        File root = tmp.newFolder("root");
        // Creates three leaf directories under two dt values; only the second dt value has both a
        // us and a uk directory.
        for (String dir : new String[] {"202612170900/us", "202612171000/us", "202612171000/uk"}) {
            new File(root, dir).mkdirs();
        }
        // dt and region accept any value; DatetimeToDateStamp rewrites constants for dt into the
        // directory naming pattern.
        Projector table = table("location", "file:" + root, "partitioned_columns", "dt(*),region(*)",
            "column_value_translation_udf", "dt:com.yahoo.uda.fetl.sequence.hive.DatetimeToDateStamp(yyyyMMddHHmm)");
        PartitionPredicateProcessor processor = new PartitionPredicateProcessor();
        processor.setFileSystem(FileSystem.getLocal(new Configuration()));
        // The visitor rewrites the dt constant into directory form before pruning; region has no
        // translation, so it is left unchanged.
        ExprNodeDesc transformed = walk(function(new GenericUDFOPAnd(), equal("dt", "2026-12-17 10:00:00"),
            equal("region", "us")), new PredicateTransformationVisitor(), table);
        assertEquals("((dt = '202612171000') and (region = 'us'))", transformed.getExprString());
        // Each partition level becomes a brace set of the directory names that satisfy the
        // predicate.
        assertEquals("//{202612171000}/{us}/", processor.getInputPath(transformed, table));
        // With no dt condition, every dt directory that holds a us directory is kept.
        assertEquals("//{202612170900,202612171000}/{us}/", processor.getInputPath(
            function(new GenericUDFOPEqual(), column("region"), new ExprNodeConstantDesc("us")), table));
        // A dt value that matches no directory throws, and the message lists the existing values
        // for that column.
        try {
            processor.getInputPath(walk(equal("dt", "2026-12-17 12:00:00"), new PredicateTransformationVisitor(), table),
                table);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Expression:(dt = '202612171200') did not match any rows.\n"
                + "Possible values for column dt:\n"));
            assertTrue(e.getMessage(), e.getMessage().contains("\t\t202612170900\n"));
        }
        try {
            // A processor without setFileSystem refuses to build a path.
            new PartitionPredicateProcessor().getInputPath(transformed, table);
            fail();
        } catch (Exception e) {
            assertEquals("file system not set", e.getMessage());
        }
    }
}
