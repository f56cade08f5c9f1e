/*
 * Builds a tree of names and Hadoop record TypeIDs that mirrors a column's type. The constructor
 * recurses: a map gets unnamed key and value children, a vector gets one unnamed element child, a
 * struct gets one child per field named by its field ID, and every other type is a leaf.
 * createRecordType makes a struct root from a RecordTypeInfo, and debug prints the tree with
 * indentation.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.util.Collection;

import org.apache.hadoop.record.meta.FieldTypeInfo;
import org.apache.hadoop.record.meta.MapTypeID;
import org.apache.hadoop.record.meta.RecordTypeInfo;
import org.apache.hadoop.record.meta.StructTypeID;
import org.apache.hadoop.record.meta.TypeID;
import org.apache.hadoop.record.meta.VectorTypeID;

/***
 * 
 * RecordType contains the schema information for one column. 
 *  
 * Mainly contains:
 * 1. name of the column, columns.
 * 2. type ID
 * 3. if map, then ID for key and value, if list, then ID for the element type, if struct, the ID list for the left items.
 * 
 *
 */

public class RecordType {
	String name;
	TypeUnion valueType;
	/**
	 * typeID is always set, and at most one of the three child slots is filled, chosen by typeID;
	 * the other two stay null.
	 */
	public class TypeUnion {
		TypeID typeID;
		// One of the following
		RecordType listFieldValueType; // List
		RecordType[] mapFieldValueType; // Map
		RecordType[] structFieldValueType; // Struct
	}
	
	public String getName(){
		return name;
	}
	public TypeID getTypeID(){
		return valueType.typeID;
	}
	public TypeUnion getTypeValue(){
		return valueType;
	}
	
	/**
	 * For example, "tags" of type map<string, vector<int>> becomes a node "tags" whose map slot
	 * holds an unnamed string leaf and an unnamed vector node, and that vector node's list slot
	 * holds an unnamed int leaf.
	 */
	public RecordType(String fieldName, TypeID fieldTypeID) {
		this.name = fieldName;
		valueType = new TypeUnion();
		valueType.typeID = fieldTypeID;
		//Map
		if (valueType.typeID.getTypeVal() == TypeID.RIOType.MAP) {
			valueType.mapFieldValueType = new RecordType[2];
			TypeID mapKeyTypeID = ((MapTypeID) valueType.typeID).getKeyTypeID();
			TypeID mapValueTypeID = ((MapTypeID) valueType.typeID).getValueTypeID();
			valueType.mapFieldValueType[0] = new RecordType("", mapKeyTypeID);
			valueType.mapFieldValueType[1] = new RecordType("", mapValueTypeID);
		} 
		//vector
		else if (valueType.typeID.getTypeVal() == TypeID.RIOType.VECTOR) {
			TypeID vectorElementTypeID = ((VectorTypeID) valueType.typeID)
					.getElementTypeID();
			valueType.listFieldValueType = new RecordType("", vectorElementTypeID);
		}//StructTypeID 
		else if (valueType.typeID.getTypeVal() == TypeID.RIOType.STRUCT) {
			Collection<FieldTypeInfo> fieldTypeInfos = ((StructTypeID) valueType.typeID)
					.getFieldTypeInfos();
			valueType.structFieldValueType=new RecordType[fieldTypeInfos.size()];
			int i = 0;
			for (FieldTypeInfo fieldTypeInfo : fieldTypeInfos) {
				valueType.structFieldValueType[i]= new RecordType(fieldTypeInfo
						.getFieldID(), fieldTypeInfo.getTypeID());
				++i;
			}
		}
	}
	/**
	 * Prints "name:typeID" after the given prefix and prints the children one tab deeper, with a
	 * "[]" line before a vector's element.
	 */
	void debug(String tab){
		System.out.println(tab+ name+":"+valueType.typeID);
		//Map
		if (valueType.typeID.getTypeVal() == TypeID.RIOType.MAP) {
			tab+="\t";
			valueType.mapFieldValueType[0].debug(tab);
			valueType.mapFieldValueType[1].debug(tab);
		} 
		//vector
		else if (valueType.typeID.getTypeVal() == TypeID.RIOType.VECTOR) {
			tab+="\t";
			System.out.println(tab+"[]");
			this.valueType.listFieldValueType.debug(tab);
		}//StructTypeID 
		else if (valueType.typeID.getTypeVal() == TypeID.RIOType.STRUCT) {
			tab+="\t";
			for (int i = 0; i < valueType.structFieldValueType.length; ++i) {
				valueType.structFieldValueType[i].debug(tab);
			}
		}
	}
	
	
	/**
	 * The root takes the record's name, and its children follow the order in which the
	 * StructTypeID's field infos are iterated.
	 */
	public static RecordType createRecordType(RecordTypeInfo recordTypeInfo){
		RecordType tp = new RecordType(recordTypeInfo.getName(), new StructTypeID(recordTypeInfo));
		return tp;
	}
	
}
