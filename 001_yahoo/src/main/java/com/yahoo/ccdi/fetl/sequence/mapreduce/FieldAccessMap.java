package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * FieldAccessMap binds field paths to values, translating the paths through an AccessHint when one is available.
 * @param <Value>
 */
public class FieldAccessMap<Value> {
	TreeMap<String, Value> userProjections; // relativePath -> Value
	/**
	 * Keys are paths already translated through accessHint.
	 */
	TreeMap<String, Value> fieldAccessMap; // AccessPath -> Value, used to support partial projection matching
	FieldReversedAccessMap<Value> fieldReversedAccessMap; // Reversed path -> Value
	AccessHint accessHint;
	static boolean onceBitten = false;
	
	FieldAccessMap() {
		accessHint = null;
		userProjections = new TreeMap<String, Value>();
		fieldReversedAccessMap = new FieldReversedAccessMap<Value>();
		fieldAccessMap = new TreeMap<String, Value>();
	}

	/**
	 * Rebuilds fieldAccessMap from userProjections, so projections put before the hint was set are
	 * translated too. fieldReversedAccessMap is left as it is. Returns false for a null hint, and
	 * also when the hint has no bindings, in which case lookups keep using the reversed map.
	 */
	public boolean setAccessHint(AccessHint argAccessHint, boolean ignoreCase) {
		accessHint = argAccessHint;	
		if (accessHint == null)
			return false;		
		
		// rebuild the accessHint map
		fieldAccessMap = new TreeMap<String, Value>();
		for (Map.Entry<String, Value> e : userProjections.entrySet()) {
			String path = accessHint.get(e.getKey());
			if (ignoreCase)
				fieldAccessMap.put(path.toLowerCase(), e.getValue());
			else
				fieldAccessMap.put(path, e.getValue());
		}		
		return accessHint.isAvailable();		
	}
	
	/**
	 * Only keys are lowercased. The hint is shared, so its own bindings are lowercased in place as
	 * well.
	 */
	public void toLowerCase() {
		if (userProjections != null) {
			TreeMap<String, Value> oldMap = userProjections;
			userProjections = new TreeMap<String, Value>();
			for (Map.Entry<String, Value> e : oldMap.entrySet()) {
				String key = e.getKey().toLowerCase();
				Value value = e.getValue();
				userProjections.put(key, value);
			}
		}
		if (fieldAccessMap != null) {
			TreeMap<String, Value> oldMap = fieldAccessMap;
			fieldAccessMap = new TreeMap<String, Value>();
			for (Map.Entry<String, Value> e : oldMap.entrySet()) {
				String key = e.getKey().toLowerCase();
				Value value = e.getValue();
				fieldAccessMap.put(key, value);
			}
		}
		if (accessHint != null)
			accessHint.toLowerCase();
	}
	
	/**
	 * put(path, value) binds the field path to value.
	 * The path is always recorded in userProjections.
	 * While no available access hint is set, the path is also stored reversed in fieldReversedAccessMap.
	 * Once an available access hint is set, the path is translated through it and stored in fieldAccessMap.
	 * @param path
	 * @param value
	 * @return value, or null when path is null
	 */
	public Value put(String path, Value value) {
		if (path == null)
			return null;
		userProjections.put(path, value);
		if (accessHint != null && accessHint.isAvailable()) {
			path = accessHint.get(path);
			fieldAccessMap.put(path, value);
		} else {
			fieldReversedAccessMap.put(path, value);
		}
		return value;
	}	


	/**
	 * Without an available access hint every field is required.
	 * Otherwise a field is required only when partialMatch finds it in the access map,
	 * either as a parent or as a child of a projected path.
	 * @param fieldPath
	 * @return whether the field has to be read
	 */
	public boolean isRequired(String fieldPath) {
		if (accessHint == null || !accessHint.isAvailable()) // accessHint is not defined
			return true;
		// when accessHint is defined, we should only read what the accessMap() or projection defines
		// if fname is not in the accessHint map, then we should just skip it.
	
		if (partialMatch(fieldPath) != null)
			return true;
		return false;
	}
	
	public Value partialMatch(String fieldPath) {
		if (accessHint == null || !accessHint.isAvailable()) // accessHint is not defined
			return fieldReversedAccessMap.match(fieldPath);		
		//accessHint is defined, we will need to use fieldAccessMap to match

		//we need to cover three use cases
		// a. fieldPath is below a projection defined by the user
		// projections are a.1, fieldPath is a.1.2  so the floor entry a.1 matches
		// b. fieldPath is a parent of a projection defined by the user
		// projections are a.1.2, fieldPath is a.1  so the ceiling entry a.1.2 matches
		// c. neither neighbour matches; try exact matches on the leading parts of fieldPath, longest first
		
		Map.Entry<String, Value> mapEntryFloor = fieldAccessMap.floorEntry(fieldPath);
		// The appended "." keeps matches on segment boundaries. The floor of "a.10" may be "a.1",
		// but "a.10." does not start with "a.1.", so it does not match.
		String newFieldPath = fieldPath + ".";
		if (mapEntryFloor != null && newFieldPath.startsWith(mapEntryFloor.getKey() + ".")) 
			return mapEntryFloor.getValue();
		Map.Entry<String, Value> mapEntryCeiling = fieldAccessMap.ceilingEntry(fieldPath);
		// For fieldPath "a.1", the ceiling entry "a.1.2" starts with "a.1." and matches, while
		// "a.10" does not.
		if (mapEntryCeiling != null && mapEntryCeiling.getKey().startsWith(newFieldPath))
			return mapEntryCeiling.getValue();
		// A null floor means the map is empty or every key sorts after fieldPath.
		if (mapEntryFloor == null)
			return null;
		//use case c
		int lastDotPosition = fieldPath.lastIndexOf('.');
		while (lastDotPosition > 0) {
			String subFieldPath = fieldPath.substring(0, lastDotPosition);
			Value exactMatchValue = exactMatch(subFieldPath); 
			if (exactMatchValue != null)
				return exactMatchValue;
			lastDotPosition = subFieldPath.lastIndexOf('.');
		}
		return null;	
	}
	 
	private void debugFieldAccessMap() {
		for (Map.Entry<String, Value> e : fieldAccessMap.entrySet()) {
			System.err.println("FieldAccessMap key = " + e.getKey());
		}
	}
	
	public Value exactMatch(String fieldPath) {
		if (accessHint == null || !accessHint.isAvailable()) // accessHint is not defined
			return fieldReversedAccessMap.match(fieldPath);			
		// when accessHint is defined, we need to find only exact match
		return fieldAccessMap.get(fieldPath);
	}
	
	public Collection<Value> getSubTreeMatch(String fieldPath) {
		if (accessHint == null || !accessHint.isAvailable()) // accessHint is not defined
			return fieldReversedAccessMap.getSubTreeMatch(fieldPath);			
		// when accessHint is defined, collect all entries below fieldPath
		String fromKey = fieldPath + '.';
		// For "a.1" the range ["a.1.", "a.1/") holds "a.1.2" and "a.1.2.3", but neither "a.1"
		// itself nor "a.10".
		String toKey = fieldPath + '/';  // '/' is one after '.'
		SortedMap<String, Value> matchedEntries = fieldAccessMap.subMap(fromKey, toKey);
		return matchedEntries.values();
	}
	
}
