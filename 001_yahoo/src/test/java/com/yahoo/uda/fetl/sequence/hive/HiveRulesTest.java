/*
 * Covers the Hive pieces that run without a query. These are the projector object inspectors,
 * which coerce buffers, strings and numbers to declared Hive types, and the visitors that
 * evaluate, filter, chain and rewrite partition predicates. They also include the parsers for the
 * partition table properties and the datetime value transformers. Predicate trees are built with
 * the HiveExample helpers and applied with walk or PostorderPredicateTraversal, on tables from
 * HiveJobsTest.table.
 */
package com.yahoo.uda.fetl.sequence.hive;

import static com.yahoo.uda.fetl.sequence.hive.HiveJobsTest.table;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.column;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.equal;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.function;
import static com.yahoo.uda.fetl.sequence.hive.example.HiveExample.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yahoo.uda.fetl.sequence.hive.objectinspector.ProjectorObjectInspectorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFIn;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPAnd;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqualOrGreaterThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPGreaterThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPLessThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPNot;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPNotEqual;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPOr;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.MapObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.BooleanObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.ByteObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.DoubleObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.FloatObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.IntObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.LongObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.ShortObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.StringObjectInspector;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoUtils;
import org.apache.hadoop.record.Buffer;
import org.junit.Test;

public class HiveRulesTest {

    /**
     * Builds the inspector for a Hive type string such as array<int> through the project's own
     * factory.
     */
    private static ObjectInspector oi(String type) {
        return ProjectorObjectInspectorFactory.getObjectInspector(TypeInfoUtils.getTypeInfoFromTypeString(type));
    }

    /**
     * Wraps the text's bytes, in the platform default charset, in a record Buffer, the form that
     * raw field values take in these tests.
     */
    private static Buffer buffer(String text) {
        return new Buffer(text.getBytes());
    }

    @Test
    public void primitiveInspectorsConvertBuffersStringsAndNumbers() {
        IntObjectInspector ints = (IntObjectInspector) oi("int");
        assertEquals(42, ints.get(buffer("42")));
        // Ints truncate doubles (3.9 gives 3), parse strings and read null as 0.
        assertEquals(3, ints.get(3.9));
        assertEquals(7, ints.get("7"));
        assertEquals(0, ints.get(null));
        assertEquals(1L << 40, ((LongObjectInspector) oi("bigint")).get(buffer("1099511627776")));
        assertEquals(12L, ((LongObjectInspector) oi("bigint")).get(12));
        assertEquals((short) 5, ((ShortObjectInspector) oi("smallint")).get("5"));
        ByteObjectInspector bytes = (ByteObjectInspector) oi("tinyint");
        assertEquals((byte) 9, bytes.get(9L));
        assertEquals((byte) 7, bytes.get("7"));
        assertEquals((byte) 12, bytes.get(buffer("12")));
        // getPrimitiveJavaObject returns null instead when the text is empty or is not an integer,
        // such as 3.5.
        assertNull(ints.getPrimitiveJavaObject(""));
        assertNull(ints.getPrimitiveJavaObject(buffer("3.5")));
        assertEquals(2.5f, ((FloatObjectInspector) oi("float")).get(buffer("2.5")), 0f);
        assertEquals(1.5, ((DoubleObjectInspector) oi("double")).get(1.5f), 0.0);
        BooleanObjectInspector booleans = (BooleanObjectInspector) oi("boolean");
        // The string TRUE reads as true and yes as false, numbers are true when non-zero, and a
        // buffer holding x reads as true.
        assertTrue(booleans.get("TRUE"));
        assertFalse(booleans.get("yes"));
        assertTrue(booleans.get(1));
        assertFalse(booleans.get(0L));
        assertTrue(booleans.get(buffer("x")));
        StringObjectInspector strings = (StringObjectInspector) oi("string");
        assertEquals("abc", strings.getPrimitiveJavaObject(buffer("abc")));
        // Strings decode buffers and print numbers, so 12L gives 12.
        assertEquals("12", strings.getPrimitiveJavaObject(12L));
        assertEquals("abc", strings.getPrimitiveWritableObject("abc").toString());
        PrimitiveObjectInspector primitive = (PrimitiveObjectInspector) oi("int");
        assertEquals(TypeInfoFactory.intTypeInfo, primitive.getTypeInfo());
        assertEquals("int", primitive.getTypeName());
    }

    @Test
    public void listAndMapInspectorsConvertTheirElements() {
        ListObjectInspector list = (ListObjectInspector) oi("array<int>");
        // Each element is converted on its own: a buffer and a string both become ints and null
        // stays null. A null list has length -1.
        assertEquals(Arrays.asList(1, null, 3), list.getList(new ArrayList<Object>(Arrays.asList(buffer("1"), null, "3"))));
        assertEquals(-1, list.getListLength(null));
        assertEquals("array<int>", list.getTypeName());
        ListObjectInspector nested = (ListObjectInspector) oi("array<map<string,string>>");
        Map<Object, Object> element = new HashMap<Object, Object>();
        element.put("tar", buffer("news"));
        // Nested inspectors convert inner values too, so the map's buffer becomes the string news.
        List<?> maps = nested.getList(new ArrayList<Object>(Arrays.asList(element)));
        assertEquals("news", ((Map<?, ?>) maps.get(0)).get("tar"));
        MapObjectInspector map = (MapObjectInspector) oi("map<string,bigint>");
        Map<Object, Object> data = new HashMap<Object, Object>();
        data.put(buffer("a"), buffer("1"));
        data.put(buffer("b"), null);
        // Keys and values convert separately: a null value keeps its key, a null map gives null,
        // and size counts both entries.
        Map<?, ?> converted = map.getMap(data);
        assertEquals(1L, converted.get("a"));
        assertTrue(converted.containsKey("b"));
        assertNull(map.getMap(null));
        assertEquals(2, map.getMapSize(data));
    }

    /**
     * The table lists dt before region, so a path's first segment is tested as dt and its second
     * as region; getState gives the result after the postorder walk.
     */
    private static boolean evaluate(ExprNodeDesc predicate, String path) throws Exception {
        PredicateEvaluationVisitor visitor = new PredicateEvaluationVisitor();
        visitor.setColumnInfoList(table("partitioned_columns", "dt(*),region(*)"));
        visitor.setTargetRecord(path);
        PostorderPredicateTraversal.traverse(predicate, visitor);
        return visitor.getState();
    }

    private static ExprNodeDesc compare(org.apache.hadoop.hive.ql.udf.generic.GenericUDF op, String column, String value)
            throws Exception {
        return function(op, column(column), new ExprNodeConstantDesc(value));
    }

    @Test
    public void evaluationComparesPathSegmentsAsText() throws Exception {
        // A leading slash does not shift the segments, so /201/us/ still matches region us.
        assertTrue(evaluate(equal("region", "us"), "/201/us/"));
        assertFalse(evaluate(equal("region", "us"), "201/uk"));
        assertTrue(evaluate(compare(new GenericUDFOPNotEqual(), "region", "us"), "201/uk"));
        // Comparisons are on text, so 201 > 200 holds but 201 > 9 fails, because the character 2
        // sorts before 9.
        assertTrue(evaluate(compare(new GenericUDFOPGreaterThan(), "dt", "200"), "201/uk"));
        assertFalse(evaluate(compare(new GenericUDFOPGreaterThan(), "dt", "9"), "201/uk"));
        assertTrue(evaluate(compare(new GenericUDFOPEqualOrGreaterThan(), "dt", "201"), "201/uk"));
        assertFalse(evaluate(compare(new GenericUDFOPLessThan(), "dt", "201"), "201/uk"));
        assertFalse(evaluate(function(new GenericUDFOPAnd(), equal("dt", "201"), equal("region", "us")), "201/uk"));
        assertTrue(evaluate(function(new GenericUDFOPOr(), equal("dt", "201"), equal("region", "us")), "201/uk"));
        // Neither a non-partition column nor region on a path with no region segment can exclude a
        // path; both evaluate to true.
        assertTrue(evaluate(equal("spaceid", "1"), "201/uk"));
        assertTrue(evaluate(equal("region", "us"), "201"));
        assertTrue(evaluate(function(new GenericUDFOPNot(), equal("region", "us")), "201/uk"));
        assertFalse(evaluate(function(new GenericUDFOPAnd(), equal("region", "us"), new ExprNodeConstantDesc(true)),
            "201/uk"));
    }

    @Test
    public void filteringDropsPartitionColumnsAndChainingAddsTheChainedColumn() throws Exception {
        // dt and region are partition columns, and column_transform chains dt to a derived ts
        // column through DatetimeToTimestamp in UTC.
        Projector table = table("partitioned_columns", "dt(*),region(*)", "column_transform",
            "dt>ts:com.yahoo.uda.fetl.sequence.hive.DatetimeToTimestamp(UTC)");
        // Filtering removes comparisons on partition columns: inside an AND the dt term drops out,
        // and when every term goes the result is the constant true.
        assertEquals("(spaceid = '1')", walk(function(new GenericUDFOPAnd(), equal("dt", "201"), equal("spaceid", "1")),
            new PredicateFilteringVisitor(), table).getExprString());
        assertEquals("true", walk(function(new GenericUDFOPAnd(), equal("dt", "201"), equal("region", "us")),
            new PredicateFilteringVisitor(), table).getExprString());
        // Chaining pairs each dt comparison with the same comparison on ts, joined by AND. The ts
        // constant stays 201 because DatetimeToTimestamp returns unparseable text unchanged.
        assertEquals("(((dt = '201') and (ts = '201')) and (region = 'us'))", walk(function(new GenericUDFOPAnd(),
            equal("dt", "201"), equal("region", "us")), new PredicateChainingVisitor(), table).getExprString());
        // Inside an OR, the AND branch loses its dt term and collapses to the type comparison
        // alone.
        assertEquals("((spaceid = '1') or (type = 'x'))", walk(function(new GenericUDFOPOr(), equal("spaceid", "1"),
            function(new GenericUDFOPAnd(), equal("dt", "201"), equal("type", "x"))), new PredicateFilteringVisitor(),
            table).getExprString());
        // Chaining also applies under NOT, which then wraps the combined pair.
        assertEquals("(not ((dt = '201') and (ts = '201')))", walk(function(new GenericUDFOPNot(), equal("dt", "201")),
            new PredicateChainingVisitor(), table).getExprString());
    }

    @Test
    public void transformationRewritesEveryConstantOfAListedColumn() throws Exception {
        Projector table = table("partitioned_columns", "dt(*)", "column_value_translation_udf",
            "dt:com.yahoo.uda.fetl.sequence.hive.DatetimeToDateStamp(yyyyMMdd)");
        // Every constant in an IN on dt is translated to its yyyyMMdd stamp, not only the first.
        assertEquals("(dt) IN ('20261217', '20261218')", walk(function(new GenericUDFIn(), column("dt"),
            new ExprNodeConstantDesc("2026-12-17 10:00:00"), new ExprNodeConstantDesc("2026-12-18 10:00:00")),
            new PredicateTransformationVisitor(), table).getExprString());
    }

    @Test
    public void columnListsParseTheTableProperties() throws Exception {
        // Partition columns are written as name(pattern), with optional spaces. Translation and
        // transform entries take the form column:class(argument), and a transform names its
        // chained column as dt>ts.
        Projector table = table("partitioned_columns", "dt(2026*), region (us)",
            "column_value_translation_udf", "dt:com.yahoo.uda.fetl.sequence.hive.DatetimeToDateStamp(yyyyMMdd),"
                + "hour:com.yahoo.uda.fetl.sequence.hive.DatetimeToTimestamp(UTC)",
            "column_transform", "dt>ts:com.yahoo.uda.fetl.sequence.hive.DatetimeToTimestamp(PST)");
        ColumnInfoList columns = new ColumnInfoList(table);
        // The list starts on its first column, dt with its pattern, and region is at position 1.
        assertEquals("dt", columns.getCurrentColumnName());
        assertEquals("2026*", columns.getCurrentColumnString());
        assertEquals(1, columns.getColumnPositionByName("region"));
        columns.moveNext();
        assertEquals("us", columns.getCurrentColumnString());
        // After two moveNext calls no column remains.
        columns.moveNext();
        assertFalse(columns.hasNext());
        ColumnTransformInfoList transforms = new ColumnTransformInfoList(table);
        assertTrue(transforms.getTransformerByColumnName("dt") instanceof DatetimeToDateStamp);
        // The argument is the text inside the parentheses, so hour gets UTC.
        assertEquals("UTC", transforms.getTransformerArgByColumnName("hour"));
        ColumnChainInfoList chains = new ColumnChainInfoList(table);
        assertEquals("ts", chains.getChainedColumnByColumnName("dt"));
        assertEquals("PST", chains.getTransformerArgByColumnName("dt"));
        try {
            // Only dt has a chain, so asking for region throws the message checked below.
            chains.getChainedColumnByColumnName("region");
            assertTrue(false);
        } catch (RuntimeException e) {
            assertEquals("Column region not found in the partititon column list", e.getMessage());
        }
    }

    @Test
    public void valueTransformersRewriteDatetimes() {
        DatetimeToDateStamp stamp = new DatetimeToDateStamp();
        // With the zone set to UTC, transform accepts a quoted datetime, epoch seconds or a
        // compact digit stamp, and reformats it with the pattern given as the second argument.
        stamp.setTimeZone("UTC");
        assertEquals("20261217", stamp.transform("'2026-12-17 10:00:00'", "yyyyMMdd"));
        assertEquals("2026-12-17", stamp.transform("1797501600", "yyyy-MM-dd"));
        assertEquals("10", stamp.transform("202612171000", "HH"));
        try {
            // Unparseable input throws, and the message includes the bad text.
            stamp.transform("yesterday", "yyyy");
            assertTrue(false);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("yesterday"));
        }
        DatetimeToTimestamp timestamp = new DatetimeToTimestamp();
        // Converts a datetime to epoch seconds in the zone named by the argument; a null argument
        // gives the UTC result. America/Los_Angeles gives 1797530400, which is 28800 seconds
        // (eight hours) later.
        assertEquals("1797501600", timestamp.transform("'2026-12-17 10:00:00'", "UTC"));
        assertEquals("1797501600", timestamp.transform("2026-12-17 10:00:00", null));
        assertEquals("1797530400", timestamp.transform("2026-12-17 10:00:00", "America/Los_Angeles"));
        // Text that cannot be parsed is returned unchanged, unlike DatetimeToDateStamp, which
        // throws.
        assertEquals("not a date", timestamp.transform("not a date", "UTC"));
    }
}
