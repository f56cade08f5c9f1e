/*
 * Decodes one columnar row through a JuteColumnarSerDe and pushes each field's value, converted
 * from Hadoop Writables into plain Java objects, into both the key and the value Projection taken
 * from ProjectionController. The order of calls matters: setSerDeClass builds the column name and
 * offset maps from the SerDe's struct inspector, getFilterColumnIDs then matches the projections'
 * field names against those maps and sets the read-all flags, and process is called once per row.
 * Map and array columns are walked so that their entries also reach the projections under dotted
 * names such as "rcstruct.props.color". updateProjections empties the maps and flags, so setup
 * must be repeated after it.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import com.yahoo.uda.fetl.Buffer;
import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarStruct;
import org.apache.hadoop.hive.serde2.io.ShortWritable;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinaryArray;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinaryMap;
import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.ByteWritable;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.FloatWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.record.meta.TypeID;
import org.apache.hadoop.record.meta.VectorTypeID;

/***
 * 
 * RCProjector Class 
 *   This class is used to convert value if the key or value are in rcfile, it could also do projection if projection is specified 
 * 
 *  
 *
 */

class RCProjector {

	private static final Log logger = LogFactory.getLog(RCProjector.class);
	
	/**
	 * Kept so that process can record this class's canonical name under "SerDeClass" in the record
	 * detail map.
	 */
	Class<?> serdeClass;

	JuteColumnarSerDe lazyBinaryColumnSerDe;

	/**
	 * Taken once at construction and replaced only by updateProjections; every value process
	 * extracts is set on this projection and on valueProjection alike.
	 */
	Projection keyProjection = ProjectionController.getKeyProjection();

	Projection valueProjection = ProjectionController.getValueProjection();

	/**
	 * Keyed by top-level column name; getFilterColumnIDs looks projection names up here after
	 * getBaseField strips any dotted suffix.
	 */
	HashMap<String, FieldInfo> fieldInfoMap = new HashMap<String, FieldInfo>();
	
	/**
	 * Holds the same FieldInfo objects as fieldInfoMap, keyed by column position from 0 to size-1.
	 */
	TreeMap<Integer, FieldInfo> fieldOffsetInfoMap = new TreeMap<Integer, FieldInfo>(); 
	
	/**
	 * Columns named by either projection, filled by getFilterColumnIDs; a TreeMap, so process
	 * visits them in ascending column order and a column named twice is stored once.
	 */
	TreeMap<Integer, FieldInfo> fieldProjectedMap = new TreeMap<Integer, FieldInfo>();
	
	StructObjectInspector oi;
	
	/**
	 * Set when either projection names "*" or, ignoring case, "bytesrefarraywritable(*)";
	 * getFilterColumnIDs then returns null and process walks every column.
	 */
	boolean readAll = false;
	
	/**
	 * Set only by "bytesrefarraywritable(*)"; process then hands the raw row to both projections
	 * before decoding any column.
	 */
	boolean needBytesRefArrayWritableRecord = false;
	
	/**
	 * Set only by "*"; process then also builds a column-name-to-value map of the whole row.
	 */
	boolean needRecordDetail =false;
	
	/**
	 * Ties a column's position in the inspector to its name and StructField.
	 */
	public class FieldInfo {
		Integer offset;

		String name;

		StructField structField;

		FieldInfo(Integer offset, String name, StructField structField) {
			this.offset = offset;
			this.name = name;
			this.structField = structField;
		}
		Integer getOffset(){
			return offset;
		}
		String getName(){
			return name;
		}
		
		StructField getStructField (){
			return structField;
		}
	}
	
	static int printCount=0;

	/**
	 * Prefix for every name that process sets on the projections, so column "uid" is set as
	 * "rcstruct.uid".
	 */
	public static final String DEFAULT_STRUCT_NAME = "rcstruct.";
	
	public static final String STAR = "*";
	
	/**
	 * Evaluates to "bytesrefarraywritable(*)".
	 */
	public static final String BytesRefArrayWritableSTAR = "bytesrefarraywritable"+"("+STAR+")";
	
	/**
	 * Creates the SerDe twice: the first instance is kept for deserializing rows, and the second
	 * is only used to call getObjectInspector by reflection. Field i of that inspector gets offset
	 * i in both lookup maps. A missing getObjectInspector method is rethrown unchecked, while the
	 * other reflection exceptions propagate as declared.
	 */
	public void setSerDeClass(Class<?> serdeClassParam) throws InstantiationException,
			IllegalAccessException, InvocationTargetException {
		try {
			this.serdeClass = serdeClassParam;
			lazyBinaryColumnSerDe = (JuteColumnarSerDe) serdeClass
					.newInstance();
			Method method = serdeClass.getMethod("getObjectInspector");
			oi = (StructObjectInspector) method
					.invoke(serdeClass.newInstance());
			List<? extends StructField> structFields = oi.getAllStructFieldRefs();
			for (int i = 0; i < structFields.size(); i++) {
				String name = structFields.get(i).getFieldName();
				FieldInfo fieldInfo =new FieldInfo(new Integer(i), name, structFields.get(i));
				fieldInfoMap.put(name, fieldInfo);
				fieldOffsetInfoMap.put(new Integer(i),fieldInfo);
			}
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the text before the first dot, so "props.color" gives "props"; a name with no dot,
	 * or with a dot only at index 0, is returned whole.
	 */
	private String getBaseField(String field){
		int offset = field.indexOf('.');
		if(offset > 0)
			return field.substring(0, offset);
		else
			return field;
	}

	/**
	 * Unwraps the listed Writable types into boxed Java values, testing them in order. A
	 * BytesWritable becomes a Buffer cut to getLength(), because its backing array can be longer
	 * than the data. Null and unrecognised types, including nested Hive maps and arrays, come back
	 * unchanged.
	 */
	private static Object Writable2JavaConversion(Object input) {
		if (input == null) {
			return input;
		}
		if (input instanceof Text) {
			return new String(((Text) input).toString());
		} else if (input instanceof LongWritable) {
			return new Long((((LongWritable) input).get()));
		} else if (input instanceof BytesWritable) {
			BytesWritable bytesWritable = ((BytesWritable) input);
			return new Buffer(bytesWritable.getBytes(), 0,
					bytesWritable.getLength());
		} else if (input instanceof BooleanWritable) {
			return new Boolean((((BooleanWritable) input).get()));
		} else if (input instanceof ByteWritable) {
			return new Byte((((org.apache.hadoop.hive.serde2.io.ByteWritable) input).get()));
		} else if (input instanceof DoubleWritable) {
			return new Double((((DoubleWritable) input).get()));
		} else if (input instanceof FloatWritable) {
			return new Float((((FloatWritable) input).get()));
		} else if (input instanceof IntWritable) {
			return new Integer((((IntWritable) input).get()));
		} else if (input instanceof ShortWritable) {
			return new Short((((ShortWritable) input).get()));
		} else {
			return input;
		}
	}
	
	/**
	 * Logs three lines: the value projection's description, the file's columns in offset order,
	 * and the value projection's field names. The loop reads offsets 0 to size-1, which
	 * setSerDeClass fills without gaps.
	 */
	private void debugColumns() {
		// Print value projections to log
		String logInfo = "table columns = "+valueProjection.getProjectionDescription();
		logger.info(logInfo);
				
		logInfo="file columns = ";
		int i;
		for(i = 0; i < fieldOffsetInfoMap.size(); ++i){
			FieldInfo fieldInfo=fieldOffsetInfoMap.get(i);
			logInfo = logInfo +  (i == 0? "" : ",") + fieldInfo.name;
		}
		logger.info(logInfo);
		
		List<String> projectedFields = valueProjection.getProjectedFields();
		logInfo = "read columns = ";
		for(i=0; i < projectedFields.size(); ++i){
			String fieldName=projectedFields.get(i);
			logInfo = logInfo +  (i == 0? "" : ",") + fieldName;
		}
		logger.info(logInfo);
	}
	//returns full access option if readCols=null means all col will be read out. If not, only provided cols will be read out.
	public ArrayList<Integer> getFilterColumnIDs() {
		// Resolves the key projection's names first, then the value projection's names, by their
		// base name. Each match is appended to readCols and recorded in fieldProjectedMap, and
		// names that match no column, such as "*", are skipped. readCols can hold duplicates. For
		// example, if the key projection names "uid" and the value projection names "uid" and
		// "props.color", with uid at 0 and props at 3, readCols is [0,0,3] and fieldProjectedMap
		// has keys 0 and 3.
		ArrayList<Integer> readCols = new ArrayList<Integer>();
		int i;
		for (i = 0; i < keyProjection.totalFields(); ++i) {
			String fieldName = keyProjection.getFieldName(i);
			if(fieldName.equals(STAR)){
				readAll=true;
				needRecordDetail=true;
			}
			if(fieldName.equalsIgnoreCase(BytesRefArrayWritableSTAR)){
				readAll=true;
				needBytesRefArrayWritableRecord=true;
			}
			FieldInfo fieldInfo = fieldInfoMap.get(getBaseField(fieldName));
			if(fieldInfo != null){
				Integer offset = fieldInfo.getOffset();
				if (offset == null || offset < 0) {
					continue;
				}
				fieldProjectedMap.put(offset, fieldOffsetInfoMap.get(offset));
				readCols.add(offset);
			}
		}
		
		List<String> projectedFields = valueProjection.getProjectedFields();
		
		debugColumns();
		
		for ( i = 0; i < projectedFields.size(); ++i) {
			String fieldName = projectedFields.get(i);
			if(fieldName.equals(STAR)){
				readAll=true;
				needRecordDetail=true;
			}
			if(fieldName.equalsIgnoreCase(BytesRefArrayWritableSTAR)){
				readAll=true;
				needBytesRefArrayWritableRecord=true;
			}
			FieldInfo fieldInfo = fieldInfoMap.get(getBaseField(fieldName));
			if (fieldInfo == null) {
				continue;
			}
			Integer offset = fieldInfo.getOffset();
			if (offset == null || offset < 0) {
				continue;
			}
			fieldProjectedMap.put(offset, fieldOffsetInfoMap.get(offset));
			readCols.add(offset);
		}
		
		// The null return comes after both passes, so fieldProjectedMap is filled even here,
		// although process does not read it when readAll is set.
		if(readAll==true){
			//read all the columns
			return null;
		}
		
		return readCols;
	}

	/**
	 * Converts each entry's value and stores it under the key's toString() in a new HashMap. It
	 * also sets the value on both projections as fieldName.key, so key "color" in "rcstruct.props"
	 * becomes "rcstruct.props.color". Entry values are not recursed into. A null underlying map
	 * yields null, and an encoding failure is rethrown unchecked.
	 */
	private Object processMap(String fieldName,
			LazyBinaryMap mapValue, RecordType parentRecordType) {
		Map<Object, Object> mapObject = mapValue.getMap();
		if(mapObject == null){
			return null;
		}
		HashMap<String,Object> returnValue = new HashMap<String,Object>();
		for (Map.Entry<Object, Object> e : mapObject
				.entrySet()) {
			String mapKey=e.getKey().toString();
			String key=fieldName + "." + mapKey;
			try {
				Object value = Writable2JavaConversion(e.getValue());
				returnValue.put(mapKey, value);
				keyProjection.setValue(key, value, parentRecordType);
				valueProjection.setValue(key, value, parentRecordType);
			} catch (java.io.UnsupportedEncodingException exception) {
				throw new RuntimeException(exception);
			}
		}
		return returnValue;
	}

	/**
	 * Scalar elements are set on both projections under the array's own name with a
	 * vector-of-string RecordType, and nested maps and arrays recurse under that same name.
	 * addArrayListElement runs before every element, null ones included, so the projections' index
	 * advances once per element.
	 */
	private Object processArray(String fieldName,
			LazyBinaryArray arrayValue, RecordType parentRecordType) {
		List<Object> listObject = arrayValue.getList();
		
		if(listObject == null){
			return null;
		}
		ArrayList<Object> returnValue = new ArrayList<Object>();
		int i;
		//Assume the element type is String
		RecordType vectorRecordType=new RecordType(fieldName,new VectorTypeID(TypeID.StringTypeID));
		
		/*
		 * Initial ListIndex for array.
		 * 
		 * Since the name: a.b.c[d]. So, d>0, then we need initialzied the whole list so that the column containing a.b.c[0]...a.b.c[d-1] can be gotten back
		 * 
		 */
		keyProjection.initializeArrayListElements(fieldName);
		valueProjection.initializeArrayListElements(fieldName);

		for ( i = 0; i < listObject.size(); ++i) {
			
			Object value = listObject.get(i);
			//Update the list index
			keyProjection.addArrayListElement(fieldName);
			valueProjection.addArrayListElement(fieldName);
			
			try {
				if (value == null) {
					returnValue.add(value);
				}
				// list of maps
				else if (value instanceof LazyBinaryMap) {
					Object mapReturnValue = processMap(fieldName, (LazyBinaryMap) value,
							vectorRecordType);
					returnValue.add(mapReturnValue);
				} else if (value instanceof LazyBinaryArray) {
					Object listReturnValue = processArray(fieldName, (LazyBinaryArray) value,
							vectorRecordType);
					returnValue.add(listReturnValue);
				} else {
					value = Writable2JavaConversion(value);
					keyProjection.setValue(fieldName, value, vectorRecordType);
					valueProjection.setValue(fieldName, value, vectorRecordType);
					returnValue.add(value);
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}

		}
		return returnValue;
	}

	/**
	 * Every path that completes returns true, and a null row returns at once without touching the
	 * projections. A SerDe failure is rethrown unchecked.
	 */
	public boolean process(BytesRefArrayWritable cols) {
		/* cols contains the bytes used to serialize the fields */
		LazyBinaryColumnarStruct result = null;
		// def:Deserialize an object out of a Writable blob. In most cases, the
		// return value of this function will be constant since the function
		// will
		// reuse the returned object.
		if(cols == null){
			return true;
		}
		try {
			result = lazyBinaryColumnSerDe.deserialize(cols);
		} catch (SerDeException e) {
			throw new RuntimeException(e); 
		}
		
		if(this.needBytesRefArrayWritableRecord==true){
			try {
				// The raw row is set with a null RecordType before any column is decoded.
				keyProjection.setValue(DEFAULT_STRUCT_NAME+BytesRefArrayWritableSTAR, cols, null);
				valueProjection.setValue(DEFAULT_STRUCT_NAME+BytesRefArrayWritableSTAR, cols, null);
			} catch (java.io.UnsupportedEncodingException exception) {
				throw new RuntimeException(exception);
			}
		}
		
		int i;
		//readAll: means read out all the fields; 
		if(readAll==true){
			//The size of finalResult equals to total size of entries
			ArrayList<Object> finalResult=new ArrayList<Object> ();
			// finalResult gets exactly one entry per column, null for null values and for encoding
			// failures, so index i always matches column i. The record detail below depends on
			// that alignment.
			List<? extends StructField> structFields = oi.getAllStructFieldRefs();
			for ( i = 0; i < structFields.size(); ++i) {
				
				String fieldName = RCProjector.DEFAULT_STRUCT_NAME +structFields.get(i).getFieldName();
				
				Object value = result.getField(i);
				
				//value could be array, map, or Text(java Writable).
				try {
					if(value != null){
						if (value instanceof LazyBinaryMap) {
							//key, lazyBinaryMap
							Object mapReturnValue = processMap(fieldName, (LazyBinaryMap) value, null);
							// processMap has already set each entry under its dotted name; here
							// the whole converted map is set under the column name as well.
							keyProjection.setValue(fieldName, mapReturnValue, null);
							valueProjection.setValue(fieldName, mapReturnValue, null);
							finalResult.add(mapReturnValue);
						} else if (value instanceof LazyBinaryArray) {
							Object arrayReturnValue = processArray(fieldName, (LazyBinaryArray) value, null);
							keyProjection.setValue(fieldName, arrayReturnValue, null);
							valueProjection.setValue(fieldName, arrayReturnValue, null);
							finalResult.add(arrayReturnValue);
						} else {
							value = Writable2JavaConversion(value);
							keyProjection.setValue(fieldName, value, null);
							valueProjection.setValue(fieldName, value, null);
							finalResult.add(value);
						}
					}
					else{
						finalResult.add(null);
					}
				} catch (UnsupportedEncodingException exception) {
					finalResult.add(null);
					logger.error("java.io.UnsupportedEncodingException: "+exception.getMessage());
				}
			}
			// Keys here are bare column names without the "rcstruct." prefix, plus "SerDeClass";
			// the map is set on both projections as "rcstruct.*".
			if(needRecordDetail ==true){
				try{
					HashMap<String,Object> recordDetail = new HashMap<String,Object>();
					for ( i = 0; i < structFields.size(); ++i){
						recordDetail.put(structFields.get(i).getFieldName(), finalResult.get(i));
					}
					recordDetail.put("SerDeClass", serdeClass.getCanonicalName());
					keyProjection.setValue(RCProjector.DEFAULT_STRUCT_NAME+RCProjector.STAR, recordDetail, null);
					valueProjection.setValue(RCProjector.DEFAULT_STRUCT_NAME+RCProjector.STAR, recordDetail, null);
				}
				catch (java.io.UnsupportedEncodingException exception) {
					logger.error("java.io.UnsupportedEncodingException: "+exception.getMessage());
				}
			}
		}else{
			// Only columns in fieldProjectedMap are decoded, in ascending order; a null value
			// leaves the projections untouched.
			for (Map.Entry<Integer, FieldInfo> e: fieldProjectedMap.entrySet()) {
				i=e.getKey();
				String fieldName = RCProjector.DEFAULT_STRUCT_NAME + e.getValue().getName();
				Object value = result.getField(i);
				//value could be array, map, or Text(java Writable).
				try {
					if(value != null){
						if (value instanceof LazyBinaryMap) {
							//key, lazyBinaryMap
							Object mapReturnValue=processMap(fieldName, (LazyBinaryMap) value, null);
							keyProjection.setValue(fieldName, mapReturnValue, null);
							valueProjection.setValue(fieldName, mapReturnValue, null);
						} else if (value instanceof LazyBinaryArray) {
							Object arrayReturnValue = processArray(fieldName,
									(LazyBinaryArray) value, null);
							keyProjection.setValue(fieldName, arrayReturnValue, null);
							valueProjection.setValue(fieldName, arrayReturnValue, null);
						} else {
							value = Writable2JavaConversion(value);
							keyProjection.setValue(fieldName, value, null);
							valueProjection.setValue(fieldName, value, null);
						}
					}
				} catch (UnsupportedEncodingException exception) {
					// Only UnsupportedEncodingException thrown directly by setValue is logged
					// here; failures inside processMap or processArray arrive as RuntimeException
					// and pass through.
					logger.error("java.io.UnsupportedEncodingException: "+exception.getMessage());
				}
			}
		}
		return true;
	}
	
	/**
	 * Only the two projections are reset; this object's maps and flags stay as they are for the
	 * next row.
	 */
	public void reset(){
		keyProjection.reset();
		valueProjection.reset();
	}
	public RCProjector() {
	}
	/**
	 * Fetches the projections again and empties all three maps and the flags. setSerDeClass and
	 * getFilterColumnIDs must run again before process, otherwise the projected branch finds no
	 * columns to decode.
	 */
	public void updateProjections(Configuration conf){
		this.keyProjection = ProjectionController.getKeyProjection();
		this.valueProjection = ProjectionController.getValueProjection();
		fieldInfoMap = new HashMap<String, FieldInfo>();
		fieldOffsetInfoMap = new TreeMap<Integer, FieldInfo>(); 
		fieldProjectedMap = new TreeMap<Integer, FieldInfo>();
		readAll = needBytesRefArrayWritableRecord = needRecordDetail = false;
	}
}
