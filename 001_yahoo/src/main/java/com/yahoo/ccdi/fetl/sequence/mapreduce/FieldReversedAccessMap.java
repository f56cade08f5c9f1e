package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keys are stored reversed with a trailing "." so that a path can be matched by its suffix.
 * @param <Value>
 */
public class FieldReversedAccessMap<Value> extends TreeMap<String, Value> {
	
	public static String revert (String source) {
		int len = source.length();
		StringBuffer dest = new StringBuffer(len);
		for (int i = len - 1; i >= 0; i--) {
			dest.append(source.charAt(i));
		}
		return dest.toString();
	}
	
	/**
	 * "a.b" is stored as "b.a."; the trailing "." makes suffix matches stop on segment boundaries.
	 */
	@Override
	public Value put(String key, Value value) {
		String reverseKey = revert(key) + ".";
		super.put(reverseKey, value);
		return value;
	}
	
	/**
	 * Matches when key ends with a stored path at a dot. A stored "b.c" ("c.b.") matches "a.b.c"
	 * ("c.b.a.") but not "ab.c" ("c.ba."). Entries below the floor are tried until one matches,
	 * since a longer sibling such as "a.b.c" ("c.b.a.") may sort between key and its suffix.
	 */
	public Value match(String key) {
		String reverseKey = revert(key) + ".";
		Map.Entry<String, Value> mapEntry = super.floorEntry(reverseKey);
		while (mapEntry != null && !reverseKey.startsWith(mapEntry.getKey()))
			mapEntry = super.lowerEntry(mapEntry.getKey());
		if (mapEntry == null) 
			return null;
		if (reverseKey.startsWith(mapEntry.getKey())) {
			return mapEntry.getValue();
		}
		return null;
	}
	
	/**
	 * support the folder nesting structure
	 * look for field.* in the projection list.  Field could be a parent of several objects.
	 * e.g. SCORE should provide SCORE.adk, SCORE.pdr, SCORE.cdr
	 * note: this subTree is good for parent object projection matching.
	 * @param key
	 * @return the values of all entries below key
	 */
	public Collection<Value> getSubTreeMatch(String key) {
		// Scans every entry and compares the stored path without its last segment against key. For
		// key "SCORE", "SCORE.adk" matches, while "SCORE.adk.x" and "X.SCORE.adk" do not, so only
		// direct children are returned. length > 1 excludes single-segment paths.
		if (!key.startsWith("."))
			key = '.' + key;
		String reverseKeyParent = revert(key);
		String reverseKey = "." + reverseKeyParent;	
		ArrayList<Value> returnList = new ArrayList<Value>();
		for (Map.Entry<String, Value> e : super.entrySet()) {
			int dotPosition = e.getKey().indexOf('.');
			int length = e.getKey().length() - dotPosition;
			if (dotPosition > -1 && length > 1 && reverseKey.regionMatches(0, e.getKey(), dotPosition, length)) {
				returnList.add(e.getValue());
			}
		}
		return returnList;
	}

}
