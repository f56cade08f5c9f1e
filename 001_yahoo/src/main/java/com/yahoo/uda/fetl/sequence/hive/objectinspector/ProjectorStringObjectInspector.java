/*
 * Hive string inspector that renders strings, boxed numbers, booleans and UTF-8 Buffers as Java
 * Strings. The Text writable form is built from that same result.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.StringObjectInspector;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.record.Buffer;

class ProjectorStringObjectInspector extends ProjectorPrimitiveObjectInspector implements StringObjectInspector {

  /**
   * Hive's shared string type entry, which supplies the Java class, writable class and type name
   * returned below.
   */
  PrimitiveObjectInspectorUtils.PrimitiveTypeEntry typeEntry;

  public ProjectorStringObjectInspector()
  {
      typeEntry = PrimitiveObjectInspectorUtils.stringTypeEntry;
  }

  public PrimitiveCategory getPrimitiveCategory() {
    return PrimitiveCategory.STRING;
  }

  /**
   * Null whenever getPrimitiveJavaObject gives null, which includes null input and every type that
   * method does not handle.
   */
  public Text getPrimitiveWritableObject(Object input) {
      String object = getPrimitiveJavaObject(input);
      return object == null ? null : new Text(object);
  }

  public Class<?> getJavaPrimitiveClass() {
    return this.typeEntry.primitiveJavaClass;
  }

  /**
   * Numbers and booleans use their own toString. For example, 1.0f gives "1.0" and true gives
   * "true". A Buffer is decoded as UTF-8. If that encoding is unsupported, the result is null.
   */
  public String getPrimitiveJavaObject(Object input)
  {
      // Stays null for any input not matched below, such as a Character or a List, because there
      // is no general toString fallback.
      String object = null;
      if (input instanceof String) {
          object = (String)input;
      }
      else if (input instanceof Integer) {
          object = new String(((Integer)input).toString());
      }
      else if (input instanceof Long) {
          object = new String(((Long)input).toString());
      }
      else if (input instanceof Float) {
          object = new String(((Float)input).toString());
      }
      else if (input instanceof Double) {
          object = new String(((Double)input).toString());
      }
      else if (input instanceof Boolean) {
          object = new String(((Boolean)input).toString());
      }
      else if (input instanceof Byte) {
          object = new String(((Byte)input).toString());
      }
      else if (input instanceof Short) {
          object = new String(((Short)input).toString());
      }
      else if (input instanceof Buffer) {
          try {
              object = new String(((Buffer)input).toString("UTF8"));
          }
          catch (java.io.UnsupportedEncodingException e) {
              object = null;
          }
      }

      return object;
  }

  public Class<?> getPrimitiveWritableClass() {
    return this.typeEntry.primitiveWritableClass;
  }

  /**
   * Returns the same reference without copying or converting it, so an input that is not a String
   * stays that way.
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
}
