/*
 * Pig store function that writes each row as one record serialized by a JuteColumnarSerDe subclass
 * named in the constructor. The constructor loads that class, splits its comma-separated column
 * names and builds a name-to-index map plus a reusable value list of the same length. putNext
 * clears the list, merges every map argument into it by column name while converting each value,
 * then has the SerDe instance serialize the list and writes it. setStoreLocation and
 * getOutputFormat set up RCOutputFormat with the same SerDe class and column count.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.OutputFormat;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.record.Buffer;
import org.apache.pig.StoreFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;

/**
 * Class to output Pig Relations as RCFiles, serialized through a JuteColumnarSerDe record class.
 * Each parameter is a map of column name to value; unknown column names are dropped.
 */
public class PigRCFileStorage extends StoreFunc
{
  
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Supplied by prepareToWrite; putNext calls write on it, so prepareToWrite must run before the
     * first row.
     */
    protected RecordWriter<WritableComparable, BytesRefArrayWritable> writer = null;

    Class<? extends JuteColumnarSerDe>serdeRecordClass;
    JuteColumnarSerDe serdeRecordInstance;
    int columnCount;
    String[] fieldNames;
    /**
     * One slot per column, reused for every row: reset clears it, and putNext fills it by the
     * index found in fieldLocation.
     */
    ArrayList<Object> fieldValues;
    HashMap <String, Integer> fieldLocation;

    public PigRCFileStorage(String className)
    {
        super();
        try
        {
          serdeRecordClass = (Class<? extends JuteColumnarSerDe>) Class.forName(className);
          serdeRecordInstance = serdeRecordClass.newInstance();
          String columnNames = serdeRecordInstance.getColumnNames();
          // Example: column names "a,b,c" give columnCount 3, fieldLocation {a:0, b:1, c:2} and
          // fieldValues [null, null, null]. A repeated name keeps only its last index, so the
          // earlier column is never filled.
          fieldNames = columnNames.split(",");
          columnCount = fieldNames.length;
          fieldLocation = new HashMap<String, Integer>();
          fieldValues = new ArrayList<Object>(); // Field values
          // Adding a null per column sizes the list, so fieldValues.set(offset, ...) in putNext
          // stays within bounds.
          for(int i = 0; i < columnCount; i++)
          {
            fieldLocation.put(fieldNames[i], new Integer(i));
            fieldValues.add(null);
          }
        }
        catch(InstantiationException iex)
        {
          // Reflection failures become unchecked exceptions, so a bad class name fails as soon as
          // the storage is constructed.
          throw new RuntimeException(iex);
        }
        catch(IllegalAccessException iex)
        {
          throw new RuntimeException(iex);
        }
        catch(ClassNotFoundException iex)
        {
            throw new RuntimeException(iex);
        }
    }
    /**
     * Nulls every column so that a column absent from the current row does not keep the previous
     * row's value.
     */
    private void reset()
    {
            for(int i=0; i < columnCount; i++)
            {
                fieldValues.set(i, null);
            }
    }
    /**
     * putNext will be called for each pig row the store function receives. It is given a Tuple and then
     * writes the serialized record
     * @throws IOException
     */
    public void putNext(Tuple f) throws IOException
    {
        try {
            int size = f.size();

            if(size < 1)
              throw new IOException("Insufficient paramters to the function PigRCFileStorage");

            reset();

            // Each argument must be a map, and all of them are merged into one row; where two maps
            // share a key the later argument wins, e.g. ([a#1], [a#2]) stores 2 in column a.
            for(int i=0; i < size; i++)
            {
                if(DataType.findType(f.get(i)) != DataType.MAP)
                    throw new IOException("Invalid parameter type at position " + i + " in the functionc call PigRCFileStorage. Expected type 'map<String, Object>'");

                Map<String, Object> mapFieldValues = (Map<String, Object>) f.get(i);
                 // Walk through all the subfields for this parameter and set them
                for (Map.Entry<String, Object> e : mapFieldValues.entrySet())
                {
                    String key = e.getKey();
                    Object value = e.getValue();
                    Integer offset = fieldLocation.get(key);

                    // Keys that are not column names are skipped.
                    if(offset == null || offset.intValue() <= -1 )
                    {
                        continue;
                    }
                    fieldValues.set(offset, convert(value));
                }
            }
            
            // The SerDe instance serializes the filled list, and the record is written with a null
            // key. SerDe errors escape as RuntimeException and interrupts as IOException.
            serdeRecordInstance.setValues(fieldValues);
            writer.write(null, serdeRecordInstance.serialize());
        }
        catch(org.apache.hadoop.hive.serde2.SerDeException se)
        {
          throw new RuntimeException(se);
        }
        catch (InterruptedException e)
        {
            throw new IOException(e);
        }
    }
 
    public OutputFormat getOutputFormat()
    {
      // Builds an RCOutputFormat bound to the SerDe class loaded in the constructor.
      RCOutputFormat outputFormat = new RCOutputFormat();
      outputFormat.setSerDeClass(serdeRecordClass);
      return outputFormat;
    }
 
    public void prepareToWrite(RecordWriter writer)
    {
        this.writer = writer;
    }
     
    public void setStoreLocation(String location, Job job) throws IOException
    {
        // Points the job at RCOutputFormat with the same SerDe class, the column count taken from
        // the column names, and the output path.
        job.setOutputFormatClass(RCOutputFormat.class);
        RCOutputFormat.setSerDeClass(serdeRecordClass);
        RCOutputFormat.setColumnNumber(job, columnCount);
        RCOutputFormat.setOutputPath(job, new Path(location));
    }

    /**
     * Convert a Pig value into the form stored by the SerDe: strings and byte arrays
     * become Buffers, maps and tuples are converted recursively, anything else is kept as is
     */
    private Object convert(Object o) throws ExecException
    {
          if (o == null)
            return null;

          // Booleans, numbers and types without a case pass through unchanged. Byte arrays and
          // strings become Buffers of their bytes, and tuples and maps are rebuilt recursively,
          // e.g. tuple ("x", 3) becomes [Buffer of the bytes of "x", 3].
          switch ( DataType.findType(o) )
          {
            case DataType.BOOLEAN:  return o;
            case DataType.DOUBLE:   return o;

            case DataType.FLOAT:    return o;
            case DataType.INTEGER:
            case DataType.LONG:     return o;
            case DataType.BYTEARRAY:
              {
                return new Buffer(((DataByteArray)o).get());
              }
            case DataType.CHARARRAY:
                {
                    return new Buffer(new DataByteArray((String)o).get());
                }
            case DataType.TUPLE:    return toArrayList((Tuple)o);
            case DataType.MAP:      return toMap(o);
            default: return o;
          }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Object> toArrayList(Tuple tuple) throws ExecException
    {
        // Keeps nulls in place, so list positions match tuple positions.
        ArrayList<Object> arrayList = new ArrayList<Object>();

        for (int i = 0; i < tuple.size(); i++)
        {
            Object item = tuple.get(i);
            if(item != null)
            {
                arrayList.add(convert(item));
            }
            else
            {
               arrayList.add(null);
            }
        }

         return arrayList;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> toMap(Object o) throws ExecException
    {
        // Keys are copied unchanged; null values stay null and the rest go through convert.
        HashMap<String, Object> returnTree = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
        {
            String key = e.getKey();
            Object value = e.getValue();
            if(value == null)
            {
               returnTree.put(key, null);
            }
            else
            {
               returnTree.put(key, convert(value));
            }
        }
        return returnTree;
    }
}
