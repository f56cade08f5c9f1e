/*
 * Acts as an OutputStream that decodes Hadoop record-IO binary data and fills the shared key and
 * value projections with only the fields they need. setKeyValueClasses builds RecordType trees
 * from each class's getTypeInfo. After that, write(byte[],int,int) parses value bytes and parseKey
 * parses key bytes, both through the recursive projectRecordInput. Each field is named by its
 * dotted path from the root record, and fields no projection requires are skipped in the stream
 * rather than decoded. Callers call reset between records and updateProjections after
 * ProjectionController installs new projections.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import com.yahoo.uda.fetl.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.record.BinaryRecordInput;
import org.apache.hadoop.record.Index;
import org.apache.hadoop.record.meta.RecordTypeInfo;
import org.apache.hadoop.record.meta.TypeID;
import org.apache.hadoop.record.meta.Utils;

public class Projector extends OutputStream
{

	/**
	 * Map keys, whose paths contain FAKE_KEY, are always read, because each map entry needs its
	 * key to build the path of its value.
	 */
	private boolean isRequired (String fieldName)
	{
		if (fieldName.indexOf(FAKE_KEY) > 0)
		{
			return true;
		}
		
		// The answer is cached per name until updateProjections takes new projections.
		Boolean requiredFlag = fieldRequiredCachemap.get(fieldName);
		
		if (requiredFlag == null)
		{
			// valueProjection is consulted only when keyProjection does not require the field
			requiredFlag = new Boolean (keyProjection.isRequired (fieldName) ||  valueProjection.isRequired(fieldName));
			fieldRequiredCachemap.put(fieldName, requiredFlag);			
		}
		
		return requiredFlag;
	}
	
	private boolean isFakeKey (String fieldName)
	{
		return (fieldName.indexOf(FAKE_KEY) > 0);
	}
	
	// Recursively reads one field, skipping what no projection needs and
	// storing the rest into the key and value projections.
	private Object projectRecordInput (String fieldName, RecordType parentRecordType, RecordType recordType, BinaryRecordInput binaryRecordInput) throws IOException
	{
		TypeID typeID = recordType.getTypeID ();
		
		{
			// Containers are tested first. A map, vector or struct each checks isRequired on its
			// own path and skips its whole encoded value with Utils.skip when nothing under it is
			// needed.
			if (typeID.getTypeVal() == TypeID.RIOType.MAP)
			{
				
				if (! isRequired (fieldName))
				{
					Utils.skip (binaryRecordInput, fieldName, typeID);
					return null;
				}
				
				RecordType.TypeUnion valueType = recordType.getTypeValue ();
				HashMap<Object, Object> returnValue = new HashMap<Object, Object> ();
								
				Index index = binaryRecordInput.startMap (recordType.getName());

				for (int i = 0; !index.done(); i++)
				{
					// Key i is read under the path fieldName.__key__i, for example tags.__key__0.
					// Its value is then read under fieldName.<key text>, for example tags.en.
					String keyCountString = FAKE_KEY + i;

					Object key = projectRecordInput ((fieldName + "." + keyCountString), recordType, valueType.mapFieldValueType [0], binaryRecordInput);
                    
					String name = fieldName + "." + key.toString ();
					Object value = projectRecordInput (name, parentRecordType, valueType.mapFieldValueType [1], binaryRecordInput);

					returnValue.put (key, value);
					
					index.incr();
				}

				binaryRecordInput.endMap(recordType.getName());
				
				// A map read as a vector element is returned to the vector without being stored
				// here.
				if ((parentRecordType == null) || (parentRecordType.getTypeID().getTypeVal() != TypeID.RIOType.VECTOR))
				{
					keyProjection.setValue(fieldName, returnValue, parentRecordType);
					valueProjection.setValue(fieldName, returnValue, parentRecordType);					
				}
				
				return returnValue; 
			}
			else if (typeID.getTypeVal() == TypeID.RIOType.VECTOR)
			{
				if (! isRequired (fieldName))
				{
					Utils.skip (binaryRecordInput, fieldName, typeID);
					return null;
				}
				
				// Vector slots become lists before any element is read.
				keyProjection.initializeArrayListElements (fieldName);
				valueProjection.initializeArrayListElements (fieldName);
				
				RecordType.TypeUnion valueType = recordType.getTypeValue ();
				
				Index index = binaryRecordInput.startVector(recordType.getName());
				ArrayList <Object> returnValue = new ArrayList <Object> ();
				
				while (!index.done())
				{
					// Each element first appends a null placeholder. The recursive read under the
					// same fieldName, with this vector as parent, then replaces that placeholder
					// through setValue.
					keyProjection.addArrayListElement(fieldName);
					valueProjection.addArrayListElement(fieldName);
					
				    Object value = projectRecordInput (fieldName, recordType, valueType.listFieldValueType, binaryRecordInput);
				    
				    returnValue.add(value);
					
					index.incr();
				}

				binaryRecordInput.endVector(recordType.getName());
				// The whole list is offered last. Projection.setValue stores it only when the slot
				// is still null, or in place of the last element when the parent is itself a
				// vector.
				keyProjection.setValue(fieldName, returnValue, parentRecordType);
				valueProjection.setValue(fieldName, returnValue, parentRecordType);
				
				return returnValue; 
			}
			else if (typeID.getTypeVal() == TypeID.RIOType.STRUCT)
			{
				if (! isRequired (fieldName))
				{
					Utils.skip (binaryRecordInput, fieldName, typeID);
					return null;
				}
				
				// Struct members are read in the declared order of structFieldValueType, each
				// under fieldName.memberName with this struct as parent.
				binaryRecordInput.startRecord(fieldName);
				
				RecordType.TypeUnion valueType = recordType.getTypeValue ();
				ArrayList <Object> returnValue = new ArrayList <Object> ();
				 
				for (int i=0; i<valueType.structFieldValueType.length; i++)
				{
					String name = fieldName + "." + valueType.structFieldValueType[i].getName();
		
					Object value = projectRecordInput (name, recordType, valueType.structFieldValueType [i], binaryRecordInput);
					returnValue.add(value);
				}
				
				binaryRecordInput.endRecord(fieldName);
				keyProjection.setValue(fieldName, returnValue, parentRecordType);
				valueProjection.setValue(fieldName, returnValue, parentRecordType);
				
				return returnValue; 
			}

		}
		
		if (! isRequired (fieldName))
		{
			Utils.skip(binaryRecordInput, fieldName, typeID);
			return null;
		}
 		
		// Primitive types are decoded into boxed values. A type not listed below leaves value
		// null, so nothing is stored.
		Object value = null;
		
		if (typeID == TypeID.BoolTypeID) 
		{
			value = new Boolean (binaryRecordInput.readBool(fieldName));
		}
		else if (typeID == TypeID.BufferTypeID)
		{
			value = new Buffer (binaryRecordInput.readBuffer(fieldName).get()); 
		}
		else if (typeID == TypeID.ByteTypeID)
		{ 
			value = new Byte (binaryRecordInput.readByte(fieldName));
		}
		else if (typeID == TypeID.DoubleTypeID)  
		{
			value = new Double (binaryRecordInput.readDouble(fieldName));
		}
		else if (typeID == TypeID.FloatTypeID) 
		{
			value = new Float (binaryRecordInput.readFloat(fieldName));
		}
		else if (typeID == TypeID.IntTypeID)  
		{
			value = new Integer (binaryRecordInput.readInt(fieldName));
		}
		else if (typeID == TypeID.LongTypeID)  
		{
			value = new Long (binaryRecordInput.readLong(fieldName));
		}
		else if (typeID == TypeID.StringTypeID) 
		{
			value = new String (binaryRecordInput.readString(fieldName));
		}
		
		if (value != null)
		{
			// A fake-key value is only returned to the map branch for use as the entry key; it is
			// never stored in a projection.
			if (! isFakeKey(fieldName))
			{
				keyProjection.setValue(fieldName, value, parentRecordType);
				valueProjection.setValue(fieldName, value, parentRecordType);
			}			
		}
		
		return value;
	}
	
	public void parseKey (byte[] b, int len) throws IOException
	{
		// Does nothing when the key class had no getTypeInfo, since keyRecordType is then null.
		if (keyRecordType != null)
		{
			binaryRecordInput = new BinaryRecordInput   (new ByteArrayInputStream (b));
			projectRecordInput (keyRecordType.getName () , null, keyRecordType, binaryRecordInput);
		}		
	}
	
	private void parseValue (byte[] b, int len) throws IOException
	{
		binaryRecordInput = new BinaryRecordInput   (new ByteArrayInputStream (b));
		projectRecordInput (valueRecordType.getName () , null, valueRecordType, binaryRecordInput);
	}
	
	/**
	 * Each call is treated as one complete serialized value record and is parsed at once.
	 */
	@Override
	public void write (byte[] b, int off, int len) throws IOException
	{
		parseValue (b, len);
	}
	
	
	/**
	 * Clears both projections' slots. Call this between records, because setValue fills only empty
	 * slots.
	 */
	public void reset ()
	{
		keyProjection.reset();
		valueProjection.reset();		
	}

	@Override
	public void write (byte[] b)
	{		
		System.err.println ("sorry RecordTypeParser.write(bytes[] b) is not implemented");

	}


	@Override
	public void write (int b)
	{
		System.err.println ("sorry RecordTypeParser.write(int b) is not implemented");
	}
	
	public WritableComparable getKey()
	{
		return keyProjection.getProjectionResult();
	}
	
	public Writable getValue ()
	{
		 return valueProjection.getProjectionResult();
	}
	
	@SuppressWarnings("unchecked")
	public void setKeyValueClasses (Class<?> keyClass, Class<?> valueClass) throws InstantiationException, IllegalAccessException, InvocationTargetException
	{
		Method method;
		
		try
		{
			// A fresh instance of each class is created so getTypeInfo can be called on it.
			method = keyClass.getMethod(new String ("getTypeInfo"));
			keyRecordType = RecordType.createRecordType(((RecordTypeInfo)method.invoke(keyClass.newInstance())));
		}
		catch (NoSuchMethodException e)
		{
			keyRecordType = null;
		}
		
		try
		{
			method = valueClass.getMethod(new String ("getTypeInfo"));
			valueRecordType = RecordType.createRecordType((RecordTypeInfo) method.invoke(valueClass.newInstance()));
		}
		catch (NoSuchMethodException e)
		{	
			// A value class without getTypeInfo gets a RecordTypeInfo named after the class.
			valueRecordType = RecordType.createRecordType(new RecordTypeInfo (valueClass.getName()));
		}
	}
    
	BinaryRecordInput binaryRecordInput;
	RecordType keyRecordType;
	RecordType valueRecordType;
	/**
	 * Taken from ProjectionController when the Projector is created; updateProjections fetches
	 * them again.
	 */
	Projection keyProjection = ProjectionController.getKeyProjection();
	Projection valueProjection = ProjectionController.getValueProjection();
	
	static final String FAKE_KEY = "__key__";
	HashMap <String, Boolean> fieldRequiredCachemap = new HashMap<String, Boolean> (128);
	
	/**
	 * Also empties the isRequired cache, because its answers came from the old projections.
	 */
	public void updateProjections()
	{
		keyProjection = ProjectionController.getKeyProjection();
		valueProjection = ProjectionController.getValueProjection();
		fieldRequiredCachemap.clear();
	}
}
