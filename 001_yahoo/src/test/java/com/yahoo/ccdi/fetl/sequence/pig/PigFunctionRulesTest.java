/*
 * Tests the Pig functions Set, Tuple2Bag, Tuple2Map, Bytearray2Chararray and ETLKeyValue, and the
 * storer ETLSequenceFileStorage, by calling them directly on tuples built here. refused runs a
 * call that is expected to throw IOException and looks for a phrase in its message and its cause's
 * message. The storage test gives prepareToWrite a RecordWriter that records each key and value,
 * so what putNext builds can be inspected.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class PigFunctionRulesTest {

    /**
     * Builds a tuple holding the fields in order, using Pig's default factory.
     */
    private static Tuple tuple(Object... fields) {
        return TupleFactory.getInstance().newTuple(Arrays.asList(fields));
    }

    /**
     * A HashMap, so a key can map to null, as "n" and "empty" do below.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void refused(EvalCall call, String message) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (IOException e) {
            // The phrase may sit in a wrapping exception or in its cause, so both messages are
            // searched.
            String all = e.getMessage() + (e.getCause() == null ? "" : " " + e.getCause().getMessage());
            assertTrue(all, all.contains(message));
        }
    }

    private interface EvalCall {
        void run() throws IOException;
    }

    @Test
    public void setChangesATupleFieldOrAMapEntryAndReturnsTheFourthArgument() throws Exception {
        Tuple data = tuple("a", "b");
        Tuple result = tuple("r");
        // Set assigns "x" to field 1 of data in place and returns the fourth argument itself.
        assertSame(result, new Set().exec(tuple(data, 1, "x", result)));
        assertEquals(tuple("a", "x"), data);
        Map<String, Object> m = map("k", "v");
        new Set().exec(tuple(m, "k", "w", result));
        assertEquals("w", m.get("k"));
        // A null target changes nothing, and the fourth argument is still returned.
        assertSame(result, new Set().exec(tuple(null, 1, "x", result)));
        // A null index likewise leaves data unchanged.
        new Set().exec(tuple(data, null, "y", result));
        assertEquals(tuple("a", "x"), data);
    }

    @Test
    public void setRefusesBadArguments() {
        // The argument count is checked first: three arguments give a message naming 4 and 3, and
        // none gives the generic message.
        refused(() -> new Set().exec(tuple(tuple(), 1, 2)), "Expected 4 but it has only 3");
        refused(() -> new Set().exec(tuple()), "Invalid number of arguments");
        // Each remaining check names its fault: the fourth argument must be a Tuple, the index an
        // Integer for a tuple target or a String for a map, and the target a Tuple or Map.
        refused(() -> new Set().exec(tuple(tuple("a"), 0, "x", "notatuple")), "is not a Tuple");
        refused(() -> new Set().exec(tuple(tuple("a"), "0", "x", tuple())), "is not an Integer");
        refused(() -> new Set().exec(tuple(map(), 0, "x", tuple())), "is not a String");
        refused(() -> new Set().exec(tuple("text", 0, "x", tuple())), "can only be Tuple or Map");
    }

    @Test
    public void tuple2BagAndTuple2Map() throws Exception {
        // Each field becomes a one-field tuple in the bag, in order.
        DataBag bag = new Tuple2Bag().exec(tuple(tuple("a", "b")));
        assertEquals("{(a),(b)}", bag.toString());
        // A map gives a bag of one tuple, and null gives null.
        assertEquals(1, new Tuple2Bag().exec(tuple(map("k", "v"))).size());
        assertNull(new Tuple2Bag().exec(tuple((Object) null)));
        // Other input types fail with Pig's "processing input row" message.
        refused(() -> new Tuple2Bag().exec(tuple("text")), "Caught exception processing input row");
        // Arguments are read as key-value pairs and the unpaired trailing "c" is left out; an
        // empty tuple gives null, and a null key fails.
        assertEquals("{a=1, b=2}", new Tuple2Map().exec(tuple("b", 2, "a", 1, "c")).toString());
        assertNull(new Tuple2Map().exec(tuple()));
        refused(() -> new Tuple2Map().exec(tuple(null, 1)), "Caught exception processing input row");
    }

    @Test
    public void bytearray2Chararray() throws Exception {
        // Bytes decode to text and numbers to their string form; null and unsupported objects give
        // null.
        assertEquals("abc", new Bytearray2Chararray().exec(tuple(new DataByteArray("abc"))));
        assertEquals("42", new Bytearray2Chararray().exec(tuple(42L)));
        assertNull(new Bytearray2Chararray().exec(tuple((Object) null)));
        assertNull(new Bytearray2Chararray().exec(tuple(new Object())));
    }

    @Test
    public void etlKeyValueSortsFieldsIntoTheValueMaps() throws Exception {
        // A map holding only bcookie, and a non-map argument, both give null.
        assertNull(new ETLKeyValue().exec(tuple(map("bcookie", "b"))));
        assertNull(new ETLKeyValue().exec(tuple("notamap")));
        // The key tuple is (bcookie, timestamp). The value holds the three tags, then simple, map
        // and list fields sorted by the class of each entry. SerDeClass, the tags and the null
        // "empty" appear in none of the maps, while bcookie and timestamp also stay among the
        // simple fields.
        Tuple kv = new ETLKeyValue().exec(tuple(map("SerDeClass", "x", "bcookie", "b", "timestamp", 5L,
            "filtertag", 1L, "dhrtag", 2L, "transformerrortag", 3L, "url", "u", "pageparams", map("v", "1"),
            "viewinfo", tuple(map("tar", "t")), "empty", null)));
        assertEquals(tuple("b", 5L), kv.get(0));
        Tuple value = (Tuple) kv.get(1);
        assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(value.get(0), value.get(1), value.get(2)));
        assertEquals(map("bcookie", "b", "timestamp", 5L, "url", "u"), value.get(3));
        assertEquals(map("pageparams", map("v", "1")), value.get(4));
        assertEquals(map("viewinfo", tuple(map("tar", "t"))), value.get(5));
    }

    @Test
    public void etlStorageTakesBothTupleShapesAndRefusesOthers() throws Exception {
        // Collects each key and value the storage hands to the writer.
        final List<Object[]> written = new ArrayList<Object[]>();
        ETLSequenceFileStorage storage = new ETLSequenceFileStorage();
        storage.prepareToWrite(new RecordWriter<ETLKey, ETLValue>() {
            public void write(ETLKey key, ETLValue value) {
                written.add(new Object[] {key, value});
            }

            public void close(TaskAttemptContext context) {
            }
        });
        Tuple key = tuple(new DataByteArray("bc"), 7);
        // Tags of mixed types (a String "2", an int 3) are accepted, and the dhr tag is read as
        // 2L.
        storage.putNext(tuple(key, tuple(1L, "2", 3, map("a", "x", "n", null), map("pp", map("v", 9)),
            map("vi", tuple(map("t", "y"), "notamap"), "bad", "x"))));
        // A one-field tuple that wraps the key-value pair is accepted too; its value has no
        // simple-fields map at all.
        storage.putNext(tuple(tuple(key, tuple(4L, 5L, 6L))));
        // Output of ETLKeyValue with only a filtertag is stored with dhr tag 0.
        storage.putNext(new ETLKeyValue().exec(tuple(map("SerDeClass", "x", "bcookie", "b", "timestamp", 5L,
            "filtertag", 1L))));
        assertEquals(3, written.size());
        assertEquals(0L, ((ETLValue) written.get(2)[1]).getDhrTag());
        ETLValue value = (ETLValue) written.get(0)[1];
        assertEquals(7L, ((ETLKey) written.get(0)[0]).getTimestamp());
        assertEquals(2L, value.getDhrTag());
        // A null simple field is written as an empty Buffer, and map value 9 as the text "9".
        assertEquals("", value.getSimpleFields().get("n").toString("UTF-8"));
        assertEquals("9", value.getMapFields().get("pp").get("v").toString("UTF-8"));
        // A list element that is not a map becomes a null entry, and a list field whose value is
        // not a tuple is dropped.
        assertEquals(null, value.getMapListFields().get("vi").get(1));
        assertEquals(null, value.getMapListFields().get("bad"));
        assertNull(((ETLValue) written.get(1)[1]).getSimpleFields());
        // Refused shapes: a lone non-tuple field, three fields, a key tuple with no value beside
        // it, and a value with only two tags.
        refused(() -> storage.putNext(tuple("x")), "not a valid (ETLKey,ETLValue)");
        refused(() -> storage.putNext(tuple(key, tuple(1L, 2L, 3L), "x")), "neither 'ETLKey,ETLValue'");
        refused(() -> storage.putNext(tuple(tuple("b"), tuple(1L, 2L, 3L))), "Not a valid ETLKey");
        refused(() -> storage.putNext(tuple(key, tuple(1L, 2L))), "Not a valid ETLValue");
    }
}
