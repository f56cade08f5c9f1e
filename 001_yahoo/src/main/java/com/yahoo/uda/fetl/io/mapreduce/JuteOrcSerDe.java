package com.yahoo.uda.fetl.io.mapreduce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.ql.io.orc.OrcSerde;
import org.apache.hadoop.hive.serde2.AbstractSerDe;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinarySerDe;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.io.Writable;

/**
 * JuteOrcSerDe is the ORC twin of JuteColumnarSerDe: a record class that serializes itself into an
 * ORC row for OrcOutputFormat, and takes back the rows that OrcInputFormat reads.
 */
public abstract class JuteOrcSerDe extends OrcSerde {

    public abstract Writable serialize() throws SerDeException;

    @Override
    public abstract Object deserialize(Writable cols) throws SerDeException;

    @Override
    public abstract ObjectInspector getObjectInspector();

    public abstract void setValues(List<Object> values);

    /*
     * These methods should be overriden by sub-classes.
     */
    public abstract String getColumnNames();

    public abstract String getColumnTypes();

    /**
     * Column i of a row that serde deserialized, read through the serde's struct ObjectInspector.
     */
    protected static Object getFieldValue(OrcSerde serde, Object row, int i) {
        try {
            StructObjectInspector rowOI = (StructObjectInspector) serde.getObjectInspector();
            return rowOI.getStructFieldData(row, rowOI.getAllStructFieldRefs().get(i));
        } catch (SerDeException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The columns of a row of serde, as the Java values (String, Long, Integer, Boolean, HashMap,
     * ArrayList) that setValues takes.
     */
    @SuppressWarnings("unchecked")
    protected static List<Object> getJavaValues(AbstractSerDe serde, Object row) throws SerDeException {
        return (List<Object>) ObjectInspectorUtils.copyToStandardObject(row, serde.getObjectInspector(),
            ObjectInspectorUtils.ObjectInspectorCopyOption.JAVA);
    }

    /**
     * The row as the bytes of Hive's LazyBinary form (a BytesWritable), which readRow takes back:
     * what write() sends and readFields() reads.
     */
    protected static Writable writeRow(Object row, StructObjectInspector rowOI) throws SerDeException {
        return getBinarySerDe(rowOI).serialize(row, rowOI);
    }

    /**
     * The columns of a row that writeRow wrote, as Java values for setValues.
     */
    protected static List<Object> readRow(Writable bytes, StructObjectInspector rowOI) throws SerDeException {
        LazyBinarySerDe binarySerDe = getBinarySerDe(rowOI);
        return getJavaValues(binarySerDe, binarySerDe.deserialize(bytes));
    }

    private static LazyBinarySerDe getBinarySerDe(StructObjectInspector rowOI) throws SerDeException {
        Properties props = new Properties();
        props.setProperty("columns", ObjectInspectorUtils.getFieldNames(rowOI));
        props.setProperty("columns.types", ObjectInspectorUtils.getFieldTypes(rowOI));
        LazyBinarySerDe binarySerDe = new LazyBinarySerDe();
        binarySerDe.initialize(new Configuration(), props);
        return binarySerDe;
    }

    /**
     * A map column of a read row (its keys and values are Text) as a HashMap of Strings.
     */
    protected static HashMap<String, String> toStringMap(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(e.getKey() == null ? null : e.getKey().toString(),
                       e.getValue() == null ? null : e.getValue().toString());
        }
        return result;
    }

    /**
     * A list column of maps of a read row as an ArrayList of HashMaps of Strings.
     */
    protected static ArrayList<HashMap<String, String>> toStringMapList(List<?> list) {
        if (list == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for (Object map : list) {
            result.add(toStringMap((Map<?, ?>) map));
        }
        return result;
    }
}
