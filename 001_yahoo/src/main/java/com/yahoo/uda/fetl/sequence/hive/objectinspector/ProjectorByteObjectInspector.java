package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.hive.serde2.io.ByteWritable;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.ByteObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.record.Buffer;

/**
 * Hive byte inspector that converts Byte, other Number, String or Buffer values to a Byte when
 * read.
 */
class ProjectorByteObjectInspector extends ProjectorPrimitiveObjectInspector implements ByteObjectInspector {
    PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry = PrimitiveObjectInspectorUtils.byteTypeEntry;

    public PrimitiveCategory getPrimitiveCategory() {
        return PrimitiveCategory.BYTE;
    }

    public Object getPrimitiveWritableObject(Object o) {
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
          // byteValue keeps only the low 8 bits, so 300 becomes 44.
          object = new Byte(((Number) input).byteValue());
        } else if (input instanceof String) {
          try {
            // A string gives its first UTF-8 byte, not a parsed number, so "7" gives 55. An empty
            // string gives null.
            byte[] s = ((String) input).getBytes("UTF8");
            if ( s.length > 0 ) {
              object = new Byte( s[0] );
            }
          } catch ( UnsupportedEncodingException e ) {}
        } else if (input instanceof Buffer) {
          byte[] ba = ((Buffer) input).get();
          if ( ba.length > 0) {
            object = new Byte( ba[0] );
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

    public byte get(Object input) {
        Byte object = (Byte) getPrimitiveJavaObject(input);
        // Null, empty or unrecognised input reads as 0.
        return object == null? 0: object.byteValue();
    }
}
