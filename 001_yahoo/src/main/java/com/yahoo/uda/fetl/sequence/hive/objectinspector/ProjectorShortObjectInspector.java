/*
 * Hive short inspector for loosely typed input: Shorts, other Numbers, numeric strings and UTF-8
 * Buffers are coerced to Short. get, the writable form and the Java form all work from the result
 * of getPrimitiveJavaObject.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import org.apache.hadoop.hive.serde2.io.ShortWritable;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.ShortObjectInspector;
import org.apache.hadoop.record.Buffer;

class ProjectorShortObjectInspector extends ProjectorPrimitiveObjectInspector implements ShortObjectInspector {

  /**
   * Hive's shared short type entry, which supplies the Java class, writable class and type name
   * returned below.
   */
  PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry;

  public ProjectorShortObjectInspector()
  {
      typeEntry = PrimitiveObjectInspectorUtils.shortTypeEntry;
  }

  public PrimitiveCategory getPrimitiveCategory() {
    return PrimitiveCategory.SHORT;
  }

  public Object getPrimitiveWritableObject(Object o) {
    // This goes through get, so input that cannot be parsed, such as "abc", yields a ShortWritable
    // holding 0 rather than null. Only a null reference gives null.
    return o == null ? null : new ShortWritable(get(o));
  }

  public Class<?> getJavaPrimitiveClass() {
    return this.typeEntry.primitiveJavaClass;
  }

  /**
   * Integer and other Numbers are narrowed with shortValue, keeping the low 16 bits. For example,
   * 70000 becomes 4464. Strings go through Short(String), and text like "abc" or "70000" gives
   * null. A Buffer is decoded as UTF-8 and then parsed. Null and other types give null.
   */
  public Object getPrimitiveJavaObject(Object input)
  {
      Short object = null;

      if(input instanceof Short) {
          object = (Short)input;
      }
      else if (input instanceof Integer) {
          object = new Short(((Integer)input).shortValue());
      }
      else if (input instanceof Number) {
          object = new Short(((Number)input).shortValue());
      }
      else if (input instanceof String) {
          try {
              object = new Short((String)input);
          }
          catch (NumberFormatException e) {}
      }
      else if (input instanceof Buffer) {
          try {
              object = new Short(((Buffer)input).toString("UTF8"));
          }
          catch (java.io.UnsupportedEncodingException | NumberFormatException e) {
              object = null;
          }
      }

    return object;
  }

  public Class<?> getPrimitiveWritableClass() {
    return this.typeEntry.primitiveWritableClass;
  }

  /**
   * Returns the same reference; no copy is made.
   */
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
    return this.typeEntry.typeName;
  }

  /**
   * Input that cannot be converted gives 0, so from this result a caller cannot tell "abc" from
   * "0".
   */
  public short get(Object input) {
    Short object = (Short)getPrimitiveJavaObject(input);
    return object == null ? (short)0 : object.shortValue();
}
}
