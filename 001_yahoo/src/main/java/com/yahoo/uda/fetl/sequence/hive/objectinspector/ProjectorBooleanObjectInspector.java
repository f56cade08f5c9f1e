/*
 * Reads loosely typed field values as Hive boolean values. getPrimitiveJavaObject turns Boolean,
 * String, Number or Buffer input into a Boolean. get unboxes that result, and
 * getPrimitiveWritableObject wraps get in a BooleanWritable, so all three accessors follow the
 * same rules. The type metadata comes from Hive's boolean type entry.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import org.apache.hadoop.hive.serde2.objectinspector.primitive.BooleanObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.record.Buffer;

class ProjectorBooleanObjectInspector extends ProjectorPrimitiveObjectInspector implements BooleanObjectInspector {

    /**
     * Hive's boolean entry, which the class and type-name accessors read from.
     */
    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.booleanTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.BOOLEAN;
    }

    public Object getPrimitiveWritableObject(Object o) {
        // Only a null input gives null. Any other input that cannot be read, such as a Date, still
        // gives a false writable through get.
        return o == null ? null : new BooleanWritable(get(o));
    }

    public Class<?> getJavaPrimitiveClass() {
        return typeEntry.primitiveJavaClass;
    }

    public Object getPrimitiveJavaObject(Object input) {
        Boolean object = null;
        if (input instanceof Boolean)
        {
          object = (Boolean) input;
        } else if (input instanceof String) {
          // Only a case-insensitive "true" gives true, so "yes" or "1" give false.
          object = new Boolean((String)input);
        } else if (input instanceof Number) {
          // Any number above 0, such as 256 or 0.5, reads true.
          double val = ((Number) input).doubleValue();
          object = new Boolean( val > 0 ? "True" : "False" );
        } else if (input instanceof Buffer) {
          byte[] ba = ((Buffer) input).get();
          if ( ba.length > 0 ) {
            // Java bytes are signed, so a first byte of 0x80 or more is negative and reads false.
            // An empty buffer gives null.
            object = new Boolean( ba[0] > 0 ? "True" : "False");
          } else {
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

    public boolean get(Object input) {
      Boolean object = (Boolean) getPrimitiveJavaObject(input);
      return object == null? false: object.booleanValue();
    }
}
