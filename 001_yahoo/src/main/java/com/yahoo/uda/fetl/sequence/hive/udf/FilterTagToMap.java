/*
 * Unpacks an int bit field into a map of fourteen named booleans. Each key is the name of one
 * FilterTag constant, and its value comes from testing the bit at that constant's index. Hive
 * calls evaluate with the column value and gets back a fresh HashMap each time, so no state
 * carries from one row to the next.
 */
package com.yahoo.uda.fetl.sequence.hive.udf;

import com.yahoo.ccdi.fetl.base.FilterTag;

import java.util.HashMap;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;

/**
 * Tells Hive that equal inputs give equal maps and that no state is kept between calls. The method
 * bears this out, since it reads only its argument and the enum indexes.
 */
@UDFType(deterministic = true, stateful = false)
public final class FilterTagToMap extends UDF
{
  public HashMap<String, Boolean> evaluate(int filterTag)
  {
    HashMap<String, Boolean> returnValue = new HashMap<String, Boolean>();
    // Each key string is typed by hand and paired with its constant only on the same line, so
    // renaming one means changing the other. A tag of 0 makes every key false.
    returnValue.put("INTERNAL_IP", new Boolean(0 < (filterTag & (1 << FilterTag.INTERNAL_IP.getIndex()) ) ) );
    returnValue.put("ROBOT_AGENT", new Boolean(0 < (filterTag & (1 << FilterTag.ROBOT_AGENT.getIndex()) ) ) );
    returnValue.put("LOG_ERROR", new Boolean(0 < (filterTag & (1 << FilterTag.LOG_ERROR.getIndex()) ) ) );
    returnValue.put("INVALID_BCOOKIE", new Boolean(0 < (filterTag & (1 << FilterTag.INVALID_BCOOKIE.getIndex()) ) ) );
    returnValue.put("INVALID_URL", new Boolean(0 < (filterTag & (1 << FilterTag.INVALID_URL.getIndex()) ) ) );
    returnValue.put("YWS", new Boolean(0 < (filterTag & (1 << FilterTag.YWS.getIndex()) ) ) );
    returnValue.put("INVALID_EVENT", new Boolean(0 < (filterTag & (1 << FilterTag.INVALID_EVENT.getIndex()) ) ) );
    returnValue.put("AD_CLICK", new Boolean(0 < (filterTag & (1 << FilterTag.AD_CLICK.getIndex()) ) ) );
    returnValue.put("TP_ROBOT", new Boolean(0 < (filterTag & (1 << FilterTag.TP_ROBOT.getIndex()) ) ) );
    returnValue.put("THRESHOLD_ROBOT", new Boolean(0 < (filterTag & (1 << FilterTag.THRESHOLD_ROBOT.getIndex()) ) ) );
    returnValue.put("UNMATCHED_CLICKS", new Boolean(0 < (filterTag & (1 << FilterTag.UNMATCHED_CLICKS.getIndex()) ) ) );
    returnValue.put("HOST_BLACKLISTED", new Boolean(0 < (filterTag & (1 << FilterTag.HOST_BLACKLISTED.getIndex()) ) ) );
    returnValue.put("SPACEID_BLACKLISTED", new Boolean(0 < (filterTag & (1 << FilterTag.SPACEID_BLACKLISTED.getIndex()) ) ) );
    returnValue.put("URL_SEARCH_TERM", new Boolean(0 < (filterTag & (1 << FilterTag.URL_SEARCH_TERM.getIndex()) ) ) );
    return returnValue;
  }
}
