/*
 * Reads loosely typed field values as Hive float values. getPrimitiveJavaObject turns Float, other
 * Number, String and Buffer input into a Float. get turns its null result into 0, and
 * getPrimitiveWritableObject wraps get in a FloatWritable. The type metadata comes from Hive's
 * float type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.objectinspector.primitive.FloatObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.io.FloatWritable;
import org.apache.hadoop.record.Buffer;

class ProjectorFloatObjectInspector extends ProjectorPrimitiveObjectInspector implements FloatObjectInspector {
    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.floatTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.FLOAT;
    }

    public Object getPrimitiveWritableObject(Object o) {
        return o == null ? null : new FloatWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Object object = null;
        if (input instanceof Float)
        {
          object = input;
        } else if (input instanceof Number) {
          // A double outside the float range, such as 1e40, becomes Infinity, and 0.1 rounds to
          // the nearest float.
          object = new Float(((Number) input).floatValue());
        } else if (input instanceof String) {
          // Text that is not numeric gives null.
          try {
            // Float parsing turns "1e40" into Infinity rather than failing.
            object = new Float((String)input);
          } catch ( NumberFormatException e ) {}
        } else if (input instanceof Buffer) {
            try {
              // The buffer bytes are decoded as UTF-8 and parsed like a string. Failures leave
              // null.
              object = new Float( ((Buffer) input).toString( "UTF8" ) );
            } catch ( UnsupportedEncodingException | NumberFormatException e ) {}
        }
        return object;
    }

    public Class<?> getPrimitiveWritableClass() {
        return typeEntry.primitiveWritableClass;
    }

    public Object copyObject(Object o) {
        // Returns the input itself, with no copy made.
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

    public float get(Object input) {
        Float object = (Float) getPrimitiveJavaObject(input);
        // A null from unreadable or unmatched input gives 0.0f.
        return object == null? 0: object.floatValue();
    }
}
