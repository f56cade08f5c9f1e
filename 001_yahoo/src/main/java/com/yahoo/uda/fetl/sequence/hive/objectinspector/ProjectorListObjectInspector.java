/*
 * Presents java.util.List values to Hive as array columns, using one element inspector given at
 * construction. For a primitive element type, the constructor picks a Conversion through
 * getHive2NativePrimitiveTypeEnum; for any other type it leaves the converter null. getList uses
 * that choice either to convert primitive elements or to hand nested lists and maps to the element
 * inspector. Elements are rewritten in the caller's list, so the inputs must support List.set.
 */
package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import com.yahoo.ccdi.fetl.sequence.mapreduce.Conversion;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.MapObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;

class ProjectorListObjectInspector implements ListObjectInspector {

    ObjectInspector listElementObjectInspector;
    /**
     * Null exactly when the element inspector is not primitive, and getList branches on this.
     */
    Conversion listElementTypeConverter;

    /**
     * Maps a Hive primitive category to a Conversion type. SHORT and INT share INTEGER, and VOID
     * and every category not listed fall back to DEFAULT.
     */
    Conversion.Type getHive2NativePrimitiveTypeEnum(PrimitiveObjectInspector.PrimitiveCategory ptype) {
      switch(ptype) {
          case VOID:
          {
            return Conversion.Type.DEFAULT;
    }
    case BOOLEAN:
    {
      return Conversion.Type.BOOLEAN;
    }
    case BYTE:
    {
      return Conversion.Type.BYTE;
    }
    case SHORT:
        case INT:
        {
          return Conversion.Type.INTEGER;
        }
        case LONG:
        {
          return Conversion.Type.LONG;
        }
        case FLOAT:
        {
          return Conversion.Type.FLOAT;
        }
        case DOUBLE:
        {
          return Conversion.Type.DOUBLE;
        }
        case STRING:
        {
          return Conversion.Type.STRING;
        }
        default:
        {
          return Conversion.Type.DEFAULT;
        }
    }
    }

    /**
     * The element inspector must not be null, because its category is read at once.
     */
    ProjectorListObjectInspector(ObjectInspector listElementObjectInspector) {
        this.listElementObjectInspector = listElementObjectInspector;
        if(listElementObjectInspector.getCategory() == Category.PRIMITIVE) {
          PrimitiveObjectInspector.PrimitiveCategory ptype = ((PrimitiveObjectInspector)listElementObjectInspector).getPrimitiveCategory();
          this.listElementTypeConverter = new Conversion(getHive2NativePrimitiveTypeEnum(ptype));
      } else {
        this.listElementTypeConverter = null;
    }
    }

    public ObjectInspector getListElementObjectInspector() {
        return listElementObjectInspector;
    }

    public Object getListElement(Object data, int index) {
        if (data == null) {
          return null;
        }
        List<?> list = (List<?>) data;
        // An index outside the list throws from List.get rather than giving null.
        return list.get(index);
    }

    // Converts the elements in place to the type of the element inspector.
    @SuppressWarnings("unchecked")
    public List<?> getList(Object data) {
        if (data == null) return null;
        List<Object> listInput = (List<Object>) data;

        if (listInput.size() == 0) return listInput;

        for (int i = 0; i < listInput.size(); i++)
        {
          Object value = listInput.get(i);
          // Null elements stay null and are not converted.
          if ( value == null ) continue;

          if (listElementTypeConverter != null) {
            if (listElementTypeConverter.needConversion(value) == true) {
              try {
                  // Only elements that the converter reports as needing conversion are replaced. A
                  // decoding failure stores null in that slot.
                  listInput.set(i, listElementTypeConverter.convert(value));
              } catch (UnsupportedEncodingException e) {
              listInput.set(i, null);
          }
          }
          } else {
            switch (listElementObjectInspector.getCategory()) {
              case LIST:
              {
                  // Nested lists and maps are converted by the element inspector and written back,
                  // which recurses through nested arrays.
                  listInput.set(i, ((ListObjectInspector) listElementObjectInspector).getList(value));
                  break;
          }
          case MAP:
          {
            listInput.set(i, ((MapObjectInspector) listElementObjectInspector).getMap(value));
            break;
    }
    case STRUCT:
    {
      // Struct elements are left unchanged after a message is printed to standard output.
      System.out.println("ARRARY<STRUCTURE> is not implemented");
      break;
    }
    default:
    {
      break;
    }
    }
          }
        }
        return listInput;
    }

    public int getListLength(Object data) {
        // Null gives -1 rather than 0, so a null list can be told apart from an empty one.
        if (data == null) return -1;
        List<?> list = (List<?>) data;
        return list.size();
    }

    public final Category getCategory() {
        return Category.LIST;
    }

    public String getTypeName() {
        // For an int element inspector this gives "array<int>".
        return org.apache.hadoop.hive.serde.Constants.LIST_TYPE_NAME + "<"
        + listElementObjectInspector.getTypeName() + ">";
    }
}
