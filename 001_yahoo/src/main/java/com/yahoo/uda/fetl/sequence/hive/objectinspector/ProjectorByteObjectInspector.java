/*
 * Reads loosely typed field values as Hive tinyint values. getPrimitiveJavaObject turns Byte,
 * other Number, String and Buffer input into a Byte. get unboxes that result with 0 for null, and
 * getPrimitiveWritableObject wraps get in a ByteWritable. The type metadata comes from Hive's byte
 * type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.io.ByteWritable;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.ByteObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.record.Buffer;

class ProjectorByteObjectInspector extends ProjectorPrimitiveObjectInspector implements ByteObjectInspector {
    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.byteTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.BYTE;
    }

    public Object getPrimitiveWritableObject(Object o) {
        // A non-null input that cannot be parsed, such as "abc", still gives a ByteWritable of 0,
        // because get maps null to 0.
        return o == null ? null : new ByteWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Object object = null;
        if (input instanceof Byte)
        {
          object = input;
        } else if (input instanceof Number) {
          // Narrowing keeps the low eight bits, so 300 becomes 44 and 1.9 becomes 1.
          object = new Byte(((Number) input).byteValue());
        } else if (input instanceof String) {
          try {
            // A string is parsed as a number, so "7" gives 7. Text that is not a number in the
            // tinyint range, the empty string included, gives null.
            object = new Byte((String) input);
          } catch ( NumberFormatException e ) {}
        } else if (input instanceof Buffer) {
          try {
            // The buffer bytes are decoded as UTF-8 text and then parsed like a string.
            object = new Byte( ((Buffer) input).toString( "UTF8" ) );
          } catch ( UnsupportedEncodingException | NumberFormatException e ) {}
        }
        // Types not matched above, such as Boolean, return null.
        return object;
    }

    public Class<?> getPrimitiveWritableClass() {
        return typeEntry.primitiveWritableClass;
    }

    public Object copyObject(Object o) {
        // Returns the same reference, not a copy.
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

    public byte get(Object input) {
        Byte object = (Byte) getPrimitiveJavaObject(input);
        // A null from unreadable or unmatched input maps to 0, so a result of 0 cannot tell a real
        // zero from a failed read.
        return object == null? 0: object.byteValue();
    }
}
