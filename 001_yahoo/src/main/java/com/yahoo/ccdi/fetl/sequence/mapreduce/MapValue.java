package com.yahoo.ccdi.fetl.sequence.mapreduce;

/**
 * MapValue is a container for a value together with a flag telling whether it was set.
 * @param <Value>
 */
public class MapValue<Value> {
	Value value;
	boolean found;
	
	/**
	 * Both the constructor and setValue mark the value as set, even when it is null.
	 */
	public MapValue(Value _value) {
		value = _value;
		found = true;
	}
	
	public Value setValue(Value _value) {
		value = _value;
		found = true;
		return value;
	}
	
	public Value getValue() {
		return value;
	}
	
	public boolean isSet() {
		return found;
	}
}
