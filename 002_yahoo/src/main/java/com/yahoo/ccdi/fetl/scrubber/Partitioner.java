/*
 * Picks each record's reducer from a block reserved for its hour, then spreads records within that
 * block by timestamp.
 */
package com.yahoo.ccdi.fetl.scrubber;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import org.apache.hadoop.conf.Configurable;
import org.apache.hadoop.conf.Configuration;

public class Partitioner extends org.apache.hadoop.mapreduce.Partitioner<ETLKey, ETLValue>
    implements Configurable {
  private Configuration conf;

  public void setConf(Configuration conf) {
    this.conf = conf;
  }

  public Configuration getConf() {
    return conf;
  }

  @Override
  public int getPartition(ETLKey key, ETLValue value, int totalPartitions) {
    long timestamp = key.getTimestamp();
    int hour = new Integer(new String(value.getSimpleFields().get("hour").get()));
    int maxReducers = totalPartitions / 24;
    // With 1200 partitions each hour gets 50, so hour 13 and timestamp 1700000007 give 13*50+7 =
    // 657. Fewer than 24 partitions make maxReducers 0, and the modulo throws.
    return (hour * (maxReducers)) + (int)(timestamp % maxReducers);
  }
}
