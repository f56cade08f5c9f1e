/*
 * Pig UDF that stores a value into a tuple slot or a map entry and returns a separate tuple
 * argument. Arguments are (data, key, value, result): data is changed in place, and the result
 * tuple, which must be the fourth argument, is what comes back whether or not anything changed.
 * Example: Set(t, 1, 'x', t) sets field 1 of t to 'x' and returns t.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import java.io.IOException;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.WrappedIOException;

/**
 * 
 * Set function to set the value of an element inside a {@link Tuple} 
 * of Jute serialized data object, basically a Tuple,  using another function. 
 * 
 */

public class Set extends EvalFunc<Tuple> {

    @Override
    public Tuple exec(Tuple arg0) throws IOException {

        Tuple returnTuple = null;
        // A null or empty input fails here, before the argument count check below.
        if (arg0 == null || arg0.size() == 0){
            throw WrappedIOException.wrap("Invalid number of arguments passed to the UDF 'com.yahoo.ccdi.fetl.sequence.pig.Set'", new Exception(""));
        }

        /* Retrieve the parameters: data, key, updated value */
        int size = arg0.size();
        if ( size < 4 ) {
            throw WrappedIOException.wrap("Exception: Insufficient arguments ", new Exception("Expected 4 but it has only " + size));
        }

        // The result argument is checked before the data, so a wrong fourth argument fails even
        // when the data is null.
        Object o4 = arg0.get(3);
        if (DataType.findType(o4) == DataType.TUPLE) {
            returnTuple = (Tuple) o4;
        } else {
            throw WrappedIOException.wrap("Exception: Invalid argument type ", new Exception("Return argument (4th) in the"
                    + " UDF 'com.yahoo.ccdi.fetl.sequence.pig.Set' is not a Tuple"));
        }

        Object o1 = arg0.get(0);
        // Null data, and below a null key, are not errors; the result tuple is returned with no
        // change made.
        if ( o1 == null ){
            // return immediately if data is null
            return returnTuple;  
        }  else if (DataType.findType(o1) == DataType.TUPLE ){                     
            /* Handle Tuple */
            Tuple t = (Tuple)o1;
            Object key = arg0.get(1);
            Object value = arg0.get(2);

            if (key == null){
                // return immediately if the key is invalid
                return returnTuple;
            } 

            if (  (key instanceof Integer) ){
                // The Integer key is the zero-based position passed to Tuple.set on the data
                // tuple.
                t.set((Integer)key, value);
            } else {
                throw WrappedIOException.wrap("Exception: Invalid argument type ", new Exception("Key argument (2nd) in the"
                        + " UDF is not an Integer"));
            }
        } else if (DataType.findType(o1) == DataType.MAP ) {
            /* Handle Map */
            Map m = (Map)o1;
            Object key = arg0.get(1);
            Object value = arg0.get(2);

            if (key == null){
                // return immediately if the key is invalid
                return returnTuple;
            } 

            // Map keys must be String; an existing entry under the same key is overwritten.
            if ( (key instanceof String) ){
                m.put((String)key, value);
            } else {
                throw WrappedIOException.wrap("Exception: Invalid argument type ", new Exception("Key argument (2nd) in the"
                        + " UDF is not a String"));
            }

        } else {

            throw WrappedIOException.wrap("Invalid argument type ", new Exception("The 1st argument to the UDF can only be Tuple or Map"));
        }

        return returnTuple;
    }
}
