/*
 * Converts each projected input row into one key/value pair. The key pairs the bcookie, cut to at
 * most 13 characters, with the record's timestamp, and the value stores the row's non-null fields
 * by name in a map. Two derived fields are always added: "hour", the GMT hour of the timestamp
 * read as epoch seconds, and "pty_name", which is "search" or "nonsearch" depending on whether
 * src_pty is in a fixed id set. Partitioner and MultipleOutputFormat read these two fields, so
 * every emitted value must carry them. setup must run before map because it creates the Calendar
 * that calculateHour reuses.
 */
package com.yahoo.ccdi.fetl.scrubber;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.hadoop.record.Buffer;

/**
 * INPUT FIELDS EXPECTED
 *    "bcookie:string," + 0
 *    "timestamp:long," + 1
 *    "ip," +   2
 *    "src_pty," + 3
 *    "src_spaceid," + 4
 *    "spaceid," + 5
 *    "type," + 6
 *    "user_agent," + 7
 *    "query_term," + 8
 *    "bcookie_ts," + 9
 *    "gender," + 10
 *    "birth_year" 11
 */
public class Mapper extends
    org.apache.hadoop.mapreduce.Mapper<List, List, ETLKey, ETLValue> {

  /**
   * These shared constants are returned by chompBcookie and getPropertyName. The same instance
   * goes out with many records, so nothing downstream should modify its contents.
   */
  public static final Buffer EMPTY = new Buffer("".getBytes());
  public static final Buffer SEARCH = new Buffer("search".getBytes());
  public static final Buffer NONSEARCH = new Buffer("nonsearch".getBytes());
  /**
   * Created once per task in setup and reset by each calculateHour call, which avoids building a
   * Calendar per record. Using GMT keeps the hour independent of the task host's time zone.
   */
  private Calendar cal;

  @Override
  public void setup(Context context) {
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
  }

  /**
   * The projected fields arrive in the input key list, and the value list is not read. Exactly one
   * pair is written per input record.
   */
  public void map(List key, List value, Context context)
      throws IOException, InterruptedException {

    ImmutablePair<ETLKey, ETLValue> output = process(key);
    context.write(output.getLeft(), output.getRight());
  }

  protected ImmutablePair<ETLKey, ETLValue> process(List fields) {
    // Parse the fields
    Buffer bcookie = chompBcookie((String)fields.get(0));
    // These casts follow the column types declared in Driver, and a column of another type throws
    // ClassCastException. A null timestamp throws NullPointerException when it is unboxed for
    // calculateHour or longValue.
    Long timestamp = (Long)fields.get(1);
    Buffer ip = (Buffer)fields.get(2);
    Buffer src_pty = (Buffer)fields.get(3);
    Buffer src_spaceid = (Buffer)fields.get(4);
    Buffer spaceid = (Buffer)fields.get(5);
    Buffer type = (Buffer)fields.get(6);
    Buffer user_agent = (Buffer)fields.get(7);
    Buffer query_term = (Buffer)fields.get(8);
    Buffer bcookie_ts = (Buffer)fields.get(9);
    Buffer gender = (Buffer)fields.get(10);
    Buffer birth_year = (Buffer)fields.get(11);
    // hour and pty_name are never null, so the checks below always add them to the map.
    Buffer hour = calculateHour(timestamp);
    Buffer pty_name = getPropertyName(src_pty);

    ETLKey key = new ETLKey(bcookie, timestamp.longValue());
    // The value starts with zero numbers and empty maps. Only the entries added through
    // getSimpleFields are filled in below.
    ETLValue value = new ETLValue(0L, 0L, 0L, 
      new TreeMap<String, Buffer>(), 
      new TreeMap<String, TreeMap<String, Buffer>>(),
      new TreeMap<String, ArrayList<TreeMap<String, Buffer>>>());

    // Null columns are left out of the map rather than stored, so readers must treat a missing
    // name as no data. An empty Buffer is still stored.
    if (ip != null) {
      value.getSimpleFields().put("ip", ip);
    }
    if (src_pty != null) {
      value.getSimpleFields().put("src_pty", src_pty);
    }
    if (src_spaceid != null) {
      value.getSimpleFields().put("src_spaceid", src_spaceid);
    }
    if (spaceid != null) {
      value.getSimpleFields().put("spaceid", spaceid);
    }
    if (type != null) {
      value.getSimpleFields().put("type", type);
    }
    if (user_agent != null) {
      value.getSimpleFields().put("user_agent", user_agent);
    }
    if (query_term != null) {
      value.getSimpleFields().put("query_term", query_term);
    }
    if (bcookie_ts != null) {
      value.getSimpleFields().put("bcookie_ts", bcookie_ts);
    }
    if (gender != null) {
      value.getSimpleFields().put("gender", gender);
    }
    if (birth_year != null) {
      value.getSimpleFields().put("birth_year", birth_year);
    }
    if (hour != null) {
      value.getSimpleFields().put("hour", hour);
    }
    if (pty_name != null) {
      value.getSimpleFields().put("pty_name", pty_name);
    }

    return new ImmutablePair<ETLKey, ETLValue>(key, value);
  }

  /**
   * timestamp is taken as seconds since the epoch. For example, 90000 seconds is 25 hours, so
   * 90000000 ms falls at GMT hour 1 and the result is "1". Results are unpadded, from "0" to "23";
   * MultipleOutputFormat adds the leading zero.
   */
  protected Buffer calculateHour(long timestamp) {
    cal.setTimeInMillis(timestamp * 1000L); // convert to milliseconds
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    return new Buffer(Integer.toString(hour).getBytes());
  }

  /**
   * Null or empty input gives the shared EMPTY buffer. Strings of up to 13 characters are kept
   * whole, and longer ones keep only their first 13, so a 16-character bcookie loses its last 3.
   * The bytes come from the platform default charset.
   */
  protected Buffer chompBcookie(String bcookie) {
    if (bcookie == null || bcookie.isEmpty()) {
          return EMPTY;
        }
    if (bcookie.length() <= 13) {
      return new Buffer(bcookie.getBytes());
    }
    return new Buffer(bcookie.substring(0, 13).getBytes());
  }

  /**
   * A null or unlisted src_pty gives NONSEARCH, since HashSet.contains(null) is false here. A
   * match needs exactly the same bytes as one of the listed ids, so the same id with padding or
   * another encoding counts as nonsearch.
   */
  protected Buffer getPropertyName(Buffer ptyid) {
    if (searchPtyids.contains(ptyid)) {
      return SEARCH;
    }
    return NONSEARCH;
  }

  /**
   * An instance field, so it is built when the Mapper is constructed and is ready before map runs,
   * even though it is declared after the methods that use it.
   */
  private Set<Buffer> searchPtyids = new HashSet(Arrays.asList(
    new Buffer("17685".getBytes()), new Buffer("18767".getBytes()),
    new Buffer("16253".getBytes()), new Buffer("101416".getBytes()),
    new Buffer("7626".getBytes()), new Buffer("6000".getBytes()),
    new Buffer("185".getBytes()), new Buffer("1503".getBytes()),
    new Buffer("789".getBytes()), new Buffer("787".getBytes()),
    new Buffer("784".getBytes()), new Buffer("782".getBytes()),
    new Buffer("783".getBytes()), new Buffer("785".getBytes()),
    new Buffer("1507".getBytes()), new Buffer("1481".getBytes()),
    new Buffer("786".getBytes()), new Buffer("788".getBytes()),
    new Buffer("20689".getBytes()), new Buffer("102360".getBytes()),
    new Buffer("101470".getBytes()), new Buffer("101191".getBytes()),
    new Buffer("101385".getBytes()), new Buffer("101562".getBytes()),
    new Buffer("101567".getBytes()), new Buffer("101023".getBytes()),
    new Buffer("101982".getBytes()), new Buffer("101297".getBytes()),
    new Buffer("101478".getBytes()), new Buffer("102665".getBytes()),
    new Buffer("101564".getBytes()), new Buffer("101301".getBytes()),
    new Buffer("101569".getBytes()), new Buffer("101414".getBytes()),
    new Buffer("101654".getBytes()), new Buffer("101663".getBytes()),
    new Buffer("101013".getBytes()), new Buffer("101126".getBytes()),
    new Buffer("101014".getBytes()), new Buffer("101118".getBytes()),
    new Buffer("101500".getBytes()), new Buffer("101666".getBytes()),
    new Buffer("101682".getBytes()), new Buffer("101687".getBytes()),
    new Buffer("101148".getBytes()), new Buffer("102667".getBytes()),
    new Buffer("101036".getBytes()), new Buffer("101120".getBytes()),
    new Buffer("102668".getBytes()), new Buffer("101292".getBytes()),
    new Buffer("101410".getBytes()), new Buffer("101195".getBytes()),
    new Buffer("101482".getBytes()), new Buffer("101124".getBytes()),
    new Buffer("101296".getBytes()), new Buffer("101674".getBytes()),
    new Buffer("101189".getBytes()), new Buffer("101200".getBytes()),
    new Buffer("101032".getBytes()), new Buffer("101484".getBytes()),
    new Buffer("101492".getBytes()), new Buffer("101017".getBytes()),
    new Buffer("102669".getBytes()), new Buffer("101041".getBytes()),
    new Buffer("101686".getBytes()), new Buffer("101047".getBytes()),
    new Buffer("101398".getBytes()), new Buffer("101501".getBytes()),
    new Buffer("101496".getBytes()), new Buffer("101019".getBytes()),
    new Buffer("101383".getBytes()), new Buffer("101485".getBytes()),
    new Buffer("101469".getBytes()), new Buffer("101708".getBytes()),
    new Buffer("20487".getBytes()), new Buffer("100032".getBytes()),
    new Buffer("100033".getBytes()), new Buffer("101603".getBytes()),
    new Buffer("69879".getBytes()), new Buffer("14259".getBytes()),
    new Buffer("15026".getBytes()), new Buffer("14262".getBytes()),
    new Buffer("14263".getBytes()), new Buffer("14264".getBytes()),
    new Buffer("14266".getBytes()), new Buffer("14267".getBytes()),
    new Buffer("20437".getBytes()), new Buffer("14271".getBytes()),
    new Buffer("14274".getBytes()), new Buffer("17869".getBytes()),
    new Buffer("20663".getBytes()), new Buffer("16019".getBytes()),
    new Buffer("14278".getBytes()), new Buffer("14279".getBytes()),
    new Buffer("16027".getBytes()), new Buffer("14280".getBytes()),
    new Buffer("16246".getBytes()), new Buffer("15693".getBytes()),
    new Buffer("21329".getBytes()), new Buffer("14281".getBytes()),
    new Buffer("14282".getBytes()), new Buffer("16023".getBytes()),
    new Buffer("20929".getBytes()), new Buffer("14265".getBytes()),
    new Buffer("18025".getBytes()), new Buffer("300070".getBytes()),
    new Buffer("101362".getBytes()), new Buffer("510767".getBytes()),
    new Buffer("500768".getBytes()), new Buffer("44067".getBytes()),
    new Buffer("14567".getBytes()), new Buffer("30827".getBytes()),
    new Buffer("26960".getBytes()), new Buffer("102687".getBytes()),
    new Buffer("18957".getBytes()), new Buffer("18857".getBytes()),
    new Buffer("18847".getBytes()), new Buffer("19174".getBytes()),
    new Buffer("18797".getBytes()), new Buffer("18807".getBytes()),
    new Buffer("39995".getBytes()), new Buffer("18997".getBytes()),
    new Buffer("39997".getBytes()), new Buffer("19254".getBytes()),
    new Buffer("19172".getBytes()), new Buffer("18877".getBytes()),
    new Buffer("18707".getBytes()), new Buffer("19029".getBytes()),
    new Buffer("18787".getBytes()), new Buffer("19320".getBytes()),
    new Buffer("18907".getBytes()), new Buffer("19326".getBytes()),
    new Buffer("18967".getBytes()), new Buffer("19147".getBytes()),
    new Buffer("30071".getBytes()), new Buffer("19250".getBytes()),
    new Buffer("39999".getBytes()), new Buffer("19322".getBytes()),
    new Buffer("18329".getBytes()), new Buffer("18827".getBytes()),
    new Buffer("18977".getBytes()), new Buffer("18917".getBytes()),
    new Buffer("18887".getBytes()), new Buffer("19252".getBytes()),
    new Buffer("22840".getBytes()), new Buffer("22838".getBytes()),
    new Buffer("22842".getBytes()), new Buffer("18987".getBytes()),
    new Buffer("19324".getBytes()), new Buffer("43650".getBytes()),
    new Buffer("18867".getBytes()), new Buffer("18777".getBytes()),
    new Buffer("40001".getBytes()), new Buffer("22698".getBytes()),
    new Buffer("19065".getBytes()), new Buffer("19055".getBytes()),
    new Buffer("18718".getBytes()), new Buffer("16442".getBytes()),
    new Buffer("14275".getBytes()), new Buffer("14268".getBytes()),
    new Buffer("14283".getBytes()), new Buffer("644056".getBytes()),
    new Buffer("644055".getBytes()), new Buffer("14284".getBytes()),
    new Buffer("20811".getBytes()), new Buffer("21295".getBytes()),
    new Buffer("69881".getBytes()), new Buffer("22758".getBytes()),
    new Buffer("71311".getBytes()), new Buffer("43627".getBytes()),
    new Buffer("43640".getBytes()), new Buffer("15848".getBytes()),
    new Buffer("22642".getBytes()), new Buffer("16072".getBytes()),
    new Buffer("15345".getBytes()), new Buffer("16074".getBytes()),
    new Buffer("14432".getBytes()), new Buffer("16274".getBytes()),
    new Buffer("16194".getBytes()), new Buffer("18208".getBytes()),
    new Buffer("4586".getBytes()), new Buffer("1962".getBytes()),
    new Buffer("14410".getBytes()), new Buffer("6701".getBytes()),
    new Buffer("6282".getBytes()), new Buffer("17794".getBytes()),
    new Buffer("16135".getBytes()), new Buffer("1969".getBytes()),
    new Buffer("16151".getBytes()), new Buffer("1970".getBytes()),
    new Buffer("20691".getBytes()), new Buffer("6244".getBytes()),
    new Buffer("12680".getBytes()), new Buffer("16153".getBytes()),
    new Buffer("13401".getBytes())
  ));
}
