/*
 * Holds one target Type and converts values to it, turning numbers, Strings, Hadoop Text and
 * record Buffer inputs into boxed Java values, Strings or a Buffer. The target is given as an enum
 * or as a type name that name2Type matches without regard to case, and the chained setType methods
 * can change it later. needConversion lets a caller skip convert when a value already has the
 * target's Java class. convert returns the input unchanged for DEFAULT and for the composite
 * types, and null when no rule covers the input's class.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.io.UnsupportedEncodingException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.record.Buffer;

/**
 * Converts values to a requested target type.
 */
public class Conversion {
	/**
	 * Selects the branch taken in convert and the check in needConversion; DEFAULT means values
	 * pass through.
	 */
	private Type myType;
	/**
	 * Types that can be converted.
	 */
	public enum Type {
		DEFAULT(-1), INTEGER(0), LONG(1), FLOAT(2), 
		DOUBLE(3), STRING(4), BYTE(5), BOOLEAN(6), BUFFER(7), STRUCT(8), VECTOR(9),
		MAP(10), BAG(11);
		
		private int value;
		
		Type(int argValue) {
			if (argValue < -1 || argValue > 6)
				value = -1;
			else
				value = argValue;
		}
	}
	
	public Conversion(Type type) {
		myType = type;
	}
	
	/**
	 * An unrecognised name yields DEFAULT, which makes convert a pass-through; a null name throws
	 * at equalsIgnoreCase.
	 */
	public Conversion(String typeName) {
		myType = name2Type(typeName);
	}
	
	public Conversion setType(String typeName) {
		myType = name2Type(typeName);
		return this;
	}
	
	public Conversion setType(Type type) {
		myType = type;
		return this;
	}
	
	public Type getType() {
		return myType;
	}
	
	public Conversion(Conversion copy) {
		myType = copy.myType;
	}
	
	/**
	 * Maps a type name, ignoring case, to its Type.
	 * @param typeName
	 * @return the associated type;
	 */
	private static Type name2Type(String typeName) {
		// Matching ignores case, so "LONG" and "long" both give LONG; "Vector" and "ArrayList"
		// both give VECTOR.
		if (typeName.equalsIgnoreCase("Integer"))
			return Type.INTEGER;
		else if (typeName.equalsIgnoreCase("Long"))
			return Type.LONG;
		else if (typeName.equalsIgnoreCase("Float"))
			return Type.FLOAT;
		else if (typeName.equalsIgnoreCase("Double"))
			return Type.DOUBLE;
		else if (typeName.equalsIgnoreCase("String"))
			return Type.STRING;
		else if (typeName.equalsIgnoreCase("Byte"))
			return Type.BYTE;
		else if (typeName.equalsIgnoreCase("Boolean"))
			return Type.BOOLEAN;
		else if (typeName.equalsIgnoreCase("Buffer"))
			return Type.BUFFER;
		else if (typeName.equalsIgnoreCase("Struct"))
			return Type.VECTOR;
		else if (typeName.equalsIgnoreCase("Vector"))
			return Type.VECTOR;
		else if (typeName.equalsIgnoreCase("ArrayList"))
			return Type.VECTOR;
		else if (typeName.equalsIgnoreCase("Map"))
			return Type.MAP;
		else if (typeName.equalsIgnoreCase("Bag"))
			return Type.BAG;
		else
			return Type.DEFAULT;
	}
	
	/**
	 * For scalar targets the test is the exact boxed class, so a Long with target INTEGER needs
	 * conversion. STRUCT, VECTOR, MAP and BAG have no case and reach the final return, so any
	 * non-null input reports true, although convert returns such input unchanged.
	 */
	public boolean needConversion(Object input) {
		if (input == null || myType == Type.DEFAULT) {
			return false;
		}
		
		switch(myType) {
		case INTEGER:
			return !(input instanceof Integer);
		case LONG:
			return (!(input instanceof Long));
		case FLOAT:
			return (!(input instanceof Float));
		case DOUBLE:
			return (!(input instanceof Double));
		case STRING:
			return (!(input instanceof String));
		case BYTE:
			return (!(input instanceof Byte));
		case BOOLEAN:
			return (!(input instanceof Boolean));
		case BUFFER:
			return (!(input instanceof Buffer)) ;
		}
		
		return true;
	}
		
	/**
	 * Input of the target class is returned as it is. Other Numbers are narrowed or widened with
	 * the xxxValue methods, while String, Text and Buffer are parsed as text, with Buffer decoded
	 * as UTF-8. A failing parse throws NumberFormatException. An input class with no rule leaves
	 * object null, so convert returns null.
	 */
	public Object convert(Object input) throws UnsupportedEncodingException {
		Object object = null;
		if (input == null) {
			return null;
		}
		
		if (myType == Type.DEFAULT) {
			object = input;
		} else if (myType == Type.INTEGER) {
			if (input instanceof Integer) {
				object = input;
			} else if (input instanceof Number) {
				// intValue truncates and wraps: Double 3.9 gives 3 and Long 4294967297 gives 1.
				object = new Integer(((Number)input).intValue());
			} else if (input instanceof String) {
				// Parsing does not trim or accept decimals, so " 7" and "12.5" both throw
				// NumberFormatException.
				object = new Integer((String)input);
			} else if (input instanceof Text) {
				object = new Integer(((Text)input).toString());
			} else if (input instanceof Buffer) {
				object = new Integer(((Buffer)input).toString("UTF8"));
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Integer");
			}
		} else if (myType == Type.LONG) {
			if (input instanceof Long) {
				object = input;
			} else if (input instanceof Number) {
				object = new Long(((Number)input).longValue());
			} else if (input instanceof String) {
				object = new Long((String)input);
			} else if (input instanceof Text) {
				object = new Long(((Text)input).toString());
			} else if (input instanceof Buffer) {
				object = new Long(((Buffer)input).toString("UTF8"));
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Long");
			}
		} else if (myType == Type.FLOAT) {
			if (input instanceof Float) {
				object = input;
			} else if (input instanceof Number) {
				object = new Float(((Number)input).floatValue());
			} else if (input instanceof String) {
				object = new Float((String)input);
			} else if (input instanceof Text) {
				object = new Float(((Text)input).toString());
			} else if (input instanceof Buffer) {
				object = new Float(((Buffer)input).toString("UTF8"));
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Float");
			}
		} else if (myType == Type.DOUBLE) {
			if (input instanceof Double) {
				object = input;
			} else if (input instanceof Number) {
				object = new Double(((Number)input).doubleValue());
			} else if (input instanceof String) {
				object = new Double((String)input);
			} else if (input instanceof Text) {
				object = new Double(((Text)input).toString());
			} else if (input instanceof Buffer) {
				object = new Double(((Buffer)input).toString("UTF8"));
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Double");
			}
		} else if (myType == Type.STRING) {
			// Boxed values use their own toString, so Float 1.5 gives "1.5"; Buffer bytes are
			// decoded as UTF-8.
			if (input instanceof String) {
				object = input;
			} else if (input instanceof Text) {
				object = new String(((Text)input).toString());
			} else if (input instanceof Integer) {
				object = new String(((Integer)input).toString());
			} else if (input instanceof Long) {
				object = new String(((Long)input).toString());
			} else if (input instanceof Float) {
				object = new String(((Float)input).toString());
			} else if (input instanceof Double) {
				object = new String(((Double)input).toString());
			} else if (input instanceof Boolean) {
				object = new String(((Boolean)input).toString());
			} else if (input instanceof Byte) {
				object = new String(((Byte)input).toString());
			} else if (input instanceof Buffer) {
				object = new String(((Buffer)input).toString("UTF8"));
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to String");
			}
		} else if (myType == Type.BYTE) {
			if (input instanceof Byte) {
				object = input;
			} else if (input instanceof Number) {
				// byteValue keeps the low eight bits, so Long 300 gives 44.
				object = new Byte(((Number)input).byteValue());
			} else if (input instanceof String) {
				// Takes only the first UTF-8 byte and does no numeric parsing: "7" gives 55, and
				// an empty string gives null.
				byte[] byteValue = ((String)input).getBytes("UTF8");
				if(byteValue.length > 0) {
					object = new Byte(byteValue[0]);
				} else {
					object = null;
				}
			} else if (input instanceof Text) {
				String stringValue = ((Text)input).toString();
				byte[] byteValue = stringValue.getBytes("UTF8");
				if(byteValue.length > 0) {
					object = new Byte(byteValue[0]);
				} else {
					object = null;
				}
			} else if (input instanceof Buffer) {
				// Uses the first byte of the buffer's array; an empty array gives null.
				byte[] byteValue = ((Buffer)input).get();
				if(byteValue.length > 0) {
					object = new Byte(byteValue[0]);
				} else {
					object = null;
				}
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Byte");
			}
		} else if (myType == Type.BOOLEAN) {
			if (input instanceof Boolean) {
				object = input;
			} else if (input instanceof String) {
				// Boolean(String) is true only for "true" in any case, so "1" or "yes" gives
				// false.
				object = new Boolean((String)input);
			} else if (input instanceof Text) {
				object = new Boolean(((Text)input).toString());
			} else if (input instanceof Number) {
				// Example: 5 gives true; 0 and -3 give false; 200 has byteValue -56 and so also
				// gives false.
				byte byteValue = ((Number)input).byteValue();	// positive is true, otherwise false
				object = new Boolean(byteValue > 0?"True":"False");
			} else if (input instanceof Buffer) {
				byte[] byteValue = ((Buffer)input).get();
				if(byteValue.length > 0) {
					// An empty buffer gives false rather than null, unlike the BYTE branch.
					object = new Boolean(byteValue[0] > 0?"True":"False");
				} else {
					object = new Boolean("False");
				}
			}	
		} else if (myType == Type.BUFFER) {
			// Boolean becomes the single byte 1 or 0, and Number becomes its single low byte.
			// String and Text use getBytes() with the platform default charset. An existing
			// com.yahoo.uda.fetl.Buffer is returned as it is, and any other record Buffer is
			// passed to its constructor.
			if (input instanceof Boolean) {
				byte[] byteValue = new byte[1];
				byteValue[0]=((Boolean)input).booleanValue()?(byte)1:(byte)0;
				object = new com.yahoo.uda.fetl.Buffer(byteValue);
			} else if (input instanceof String) {
				object = new com.yahoo.uda.fetl.Buffer(((String)input).getBytes());
			} else if (input instanceof Text) {
				object = new com.yahoo.uda.fetl.Buffer(((Text)input).toString().getBytes());
			} else if (input instanceof Number) {
				byte[] byteValue = new byte[1];
				byteValue[0] = ((Number)input).byteValue();
				object = new com.yahoo.uda.fetl.Buffer(byteValue);
			} else if (input instanceof com.yahoo.uda.fetl.Buffer) {
				object = input;
			} else if (input instanceof Buffer) {
				object = new com.yahoo.uda.fetl.Buffer((Buffer)input);
			} else {
				System.err.println("===> No conversion for " + input.getClass().getCanonicalName() + " to Buffer");
			}
		} else {
			object = input;
		}
		return object;
	}
}
