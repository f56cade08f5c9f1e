/*
 * Routes each record to a file path built from its derived hour, zero-padded to two digits, and
 * its property label. For example, hour 7 with nonsearch gives 07/nonsearch/part-.
 */
package com.yahoo.ccdi.fetl.scrubber;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;
import com.yahoo.ccdi.fetl.fetl_hadoop_io.mapreduce.lib.output.MultipleSequenceOutputFormat;

public class MultipleOutputFormat extends MultipleSequenceOutputFormat<ETLKey, ETLValue> {

  public String generateFileNameForKeyValue(ETLKey key, ETLValue value) {
    // hour / pty name / part-
    int hour = new Integer(new String(value.getSimpleFields().get("hour").get()));
    String propertyName = new String(value.getSimpleFields().get("pty_name").get());
    return ((hour < 10) ? "0" + hour : hour) + "/" + propertyName + "/" + "part-";
  }
}
