/*
 * Holds one key Projection and one value Projection in static fields, shared by every Projector in
 * the JVM, and rebuilds them when the spec strings change. A Projector reads these projections
 * when it is created or on updateProjections, so it must be refreshed after
 * setKeyValueProjections. setReadColumns has to be called before setKeyValueProjections for the
 * column list to take effect.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.util.ArrayList;

public final class ProjectionController
{
	private ProjectionController ()
	{
		readColumns = null;
	}
	
	// readColumns contains the list of field Positions
	// that were marked to be read!
	public static void setReadColumns (ArrayList <Integer> _readColumns)
	{
		readColumns = _readColumns;
	}
	
	/**
	 * Lazily creates an empty projection, which requires no field, when none has been set.
	 */
	public static Projection  getKeyProjection ()
	{
		if (keyProjection == null)
		{
			keyProjection = new Projection ("", false);
		}
		
		return keyProjection;
	}
	
	public static Projection getValueProjection ()
	{
		if (valueProjection == null)
		{
			valueProjection = new Projection ("", false);
		}
		
		return valueProjection;
	}
	
	public static void setKeyValueProjections (String _keyProjectionFields, String _valueProjectionFields, boolean ignoreCase)
	{
		// A projection is rebuilt only when its spec text differs from the last one, so a repeated
		// call with the same text keeps the existing object and its collected values.
		if ((keyProjectionFields == null) || (! keyProjectionFields.equals (_keyProjectionFields)))
		{
			keyProjectionFields = new String (_keyProjectionFields);
			keyProjection = (keyProjectionFields == null) ? new Projection ("", ignoreCase) : new Projection (keyProjectionFields, ignoreCase);
		}
	
		if ((valueProjectionFields == null) || (! valueProjectionFields.equals (_valueProjectionFields)))
		{
			valueProjectionFields = new String (_valueProjectionFields);
			valueProjection = (valueProjectionFields == null) ? new Projection ("", ignoreCase) : new Projection (valueProjectionFields, ignoreCase);
			// mark read fields
			if (! valueProjectionFields.equals (""))
			{
				valueProjection.markReadFields (readColumns);
			}
		}
	}
	
	public static void setIgnoreCase (boolean _ignoreCase)
	{
		ignoreCase = _ignoreCase;
		
		// Only switching the flag on is passed to existing projections; false just records the
		// flag.
		if (ignoreCase && (keyProjection != null))
		{
			keyProjection.setIgnoreCase(ignoreCase);
		}
		
		if (ignoreCase && (valueProjection != null))
		{
			valueProjection.setIgnoreCase(ignoreCase);
		}
	}
	
	public static boolean getIgnoreCase()
	{
		return (ignoreCase);
	}
	
	/**
	 * keyProjection and valueProjection are used directly, so they must already exist from
	 * setKeyValueProjections or the getters.
	 */
	public static void setAccessHint (AccessHint accessHint)
	{
		ProjectionController.accessHint = accessHint;
		
		keyProjection.setAccessHint(accessHint);
		valueProjection.setAccessHint(accessHint);		
	}
	
	public static AccessHint getAccessHint ()
	{
		return ProjectionController.accessHint;
	}
	
	
	
	static Projection keyProjection = null;
	static Projection valueProjection = null;
	static boolean ignoreCase = false;
	static ArrayList<Integer> readColumns = null;
	static AccessHint accessHint = null;
	
	static String keyProjectionFields = null;
	static String valueProjectionFields = null;
	
}
