/*
 * Reads loosely typed field values as Hive bigint values. getPrimitiveJavaObject turns Long, other
 * Number, String and Buffer input into a Long. get turns its null result into 0, and
 * getPrimitiveWritableObject wraps get in a LongWritable. The type metadata comes from Hive's long
 * type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.objectinspector.primitive.LongObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.record.Buffer;

class ProjectorLongObjectInspector extends ProjectorPrimitiveObjectInspector implements LongObjectInspector {
   PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.longTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.LONG;
    }

    public Object getPrimitiveWritableObject(Object o) {
        // A non-null input that cannot be read gives a LongWritable of 0, not null.
        return o == null ? null : new LongWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Object object = null;
        if (input instanceof Long)
        {
          object = input;
        } else if (input instanceof Number) {
          // longValue truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
          object = new Long(((Number) input).longValue());
        } else if (input instanceof String) {
          // Text that is not a whole number gives null.
          try {
            // Values past the long range, such as "9223372036854775808", also fail to parse and
            // give null.
            object = new Long((String)input);
          } catch ( NumberFormatException e ) {}
        } else if (input instanceof Buffer) {
            try {
              // The buffer bytes are decoded as UTF-8 and parsed like a string.
              object = new Long( ((Buffer) input).toString( "UTF8" ) );
            } catch ( UnsupportedEncodingException | NumberFormatException e ) {}
        }
        return object;
    }

    public Class<?> getPrimitiveWritableClass() {
        return typeEntry.primitiveWritableClass;
    }

    public Object copyObject(Object o) {
        // Returns the same reference.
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

    public long get(Object input) {
        Long object = (Long) getPrimitiveJavaObject(input);
        // Unreadable and unmatched input both give 0.
        return object == null? 0: object.longValue();
    }
}
