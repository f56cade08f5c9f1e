package com.yahoo.uda.fetl.sequence.hive.objectinspector;

import org.apache.hadoop.hive.serde2.typeinfo.HiveDecimalUtils;
import org.apache.hadoop.hive.serde2.typeinfo.PrimitiveTypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;

/**
 * The members that Hive asks of every primitive inspector beside those each Projector inspector
 * implements: the type info of the inspector's type name, and its precision and scale.
 */
abstract class ProjectorPrimitiveObjectInspector {

    public abstract String getTypeName();

    public PrimitiveTypeInfo getTypeInfo() {
        return TypeInfoFactory.getPrimitiveTypeInfo(getTypeName());
    }

    public int precision() {
        return HiveDecimalUtils.getPrecisionForType(getTypeInfo());
    }

    public int scale() {
        return HiveDecimalUtils.getScaleForType(getTypeInfo());
    }
}
