/*
 * Pairs a Hadoop byte payload with a list of objects, which stays null until setCollection stores
 * it; setCollection returns this for chaining.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.Collection;
import java.util.List;

import org.apache.hadoop.io.BytesWritable;

public class HiveBytesWritableRecord extends BytesWritable {
    private List<Object> objects;

    public HiveBytesWritableRecord() { }

    public HiveBytesWritableRecord(byte[] bytes) {
        super(bytes);
    }

    public Collection<Object> getCollection() { return objects; }

    public HiveBytesWritableRecord setCollection(List<Object> objects) {
        this.objects = objects;
        return this;
    }
}
