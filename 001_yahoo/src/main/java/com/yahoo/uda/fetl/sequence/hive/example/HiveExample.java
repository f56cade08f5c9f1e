/*
 * main needs two arguments. It makes the work directory path absolute, then runs three independent
 * demonstrations in order, each printing to standard output. The SerDe part reads only the ETL
 * file. The UDF and partition parts write only under the work directory, where hiveConf places the
 * metastore and Hive's directories and partitions builds a small directory tree. A rejected Hive
 * statement ends the run with an exception, while the failing second lookup in partitions is
 * caught and printed.
 */
package com.yahoo.uda.fetl.sequence.hive.example;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;
import com.yahoo.uda.fetl.sequence.hive.PartitionPredicateProcessor;
import com.yahoo.uda.fetl.sequence.hive.PostorderPredicateTraversal;
import com.yahoo.uda.fetl.sequence.hive.PostorderPredicateVisitor;
import com.yahoo.uda.fetl.sequence.hive.PredicateChainingVisitor;
import com.yahoo.uda.fetl.sequence.hive.PredicateFilteringVisitor;
import com.yahoo.uda.fetl.sequence.hive.PredicateTransformationVisitor;
import com.yahoo.uda.fetl.sequence.hive.Projector;
import com.yahoo.uda.fetl.sequence.hive.HiveBytesWritableRecord;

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
import org.apache.hadoop.hive.ql.plan.ExprNodeColumnDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeGenericFuncDesc;
import org.apache.hadoop.hive.ql.session.SessionState;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPAnd;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqual;
import org.apache.hadoop.hive.serde2.SerDeUtils;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

/**
 * Does the part of Hive's work that the project's Hive classes need, and no more:
 * <ol>
 * <li>rows of an ETL file, read with SequenceProjector, go through the SerDe
 * uda.fetl.sequence.hive.Projector initialized from table properties, and are printed through its
 * ObjectInspector with Hive's SerDeUtils;</li>
 * <li>the tag UDFs run in an embedded Hive (Derby metastore under the work directory);</li>
 * <li>a partition predicate, built from Hive's own expression classes, is transformed, pruned to the
 * matching directories of a partition tree, filtered and chained.</li>
 * </ol>
 * Usage: HiveExample &lt;ETL file&gt; &lt;work directory&gt;
 */
public class HiveExample {

    /**
     * The reader's list is handed to the SerDe as the row, so the i-th projected value is read as
     * the i-th column. For example, timestamp fills ts as bigint, and viewinfo.tar fills tars as
     * array<string>.
     */
    static final String COLUMNS = "bcookie,ts,filtertag,ver,spaceid,query_term,tars,pageparams";
    static final String TYPES = "string:bigint:int:int:double:boolean:array<string>:map<string,string>";
    static final String PROJECTION = "bcookie, timestamp, filterTag, pageparams.ver, spaceid, query_term, viewinfo.tar, pageparams";

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: HiveExample <ETL file> <work directory>");
            System.exit(1);
        }
        // This absolute path is pasted into the Derby URL and into every directory setting in
        // hiveConf.
        File work = new File(args[1]).getAbsoluteFile();
        serde(args[0]);
        udfs(work);
        partitions(work);
    }

    /** ETL rows through the SerDe. */
    static void serde(String etlFile) throws Exception {
        Properties table = new Properties();
        table.setProperty("columns", COLUMNS);
        table.setProperty("columns.types", TYPES);
        Projector serde = new Projector();
        serde.initialize(new Configuration(), table);

        Configuration conf = new Configuration();
        Path path = new Path(etlFile);
        SequenceProjector reader = new SequenceProjector("", PROJECTION);
        // The split covers the whole file, from offset 0 to its full length, with no host hints.
        reader.initialize(new FileSplit(path, 0, FileSystem.get(conf).getFileStatus(path).getLen(), null), conf);
        System.out.println("-- SerDe rows (" + COLUMNS + ")");
        while (reader.nextKeyValue()) {
            // A new record is made for each row, holding its own ArrayList copy of the reader's
            // current value.
            HiveBytesWritableRecord record = new HiveBytesWritableRecord()
                .setCollection(new ArrayList<Object>((List<Object>) reader.getCurrentValue()));
            // getJSONString walks the deserialized row with the SerDe's inspector, so each line
            // shows the values as typed by COLUMNS and TYPES.
            System.out.println(SerDeUtils.getJSONString(serde.deserialize(record), serde.getObjectInspector()));
        }
        reader.close();
    }

    /** An embedded Hive's settings: metastore on Derby, all its directories under work. */
    public static HiveConf hiveConf(File work) {
        HiveConf conf = new HiveConf(SessionState.class);
        // create=true makes Derby create the metastore database on first use, and the empty
        // metastore URI keeps the metastore inside this process.
        conf.set("javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + work + "/metastore_db;create=true");
        conf.set("javax.jdo.option.ConnectionDriverName", "org.apache.derby.jdbc.EmbeddedDriver");
        conf.set("hive.metastore.uris", "");
        // Metastore tables are created on demand and the schema version check is off, so a new
        // work directory needs no prior setup.
        conf.set("datanucleus.schema.autoCreateAll", "true");
        conf.set("hive.metastore.schema.verification", "false");
        conf.set("datanucleus.connectionPoolingType", "NONE");
        conf.set("hive.metastore.warehouse.dir", work + "/warehouse");
        conf.set("hive.exec.scratchdir", work + "/scratch");
        conf.set("hive.exec.local.scratchdir", work + "/local-scratch");
        conf.set("hive.downloaded.resources.dir", work + "/resources");
        conf.set("hive.querylog.location", work + "/querylog");
        conf.set("hadoop.tmp.dir", work + "/hadoop-tmp");
        conf.set("mapreduce.jobtracker.staging.root.dir", work + "/staging");
        conf.set("mapreduce.cluster.local.dir", work + "/mapred-local");
        // The local file system and local job runner are used, so no cluster is needed.
        conf.set("fs.defaultFS", "file:///");
        conf.set("mapreduce.framework.name", "local");
        // Derby takes its log location from a JVM system property rather than from the Hive
        // configuration, so this one is set on System.
        System.setProperty("derby.stream.error.file", work + "/derby.log");
        return conf;
    }

    /** The tag UDFs in an embedded Hive. */
    static void udfs(File work) throws Exception {
        HiveConf conf = hiveConf(work);
        // The session is started before the Driver runs any statement.
        SessionState.start(conf);
        Driver driver = new Driver(conf);
        // Temporary functions last only for this session. If a class is not on the classpath the
        // CREATE fails and check throws.
        for (String sql : new String[] {
                "CREATE TEMPORARY FUNCTION dhr_tag_to_map AS 'com.yahoo.uda.fetl.sequence.hive.udf.DHRTagToMap'",
                "CREATE TEMPORARY FUNCTION filter_tag_to_map AS 'com.yahoo.uda.fetl.sequence.hive.udf.FilterTagToMap'",
                "CREATE TEMPORARY FUNCTION transform_error_tag_to_map AS "
                    + "'com.yahoo.uda.fetl.sequence.hive.udf.TransformErrorTagToMap'"}) {
            check(driver, sql);
        }
        System.out.println("-- UDFs: tag, dhr_tag_to_map(tag), filter_tag_to_map(tag), "
            + "transform_error_tag_to_map(tag)['MEDIA_ERROR'], ...['TIMEZONE_ERROR']");
        // Tag 0 sets no bit. Tag 5 is binary 101, indices 0 and 2, which in FilterTag are
        // INTERNAL_IP and LOG_ERROR. Tag 1026 is 1024 + 2, indices 1 and 10: ROBOT_AGENT and
        // UNMATCHED_CLICKS in FilterTag, and LINK_OCTOPUS and APPS_DOMAIN_NO_DHR in DHRTag.
        for (int tag : new int[] {0, 5, 1026}) {
            check(driver, "SELECT " + tag + ", dhr_tag_to_map(" + tag + "), filter_tag_to_map(" + tag + "), "
                + "transform_error_tag_to_map(" + tag + ")['MEDIA_ERROR'], transform_error_tag_to_map(" + tag
                + ")['TIMEZONE_ERROR']");
            List<String> results = new ArrayList<String>();
            // getResults fills the list with the rows of the statement just run.
            driver.getResults(results);
            for (String row : results) {
                System.out.println(row);
            }
        }
        driver.close();
    }

    private static void check(Driver driver, String sql) throws Exception {
        // A nonzero response code means Hive rejected or failed the statement, so main stops
        // instead of reading results.
        if (driver.run(sql).getResponseCode() != 0) {
            throw new Exception("Hive refused: " + sql);
        }
    }

    public static ExprNodeDesc function(GenericUDF udf, ExprNodeDesc... children) throws Exception {
        // The children go into a resizable ArrayList rather than the fixed-size list that
        // Arrays.asList returns.
        return ExprNodeGenericFuncDesc.newInstance(udf, new ArrayList<ExprNodeDesc>(Arrays.asList(children)));
    }

    public static ExprNodeDesc equal(String column, String value) throws Exception {
        // The constant is a string, like the column, so every comparison built here is string
        // against string.
        return function(new GenericUDFOPEqual(), column(column), new ExprNodeConstantDesc(value));
    }

    public static ExprNodeDesc column(String name) {
        // Every column built here is string-typed, belongs to table alias t and is flagged as a
        // partition column, spaceid included.
        return new ExprNodeColumnDesc(TypeInfoFactory.stringTypeInfo, name, "t", true);
    }

    /** dt = datetime AND region = region AND spaceid = '9801', as Hive's planner builds it. */
    static ExprNodeDesc predicate(String datetime, String region) throws Exception {
        // Hive's AND here is binary, so the three conditions nest as (dt AND region) AND spaceid.
        return function(new GenericUDFOPAnd(), function(new GenericUDFOPAnd(), equal("dt", datetime),
            equal("region", region)), equal("spaceid", "9801"));
    }

    public static ExprNodeDesc walk(ExprNodeDesc predicate, PostorderPredicateVisitor<ExprNodeDesc> visitor, Projector table) {
        // The visitor gets the table's column information before the walk. Children are visited
        // before parents, so the root comes last, and the visitor's state afterwards is its result
        // for the whole tree.
        visitor.setColumnInfoList(table);
        PostorderPredicateTraversal.traverse(predicate, visitor);
        return visitor.getState();
    }

    /** Partition pruning over <work>/partitions/<yyyyMMddHHmm>/<region>/. */
    static void partitions(File work) throws Exception {
        File root = new File(work, "partitions");
        // There are three hourly directories named in yyyyMMddHHmm form, and only the middle hour
        // has two regions, so there region must choose between us and uk.
        for (String dir : new String[] {"202612170900/us", "202612171000/us", "202612171000/uk", "202612171100/us"}) {
            new File(root, dir).mkdirs();
        }
        Properties props = new Properties();
        props.setProperty("columns", "spaceid");
        props.setProperty("columns.types", "string");
        props.setProperty("location", "file:" + root);
        props.setProperty("partitioned_columns", "dt(*),region(*)");
        // dt values in predicates are translated to the yyyyMMddHHmm form the directory names use.
        // The dt>ts entry ties dt to column ts with the argument UTC. Each argument in parentheses
        // reaches its ValueTransformer as arg.
        props.setProperty("column_value_translation_udf",
            "dt:com.yahoo.uda.fetl.sequence.hive.DatetimeToDateStamp(yyyyMMddHHmm)");
        props.setProperty("column_transform", "dt>ts:com.yahoo.uda.fetl.sequence.hive.DatetimeToTimestamp(UTC)");
        Projector table = new Projector();
        table.initialize(new Configuration(), props);
        PartitionPredicateProcessor processor = new PartitionPredicateProcessor();
        // Directories are listed through the local file system, matching the file: location above.
        processor.setFileSystem(FileSystem.getLocal(new Configuration()));

        System.out.println("-- Partition pruning under " + root);
        // The predicate is built again for each walk, so every visitor starts from an untouched
        // tree. The 10:00 hour matches the middle directory, and region us picks one of its two
        // subdirectories.
        ExprNodeDesc transformed = walk(predicate("2026-12-17 10:00:00", "us"), new PredicateTransformationVisitor(), table);
        System.out.println("transformed: " + transformed.getExprString());
        System.out.println("input path: " + processor.getInputPath(transformed, table));
        System.out.println("filtered: " + walk(predicate("2026-12-17 10:00:00", "us"), new PredicateFilteringVisitor(),
            table).getExprString());
        System.out.println("chained: " + walk(predicate("2026-12-17 10:00:00", "us"), new PredicateChainingVisitor(),
            table).getExprString());
        // No directory exists for the 12:00 hour, so getInputPath is expected to throw, and the
        // message is printed.
        ExprNodeDesc none = walk(predicate("2026-12-17 12:00:00", "us"), new PredicateTransformationVisitor(), table);
        try {
            processor.getInputPath(none, table);
        } catch (RuntimeException e) {
            System.out.println("no match: " + e.getMessage());
        }
    }
}
