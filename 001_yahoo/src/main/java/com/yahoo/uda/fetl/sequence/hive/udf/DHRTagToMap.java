/*
 * Turns an int of packed flag bits into a map of twelve named booleans, one per DHRTag constant,
 * for Hive to call once per row. Each key is true only when the input shares a set bit with that
 * constant's mask.
 */
package com.yahoo.uda.fetl.sequence.hive.udf;

import com.yahoo.ccdi.fetl.base.DHRTag;

import java.util.HashMap;

import org.apache.hadoop.hive.ql.exec.UDF;

public final class DHRTagToMap extends UDF
{
  public HashMap<String, Boolean> evaluate(int dhrTag)
  {
    HashMap<String, Boolean> returnValue = new HashMap<String, Boolean>();
    // The mask is the int 1 << getIndex(). If an index were 3, the mask is 8, so a tag of 12 gives
    // 12 & 8 = 8 and the key is true, while a tag of 4 gives 0 and the key is false.
    returnValue.put("ADS_OCTOPUS", new Boolean(0 < (dhrTag & (1 << DHRTag.ADS_OCTOPUS.getIndex()) ) ) );
    returnValue.put("LINK_OCTOPUS", new Boolean(0 < (dhrTag & (1 << DHRTag.LINK_OCTOPUS.getIndex()) ) ) );
    returnValue.put("YAPACHE_SCHEMA", new Boolean(0 < (dhrTag & (1 << DHRTag.YAPACHE_SCHEMA.getIndex()) ) ) );
    returnValue.put("PCLICK", new Boolean(0 < (dhrTag & (1 << DHRTag.PCLICK.getIndex()) ) ) );
    returnValue.put("OVERTURE_PARTNER", new Boolean(0 < (dhrTag & (1 << DHRTag.OVERTURE_PARTNER.getIndex()) ) ) );
    returnValue.put("OVERTURE_CLICK", new Boolean(0 < (dhrTag & (1 << DHRTag.OVERTURE_CLICK.getIndex()) ) ) );
    returnValue.put("OVERTURE_BEACON", new Boolean(0 < (dhrTag & (1 << DHRTag.OVERTURE_BEACON.getIndex()) ) ) );
    returnValue.put("APPS_DOMAIN", new Boolean(0 < (dhrTag & (1 << DHRTag.APPS_DOMAIN.getIndex()) ) ) );
    returnValue.put("ADS_OCTOPUS_NO_DHR", new Boolean(0 < (dhrTag & (1 << DHRTag.ADS_OCTOPUS_NO_DHR.getIndex()) ) ) );
    returnValue.put("LINK_OCTOPUS_NO_DHR", new Boolean(0 < (dhrTag & (1 << DHRTag.LINK_OCTOPUS_NO_DHR.getIndex()) ) ) );
    returnValue.put("APPS_DOMAIN_NO_DHR", new Boolean(0 < (dhrTag & (1 << DHRTag.APPS_DOMAIN_NO_DHR.getIndex()) ) ) );
    returnValue.put("DHR_UNREGISTERED", new Boolean(0 < (dhrTag & (1 << DHRTag.DHR_UNREGISTERED.getIndex()) ) ) );
    return returnValue;
  }
}
