/*
 * Pig eval function that splits one flat map into an (ETLKey, ETLValue) pair of tuples. The key
 * holds the bcookie and timestamp entries. The value holds the three tag entries followed by three
 * maps, and every remaining non-null entry is sorted into one of them by name using the two static
 * name sets. Only a map with a SerDeClass entry is converted; a null, empty or non-map input gives
 * null.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.WrappedIOException;

public class ETLKeyValue extends EvalFunc<Tuple> {

  /**
   * Field names whose values go to ETLValue slot 5; MapFieldNames lists those for slot 4, and
   * every other name lands in slot 3.
   */
  static final HashSet<String> mapListFieldNames = GetMapListFields();
  static final HashSet<String> MapFieldNames = GetMapFields();

  private static HashSet<String> GetMapListFields() {
	  HashSet<String> hashSet = new HashSet<String>();
	  hashSet.add("viewinfo");
	  hashSet.add("adinfo");
	  return hashSet;
  }


  private static HashSet<String> GetMapFields() {
    HashSet<String> hashSet = new HashSet<String>();
	hashSet.add("pageparams");
	hashSet.add("clickinfo");
	hashSet.add("demog");
	hashSet.add("misc");
	hashSet.add("cookiejar");
	hashSet.add("client_pgparams");
	hashSet.add("device_info");
	return hashSet;
  }

  @SuppressWarnings("unchecked")
  public Tuple exec(Tuple input) throws IOException {

	if (input == null || input.size() == 0)
		return null;
	try{
		// The input is a map
		Object oMap = input.get(0);
		if (oMap == null) {
			return null;
		}

		if (!(oMap instanceof Map)) {
			return null;
		}

		Map<String, Object> mapFields = (Map<String, Object>) oMap;

		// Only maps carrying a SerDeClass entry are converted
		Object serdeClass = mapFields.get("SerDeClass");
		if (serdeClass == null) {
			return null;
		}

		// Removes the marker, and below the three tags, from the input map itself, so none of them
		// is copied into the simple fields map.
		mapFields.remove("SerDeClass");

		// initialize ETLKey
	    TupleFactory tupleFactory = TupleFactory.getInstance();
	    Tuple etlKey = tupleFactory.newTuple(2);

		// bcookie and timestamp are read but not removed, so they also appear in the simple fields
		// map.
		etlKey.set(0, mapFields.get("bcookie"));
		etlKey.set(1, mapFields.get("timestamp"));

		// initialize ETLValue
		Tuple etlValue = tupleFactory.newTuple(6);
		etlValue.set(0, mapFields.get("filtertag"));
		mapFields.remove("filtertag");
		etlValue.set(1, mapFields.get("dhrtag"));
		mapFields.remove("dhrtag");
		etlValue.set(2, mapFields.get("transformerrortag"));
		mapFields.remove("transformerrortag");

		Map<String, Object> simpleFields = new HashMap<String, Object>();
		Map<String, Object> simpleMapFields = new HashMap<String, Object>();
		Map<String, Object> mapListFields = new HashMap<String, Object>();

		etlValue.set(3, simpleFields);
		etlValue.set(4, simpleMapFields);
		etlValue.set(5, mapListFields);

	    // Example: {bcookie:b, timestamp:5, filtertag:1, demog:m, adinfo:a, url:u} gives key (b,
	    // 5) and value (1, null, null, {bcookie:b, timestamp:5, url:u}, {demog:m}, {adinfo:a}).
	    for (Map.Entry<String, Object> mapEntry : mapFields.entrySet()) {
	    	  String fieldName = mapEntry.getKey();
	    	  Object val = mapEntry.getValue();
	    	  // Entries with null values are left out of all three maps.
	    	  if(val == null)
	    		  continue;

	    	  if(mapListFieldNames.contains(fieldName)) {
	    		  mapListFields.put(mapEntry.getKey(), mapEntry.getValue());
	    	  }
	    	  else if(MapFieldNames.contains(fieldName)) {
	    		  simpleMapFields.put(mapEntry.getKey(), mapEntry.getValue());
	    	  }
	    	  else {
	    		  simpleFields.put(mapEntry.getKey(), mapEntry.getValue());
	    	  }
	      }

	    Tuple result = tupleFactory.newTuple(2);
	    result.set(0, etlKey);
	    result.set(1, etlValue);

	   return result;

	}
    catch(Exception e)
	{
       throw WrappedIOException.wrap("Caught exception processing input row", e);
	}
  }


  /**
   * Describes the result as a tuple of two tuple fields, ETLKey and ETLValue, named from the
   * lowercased class name; any error yields a null schema.
   */
  public Schema outputSchema(Schema input) {
	try {
		Schema tupleSchema = new Schema();
		tupleSchema.add(new Schema.FieldSchema("ETLKey", DataType.TUPLE));
		tupleSchema.add(new Schema.FieldSchema("ETLValue", DataType.TUPLE));

		return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), input),
				tupleSchema, DataType.TUPLE));
	    }
	catch(Exception e)
	    {
	 	 return null;
	   	}

  }
}
