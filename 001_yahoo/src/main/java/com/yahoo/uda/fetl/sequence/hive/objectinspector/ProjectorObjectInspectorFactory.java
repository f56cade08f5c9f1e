/*
 * Builds Projector object inspectors from Hive TypeInfo descriptions. Each primitive inspector is
 * a single shared instance, created at class load and looked up by primitive category in a static
 * map. getObjectInspector walks list and map types recursively and wraps the child inspectors in a
 * new ProjectorListObjectInspector or ProjectorMapObjectInspector at each level. The lookup map is
 * filled only in the static initializer, so it is complete before any call and is not modified
 * afterwards.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import java.util.HashMap;

import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.typeinfo.ListTypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.MapTypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.PrimitiveTypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;

public final class ProjectorObjectInspectorFactory {


  /**
   * There is one shared instance per primitive type, and every primitive lookup returns these same
   * objects, so any state they hold is shared by all columns that use them.
   */
  public static final ProjectorBooleanObjectInspector projectorBooleanObjectInspector = new ProjectorBooleanObjectInspector();
  public static final ProjectorByteObjectInspector projectorByteObjectInspector = new ProjectorByteObjectInspector();
  public static final ProjectorShortObjectInspector projectorShortObjectInspector = new ProjectorShortObjectInspector();
  public static final ProjectorIntObjectInspector projectorIntObjectInspector = new ProjectorIntObjectInspector();
  public static final ProjectorLongObjectInspector projectorLongObjectInspector = new ProjectorLongObjectInspector();
  public static final ProjectorFloatObjectInspector projectorFloatObjectInspector = new ProjectorFloatObjectInspector();
  public static final ProjectorDoubleObjectInspector projectorDoubleObjectInspector = new ProjectorDoubleObjectInspector();
  public static final ProjectorStringObjectInspector projectorStringObjectInspector = new ProjectorStringObjectInspector();


  /**
   * Nine categories are registered. VOID reuses the string inspector, so void columns are read as
   * strings. Every other primitive category has no entry.
   */
  private static HashMap<PrimitiveObjectInspector.PrimitiveCategory, PrimitiveObjectInspector>
  cachedPrimitiveProjectorInspectorCache = new HashMap<PrimitiveObjectInspector.PrimitiveCategory, PrimitiveObjectInspector>();

  static {
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.BOOLEAN,
                                                 projectorBooleanObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.BYTE,
                                                 projectorByteObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.SHORT,
                                                 projectorShortObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.INT,
                                                 projectorIntObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.LONG,
                                                 projectorLongObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.FLOAT,
                                                 projectorFloatObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.DOUBLE,
                                                 projectorDoubleObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.STRING,
                                                 projectorStringObjectInspector);
      cachedPrimitiveProjectorInspectorCache.put(PrimitiveObjectInspector.PrimitiveCategory.VOID,
                                                 projectorStringObjectInspector);
  }

  /**
   * For example, map<string,array<int>> yields a map inspector whose key is the shared string
   * instance and whose value is a new list inspector over the shared int instance. STRUCT and any
   * other category throw RuntimeException.
   */
  public static ObjectInspector getObjectInspector(TypeInfo typeInfo)
  {
      ObjectInspector oi = null;

      switch (typeInfo.getCategory()) {
        case PRIMITIVE: {
          PrimitiveTypeInfo ptype = (PrimitiveTypeInfo) typeInfo;
          // A primitive category missing from the cache makes get return null. That null is
          // returned to the caller or passed as a child into a list or map inspector.
          oi = cachedPrimitiveProjectorInspectorCache.get(ptype.getPrimitiveCategory());
        }
        break;

        case LIST: {
            // Besides the category, the TypeInfo must be the matching subclass before the cast.
            // Otherwise a RuntimeException names the category.
            if (typeInfo instanceof ListTypeInfo) {
                ListTypeInfo listTypeInfo = (ListTypeInfo)typeInfo;

                ObjectInspector elementOI = getObjectInspector(listTypeInfo.getListElementTypeInfo());
                oi = new ProjectorListObjectInspector(elementOI);
            } else {
                throw new RuntimeException("IT IS NOT A LIST TYPE INFO: " + typeInfo.getCategory());
            }
        }
        break;

        case MAP: {
            if (typeInfo instanceof MapTypeInfo) {
                MapTypeInfo mapTypeInfo = (MapTypeInfo)typeInfo;

                ObjectInspector keyOI = getObjectInspector(mapTypeInfo.getMapKeyTypeInfo());
                ObjectInspector valueOI = getObjectInspector(mapTypeInfo.getMapValueTypeInfo());

                oi = new ProjectorMapObjectInspector(keyOI, valueOI);
            } else {
                throw new RuntimeException("IT IS NOT A MAP TYPE INFO: " + typeInfo.getCategory());
            }
        }
        break;

        case STRUCT:
            throw new RuntimeException("Unsupported category: " + typeInfo.getCategory());

        default:
            throw new RuntimeException("Unsupported category: " + typeInfo.getCategory());
      }

      return oi;
  }
}
