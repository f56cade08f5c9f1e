/*
 * Pig UDF that turns its first argument, a tuple or a map, into a bag with one single-field tuple
 * per element. A tuple (a, b) gives {(a), (b)}; a map gives one tuple per entry, each holding the
 * Map.Entry object itself rather than separate key and value fields. A null or empty input, or a
 * null first argument, gives null.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.apache.pig.impl.util.WrappedIOException;

public class Tuple2Bag extends EvalFunc<DataBag> {

    @Override
    public DataBag exec(Tuple arg0) throws IOException {

        if (arg0 == null || arg0.size() == 0){
            return null;
        }

        try{
            Object d = arg0.get(0);
            if (d == null) {
                return null;
            } else if (d instanceof Tuple) {
                TupleFactory tupleFactory_=TupleFactory.getInstance();
                BagFactory bagFactory_=BagFactory.getInstance();
                DataBag bag = bagFactory_.newDefaultBag();
                Tuple t = (Tuple) d;
                for(int i = 0; i < t.size(); i++)
                {
                    bag.add(tupleFactory_.newTuple(t.get(i)));
                }
                return bag;
            } else if (d instanceof Map) {
                TupleFactory tupleFactory_=TupleFactory.getInstance();
                BagFactory bagFactory_=BagFactory.getInstance();
                DataBag bag = bagFactory_.newDefaultBag();
                Map m = (Map) d;
                java.util.Set s = m.entrySet();
                Iterator i = s.iterator();
                while(i.hasNext()) {
                    bag.add(tupleFactory_.newTuple(i.next()));
                }
                return bag;
            } else { 
                // This IOException is caught below and wrapped again, like any other failure
                // during conversion.
                throw new IOException("Cannot convert non-tuple ("+ DataType.findTypeName(d) +") to bag using Tuple2Bag method.");
            }
        }
        catch(Exception e){
            throw  WrappedIOException.wrap("Caught exception processing input row", e);
        }
    }

    @Override
    public Schema outputSchema(Schema arg0) {

        try{
            // Declares the output as a single bag field, named from the lowercased class name and
            // the input schema; if naming fails, null is returned and no schema is declared.
            return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), arg0), DataType.BAG));
        }catch (Exception e){
            return null;
        }
    }
}
