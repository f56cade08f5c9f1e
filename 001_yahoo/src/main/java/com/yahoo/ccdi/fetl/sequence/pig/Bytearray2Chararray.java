/*
 * Pig eval function that returns the first field of a row as a chararray. A DataByteArray is
 * turned into text by its own toString, and any other value goes through a Conversion built for
 * its STRING type. Null input, an empty tuple or a null first field give null, and any failure
 * surfaces as a wrapped IOException.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import com.yahoo.ccdi.fetl.sequence.mapreduce.Conversion;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.WrappedIOException;

public class Bytearray2Chararray extends EvalFunc<String>
{
  public String exec(Tuple input) throws IOException
  {
    if (input == null || input.size() == 0)
        return null;
    try
    {
      Object val = input.get(0);
      if(val == null)
        return null;
      if (val instanceof DataByteArray)
      {
        DataByteArray ba = (DataByteArray)val;
        return ba.toString();
      }
      else
      {
        Conversion c = new Conversion(Conversion.Type.STRING);
        return (String)c.convert(val);
      }
    }
    catch(Exception e)
    {
      throw WrappedIOException.wrap("Caught exception processing input row", e);
    }
  }

  public Schema outputSchema(Schema input)
  {
      try
     {
      // Declares one chararray field whose name getSchemaName derives from the lowercased class
      // name and the input schema; any error yields a null schema instead of an exception.
      return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), input), DataType.CHARARRAY));
     }
    catch(Exception e)
    {
       return null;
     }
  }
}
