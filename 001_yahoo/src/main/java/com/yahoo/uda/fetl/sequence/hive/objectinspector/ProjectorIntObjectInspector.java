/*
 * Reads loosely typed field values as Hive int values. getPrimitiveJavaObject turns Integer, other
 * Number, String and Buffer input into an Integer. get turns its null result into 0, and
 * getPrimitiveWritableObject wraps get in an IntWritable. The type metadata comes from Hive's int
 * type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.objectinspector.primitive.IntObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.record.Buffer;

class ProjectorIntObjectInspector extends ProjectorPrimitiveObjectInspector implements IntObjectInspector {

    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.intTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.INT;
    }

    public Object getPrimitiveWritableObject(Object o) {
        // A non-null input that cannot be read, such as "x", becomes an IntWritable of 0.
        return o == null ? null : new IntWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Integer object = null;
        if (input instanceof Integer)
        {
          object = (Integer) input;
        } else if (input instanceof Number) {
          // intValue truncates and narrows. For example, 3.9 becomes 3, and the long 4294967297
          // keeps its low 32 bits and becomes 1.
          object = new Integer(((Number) input).intValue());
        } else if (input instanceof String) {
            // "", "3.5" or values beyond the int range are not ints and give null.
            try {
              // Integer parsing accepts no whitespace, so " 7" gives null.
              object = new Integer((String)input);
            } catch ( NumberFormatException e ) {}
        } else if (input instanceof Buffer) {
            try {
              // The buffer bytes are decoded as UTF-8 and parsed with the same rules as a string.
              object = new Integer( ((Buffer) input).toString( "UTF8" ) );
            } catch ( UnsupportedEncodingException | NumberFormatException e ) {
              object = null;
            }

        }
        return object;
    }

    public Class<?> getPrimitiveWritableClass() {
        return typeEntry.primitiveWritableClass;
    }

    public Object copyObject(Object o) {
        return o;
    }

    public boolean preferWritable() {
        return false;
    }

    public Category getCategory() {
        return Category.PRIMITIVE;
    }

    public String getTypeName() {
        return typeEntry.typeName;
    }

    public int get(Object input) {
        Integer object = (Integer) getPrimitiveJavaObject(input);
        // Null maps to 0, as it does for every failed or unmatched read.
        return object == null? 0: object.intValue();
    }
}
