/*
 * Decodes a 32-bit int of transform error flags into a map of fifty-three named booleans, one per
 * TransformErrorTag constant listed, so Hive queries can read each flag by key. The single
 * evaluate method builds a new HashMap on every call and tests the input against one bit mask per
 * constant. It returns the map with all keys present, each false where its bit is clear. Each test
 * widens the input to a long and builds its mask as a long, so the int's top bit is read like any
 * other.
 */
package com.yahoo.uda.fetl.sequence.hive.udf;

import com.yahoo.ccdi.fetl.base.TransformErrorTag;

import java.util.HashMap;

import org.apache.hadoop.hive.ql.exec.UDF;

/**
 * Holds no fields, so one instance can serve any number of rows without calls affecting each
 * other.
 */
public final class TransformErrorTagToMap extends UDF
{
  /**
   * A tag of 0 yields every key false. A tag of -1, which has all 32 bits set, yields true for
   * each key whose index falls in 0 to 31.
   */
  public HashMap<String, Boolean> evaluate(int transformErrorTag)
  {
    // HashMap gives no fixed iteration order, so a caller must look flags up by key rather than
    // rely on the order they appear in.
    HashMap<String, Boolean> returnValue = new HashMap<String, Boolean>();
    
    // Each entry tests one bit of the tag's 32, with mask = 1L << getIndex(). With an index of 5 the
    // mask is 32: a tag of 33 gives 33 & 32 = 32, so the key is true, while a tag of 31 gives
    // 31 & 32 = 0, so it is false. An index of 32 or more is past the tag's bits and reads false.
    // Each key string is a literal and is matched to its constant only by the line it
    // sits on, so a key and its constant must be edited together.
    returnValue.put("YUID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.YUID_ERROR.getIndex()) ) ) );
    // The 0xFFFFFFFFL mask matters for negative tags. An int of -2147483648, with only bit 31 set,
    // widens to a long with bits 31 through 63 all set, and the mask clears bits 32 to 63, leaving
    // 2147483648. Against the mask for index 31 that gives 2147483648, which is above 0, so the
    // key reads true; an int mask would leave a negative result that fails the 0 < test.
    returnValue.put("MEDIA_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MEDIA_ERROR.getIndex()) ) ) );
    returnValue.put("SPACEID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.SPACEID_ERROR.getIndex()) ) ) );
    returnValue.put("OS_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.OS_ERROR.getIndex()) ) ) );
    returnValue.put("BROWSER_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.BROWSER_ERROR.getIndex()) ) ) );
    returnValue.put("PAGE_PARAMS_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.PAGE_PARAMS_ERROR.getIndex()) ) ) );
    returnValue.put("CLICK_INFO_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.CLICK_INFO_ERROR.getIndex()) ) ) );
    returnValue.put("VIEW_INFO_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.VIEW_INFO_ERROR.getIndex()) ) ) );
    returnValue.put("PVID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.PVID_ERROR.getIndex()) ) ) );
    returnValue.put("REFERRER_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.REFERRER_ERROR.getIndex()) ) ) );
    returnValue.put("REFURL_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.REFURL_ERROR.getIndex()) ) ) );
    returnValue.put("QUERY_TERM_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.QUERY_TERM_ERROR.getIndex()) ) ) );
    returnValue.put("MS_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MS_ERROR.getIndex()) ) ) );
    returnValue.put("DEMOG_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.DEMOG_ERROR.getIndex()) ) ) );
    returnValue.put("ADINFO_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.ADINFO_ERROR.getIndex()) ) ) );
    returnValue.put("TYPE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.TYPE_ERROR.getIndex()) ) ) );
    returnValue.put("MISC_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MISC_ERROR.getIndex()) ) ) );
    // The shift is on the long 1L, so Java uses only the low six bits of the distance. An index of
    // 64 would act as 0 and read bit 0.
    returnValue.put("SEARCH_TERM_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.SEARCH_TERM_ERROR.getIndex()) ) ) );
    returnValue.put("MATCH_TS_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MATCH_TS_ERROR.getIndex()) ) ) );
    returnValue.put("WOEID_STATE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.WOEID_STATE_ERROR.getIndex()) ) ) );
    returnValue.put("WOEID_CITY_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.WOEID_CITY_ERROR.getIndex()) ) ) );
    returnValue.put("WOEID_COUNTRY_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.WOEID_COUNTRY_ERROR.getIndex()) ) ) );
    returnValue.put("WOEID_DMA_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.WOEID_DMA_ERROR.getIndex()) ) ) );
    returnValue.put("WOEID_ZIP_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.WOEID_ZIP_ERROR.getIndex()) ) ) );
    returnValue.put("CONNECTION_SPEED_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.CONNECTION_SPEED_ERROR.getIndex()) ) ) );
    returnValue.put("ANON_BLOB_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.ANON_BLOB_ERROR.getIndex()) ) ) );
    returnValue.put("SEM_SEO_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.SEM_SEO_ERROR.getIndex()) ) ) );
    // Two constants with the same index would read the same bit and get equal values. Two entries
    // with the same key string would leave only the later value, since HashMap.put replaces an
    // existing key.
    returnValue.put("YDOD_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.YDOD_ERROR.getIndex()) ) ) );
    returnValue.put("GENDER_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.GENDER_ERROR.getIndex()) ) ) );
    returnValue.put("BIRTH_YEAR_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.BIRTH_YEAR_ERROR.getIndex()) ) ) );
    returnValue.put("BCOOKIE_TIMESTAMP_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.BCOOKIE_TIMESTAMP_ERROR.getIndex()) ) ) );
    returnValue.put("BCOOKIE_ESID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.BCOOKIE_ESID_ERROR.getIndex()) ) ) );
    returnValue.put("MOBILE_MAKE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MOBILE_MAKE_ERROR.getIndex()) ) ) );
    returnValue.put("MOBILE_MODEL_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MOBILE_MODEL_ERROR.getIndex()) ) ) );
    returnValue.put("MOBILE_CARRIER_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.MOBILE_CARRIER_ERROR.getIndex()) ) ) );
    returnValue.put("COOKIE_JAR_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.COOKIE_JAR_ERROR.getIndex()) ) ) );
    returnValue.put("BEACONID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.BEACONID_ERROR.getIndex()) ) ) );
    // Entries are independent, so their order here has no effect on the result; each one reads the
    // same unchanged argument.
    returnValue.put("TENURE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.TENURE_ERROR.getIndex()) ) ) );
    returnValue.put("DEVICE_INFO_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.DEVICE_INFO_ERROR.getIndex()) ) ) );
    returnValue.put("IP_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.IP_ERROR.getIndex()) ) ) );
    returnValue.put("IPV6_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.IPV6_ERROR.getIndex()) ) ) );
    returnValue.put("YDOD_RAW_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.YDOD_RAW_ERROR.getIndex()) ) ) );
    returnValue.put("PCOOKIE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.PCOOKIE_ERROR.getIndex()) ) ) );
    returnValue.put("AFCOOKIE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.AFCOOKIE_ERROR.getIndex()) ) ) );
    returnValue.put("REGWEEK_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.REGWEEK_ERROR.getIndex()) ) ) );
    returnValue.put("STATUSCODE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.STATUSCODE_ERROR.getIndex()) ) ) );
    returnValue.put("CONTENT_TYPE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.CONTENT_TYPE_ERROR.getIndex()) ) ) );
    returnValue.put("IUCOOKIE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.IUCOOKIE_ERROR.getIndex()) ) ) );
    returnValue.put("USER_AGENT_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.USER_AGENT_ERROR.getIndex()) ) ) );
    returnValue.put("SAMPLE_ID_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.SAMPLE_ID_ERROR.getIndex()) ) ) );
    returnValue.put("PAGE_LOAD_TIME_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.PAGE_LOAD_TIME_ERROR.getIndex()) ) ) );
    returnValue.put("PAGE_SIZE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.PAGE_SIZE_ERROR.getIndex()) ) ) );
    // A new TransformErrorTag constant needs its own line here with a matching key, or its flag
    // never appears in the map however the tag is set.
    returnValue.put("TIMEZONE_ERROR", new Boolean(0 < (transformErrorTag & 0xFFFFFFFFL & (1L << TransformErrorTag.TIMEZONE_ERROR.getIndex()) ) ) );
    // The map is handed back as built. Each call makes a new one, so a caller may change it
    // without touching later results.
    return returnValue;
  }
}
