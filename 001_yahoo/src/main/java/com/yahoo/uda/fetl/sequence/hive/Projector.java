/*
 * Read-only Hive SerDe that exposes records from sequence files as rows. initialize reads the
 * table's column names and types and builds a struct inspector from one
 * ProjectorObjectInspectorFactory inspector per column. Hive then calls deserialize for each
 * record and reads the returned collection through that inspector. serialize, getSerDeStats and
 * getSerializedClass return fixed values because nothing is written.
 */
package com.yahoo.uda.fetl.sequence.hive;

import com.yahoo.uda.fetl.sequence.hive.objectinspector.ProjectorObjectInspectorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.serde2.AbstractSerDe;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.SerDeStats;
import org.apache.hadoop.hive.serde2.columnar.BytesRefWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoUtils;
import org.apache.hadoop.io.Writable;

/**
 * Projector is a Hive SerDe. It turns one
 * HiveBytesWritableRecord read from the Sequence Files into a row collection.
 * It is read-only.
 */
public class Projector extends AbstractSerDe {

  /**
   * Built in initialize and null until then.
   */
  StructObjectInspector rowOI;
  /**
   * Hold the last record deserialized and its collection; each deserialize call replaces both.
   */
  Collection<Object> row;
  HiveBytesWritableRecord hiveRecord;
  LazyBinaryColumnarSerDe lazyBinaryColumnarSerDe;

  public Projector() throws SerDeException {
  }
  /**
   * Kept from initialize for getTableProperties; null before initialize runs.
   */
  Properties props;

  public Properties getTableProperties() {
    return props;
  }
  public static final Log LOG =
      LogFactory.getLog(Projector.class.getName());


  public void initialize(Configuration conf, Properties tbl) throws SerDeException {
    props = tbl;
    // Both properties must be present, since length() is called on them; an empty string yields
    // zero columns.
    String columnNameProperty = tbl.getProperty("columns"); // column names
    String columnTypeProperty = tbl.getProperty("columns.types"); // column types

    // Names are split on commas as given, so "a,b" becomes [a, b].
    List<String> columnNames = columnNameProperty.length() == 0 ? new ArrayList<String>()
        : Arrays.asList(columnNameProperty.split(","));
    List<TypeInfo> columnTypes = columnTypeProperty.length() == 0 ? new ArrayList<TypeInfo>()
        : TypeInfoUtils.getTypeInfosFromTypeString(columnTypeProperty);

    // This is checked only when assertions are enabled; otherwise a type list shorter than the
    // names fails in the loop below with an index error.
    assert columnNames.size() == columnTypes.size();
    int numColumns = columnNames.size();

    List<ObjectInspector> columnOIs = new ArrayList<ObjectInspector>(
        columnNames.size());

    // create a standard object inspector
    for (int c = 0; c < numColumns; c++) {
      columnOIs.add(ProjectorObjectInspectorFactory
          .getObjectInspector(columnTypes.get(c)));
    }
    // Field names and inspectors pair by index, so column c is read with the inspector built for
    // type c.
    rowOI = ObjectInspectorFactory.
        getStandardStructObjectInspector(columnNames, columnOIs);
  }

  public ObjectInspector getObjectInspector() throws SerDeException {
    return rowOI;
  }

  @SuppressWarnings("unchecked")
  public Object deserialize(Writable field) throws SerDeException {
    // Any writable other than HiveBytesWritableRecord throws ClassCastException.
    hiveRecord = (HiveBytesWritableRecord) field;
    row = hiveRecord.getCollection();

    return row;
  }

  /*
   * Hive will use this function to ask information about serialization, Since Projector is readonly, a 
   * fake return is given here to play tricks on it
   */
  public SerDeStats getSerDeStats() {
    SerDeStats stats = new SerDeStats();

    System.out.println("-----> in getSerDeStats()");

    // The same raw size of 1024 bytes is reported on every call.
    stats.setRawDataSize(1024L);

    return stats;
  }

  public Writable serialize(Object obj, ObjectInspector objInspector)
      throws SerDeException {
    System.out.println("---Projector: serialize... sorry, it is read-only");
    // Returns null because this SerDe never writes.
    return null;
  }

  public Class<? extends Writable> getSerializedClass() {
    System.out.println("---Projector: getSerializedClass... sorry, it is read-only");
    // Reports BytesRefWritable as the serialized class even though serialize produces nothing.
    return BytesRefWritable.class;
  }
}
