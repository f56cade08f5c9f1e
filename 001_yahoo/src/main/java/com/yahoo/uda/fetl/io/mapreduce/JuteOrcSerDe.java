package com.yahoo.uda.fetl.io.mapreduce;

import java.util.List;

import org.apache.hadoop.hive.ql.io.orc.OrcSerde;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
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
}
