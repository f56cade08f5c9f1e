/*
 * Pig load function that reads rows from a SequenceProjector record reader and turns each row, a
 * list of deserialized values, into a Pig tuple. The projection string given to the constructor
 * drives both sides. setLocation writes it into the job through SequenceProjectorFormat, and the
 * Projection parsed from it gives the type of each tuple position and the schema reported by
 * getSchema. Pig calls getInputFormat and setLocation, then prepareToRead, which must come before
 * getNext because getNext reads through the reader stored there. Conversion is recursive: lists
 * become tuples, hash maps keep their keys with converted values, buffers become byte arrays, and
 * BAG-typed top-level fields become bags.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import com.yahoo.ccdi.fetl.sequence.mapreduce.Conversion;
import com.yahoo.ccdi.fetl.sequence.mapreduce.Projection;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.record.Buffer;
import org.apache.pig.Expression;
import org.apache.pig.LoadFunc;
import org.apache.pig.LoadMetadata;
import org.apache.pig.ResourceSchema;
import org.apache.pig.ResourceStatistics;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.backend.hadoop.executionengine.mapReduceLayer.PigSplit;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.DataType;
import org.apache.pig.data.DefaultBagFactory;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;

/**
 * Pig Loader for columnar files. The objects stored in the columns are assumed to
 * be jute encoded objects
 * 
 */

public class Projector extends LoadFunc implements LoadMetadata {

    /**
     * Pig factories, fetched once in the constructor and used for every tuple and bag built while
     * reading.
     */
    private TupleFactory tf;
    private BagFactory bf;

    /**
     * Raw projection string, kept so setLocation can hand it to each job and getSchema can tell
     * whether a projection was given.
     */
    String projectionFields;
    Projection projection;
    /**
     * Set by prepareToRead; it stays null until then, so getNext has no reader before that call.
     */
    SequenceProjector sequenceProjector;
        
    SequenceProjectorFormat sequenceProjectorFormat;

  /* the recordreader */
  RecordReader in = null;

  /**
   * Parses the projection once per loader instance; the same string is later written into each job
   * by setLocation.
   */
  public Projector(String _projectionFields) {
    tf = TupleFactory.getInstance();
    bf = DefaultBagFactory.getInstance();
    this.projectionFields = _projectionFields;
    this.projection  =  new Projection(projectionFields, false);
  }

  /**
   * Retrieve the current input stream from the <code>recordReader</code> parameter. 
   * @param recordReader sequence projector reader. 
   * @param split input split. 
   */
  @SuppressWarnings("unchecked")
  public void prepareToRead(RecordReader recordReader, PigSplit split) throws IOException {
      // The cast relies on the input format being SequenceProjectorFormat, whose reader is a
      // SequenceProjector; the split is not used.
      sequenceProjector = (SequenceProjector) recordReader;
  }
  
  /**
   * Converts the map's values in place and returns the same map object, so anyone holding h sees
   * the changes. Setting values through Entry.setValue during iteration is allowed because it does
   * not change the map's structure. Keys are left alone, and classes are matched exactly, so a
   * subclass of ArrayList or HashMap passes through unconverted; a nested empty list becomes null,
   * as list2tuple returns.
   */
  private HashMap<Object, Object> hashmap2internalMap(HashMap<Object, Object> h) throws ExecException{
      if (h ==null) return null;
      
      HashMap<Object, Object> internalMap = h;
      for (Map.Entry<Object, Object> e : h.entrySet() ){
          Object value = e.getValue();
          if (value == null) continue;
          if (value.getClass() == ArrayList.class){
              e.setValue(list2tuple((ArrayList)value));
          } else if (value.getClass() == HashMap.class) { 
              e.setValue(hashmap2internalMap((HashMap) value));
          } else if (value.getClass() == Buffer.class || value.getClass() == com.yahoo.uda.fetl.Buffer.class) {
              Buffer b = (Buffer)value;
              e.setValue(new DataByteArray(b.get()));
          }
      }

      return internalMap;
  } 
  
  /**
   * Converts one top-level row. Value i is typed by projection field i, so the row's value order
   * must match the projection's field order. A null or empty row gives an empty tuple, since a
   * null tuple would tell Pig that the split has ended.
   */
  private Tuple list2tuple_query_level (List<Object> o) throws ExecException {

      if (o == null || o.size() == 0) return tf.newTuple();
          
      Tuple t = tf.newTuple(o.size());

      for (int i = 0; i < o.size(); i++){
            
          Object raw_object = o.get(i);
          Conversion.Type type = projection.getType(i);
          if ( raw_object == null ) {
              
              // Example: a null value in a BAG field gives an empty bag, so Pig sees {} rather
              // than null; null values in other fields stay null.
              if ( type == Conversion.Type.BAG ) { // bags need a empty set especially
                  DataBag b = bf.newDefaultBag();
                  t.set(i, b);
              } else
                  t.set(i, raw_object); 
                
          } else {
              
              // A present BAG value always goes through object2bag, so even a single non-list
              // value becomes a one-element bag.
              if ( type == Conversion.Type.BAG ) { 
                  t.set(i, object2bag(raw_object));
              } else {
                  t.set(i, convert(raw_object));
              }
          }
      } 
      
      return t;
  }
  
  /**
   * Single dispatch point for nested values, chosen by exact runtime class; anything else, such as
   * strings and numbers, is returned unchanged.
   */
  private Object convert (Object o) throws ExecException {
      
      if (o == null) return null;
      
      /* conversions */
      if (o.getClass() == Buffer.class || o.getClass() == com.yahoo.uda.fetl.Buffer.class) {

          Buffer b = (Buffer)o;
          return new DataByteArray(b.get());
          
      } else if (o.getClass() == ArrayList.class) { 

          return list2tuple((ArrayList)o);
          
      } else if (o.getClass() == HashMap.class) { 

          return hashmap2internalMap((HashMap) o);

      } else {
          return o;
      }      
  }
  
  /**
   * Unlike the top-level conversion, a null or empty list gives null here, not an empty tuple.
   * Each element goes through convert, so nested lists and maps are handled recursively.
   */
  private Tuple list2tuple (List<Object> o) throws ExecException {

      if (o == null || o.size() == 0) return null;
      
      /* conversions */
      Tuple t = tf.newTuple(o.size());

      for (int i = 0; i < o.size(); i++){
            
          Object raw_object = o.get(i);
          t.set(i, convert(raw_object));
      } 
      
      return t;
  }
  
  /**
   * Each list element becomes its own one-field tuple: a list [a, b] gives the bag {(a), (b)}, and
   * a non-list value x gives {(x)}. The only caller passes non-null values, which matters because
   * getClass is called on the argument.
   */
  private DataBag object2bag(Object context_object) throws ExecException {

      DataBag currentDataBag = bf.newDefaultBag();
      if (context_object.getClass() == ArrayList.class) { 
          List<Object> a = (List<Object>)context_object;
          for (int i = 0; i < a.size() ; i++){
              Object o = a.get(i);
              Tuple t = tf.newTuple(1);
              t.set(0, convert(o));
              currentDataBag.add(t);
          }
      } else { 
          Tuple t = tf.newTuple(1);
          t.set(0, convert(context_object));
          currentDataBag.add(t);
      }
      
      return currentDataBag;
  }
  
  @Override
  public Tuple getNext() throws IOException {

      try {
          // A false return means the split is exhausted; returning null tells Pig to stop reading
          // it.
          if (!sequenceProjector.nextKeyValue()) {
              return null;
          }

          @SuppressWarnings("unchecked")
          List<Object> value = (List<Object>) sequenceProjector.getCurrentValue();

          return list2tuple_query_level(value);

      } catch (InterruptedException e) {
          // getNext may only throw IOException, so the interrupt is wrapped in one.
          throw new IOException(e);
      }
  }

  @Override
  public InputFormat getInputFormat() throws IOException {

      sequenceProjectorFormat = new SequenceProjectorFormat();
      return sequenceProjectorFormat;
  }

  @Override
  public void setLocation(String location, Job job) throws IOException {

      // Stores the projection string in the job through SequenceProjectorFormat, then sets the Pig
      // location as the job's input path.
      SequenceProjectorFormat.setProjections(job, "", projectionFields);
      FileInputFormat.setInputPaths(job, location);

  }
  
  @Override
  public void setUDFContextSignature(String arg0) {
    // no-op
  }

  @Override
  public ResourceSchema getSchema(String arg0, Job arg1) throws IOException {
      // Without a projection string no schema is reported.
      if (projectionFields == null) return null;
      
      Schema pigSchema = new Schema();
      for ( int i = 0; i < projection.totalFields(); i++){
          
              Conversion.Type type = projection.getType(i);
              String name = projection.getFieldName(i);
              int j = -1;
              // Only the last dotted component names the column: a field named a.b.c becomes
              // column c.
              if ((j = name.lastIndexOf('.')) >= 0) {
                  name = name.substring(j + 1);
              }
              switch ( type ) {
              case DEFAULT: pigSchema.add(new Schema.FieldSchema(name, DataType.BYTEARRAY )); break;
              case INTEGER: pigSchema.add(new Schema.FieldSchema(name, DataType.INTEGER)); break;
              case LONG: pigSchema.add(new Schema.FieldSchema(name, DataType.LONG)); break;
              case FLOAT: pigSchema.add(new Schema.FieldSchema(name, DataType.FLOAT)); break;
              case DOUBLE: pigSchema.add(new Schema.FieldSchema(name, DataType.DOUBLE)); break;
              case STRING: pigSchema.add(new Schema.FieldSchema(name, DataType.CHARARRAY)); break;
              case BYTE: pigSchema.add(new Schema.FieldSchema(name, DataType.BYTE)); break;
              case BOOLEAN: pigSchema.add(new Schema.FieldSchema(name, DataType.BOOLEAN)); break;
              case BUFFER: pigSchema.add(new Schema.FieldSchema(name, DataType.BYTEARRAY)); break;
              case STRUCT: pigSchema.add(new Schema.FieldSchema(name, DataType.TUPLE)); break;
              case VECTOR: pigSchema.add(new Schema.FieldSchema(name, DataType.TUPLE)); break;
              case MAP: pigSchema.add(new Schema.FieldSchema(name, DataType.MAP)); break;
              case BAG: pigSchema.add(new Schema.FieldSchema(name, DataType.BAG)); break;   
              default: ;
              }
          } 

          return new ResourceSchema(pigSchema);
      }
  

  @Override
  public ResourceStatistics getStatistics(String location, Job job)
  throws IOException {
    return null;
  }

  @Override
  public String[] getPartitionKeys(String location, Job job)
  throws IOException {
    // Null declares that there are no partition keys, and setPartitionFilter below does nothing
    // with its argument.
    return null;
  }

  @Override
  public void setPartitionFilter(Expression partitionFilter) throws IOException {
  }
}
