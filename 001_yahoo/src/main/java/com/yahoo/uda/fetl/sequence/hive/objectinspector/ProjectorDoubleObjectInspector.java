/*
 * Reads loosely typed field values as Hive double values. getPrimitiveJavaObject turns Double,
 * other Number, String and Buffer input into a Double. get turns its null result into 0.0, and
 * getPrimitiveWritableObject wraps get in a Hive DoubleWritable. The type metadata comes from
 * Hive's double type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.io.DoubleWritable;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.DoubleObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.record.Buffer;

class ProjectorDoubleObjectInspector extends ProjectorPrimitiveObjectInspector implements DoubleObjectInspector {
    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.doubleTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.DOUBLE;
    }

    public Object getPrimitiveWritableObject(Object o) {
        return o == null ? null : new DoubleWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Object object = null;
        if (input instanceof Double)
        {
          object = input;
        } else if (input instanceof Number) {
          // Any other Number is widened. A long above 2^53, such as 9007199254740993, rounds to
          // the nearest double.
          object = new Double(((Number) input).doubleValue());
        } else if (input instanceof String) {
          // Text that is not numeric gives null.
          try {
            // Double parsing accepts forms such as "1e3" (1000.0) and "NaN", and it ignores
            // surrounding whitespace.
            object = new Double((String)input);
          } catch ( NumberFormatException e ) {}
        } else if (input instanceof Buffer) {
            try {
              // The buffer bytes are decoded as UTF-8 and parsed like a string. A decoding or
              // parse failure leaves null.
              object = new Double( ((Buffer) input).toString( "UTF8" ) );
            } catch ( UnsupportedEncodingException | NumberFormatException e ) {}
        }
        // Other types, such as Boolean, give null.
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

    public double get(Object input) {
        Double object = (Double) getPrimitiveJavaObject(input);
        // Unreadable input and null both give 0.0.
        return object == null? 0.0: object.doubleValue();
    }
}
