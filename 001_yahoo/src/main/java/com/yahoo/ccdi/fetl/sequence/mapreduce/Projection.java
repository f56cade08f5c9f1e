/*
 * Holds the set of fields a caller asked to project out of a record, along with the values found
 * for them in the current record. The constructor parses a comma-separated spec into
 * ProjectionField entries, each with a fixed slot offset, and fills projectionResult with one null
 * per slot. A record reader feeds values in through setValue. Around vector elements it calls
 * initializeArrayListElements and addArrayListElement so those slots collect lists, and reset
 * clears the slots before the next record. Name lookups go through fieldAccessMap with per-name
 * caches, and under ignoreCase names are lowercased before they are stored or looked up.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import com.yahoo.uda.fetl.WritableComparableList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.record.meta.TypeID;

public class Projection
{
	
	/**
	 * One projected field: its name as written in the spec (lowercased under ignoreCase), its slot
	 * in both projectionArrayList and projectionResult, and the conversion applied to values
	 * stored in that slot.
	 */
	class ProjectionField
	{
		String name;
		int offset;
		Conversion fieldConversion;
		
		ProjectionField ()
		{
		}
		
		/**
		 * Keeps the source's offset and builds a new Conversion from its conversion, so
		 * markReadFields can rebuild the lookup maps while each copy still points at its original
		 * result slot.
		 */
		ProjectionField (ProjectionField copy)
		{
			name = copy.name;
			offset = copy.offset;
			fieldConversion = new Conversion (copy.fieldConversion);
		}
	}
	
	/**
	 * Names come from projectionMap keys in HashMap order, not slot order. After markReadFields
	 * only the read fields are listed, and after setIgnoreCase(true) the names are lowercase.
	 */
	public List <String> getProjectedFields ()
	{
		ArrayList<String> result = new ArrayList<String> ();
		
		for (Map.Entry<String,ProjectionField> e : projectionMap.entrySet())
		{
		    result.add(e.getKey());
		}
		
		return result;
	}
	
	/**
	 * Turning the flag on rekeys projectionMap by lowercased name and asks fieldAccessMap to
	 * lowercase its keys. Turning it off only records the flag and leaves existing keys as they
	 * are. ProjectionField names are not changed either way.
	 */
	public void setIgnoreCase (boolean _flag)
	{
		ignoreCase = _flag;
		
		if (ignoreCase)
		{
			if (projectionMap != null)
			{
				HashMap<String,ProjectionField> oldMap = projectionMap;
				projectionMap = new HashMap<String,ProjectionField> ();
				
				for (Map.Entry<String,ProjectionField> e : oldMap.entrySet())
				{
				    String key = e.getKey();
				    ProjectionField value = e.getValue();
				    projectionMap.put(key.toLowerCase(), value);
				}
				
			}
			
			if (fieldAccessMap != null)
			{
				fieldAccessMap.toLowerCase();				
			}
		}
	}

	/**
	 * With no projected fields nothing is required, so a reader can skip every field. Otherwise
	 * fieldAccessMap decides, after the name is lowercased under ignoreCase.
	 */
	public boolean isRequired (String fieldName)
	{	
		if (projectionArrayList.size() == 0)
		{
			return false;
		}
		
		if (ignoreCase)
		{
			fieldName = fieldName.toLowerCase();
		}	
		
		return fieldAccessMap.isRequired(fieldName);
	}
	
	/**
	 * Resolves a full field path to its slot through fieldAccessMap.exactMatch and caches the
	 * answer, including -1 for no match, so each distinct name is resolved once. The cache is
	 * keyed by the name exactly as passed, so callers lowercase it first under ignoreCase.
	 */
	public Integer getMatchedFieldOffset (String fieldName)
	{
		Integer offset = fieldOffsetCacheMap.get(fieldName);
		
		if (offset == null)
		{
			ProjectionField projectionField = fieldAccessMap.exactMatch(fieldName);
			
			offset = (projectionField == null) ? -1 : projectionField.offset;
			
			fieldOffsetCacheMap.put(fieldName, offset);
		}
	
		return offset;

	}
	
	/**
	 * Looks the name up directly in projectionMap rather than fieldAccessMap, and returns -1 when
	 * it is absent.
	 */
	public int getFieldIndex (String field)
	{
		ProjectionField projectionField = projectionMap.get(ignoreCase ? field.toLowerCase() : field);

		return (projectionField == null) ? -1 : projectionField.offset; 					
	}
	
	public String getFieldName (int index)
	{
		ProjectionField projectionField = projectionArrayList.get(index);

		return (projectionField == null) ? null : projectionField.name; 					
	}

	public WritableComparable getProjectionResult ()
	{
		return this.projectionResult;
	}
	public String getProjectionDescription ()
	{
		return projectionDescription;
	}
	
	public int totalFields ()
	{
		return projectionArrayList == null ? 0 : projectionArrayList.size ();
	}
	
	/**
	 * The index is a slot offset into projectionArrayList.
	 */
	public Conversion.Type getType (int index)
	{
		return projectionArrayList.get(index).fieldConversion.getType();
	}
	
	/*
	 * FETL Optimization to project only those fields that are required
	 * based on the FETL program
	 */
	public void setAccessHint (AccessHint accessHint)
	{
		fieldAccessMap.setAccessHint (accessHint, ignoreCase);
	}
	
	
	/**
	 * Shares the source's maps, lists and result list rather than copying them, so values set
	 * through either object are seen by both.
	 */
	@SuppressWarnings("unchecked")
	public Projection (Projection _projection)
	{
		if (this != _projection)
		{
			this.projectionMap = _projection.projectionMap;
			this.projectionArrayList = _projection.projectionArrayList;
			this.projectionResult = _projection.projectionResult;
			this.fieldAccessMap = _projection.fieldAccessMap;
			this.vectorFieldsCacheMap = _projection.vectorFieldsCacheMap;
			this.fieldOffsetCacheMap = _projection.fieldOffsetCacheMap;
			this.ignoreCase = _projection.ignoreCase;
			this.projectionDescription = _projection.projectionDescription;
		}
	}
	
	/*
	 * ArrayList of readFields contains the offsets of the fields
	 * that must be parsed
	 */
	@SuppressWarnings("unchecked")
	public void markReadFields (ArrayList<Integer> readFields)
	{

		// A null or empty list leaves the projection unchanged.
		if ((readFields == null) || (readFields.size () <= 0))
		{
			return;
		}
		
		// Each entry is a slot offset into the current projectionArrayList. Only projectionMap and
		// fieldAccessMap are rebuilt, with copies of the listed fields, so name lookups and
		// isRequired see just those fields. projectionArrayList and projectionResult keep every
		// slot. For example, with spec "a,b,c" and readFields [0,2], a and c stay findable while
		// b's slot remains null.
		ArrayList <ProjectionField> oldProjectionArrayList = projectionArrayList;
 
		projectionMap = new HashMap<String,ProjectionField> ();
		fieldAccessMap = new FieldAccessMap<ProjectionField> ();

		for (int i = 0; i < readFields.size(); i++)
		{
			int fieldOffset = readFields.get(i);
			final ProjectionField projectionField = new ProjectionField (oldProjectionArrayList.get(fieldOffset));
			projectionMap.put(projectionField.name, projectionField);
			fieldAccessMap.put (projectionField.name, projectionField);
		}
		
	}
	
	/**
	 * Parses a spec such as "a, b:t" into a at slot 0 with Conversion.Type.DEFAULT and b at slot 1
	 * with new Conversion("t"). A blank spec leaves every collection empty, so totalFields is 0
	 * and isRequired answers false.
	 */
	@SuppressWarnings("unchecked")
	public Projection (String projectionFields, boolean _ignoreCase)
	{
		// for FETL Optimization setAccessHint step
		projectionMap = new HashMap<String,ProjectionField> ();
		fieldAccessMap = new FieldAccessMap<ProjectionField> ();
		// end of FETL Optimization
		 
		projectionArrayList = new ArrayList <ProjectionField> ();
		projectionResult = new WritableComparableList<Object> ();
		vectorFieldsCacheMap = new HashMap<String,MapValue<Collection<ProjectionField>>> ();
		fieldOffsetCacheMap = new HashMap<String,Integer> ();
		ignoreCase = _ignoreCase;
		projectionDescription = new String ("");
		
		projectionFields = projectionFields.trim();
		
		if ((projectionFields == null) || (projectionFields.equals ("")))
		{
			return;
		}
		
		projectionDescription = new String (projectionFields);
		
		String fields[] = projectionFields.split(",") ;
		
		if (fields == null)
		{
			System.err.println ("--> INCORRECT PROJECTION SYNTAX. Please provide field names separated by ','.");
			return;
		}
		
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = fields[i].trim ();
			String fieldName = new String (fields[i]);
			// Lowercasing happens before the split on ':', so under ignoreCase the type text is
			// lowercased too.
			fieldName = ignoreCase ? fieldName.toLowerCase() : fieldName;
			Conversion fieldConversion = new Conversion (Conversion.Type.DEFAULT);
			
			String []fieldNameType= fieldName.split(":");
			
			// Only an exact name:type pair is split. An entry holding more than one ':' keeps its
			// whole text as the name and gets the default conversion.
			if (fieldNameType.length == 2)
			{
				fieldName = fieldNameType[0];
				fieldConversion = new Conversion (fieldNameType[1]);
			}
			
			ProjectionField projectionField = new ProjectionField ();
			projectionField.name = fieldName;
			projectionField.offset = i;
			projectionField.fieldConversion = fieldConversion;
			// A repeated name replaces the earlier projectionMap entry but still gets its own
			// slot, so getFieldIndex finds only the later one.
			projectionMap.put(fieldName, projectionField);
			// for FETL Optimization setAccessHint step
			fieldAccessMap.put (fieldName, projectionField);
			// end of FETL Optimization
			projectionArrayList.add (projectionField);
			// Adding one null per field keeps projectionResult the same length as
			// projectionArrayList, so a single offset indexes both.
			projectionResult.add (null);
		}		
	}
	
	/**
	 * Stores a value into the slot matched by the full field path. Names that match no slot, and
	 * calls on a projection with no fields, change nothing.
	 */
	void setValue (String fieldName, Object fieldValue, RecordType parentRecordType) throws UnsupportedEncodingException
	{
		if (ignoreCase)
		{
			fieldName = fieldName.toLowerCase ();
		}
		
		if (projectionArrayList.size() == 0)
		{
			return;
		}
		
		Integer offset = getMatchedFieldOffset (fieldName);

		if (offset > -1)
		{
			// The first value for a slot is stored converted. If the slot already holds a list and
			// the parent is a vector, the value replaces the last element, which is the
			// null placeholder from addArrayListElement. Any other later value is dropped.
			Object oldValue = projectionResult.get(offset);
			
			if (oldValue == null)
			{
				projectionResult.set(offset, projectionArrayList.get(offset).fieldConversion.convert(fieldValue));
				
			} else if ((parentRecordType != null) && ((parentRecordType.getTypeID().getTypeVal() == TypeID.RIOType.VECTOR)) && (oldValue instanceof ArrayList))
			{

			   	ArrayList<Object> vectorObject = (ArrayList<Object>)oldValue;
					
				// Relies on addArrayListElement having appended a placeholder for the element now
				// being read, so the last position belongs to that element.
				int lastIndex = vectorObject.size()-1;
				vectorObject.set(lastIndex, projectionArrayList.get(offset).fieldConversion.convert(fieldValue));
			} else if ((parentRecordType != null) && (parentRecordType.getTypeID().getTypeVal() == TypeID.RIOType.VECTOR))
			{
				System.err.println ("valid candidate but oldvalue is not a vector");
			}
		}
	}
	
	
	/**
	 * Finds the slots lying under this vector path with fieldAccessMap.getSubTreeMatch. The
	 * collection is cached per name inside a MapValue, so a null result is cached as well and not
	 * recomputed. Slots that already hold an ArrayList keep their elements.
	 */
	@SuppressWarnings("unchecked")
	void initializeArrayListElements (String fieldName)
	{
		MapValue<Collection<ProjectionField>> projectionFieldMapValue = vectorFieldsCacheMap.get(fieldName);
		
		Collection<ProjectionField> projectionFields;
		
		if (projectionFieldMapValue == null)
		{
			projectionFields = fieldAccessMap.getSubTreeMatch (fieldName);
			vectorFieldsCacheMap.put (fieldName, new MapValue<Collection<ProjectionField>> (projectionFields));
		}
		else
		{
			projectionFields = projectionFieldMapValue.getValue();
		}
		
		if (projectionFields != null)
		{
			Iterator<ProjectionField> projectFieldsIter = projectionFields.iterator();
			
			while (projectFieldsIter.hasNext())
			{
				ProjectionField projectionField = projectFieldsIter.next();

				if ((projectionResult.get (projectionField.offset) != null) && (projectionResult.get (projectionField.offset).getClass() == ArrayList.class))
				{
					continue;
				}
				
				// Not yet a list: start a fresh one for this vector field
				projectionResult.set (projectionField.offset, new ArrayList ());
			}	
		}

	}
	
	/**
	 * Appends a null placeholder to each slot list under this name, which the next setValue for
	 * the element overwrites. It reads only the cache, so it does nothing for a name
	 * initializeArrayListElements has not handled.
	 */
	@SuppressWarnings("unchecked")
	void addArrayListElement (String fieldName)
	{	
		MapValue<Collection<ProjectionField>> projectionFieldMapValue = vectorFieldsCacheMap.get(fieldName);
		
		if (projectionFieldMapValue != null)
		{
			Collection<ProjectionField> projectionFields = projectionFieldMapValue.getValue();
			
			if (projectionFields != null)
			{
				Iterator<ProjectionField> projectFieldsIter = projectionFields.iterator();
				
				while (projectFieldsIter.hasNext())
				{
					ProjectionField projectionField = projectFieldsIter.next();
					((ArrayList)projectionResult.get (projectionField.offset)).add(null);
				}			
			}
		}

	}

	/* getValue(String fieldName) - API to retrieve the projected
	 * field value by field name. 
	 */
	public Object getValue (String fieldName)
	{		
		if (projectionMap == null)
		{
			return null;
		}
		
		// The name is lowercased before the cached lookup, as setValue does, so both resolve to
		// the same slot.
		Integer offset = getMatchedFieldOffset (ignoreCase ? fieldName.toLowerCase() : fieldName);

		if (offset > -1)
		{			
			return projectionResult.get(offset);
		}
		
		return null;
	}
	
	/* getValue (int offset) - API to retrieve the projected field value
	 * by field offset.
	 */
	public Object getValue (int offset)
	{
		if (projectionMap == null)
		{
			return null;
		}
		
		// Offsets outside the slot range return null rather than throwing.
		if ((offset < 0) || (offset >= projectionResult.size())) 
		{
			return null;
		}
	
		return projectionResult.get(offset);
	}
	
	/**
	 * Sets every slot back to null but keeps the list length, so offsets stay valid for the next
	 * record. Vector lists are dropped and are rebuilt by initializeArrayListElements.
	 */
	void reset ()
	{
		if (projectionResult != null)
		{
			for (int i = 0; i < projectionResult.size(); i++)
			{
				projectionResult.set(i, null);
			}
		}
	}
	
	// debug function - prints out all projected field names and values
	// Used for debugging.
	public void debug()
	{
		for (int i = 0; i < projectionResult.size(); i++)
		{
			Object value = projectionResult.get(i);
			
			if (value != null)
			{
				System.out.print ("field: " + projectionArrayList.get(i).name + ": ");
				// Vector slots print as bracketed, comma-joined elements. Buffer values print
				// decoded as UTF-8 text, and other values print via toString.
				if (value.getClass() == ArrayList.class)
				{
					System.out.print("[");
					ArrayList<Object> vectorObject = (ArrayList<Object>)value;
					
					int index = 0;
					while (index < vectorObject.size())
					{						
						System.out.print((index>0?",":"")+vectorObject.get(index));
						index++;
					}
					System.out.println ("]");
				}
				else if ((value.getClass() == Buffer.class) || (value.getClass() == com.yahoo.uda.fetl.Buffer.class))
				{
					Buffer bufferValue = (Buffer)value;
					try
					{
						System.out.println (bufferValue.toString("UTF8"));
					} catch (UnsupportedEncodingException e)
					{
						System.out.println ("Unsupported encoding exception");
					}
				}
				else
				{	
					System.out.println (value.toString());
				}
			}
		}
	}
	
	/**
	 * Name to field, used by getFieldIndex. After markReadFields it holds only the read fields.
	 */
	HashMap <String, ProjectionField> projectionMap;
	/**
	 * Every parsed field, in slot order.
	 */
	ArrayList <ProjectionField> projectionArrayList;
	/**
	 * One value per slot; getProjectionResult hands this list out directly.
	 */
	WritableComparableList <Object> projectionResult;
	FieldAccessMap <ProjectionField> fieldAccessMap;
	/**
	 * Slot offset per field path from getMatchedFieldOffset, with -1 for no match.
	 */
	HashMap <String, Integer> fieldOffsetCacheMap;
	/**
	 * For each vector path, the slots under it as found by getSubTreeMatch.
	 */
	HashMap <String, MapValue<Collection<ProjectionField>>> vectorFieldsCacheMap;
	String projectionDescription;
	boolean ignoreCase;
	static final String FAKE_KEY = "__key__";
	
}
