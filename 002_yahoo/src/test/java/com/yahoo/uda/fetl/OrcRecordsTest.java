/*
 * Tests the two ORC record classes. It checks a write-then-read pass through OrcExample's write
 * and read on a temporary file, and a second pass through the Writable write/readFields pair via
 * copy. It also checks the defaults setValues gives for nulls, the column-by-column order of
 * compareTo, and that getColumnCount agrees with the column name and type lists. Unset columns
 * come back as null for strings, maps and lists, and as 0 or false for primitives.
 */
package com.yahoo.uda.fetl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yahoo.uda.fetl.example.OrcExample;
import com.yahoo.uda.fetl.io.mapreduce.JuteOrcSerDe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.Writable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrcRecordsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /**
     * Each class writes to its own file named after it, so one test can round-trip both classes
     * without clashes.
     */
    private <T extends JuteOrcSerDe> List<T> roundTrip(Class<T> recordClass, JuteOrcSerDe... records) throws Exception {
        Path file = new Path(new File(tmp.getRoot(), recordClass.getSimpleName() + ".orc").getPath());
        OrcExample.write(file, records);
        return OrcExample.read(file, recordClass);
    }

    /** Writes record through write() and reads the bytes back into into with readFields(). */
    private static <T extends Writable> T copy(Writable record, T into) throws Exception {
        DataOutputBuffer out = new DataOutputBuffer();
        record.write(out);
        DataInputBuffer in = new DataInputBuffer();
        // getLength bounds the read because the buffer's backing array may be longer than the
        // bytes written.
        in.reset(out.getData(), out.getLength());
        into.readFields(in);
        return into;
    }

    /**
     * Sets six columns and leaves the rest unset, so the others read back as nulls or zeros.
     */
    private static EncryptedABF_ORC_v1 fullAbf() throws Exception {
        EncryptedABF_ORC_v1 full = new EncryptedABF_ORC_v1();
        full.setFilterTag(3L);
        full.setBcookie("b1");
        full.setBirth_year(1980);
        full.setIs_logged_in(true);
        full.setPageparams(map("ver", "5"));
        full.setViewinfo(new ArrayList<HashMap<String, String>>(Arrays.asList(map("tar", "news"), map("tar", "ads"))));
        return full;
    }

    @Test
    public void abfRecordsRoundTripThroughAnOrcFile() throws Exception {
        // The second record is default-constructed, with every column unset.
        List<EncryptedABF_ORC_v1> read = roundTrip(EncryptedABF_ORC_v1.class, fullAbf(), new EncryptedABF_ORC_v1());
        assertEquals(2, read.size());
        EncryptedABF_ORC_v1 first = read.get(0);
        assertEquals(3L, first.getFilterTag());
        assertEquals("b1", first.getBcookie());
        assertEquals(1980, first.getBirth_year());
        assertTrue(first.getIs_logged_in());
        assertEquals(map("ver", "5"), first.getPageparams());
        assertEquals(Arrays.asList(map("tar", "news"), map("tar", "ads")), first.getViewinfo());
        assertNull(first.getClickinfo());
        EncryptedABF_ORC_v1 empty = read.get(1);
        assertNull(empty.getBcookie());
        assertEquals(0L, empty.getFilterTag());
        assertEquals(0, empty.getBirth_year());
        assertFalse(empty.getIs_logged_in());
        assertNull(empty.getAdinfo());
        // The full record sorts after the empty one because null sorts first.
        assertTrue(first.compareTo(empty) > 0);
        assertEquals(0, first.compareTo(first));
    }

    @Test
    public void readRowsAreWrittenWholeToOrcAndThroughWritable() throws Exception {
        // Two equal full records, so one can be rewritten to ORC and the other copied through
        // Writable independently.
        List<EncryptedABF_ORC_v1> read = roundTrip(EncryptedABF_ORC_v1.class, fullAbf(), fullAbf());
        Path again = new Path(new File(tmp.getRoot(), "again.orc").getPath());
        // A record produced by deserialize must serialize again into a readable file.
        OrcExample.write(again, read.get(0));
        EncryptedABF_ORC_v1 rewritten = OrcExample.read(again, EncryptedABF_ORC_v1.class).get(0);
        assertEquals("b1", rewritten.getBcookie());
        assertEquals(map("ver", "5"), rewritten.getPageparams());
        EncryptedABF_ORC_v1 copied = copy(read.get(1), new EncryptedABF_ORC_v1());
        assertEquals(3L, copied.getFilterTag());
        assertEquals("b1", copied.getBcookie());
        assertTrue(copied.getIs_logged_in());
        assertEquals(Arrays.asList(map("tar", "news"), map("tar", "ads")), copied.getViewinfo());
    }

    @Test
    public void sessionRecordsRoundTripThroughAnOrcFile() throws Exception {
        EncryptedSession_ORC_v1 record = new EncryptedSession_ORC_v1();
        // Positions follow the column order: 0 afcookie, 1 bcookie, 2 bcookie_ts, 3 birth_year, 70
        // is_logged_in, 74 pageparams, 75 adinfo. Every other entry stays null.
        List<Object> values = new ArrayList<Object>(Arrays.asList(new Object[EncryptedSession_ORC_v1.getColumnCount()]));
        values.set(0, "af");
        values.set(2, 7L);
        values.set(3, 1990);
        values.set(70, true);
        values.set(74, map("page", "home"));
        values.set(75, new ArrayList<HashMap<String, String>>(Arrays.asList(map("ad", "1"))));
        record.setValues(values);
        EncryptedSession_ORC_v1 read = roundTrip(EncryptedSession_ORC_v1.class, record).get(0);
        assertEquals("af", read.getAfcookie());
        assertNull(read.getBcookie());
        assertEquals(7L, read.getBcookie_ts());
        assertEquals(1990, read.getBirth_year());
        // browser was left null and reads back as 0.
        assertEquals(0, read.getBrowser());
        assertTrue(read.getIs_logged_in());
        assertEquals(map("page", "home"), read.getPageparams());
        assertEquals(Arrays.asList(map("ad", "1")), read.getAdinfo());
        assertNull(read.getCookiejar());
        EncryptedSession_ORC_v1 copied = copy(read, new EncryptedSession_ORC_v1());
        assertEquals("af", copied.getAfcookie());
        assertEquals(7L, copied.getBcookie_ts());
        assertEquals(map("page", "home"), copied.getPageparams());
    }

    @Test
    public void setValuesWithNullsGivesTheNullRulesOfTheGetters() throws Exception {
        EncryptedSession_ORC_v1 record = new EncryptedSession_ORC_v1();
        record.setBcookie("b");
        // setValues replaces every column, so the earlier setBcookie is overwritten with null.
        record.setValues(new ArrayList<Object>(Arrays.asList(new Object[EncryptedSession_ORC_v1.getColumnCount()])));
        assertNull(record.getBcookie());
        assertEquals(0L, record.getBcookie_ts());
        assertEquals(0, record.getTenure());
        assertFalse(record.getIs_logged_in());
        assertNull(record.getClickinfo());
        assertNull(record.getAdinfo());
    }

    @Test
    public void compareToOrdersColumnByColumnWithNullFirst() throws Exception {
        EncryptedSession_ORC_v1 a = new EncryptedSession_ORC_v1();
        EncryptedSession_ORC_v1 b = new EncryptedSession_ORC_v1();
        assertEquals(0, a.compareTo(b));
        b.setAfcookie("x");
        // A null column against a set one gives exactly -1, not merely some negative number.
        assertEquals(-1, a.compareTo(b));
        a.setAfcookie("y");
        assertTrue(a.compareTo(b) > 0);
        a.setAfcookie("x");
        a.setBcookie_ts(Long.MAX_VALUE);
        b.setBcookie_ts(-1L);
        // Long.MAX_VALUE against -1 must give exactly 1; a result computed by subtraction would
        // overflow to a negative value here.
        assertEquals(1, a.compareTo(b));
        b.setBcookie_ts(Long.MAX_VALUE);
        a.setPageparams(map("k", "v"));
        // afcookie and bcookie_ts now match, so the result falls to pageparams, where a set map
        // sorts after null.
        assertEquals(1, a.compareTo(b));
    }

    @Test
    public void columnCountsMatchTheColumnNames() throws Exception {
        assertEquals(new EncryptedABF_ORC_v1().getColumnNames().split(",").length, EncryptedABF_ORC_v1.getColumnCount());
        assertEquals(new EncryptedSession_ORC_v1().getColumnNames().split(",").length,
            EncryptedSession_ORC_v1.getColumnCount());
        // Types are split with the same generics-aware regex as OrcExample.values, so a map type
        // with an inner comma counts as one column.
        assertEquals(new EncryptedSession_ORC_v1().getColumnTypes().split(",(?![^<]*>)").length,
            EncryptedSession_ORC_v1.getColumnCount());
    }
}
