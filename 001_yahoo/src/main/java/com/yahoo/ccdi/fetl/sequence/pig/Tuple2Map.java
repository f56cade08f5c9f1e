/*
 * Pig UDF that reads its arguments as alternating keys and values and returns them as a sorted
 * map. Example: (k1, v1, k2, v2, x) gives {k1=v1, k2=v2}, and the unpaired trailing x is dropped.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.WrappedIOException;

public class Tuple2Map extends EvalFunc<Map> {

    @Override
    public Map exec(Tuple arg0) throws IOException {

        if (arg0 == null || arg0.size() == 0){
            return null;
        }

        try{
            if (!(arg0 instanceof Tuple)) {
                throw new IOException("Cannot convert non-tuple ("+ DataType.findTypeName(arg0) +") to Map using Tuple2Map method.");
            }

            // TreeMap orders entries by key, so keys must be mutually comparable or put throws and
            // the error is wrapped below; a repeated key keeps its last value.
            TreeMap np = new TreeMap();

            int i = 0;
            while (i + 1 < arg0.size()) {
                Object k = arg0.get(i);
                Object v = arg0.get(i+1);
                np.put(k, v);
                i = i + 2;
            }
            return np;
        }
        catch(Exception e){
            throw  WrappedIOException.wrap("Caught exception processing input row", e);
        }
    }

    @Override
    public Schema outputSchema(Schema arg0) {

        try{
            // Declares the output as a single map field, named from the lowercased class name and
            // the input schema; if naming fails, null is returned.
            return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), arg0), DataType.MAP));
        }catch (Exception e){
            return null;
        }
    }

}
