/*
 * Adapts the mapreduce sequence projector format to the old mapred InputFormat API. The static
 * setProjections overloads record any JuteColumnarSerDe classes in static fields and pass the
 * setup to the parent. getSplits converts the parent's new-API file splits to mapred FileSplits.
 * getRecordReader builds a MyRecordReader, which turns the split back into a new-API split and
 * reads it through a SequenceProjector. The reader fills the key and value objects made by
 * createKey and createValue, so those must be called before next.
 */
package com.yahoo.ccdi.fetl.sequence.mapred;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;
import com.yahoo.uda.fetl.WritableComparableList;
import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapreduce.Job;

/** A mapred {@link InputFormat} built on the mapreduce sequence projector format. */
public class SequenceProjectorFormat extends com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat implements InputFormat<WritableComparable,Writable> {

  private static final Log logger = LogFactory.getLog(SequenceProjectorFormat.class);

  /**
   * Hold the SerDe classes from the latest class-based setProjections call; the expression-only
   * overload resets both to null.
   */
  static Class<? extends JuteColumnarSerDe> keyClass = null;
  static Class<? extends JuteColumnarSerDe> valueClass = null;

  /**
   * Job property names MyRecordReader reads to choose the key and value types it builds; when a
   * property is absent, the default list class name is used.
   */
  final static String PROJECTION_KEY_CLASS = "fetl.projector.key.classname";
  final static String PROJECTION_VALUE_CLASS = "fetl.projector.value.classname";
  final static String PROJECTION_DEFAULT_CLASS = "com.yahoo.uda.fetl.WritableComparableList";




  /**
   * Sets the key and value field projections from fetl expressions,
   * for example "spaceid:String" and "referrer:String,url:String,dns:String".
   */
  public static void setProjections(JobConf job, String keyExpression, String valueExpression) {
    // Clears classes left by an earlier class-based call so the static fields agree with this
    // expression-only setup.
    keyClass = null;
    valueClass = null;
    com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.setProjections(job,keyExpression,valueExpression);
  }
  /**
   * Uses JuteColumnarSerDe classes for both key and value, storing them statically before the
   * parent configures the job.
   */
  public static void setProjections(JobConf job, Class<? extends JuteColumnarSerDe> keyClass, Class<? extends JuteColumnarSerDe> valueClass) {
    SequenceProjectorFormat.keyClass = keyClass;
    SequenceProjectorFormat.valueClass = valueClass;
    com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.setProjections(job,keyClass,valueClass);
  }

  /**
   * Only valueClass is updated here; keyClass keeps whatever an earlier call stored.
   */
  public static void setProjections(JobConf job, String keyExpression, Class<? extends JuteColumnarSerDe> valueClass) {
    SequenceProjectorFormat.valueClass = valueClass;
    com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.setProjections(job,keyExpression,valueClass);
  }

  /**
   * Only keyClass is updated here; valueClass keeps whatever an earlier call stored.
   */
  public static void setProjections(JobConf job, Class<? extends JuteColumnarSerDe> keyClass, String valueExpression) {
    SequenceProjectorFormat.keyClass = keyClass;
    com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.setProjections(job,keyClass,valueExpression);
  }

  /**
   * Gets the splits from the mapreduce format and converts each one
   * into a mapred {@link FileSplit}.
   * @param job   Configuration
   * @param numSplits Ignored
   * @return the converted file splits
   */
  public InputSplit[] getSplits(JobConf job, int numSplits) throws IOException {
    // Wraps the JobConf in a new-API Job so the parent's getSplits can compute the splits.
    List<org.apache.hadoop.mapreduce.InputSplit> mapreduceFileSplit = super.getSplits(new Job(job));
    FileSplit[] mapredFileSplit = new FileSplit[mapreduceFileSplit.size()]; 
    for (int i=0; i<mapreduceFileSplit.size(); i++) {
      // The cast requires the parent to return file splits; any other split type raises
      // ClassCastException here. Only path, start and length carry over, not host locations.
      org.apache.hadoop.mapreduce.lib.input.FileSplit mapreduceInputSplit = (org.apache.hadoop.mapreduce.lib.input.FileSplit) mapreduceFileSplit.get(i);
      mapredFileSplit[i] = new FileSplit(mapreduceInputSplit.getPath(),mapreduceInputSplit.getStart(),mapreduceInputSplit.getLength(),job);

    }
    return mapredFileSplit;
  } 
  
  /**
   * Reads one split through a SequenceProjector and copies each projected key and value into the
   * instances created by createKey and createValue, because next writes into myKey and myValue
   * rather than into its parameters.
   */
  public static class MyRecordReader implements RecordReader<WritableComparable, Writable> { 

    SequenceProjector sequenceProjector;
    WritableComparable myKey;
    Writable myValue;
    String keyClassName;
    String valueClassName;

    /**
     * Rebuilds a new-API file split from the mapred one, keeping path, start, length and host
     * locations.
     */
    org.apache.hadoop.mapreduce.InputSplit mapred2mapreduceFileSplit(FileSplit fileSplit)
      throws IOException {
      return new org.apache.hadoop.mapreduce.lib.input.FileSplit(fileSplit.getPath(),
          fileSplit.getStart(),fileSplit.getLength(),fileSplit.getLocations());
    }
    
    public MyRecordReader(JobConf job, InputSplit split, com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat mapreduceSeqProjFmt ) throws IOException {
      // These names decide how next copies data: the default name means a WritableComparableList,
      // and any other name is treated as a JuteColumnarSerDe.
      keyClassName = job.get(PROJECTION_KEY_CLASS,PROJECTION_DEFAULT_CLASS);
      valueClassName = job.get(PROJECTION_VALUE_CLASS,PROJECTION_DEFAULT_CLASS);
      try {
         // The split must be a mapred FileSplit. An interruption while opening the projector is
         // rethrown unchecked, since this constructor declares only IOException.
         sequenceProjector = mapreduceSeqProjFmt.getSequenceProjector(mapred2mapreduceFileSplit((FileSplit) split),job);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    
    /**
     * close, getPos and getProgress all delegate to the projector.
     */
    public void close() throws IOException {sequenceProjector.close();}
    public long getPos() throws IOException {return sequenceProjector.getPos();}
    public float getProgress() throws IOException {return sequenceProjector.getProgress();}
    
    public boolean next(WritableComparable key, Writable value) throws IOException {
      boolean returnStatus;
      try {
        // When the projector has no further record, key and value stay untouched and false is
        // returned.
        returnStatus = sequenceProjector.nextKeyValue();
        if (returnStatus) {
          // These reassign only the local parameters, with the projector's plain lists. The caller
          // sees the data because the objects stored in myKey and myValue are filled below.
          key = sequenceProjector.getProjector().getKey();
          value = sequenceProjector.getProjector().getValue();
          // The list is cleared and refilled rather than replaced, so the instance the framework
          // holds receives this row's columns.
          if (keyClassName.equals(PROJECTION_DEFAULT_CLASS)) {
            ((WritableComparableList) myKey).clear();
            ((WritableComparableList) myKey).addAll((List<Object>) key);
          } else {
            ((JuteColumnarSerDe) myKey).setValues((List<Object>) key);
          }
          // Same choice for the value: refill the default list in place, otherwise hand the
          // columns to the SerDe with setValues.
          if (valueClassName.equals(PROJECTION_DEFAULT_CLASS)) {
            ((WritableComparableList) myValue).clear();
            ((WritableComparableList) myValue).addAll((List<Object>) value);
          } else {
            ((JuteColumnarSerDe) myValue).setValues((List<Object>) value);
          }
        }
      } catch (InterruptedException e) {
        // Interruption is rethrown unchecked because next declares only IOException.
        throw new RuntimeException(e);
      }
      return returnStatus;
    }

    public WritableComparable createKey() {
      try {
        // Loads the class by name and calls its no-argument constructor. The instance is kept in
        // myKey for next to fill, and any reflection failure becomes a RuntimeException.
        Class<? extends WritableComparable> keyClass = (Class<WritableComparable>) Class.forName(keyClassName);
        myKey = keyClass.newInstance();
        return myKey;
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }

    public Writable createValue() {
      try {
        // Same as createKey, but for valueClassName; the instance is kept in myValue.
        Class<? extends Writable> valueClass = (Class<Writable>) Class.forName(valueClassName);
        myValue = valueClass.newInstance();
        return myValue;
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Byte count comes straight from the projector.
     */
    public long getBytesRead() {
      return sequenceProjector.getBytesRead();
    }
  }

  @Override
  public RecordReader<WritableComparable, Writable> getRecordReader(
      InputSplit split, JobConf job, Reporter reporter)
  throws IOException {
    // Passes this format so the reader can ask the parent for a SequenceProjector on the split.
    return new MyRecordReader(job,split,this);
  }
  /**
   * Return the key view of the specified job,
   * or {@code null} if none has been defined.
   */
  public static Projection getKeyProjection() {
    // Wraps the parent's key projection through the Projection constructor that takes a mapreduce
    // projection.
    return new Projection(com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.getKeyProjection());
  }

  /**
   * Return the value view of the specified job, or
   * {@code null} if none has been defined.
   */
  public static Projection getValueProjection() {
    // Wraps the parent's value projection the same way as getKeyProjection.
    return new Projection(com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat.getValueProjection());
  }

}
