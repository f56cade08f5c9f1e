/*
 * Checks the field-matching rules beneath the mapreduce projector one class at a time.
 * FieldReversedAccessMap and FieldAccessMap match dotted record paths on whole segments.
 * AccessHint reads "short-name full-path" lines that rename fields. Projection parses a
 * comma-separated spec and collects converted values, and Conversion turns Buffers, strings and
 * numbers into a named type. One test runs SequenceProjector over a written file to show that
 * projections can change between records.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yahoo.ccdi.fetl.ETLFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.record.meta.TypeID;
import org.apache.hadoop.record.meta.VectorTypeID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectionRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads the text as if it were an access hint file.
     */
    private static AccessHint hint(String text) throws Exception {
        AccessHint hint = new AccessHint();
        hint.loadStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return hint;
    }

    @Test
    public void reversedMapMatchesWholeTrailingSegments() {
        FieldReversedAccessMap<Integer> map = new FieldReversedAccessMap<Integer>();
        map.put("b.c", 1);
        map.put("viewinfo.tar", 2);
        // Matching uses trailing segments: "ETLValue.b.c" ends in the key b.c, and the bare key
        // b.c matches too.
        assertEquals(Integer.valueOf(1), map.match("ETLValue.b.c"));
        assertEquals(Integer.valueOf(1), map.match("b.c"));
        // "ab.c" ends in "b.c" as text but not on a segment boundary, so it does not match; "c" is
        // shorter than the key and also fails.
        assertNull(map.match("ETLValue.ab.c"));
        assertNull(map.match("c"));
        // getSubTreeMatch returns the values of keys that begin with the path's last segment:
        // viewinfo.tar begins with viewinfo, but no key begins with tar.
        Collection<Integer> children = map.getSubTreeMatch("ETLValue.mapListFields.viewinfo");
        assertEquals(Arrays.asList(2), children);
        assertTrue(map.getSubTreeMatch("ETLValue.mapListFields.tar").isEmpty());
        // Adding the longer key a.b.c does not displace b.c, so z.b.c still matches value 1.
        map.put("a.b.c", 3);
        assertEquals(Integer.valueOf(1), map.match("z.b.c"));
    }

    @Test
    public void hintedAccessMapMatchesParentsAndChildrenOnSegmentBoundaries() throws Exception {
        FieldAccessMap<Integer> map = new FieldAccessMap<Integer>();
        map.put("a.1", 1);
        map.put("pp", 2);
        // With no access hint set, every path counts as required.
        assertTrue(map.isRequired("anything"));
        // The hint binds pp to ETLValue.mapFields.pageparams; afterwards the pp entry answers to
        // the full path and not to pp, as exactMatch shows below.
        map.setAccessHint(hint("pp ETLValue.mapFields.pageparams\n"), false);
        // partialMatch succeeds when a key is a parent or a child of the path on a segment
        // boundary: a.1 is the parent of a.1.2 and a child of a, while a.10 only shares text with
        // a.1.
        assertEquals(Integer.valueOf(1), map.partialMatch("a.1.2"));
        assertEquals(Integer.valueOf(1), map.partialMatch("a"));
        assertNull(map.partialMatch("a.10"));
        map.put("a.1.2", 5);
        // With both a.1 and a.1.2 stored, a.1.3 still matches its parent a.1.
        assertEquals(Integer.valueOf(1), map.partialMatch("a.1.3"));
        // ETLValue.mapFields is a parent of the hinted path and pageparams.ver is a child of it;
        // simpleFields.url is neither, so it is not required.
        assertTrue(map.isRequired("ETLValue.mapFields"));
        assertTrue(map.isRequired("ETLValue.mapFields.pageparams.ver"));
        assertFalse(map.isRequired("ETLValue.simpleFields.url"));
        assertEquals(Integer.valueOf(2), map.exactMatch("ETLValue.mapFields.pageparams"));
        assertNull(map.exactMatch("pp"));
        map.put("b.x", 3);
        map.put("b.y", 4);
        // Subtree values come back in key order, 3 then 4.
        assertEquals(Arrays.asList(3, 4), Arrays.asList(map.getSubTreeMatch("b").toArray()));
    }

    @Test
    public void accessHintSkipsCommentsAndBadLinesAndKeepsTheDefault() throws Exception {
        AccessHint hint = new AccessHint();
        // Of the six lines, the comment and the blank line are skipped, and "one two three" has
        // three words and is dropped, so ref, pp and * are loaded. The CRLF on the ref line and
        // the missing final newline do not stop a line from loading.
        int loaded = hint.loadStream(new ByteArrayInputStream(
            "# comment\n\nref ETLValue.simpleFields.referrer\r\none two three\npp ETLValue.mapFields.pageparams\n* ETLValue.simpleFields.*"
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, loaded);
        assertTrue(hint.isAvailable());
        assertEquals("ETLValue.simpleFields.referrer", hint.get("ref"));
        // A name under a hinted short name keeps its remainder: pp.ver becomes
        // ETLValue.mapFields.pageparams.ver.
        assertEquals("ETLValue.mapFields.pageparams.ver", hint.get("pp.ver"));
        // The * entry maps any other name, so url becomes ETLValue.simpleFields.url.
        assertEquals("ETLValue.simpleFields.url", hint.get("url"));
        // An empty hint reports unavailable and returns names unchanged.
        assertFalse(new AccessHint().isAvailable());
        assertEquals("url", new AccessHint().get("url"));
    }

    @Test
    public void projectionParsesNamesTypesAndOffsets() {
        // The spec is split at commas and trimmed, and each part is read as "name:type".
        Projection projection = new Projection(" a, b:Integer , c:x:y ", false);
        assertEquals(3, projection.totalFields());
        assertEquals(1, projection.getFieldIndex("b"));
        // The field name of "c:x:y" is returned with its colons as written.
        assertEquals("c:x:y", projection.getFieldName(2));
        assertEquals(Conversion.Type.INTEGER, projection.getType(1));
        // A field written with no type gets DEFAULT.
        assertEquals(Conversion.Type.DEFAULT, projection.getType(0));
        // An empty spec requires nothing, while "x.b" is required because it ends in the field b.
        assertFalse(new Projection("", false).isRequired("a"));
        assertTrue(projection.isRequired("x.b"));
    }

    @Test
    public void ignoreCaseProjectionFindsFieldsByTheirSpecNames() throws Exception {
        Projection projection = new Projection("Spaceid, Referrer:String", true);
        // The record path uses SPACEID in upper case, yet with ignoreCase the value is found under
        // the spec name "Spaceid". Having no type, it stays a Buffer.
        projection.setValue("ETLValue.simpleFields.SPACEID", new Buffer("9801".getBytes()), null);
        assertEquals(new Buffer("9801".getBytes()), projection.getValue("Spaceid"));
        assertEquals(1, projection.getFieldIndex("Referrer"));
    }

    @Test
    public void projectorTakesNewProjectionsForTheNextRecord() throws Exception {
        Path file = ETLFiles.twoRecords(tmp.newFile("etl"));
        Configuration conf = new Configuration();
        // Key and value projections are empty for the first record.
        SequenceProjector projector = new SequenceProjector("", "");
        projector.initialize(new FileSplit(file, 0, new File(file.toString()).length(), null), conf);
        assertTrue(projector.nextKeyValue());
        // New projections apply from the next nextKeyValue, so value projection serverid yields
        // the second record's srv02.
        projector.updateProjections(conf, "", "serverid");
        assertTrue(projector.nextKeyValue());
        assertEquals(new Buffer("srv02".getBytes()), ((List<?>) projector.getCurrentValue()).get(0));
        projector.close();
    }

    @Test
    public void projectionKeepsTheFirstValueAndFillsVectorElements() throws Exception {
        Projection projection = new Projection("n:Integer, tags.tar:String", false);
        projection.setValue("ETLValue.n", new Buffer("7".getBytes()), null);
        // A second value for the same field is ignored: the first, "7", is kept and converted to
        // Integer 7.
        projection.setValue("ETLValue.n", new Buffer("8".getBytes()), null);
        assertEquals(7, projection.getValue("n"));
        RecordType vector = new RecordType("tags", new VectorTypeID(TypeID.BufferTypeID));
        // A vector field is filled by initializing its list for the record path, then adding an
        // element before each setValue; the tar values collect as [x, y].
        projection.initializeArrayListElements("ETLValue.tags");
        for (String tar : new String[] {"x", "y"}) {
            projection.addArrayListElement("ETLValue.tags");
            projection.setValue("ETLValue.tags.tar", new Buffer(tar.getBytes()), vector);
        }
        assertEquals(Arrays.asList("x", "y"), projection.getValue(1));
        // reset clears the collected values, and an index beyond the two fields (5) gives null
        // instead of throwing.
        projection.reset();
        assertNull(projection.getValue(1));
        assertNull(projection.getValue(5));
    }

    @Test
    public void conversionTurnsEachSourceIntoTheTargetType() throws Exception {
        Buffer seven = new Buffer("7".getBytes());
        // Type names match without regard to case, so "integer" and "Integer" both convert.
        assertEquals(7, new Conversion("integer").convert(seven));
        // The fraction is dropped: 3.9 becomes 3.
        assertEquals(3, new Conversion("Integer").convert(3.9));
        assertEquals(7L, new Conversion("Long").convert("7"));
        assertEquals(2.5f, new Conversion("Float").convert(new Text("2.5")));
        assertEquals(7.0, new Conversion("Double").convert(seven));
        assertEquals("42", new Conversion("String").convert(42L));
        assertEquals("7", new Conversion("String").convert(seven));
        // "A" converts to (byte) 65, the code of A, and the empty string converts to null.
        assertEquals((byte) 65, new Conversion("Byte").convert("A"));
        assertNull(new Conversion("Byte").convert(""));
        assertEquals(Boolean.TRUE, new Conversion("Boolean").convert("TRUE"));
        // Integer 256 converts to Boolean FALSE, and the string "TRUE" to TRUE.
        assertEquals(Boolean.FALSE, new Conversion("Boolean").convert(256));
        // A Buffer target yields the subclass com.yahoo.uda.fetl.Buffer, which still equals a
        // Hadoop Buffer holding the same bytes.
        Object buffer = new Conversion("Buffer").convert("ab");
        assertEquals(com.yahoo.uda.fetl.Buffer.class, buffer.getClass());
        assertEquals(new Buffer("ab".getBytes()), buffer);
        // The result keeps only the 2 valid bytes, not the capacity of 16.
        Buffer roomy = new Buffer("ab".getBytes());
        roomy.setCapacity(16);
        assertEquals(2, ((Buffer) new Conversion("Buffer").convert(roomy)).getCount());
        // Map and unknown type names return the source object unchanged, and null converts to
        // null.
        assertEquals(seven, new Conversion("Map").convert(seven));
        assertEquals(seven, new Conversion("unknown").convert(seven));
        assertNull(new Conversion("Long").convert(null));
    }

    @Test
    public void conversionOfAnUnsupportedSourceGivesNull() throws Exception {
        // A source of an unsupported class gives null rather than an exception.
        assertNull(new Conversion("Integer").convert(new Object()));
        assertNull(new Conversion("String").convert(new int[0]));
        // needConversion is true for a Buffer with target Long, false when the value is already a
        // Long, and false for an unknown type name.
        assertTrue(new Conversion("Long").needConversion(seven()));
        assertFalse(new Conversion("Long").needConversion(7L));
        assertFalse(new Conversion("x").needConversion(seven()));
    }

    private static Buffer seven() {
        return new Buffer("7".getBytes());
    }
}
