package com.yahoo.ccdi.fetl.sequence.pig;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.OutputFormat;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.record.Buffer;
import org.apache.pig.StoreFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;

/**
 * Class to output Pig Relations as Hadoop Sequence Files of ETLKey and ETLValue
 */
public class ETLSequenceFileStorage extends StoreFunc
{
  
    private final Log log = LogFactory.getLog(getClass());
    protected RecordWriter<ETLKey, ETLValue> writer = null;

    /**
     * Scalars become the bytes of their decimal text in the platform default charset; for example,
     * Long 42 gives the two bytes of "42". Null, tuples, bags, maps and unknown types yield null.
     */
    private byte[] toBytes(Object o)
    {
      byte[] bytes = null;
      if(o == null)
         return bytes;

      switch (DataType.findType(o))
      {
       case DataType.UNKNOWN:  break;
       case DataType.NULL:     break;
       case DataType.BOOLEAN:  bytes = ((Boolean)o).toString().getBytes(); break; // would prefer to use one byte
       case DataType.DOUBLE:   bytes = ((Double)o).toString().getBytes();  break;
       case DataType.FLOAT:    bytes = ((Float)o).toString().getBytes();   break;
       case DataType.INTEGER:  bytes = ((Integer)o).toString().getBytes(); break;
       case DataType.LONG:     bytes = ((Long)o).toString().getBytes();    break;
       case DataType.BYTEARRAY:bytes = ((DataByteArray)o).get();           break;
       case DataType.CHARARRAY:
        try{
               bytes = ((String)o).getBytes("UTF-8");
           }
        catch(UnsupportedEncodingException ex)
           {
               // Java always supports UTF-8, so this branch does not run in practice.
               bytes = null;
           }
           break;
       case DataType.TUPLE:    break;
       case DataType.BAG:      break;
       case DataType.MAP:      break;
       default:break;
      }
      return bytes;
    }

    /**
     * Convert to the supported Hadoop Buffer format
     * @param o Value to be converted
     */
    private Buffer toBuffer(Object o)
    {
       // Values with no byte form become an empty Buffer, so a Buffer is always returned, never
       // null.
       byte[] bytes = toBytes(o);
       if(bytes != null)
          return new Buffer(bytes);
       else
          return new Buffer();
    }

    /**
     * If the value was encoded as bytes, convert them back to String
     */
    private String toString(Object o)
    {
       // o must be a scalar, chararray or bytearray; toBytes gives null for anything else.
       byte[] b = toBytes(o);
       String returnString = new String(b);
       return returnString;
    }

    /**
     * Convert Object to Long
     */
    private long toLong(Object o)
    {
        // Parses the decimal text, so Integer 7, Long 7 and chararray "7" all give 7. A Double
        // gives text like "7.0", which Long.valueOf rejects with NumberFormatException. A null
        // value gives 0.
        long longReturn = o == null ? 0 : Long.valueOf(toString(o));
        return longReturn;
    }

    /**
     * Convert Pig Tuple into a ArrayList of <String, Buffer> Map objects;
     * items that are not maps are stored as null
     */
    private ArrayList< TreeMap<String, Buffer> > toArrayList(Tuple tuple) throws ExecException
    {
        // A null or empty tuple gives null, not an empty list.
        if(tuple == null || tuple.size() <= 0)
            return null;

        ArrayList< TreeMap<String, Buffer> > arrayList = new ArrayList< TreeMap<String, Buffer> >();

        for (int i = 0; i < tuple.size(); i++)
        {
            Object item = tuple.get(i);
            // Non-map items are stored as null, which keeps list indices aligned with tuple
            // positions.
            if(item != null && DataType.findType(item) == DataType.MAP)
                arrayList.add(toMap(item));
            else
                arrayList.add(null);
        }

         return arrayList;
    }

    /**
     * Convert Pig Map with Pig data types to a Map with String keys and Buffer values.
     * @param o A Pig Map<String, Object>
     */
    private TreeMap<String, Buffer> toMap(Object o)
    {
        TreeMap<String, Buffer> returnTree = null;

        // Null or non-map input gives null.
        if(o != null && DataType.findType(o) == DataType.MAP)
        {
            returnTree = new TreeMap<String, Buffer>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
            {
                Object value = e.getValue();
                // Keeps the key: a null value is stored as the bytes of an empty string rather
                // than being dropped.
                if(value == null)
                  value = new String("");
                // TreeMap keeps keys sorted, so the output order does not depend on the Pig map's
                // iteration order.
                returnTree.put(toString(e.getKey()), toBuffer(value));
            }
        }
        return returnTree;
    }

    /**
     * Convert a Pig Map of Key/Value into a Map of Key/Map<String, Buffer> Map
     */
    private TreeMap<String, TreeMap<String, Buffer>> toMapMap(Object o)
    {
        TreeMap<String, TreeMap<String, Buffer>> returnTree = null;

        if(o != null && DataType.findType(o) == DataType.MAP)
        {
            returnTree = new TreeMap<String, TreeMap<String, Buffer>>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
            {
                // Each value goes through toMap, so a non-map value is kept as a null entry under
                // its key.
                returnTree.put(toString(e.getKey()), toMap(e.getValue()));
            }
        }
        return returnTree;
    }

    /**
     * Convert a Pig Map into a Map of lists of Map fields; any of them can be a null object
     * @throws ExecException
     */
    @SuppressWarnings("unchecked")
    private TreeMap<String, ArrayList<TreeMap<String, Buffer>>> toMapList(Object o) throws ExecException
    {
        TreeMap<String, ArrayList<TreeMap<String, Buffer>>> returnTree = null;

        if(o != null && DataType.findType(o) == DataType.MAP)
        {
            returnTree = new TreeMap<String, ArrayList<TreeMap<String, Buffer>>>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
            {
                Object value = e.getValue();
                // A non-tuple value keeps its key, mapped to a null list.
                if(value == null || DataType.findType(value) != DataType.TUPLE)
                  returnTree.put(toString(e.getKey()), null);
                else
                  returnTree.put(toString(e.getKey()), toArrayList((Tuple)value));
            }
        }
        return returnTree;
    }
     
    /**
     * putNext will be called for each pig row the store function receives. It is given a Tuple and then
     * writes the corresponding ETLKey/ETLValue record
     * @throws IOException
     */
    public void putNext(Tuple f) throws IOException 
    {
        ETLKey key = new ETLKey();
        ETLValue value = new ETLValue();

        if(f == null)
            throw new IOException("Parameter is NULL. Expecting 'ETLKey,ETLValue' or '(ETLKey,ETLValue)'");

        // Accepts either a two-field row (ETLKey, ETLValue) or a one-field row wrapping that pair,
        // as ETLKeyValue produces.
        int size = f.size();
        if(size == 1)
        {
          // May be the tuple was not converted
           if(DataType.findType(f.get(0)) != DataType.TUPLE)
            throw new IOException("Parameter is not a valid (ETLKey,ETLValue)");

           f = (Tuple)f.get(0);
           size = f.size();
        }

        if(size != 2)
            throw new IOException("Parameter is neither 'ETLKey,ETLValue' nor '(ETLKey,ETLValue)'");

        Tuple etlKey = (Tuple)f.get(0);
        if(etlKey.size() != 2) // BCookie, Timestamp
           throw new IOException("Not a valid ETLKey");

        key.setBcookie(toBuffer(etlKey.get(0)));
        // The timestamp goes through toLong, so it must be integer-typed or numeric text.
        key.setTimestamp(toLong(etlKey.get(1)));

        Tuple etlValue = (Tuple)f.get(1);
        size = etlValue.size();
        // Only the three tags are required. Positions 3-5 are optional, and any missing one leaves
        // its field null.
        if(size < 3) // 3 tag fields are a minimum
          throw new IOException("Not a valid ETLValue");

        value.setFilterTag(toLong(etlValue.get(0)));
        value.setDhrTag(toLong(etlValue.get(1)));
        value.setTransformErrorTag(toLong(etlValue.get(2)));
        // Explicit nulls here mean each absent trailing position is written as null.
        value.setSimpleFields(null);
        value.setMapFields(null);
        value.setMapListFields(null);
        if(size > 3)
           value.setSimpleFields(toMap(etlValue.get(3)));
        if(size > 4)
           value.setMapFields(toMapMap(etlValue.get(4)));
        if(size > 5)
           value.setMapListFields(toMapList(etlValue.get(5)));

        try {
            // writer is assigned in prepareToWrite, which must run before the first putNext.
            writer.write(key, value);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
 
    public OutputFormat getOutputFormat()
    {
      // The key and value classes for this format are set in setStoreLocation.
      return new SequenceFileOutputFormat(); //map reduce version
    }
 
    public void prepareToWrite(RecordWriter writer)
    {
        this.writer = writer;
    }
     
    public void setStoreLocation(String location, Job job) throws IOException 
    {
        SequenceFileOutputFormat.setOutputPath(job, new Path(location));
        job.setOutputKeyClass(ETLKey.class);
        job.setOutputValueClass(ETLValue.class);
    }

}
