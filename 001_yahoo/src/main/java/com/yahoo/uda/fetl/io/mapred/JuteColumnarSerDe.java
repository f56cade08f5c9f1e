package com.yahoo.uda.fetl.io.mapred;

import java.util.List;

import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarStruct;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;

/**
 * JuteColumnarSerDe takes a jute binary stream and produces a LazyBinaryColumnarStruct from it. A
 * LazyBinaryColumnarStruct is like a LazyStruct, but uses binary serialization. It can directly
 * deserialize a columnar byte stream from the RCFile format.
 */
public abstract class JuteColumnarSerDe extends LazyBinaryColumnarSerDe {

    public abstract BytesRefArrayWritable serialize() throws SerDeException;

    public abstract LazyBinaryColumnarStruct deserialize(BytesRefArrayWritable cols) throws SerDeException;

    @Override
    public abstract ObjectInspector getObjectInspector();

    public abstract void setValues(List<Object> values);

    /*
     * These methods should be overriden by sub-classes.
     */
    public abstract String getColumnNames();

    public abstract String getColumnTypes();

}
