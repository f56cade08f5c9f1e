/*
 * Exposes java.util.Map column data to Hive through the MapObjectInspector interface, with keys
 * and values described by two child inspectors. The constructor builds a Conversion for each child
 * that is primitive, using getHive2NativePrimitiveTypeEnum, and leaves it null otherwise. getMap
 * uses those converters to choose between returning the input map untouched, rewriting its values
 * in place, or building a new map with converted keys. Values that are not primitive go to the
 * child LIST or MAP inspector's own getList or getMap, so nested types are resolved recursively.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import com.yahoo.ccdi.fetl.sequence.mapreduce.Conversion;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.MapObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;

@SuppressWarnings("unchecked")
class ProjectorMapObjectInspector implements MapObjectInspector {

  /**
   * Child inspectors for keys and values. The getters return them as they are, and getTypeName and
   * the LIST/MAP handling in getMap rely on them.
   */
  ObjectInspector mapKeyObjectInspector;
  ObjectInspector mapValueObjectInspector;

  /**
   * Non-null only when the matching child inspector is PRIMITIVE. getMap reads null as a sign to
   * delegate to the child inspector instead of converting.
   */
  Conversion keyTypeConverter;
  Conversion valueTypeConverter;

  /**
   * SHORT and INT both map to INTEGER, so a short column is converted as an integer. VOID and
   * every category not listed map to DEFAULT.
   */
  Conversion.Type getHive2NativePrimitiveTypeEnum(PrimitiveObjectInspector.PrimitiveCategory ptype)
  {
      switch (ptype) {
      case VOID:
        return Conversion.Type.DEFAULT;

      case BOOLEAN:
        return Conversion.Type.BOOLEAN;

      case BYTE:
        return Conversion.Type.BYTE;

      case SHORT:
        return Conversion.Type.INTEGER;

      case INT:
        return Conversion.Type.INTEGER;

      case LONG:
        return Conversion.Type.LONG;

      case FLOAT:
        return Conversion.Type.FLOAT;

      case DOUBLE:
        return Conversion.Type.DOUBLE;

      case STRING:
        return Conversion.Type.STRING;

      default:
        return Conversion.Type.DEFAULT;
      }
  }

  ProjectorMapObjectInspector(
      ObjectInspector mapKeyObjectInspector,
      ObjectInspector mapValueObjectInspector) {
    this.mapKeyObjectInspector = mapKeyObjectInspector;
    this.mapValueObjectInspector = mapValueObjectInspector;

    if (mapKeyObjectInspector.getCategory() == Category.PRIMITIVE) {
        PrimitiveObjectInspector.PrimitiveCategory ptype =
          ((PrimitiveObjectInspector)mapKeyObjectInspector).getPrimitiveCategory();

        keyTypeConverter = new Conversion(getHive2NativePrimitiveTypeEnum(ptype));
    } else {
        keyTypeConverter = null;
    }

    if (mapValueObjectInspector.getCategory() == Category.PRIMITIVE) {
        PrimitiveObjectInspector.PrimitiveCategory ptype =
          ((PrimitiveObjectInspector)mapValueObjectInspector).getPrimitiveCategory();

        valueTypeConverter = new Conversion(getHive2NativePrimitiveTypeEnum(ptype));
    } else {
        valueTypeConverter = null;
    }
  }

  public ObjectInspector getMapKeyObjectInspector() {
    return mapKeyObjectInspector;
  }

  public ObjectInspector getMapValueObjectInspector() {
    return mapValueObjectInspector;
  }

  /**
   * The key is looked up exactly as given, without passing through keyTypeConverter. A null map or
   * a null key gives null without any lookup.
   */
  public Object getMapValueElement(Object data, Object key) {
    if (data == null || key == null) {
      return null;
    }

    Map<?,?> map = (Map<?,?>)data;

    return map.get(key);
  }

  public Map<?,?> getMap(Object data) {
    if (data == null) {
      return null;
    }

    Map<Object, Object> mapInput = (Map<Object, Object>)data;

    // Both flags start true and are cleared by sampling entries. The key flag drops as soon as any
    // key needs no conversion, and the loop stops at the first non-null value that needs none. One
    // entry can therefore decide for the whole map: a single key and value that already match make
    // the method return the input unchanged.
    boolean needKeyConversion = true;
    boolean needValueConversion = true;

    for (Map.Entry<Object, Object> e : mapInput.entrySet()) {
        Object key = e.getKey();
        if (keyTypeConverter != null &&
            !keyTypeConverter.needConversion(key))
        {
            needKeyConversion = false;
        }

        Object value = e.getValue();
        if (value != null &&
            valueTypeConverter != null &&
            !valueTypeConverter.needConversion(value))
        {
            needValueConversion = false;
            break;
        }
    }

    if (!needKeyConversion && !needValueConversion) {
        return mapInput;
    } else if (!needKeyConversion) {
        for (Map.Entry<Object, Object> e : mapInput.entrySet()) {
            Object value = e.getValue();
            if (valueTypeConverter != null) {
                try {
                    e.setValue(valueTypeConverter.convert(value));
                }
                catch (java.io.UnsupportedEncodingException eValue) {
                    e.setValue(null);
                }
            } else {
                switch (mapValueObjectInspector.getCategory()) {
                case LIST:
                    e.setValue(((ListObjectInspector)mapValueObjectInspector).getList(value));
                    break;

                case MAP:
                    e.setValue(((MapObjectInspector)mapValueObjectInspector).getMap(value));
                    break;

                case STRUCT:
                    System.out.println("MAP<STRUCTURE> is not implemented");
                    break;

                case PRIMITIVE:
                default:
                    break;
                }
            }
        }

        return mapInput;
    } else {
        // Keys must change, so a new HashMap is built. A key whose conversion throws is dropped
        // together with its value. Keys that convert to the same result collapse into one entry,
        // and the later one in iteration order wins.
        Map<Object,Object> mapOutput = new HashMap<Object,Object>();

        for (Map.Entry<Object, Object> e : mapInput.entrySet()) {
            Object key = e.getKey();
            Object value = e.getValue();

            Object convertedKey = null;
            try {
                convertedKey = keyTypeConverter.convert(key);
            }
            catch (java.io.UnsupportedEncodingException eKey) {
                continue;
            }

            if (!needValueConversion) {
                mapOutput.put(convertedKey,value);
            } else if (valueTypeConverter != null) {
                try {
                    mapOutput.put(convertedKey, valueTypeConverter.convert(value));
                }
                catch (java.io.UnsupportedEncodingException eValue) {
                    mapOutput.put(convertedKey, null);
                }
            } else {
                // For STRUCT and any category other than LIST or MAP, the value is put as it was
                // under the converted key.
                switch (mapValueObjectInspector.getCategory()) {
                    case LIST:
                        mapOutput.put(convertedKey, ((ListObjectInspector)mapValueObjectInspector).getList(value));
                        break;

                    case MAP:
                        mapOutput.put(convertedKey, ((MapObjectInspector)mapValueObjectInspector).getMap(value));
                        break;

                    case STRUCT:
                        System.out.println("MAP<STRUCTURE> is not implemented");

                    case PRIMITIVE:
                    default:
                        mapOutput.put(convertedKey, value);
                        break;
                }
            }
        }

        return mapOutput;
    }
  }

  /**
   * Null data gives -1, not 0, so a caller can tell a missing map from an empty one.
   */
  public int getMapSize(Object data) {
    if (data == null) {
      return -1;
    }

    Map<?,?> map = (Map<?,?>)data;

    return map.size();
  }

  public final Category getCategory() {
    return Category.MAP;
  }

  /**
   * Built from the children's type names, so children named K and V give map<K,V>.
   */
  public String getTypeName() {
      return "map" + "<" +
          mapKeyObjectInspector.getTypeName()
          + "," + mapValueObjectInspector.getTypeName() + ">";
  }
}
