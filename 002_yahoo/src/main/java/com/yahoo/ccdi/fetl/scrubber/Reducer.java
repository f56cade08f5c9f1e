/*
 * Writes every value of each key straight through, unchanged, so the output keeps the partitioning
 * and key order produced by the shuffle.
 */
package com.yahoo.ccdi.fetl.scrubber;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;

public class Reducer extends
	org.apache.hadoop.mapreduce.Reducer<ETLKey, ETLValue, ETLKey, ETLValue> {

  public Reducer() {
  }

  public void reduce(ETLKey key, Iterable<ETLValue> values, Context context)
      throws IOException, InterruptedException {
    for (ETLValue value : values) {
      context.write(key, value);
    }
  }
}
