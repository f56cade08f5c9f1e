/*
 * Holds one row of 76 columns in a private RCStruct and moves it between that struct and ORC data
 * through one OrcSerde and one reflection ObjectInspector, which every instance shares.
 * deserialize() only keeps the OrcStruct it gets back. Each getter then copies its column from
 * that struct into rcStruct on every call, while serialize() and write() first copy all columns
 * with setValues(getJavaValues(...)), which also drops the held OrcStruct. readFields() reads a
 * BytesWritable and loads its decoded columns through readRow and setValues. Public setters write
 * rcStruct and mark a bit in fieldsModified, while the package-private Writable and Map overloads,
 * used by the getters and by the Writable branch of setValues, leave the bits alone.
 */
package com.yahoo.uda.fetl;

import com.yahoo.uda.fetl.io.mapreduce.JuteOrcSerDe;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.ql.io.orc.OrcSerde;
import org.apache.hadoop.hive.ql.io.orc.OrcStruct;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableFactories;
import org.apache.hadoop.io.WritableFactory;
import org.apache.hadoop.record.Buffer;

/**
 * ORC-backed record with serialization through OrcSerde.
 */
public class EncryptedSession_ORC_v1 extends JuteOrcSerDe implements WritableComparable<EncryptedSession_ORC_v1>{

    /**
     * The internal struct class used by ORCFile library.
     */
    private static class RCStruct {
        /**
         * Field declaration order is the column order. The hard-coded indices in the getters, the
         * public setters and setValues follow it, as do getColumnNames and getColumnTypes:
         * afcookie is 0 and adinfo is 75. The constructor also builds the serde's column list from
         * this class by reflection, so adding, removing or moving a field means updating all of
         * these together.
         */
        String afcookie;  // string
        String bcookie;  // string
        long bcookie_ts;  // long
        int birth_year;  // int
        int browser;  // int
        String calendar_day;  // string
        String connection_speed;  // string
        String cookie_id;  // string
        int dst_pty;  // int
        long dst_spaceid;  // long
        String dstpvid;  // string
        String sid;  // string
        String event_type;  // string
        String gender;  // string
        String ip;  // string
        String is_internal;  // string
        String iucookie;  // string
        String media;  // string
        String ms;  // string
        String nw_query_term;  // string
        String nw_sem_seo;  // string
        String nw_seq_id;  // string
        String nw_sess_id;  // string
        String nw_uni_referrer;  // string
        String nw_woeid_country;  // string
        int os;  // int
        String pty_land_space_id;  // string
        String pty_query_term;  // string
        String pty_search_term;  // string
        String pty_sem_seo;  // string
        String pty_sess_id;  // string
        String pty_uni_referrer;  // string
        String query_term;  // string
        String ref_section;  // string
        String referrer;  // string
        String refurl;  // string
        String regweek;  // string
        String sample_id;  // string
        String search_term;  // string
        String sem_seo;  // string
        String spaceid;  // string
        int src_pty;  // int
        long src_spaceid;  // long
        String srcpvid;  // string
        String url;  // string
        String hostname;  // string
        String sub_land_space_id;  // string
        String sub_query_term;  // string
        String sub_ref_pty;  // string
        String sub_ref_section;  // string
        String sub_ref_spaceid;  // string
        String sub_refurl;  // string
        String sub_search_term;  // string
        String sub_sem_seo;  // string
        String sub_sess_id;  // string
        String sub_uni_referrer;  // string
        String sub_woeid_country;  // string
        int tenure;  // int
        String time_spent;  // string
        /**
         * timestamp is held as an int, so it is limited to the int range and compares as an int in
         * compareTo.
         */
        int timestamp;  // int
        String type;  // string
        String uni_referrer;  // string
        String uni_target_domain;  // string
        String valid;  // string
        int woeid_country;  // int
        int woeid_city;  // int
        int woeid_state;  // int
        int woeid_zip;  // int
        int woeid_dma;  // int
        String eyuid;  // string
        boolean is_logged_in;  // boolean
        /**
         * Columns 71 to 75 are collections. Read from ORC, they pass through the inherited
         * toStringMap and toStringMapList conversions. Set through the public setters, the
         * caller's own objects are kept.
         */
        HashMap<String,String> clickinfo;  // map<string,string>
        HashMap<String,String> cookiejar;  // map<string,string>
        HashMap<String,String> device_info;  // map<string,string>
        HashMap<String,String> pageparams;  // map<string,string>
        ArrayList<HashMap<String, String>> adinfo;  // list<map<string,string>>
    }

    /**
     * @return Comma-separated column names in the interface
     */
    public String getColumnNames(){
        // A name's position in this string is the index its getter, its setter bit and setValues
        // use. For example, bcookie_ts is third in the string and so is index 2.
        return "afcookie,bcookie,bcookie_ts,birth_year,browser,calendar_day,connection_speed,cookie_id,dst_pty,dst_spaceid,dstpvid,sid,event_type,gender,ip,is_internal,iucookie,media,ms,nw_query_term,nw_sem_seo,nw_seq_id,nw_sess_id,nw_uni_referrer,nw_woeid_country,os,pty_land_space_id,pty_query_term,pty_search_term,pty_sem_seo,pty_sess_id,pty_uni_referrer,query_term,ref_section,referrer,refurl,regweek,sample_id,search_term,sem_seo,spaceid,src_pty,src_spaceid,srcpvid,url,hostname,sub_land_space_id,sub_query_term,sub_ref_pty,sub_ref_section,sub_ref_spaceid,sub_refurl,sub_search_term,sub_sem_seo,sub_sess_id,sub_uni_referrer,sub_woeid_country,tenure,time_spent,timestamp,type,uni_referrer,uni_target_domain,valid,woeid_country,woeid_city,woeid_state,woeid_zip,woeid_dma,eyuid,is_logged_in,clickinfo,cookiejar,device_info,pageparams,adinfo";
    }

    /**
     * @return Comma-separated column types in the interface
     */
    public String getColumnTypes(){
        // Type names are Java names such as String, long and HashMap<String,String>, not the type
        // strings the constructor derives from the inspector for the serde. Position n here
        // describes the same column as position n in getColumnNames.
        return "String,String,long,int,int,String,String,String,int,long,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,int,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,int,long,String,String,String,String,String,String,String,String,String,String,String,String,String,String,int,String,int,String,String,String,String,int,int,int,int,int,String,boolean,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,ArrayList<HashMap<String,String>>";
    }

    /**
     * Set values for all columns at once.
     */
    public void setValues(List<Object> colValues){
        // mark the deserialized copy as stale.
        deserializedList=null;

        // decide what type of colValues by looking @ colValues
        boolean isWritable=false;
        // Only element 0 chooses the branch. A Writable there sends the whole list down the
        // Writable path, while a null or plain Java value at index 0 sends it down the Java path.
        // An empty list takes the Java path, whose first get(0) throws IndexOutOfBoundsException.
        // A list shorter than 76 entries fails the same way at its first missing index.
        if(colValues.size()>0&&(colValues.get(0) instanceof Writable)){
            isWritable=true;
        }

        // This path calls the package-private overloads, so no bit in fieldsModified is set. A
        // null element passes the cast and becomes null, 0 or false inside the overload. Columns
        // 71 to 75 are cast to Map and List rather than to Writables, the same way the getters
        // treat those columns.
        if(isWritable){
            setAfcookie((Text)colValues.get(0));
            setBcookie((Text)colValues.get(1));
            // If index 2 holds any other Writable, such as an IntWritable, this cast throws
            // ClassCastException. By then columns 0 and 1 have already been overwritten, so a
            // failed call can leave the row partly updated.
            setBcookie_ts((LongWritable)colValues.get(2));
            setBirth_year((IntWritable)colValues.get(3));
            setBrowser((IntWritable)colValues.get(4));
            setCalendar_day((Text)colValues.get(5));
            setConnection_speed((Text)colValues.get(6));
            setCookie_id((Text)colValues.get(7));
            setDst_pty((IntWritable)colValues.get(8));
            setDst_spaceid((LongWritable)colValues.get(9));
            setDstpvid((Text)colValues.get(10));
            setSid((Text)colValues.get(11));
            setEvent_type((Text)colValues.get(12));
            setGender((Text)colValues.get(13));
            setIp((Text)colValues.get(14));
            setIs_internal((Text)colValues.get(15));
            setIucookie((Text)colValues.get(16));
            setMedia((Text)colValues.get(17));
            setMs((Text)colValues.get(18));
            setNw_query_term((Text)colValues.get(19));
            setNw_sem_seo((Text)colValues.get(20));
            setNw_seq_id((Text)colValues.get(21));
            setNw_sess_id((Text)colValues.get(22));
            setNw_uni_referrer((Text)colValues.get(23));
            setNw_woeid_country((Text)colValues.get(24));
            setOs((IntWritable)colValues.get(25));
            setPty_land_space_id((Text)colValues.get(26));
            setPty_query_term((Text)colValues.get(27));
            setPty_search_term((Text)colValues.get(28));
            setPty_sem_seo((Text)colValues.get(29));
            setPty_sess_id((Text)colValues.get(30));
            setPty_uni_referrer((Text)colValues.get(31));
            setQuery_term((Text)colValues.get(32));
            setRef_section((Text)colValues.get(33));
            setReferrer((Text)colValues.get(34));
            setRefurl((Text)colValues.get(35));
            setRegweek((Text)colValues.get(36));
            setSample_id((Text)colValues.get(37));
            setSearch_term((Text)colValues.get(38));
            setSem_seo((Text)colValues.get(39));
            setSpaceid((Text)colValues.get(40));
            setSrc_pty((IntWritable)colValues.get(41));
            setSrc_spaceid((LongWritable)colValues.get(42));
            setSrcpvid((Text)colValues.get(43));
            setUrl((Text)colValues.get(44));
            setHostname((Text)colValues.get(45));
            setSub_land_space_id((Text)colValues.get(46));
            setSub_query_term((Text)colValues.get(47));
            setSub_ref_pty((Text)colValues.get(48));
            setSub_ref_section((Text)colValues.get(49));
            setSub_ref_spaceid((Text)colValues.get(50));
            setSub_refurl((Text)colValues.get(51));
            setSub_search_term((Text)colValues.get(52));
            setSub_sem_seo((Text)colValues.get(53));
            setSub_sess_id((Text)colValues.get(54));
            setSub_uni_referrer((Text)colValues.get(55));
            setSub_woeid_country((Text)colValues.get(56));
            setTenure((IntWritable)colValues.get(57));
            setTime_spent((Text)colValues.get(58));
            setTimestamp((IntWritable)colValues.get(59));
            setType((Text)colValues.get(60));
            setUni_referrer((Text)colValues.get(61));
            setUni_target_domain((Text)colValues.get(62));
            setValid((Text)colValues.get(63));
            setWoeid_country((IntWritable)colValues.get(64));
            setWoeid_city((IntWritable)colValues.get(65));
            setWoeid_state((IntWritable)colValues.get(66));
            setWoeid_zip((IntWritable)colValues.get(67));
            setWoeid_dma((IntWritable)colValues.get(68));
            setEyuid((Text)colValues.get(69));
            // Column 70 must be a BooleanWritable. A null element becomes false through the
            // overload.
            setIs_logged_in((BooleanWritable)colValues.get(70));
            // The static type Map<?, ?> selects the converting overload, which goes through
            // toStringMap, instead of the public HashMap setter.
            setClickinfo((Map<?, ?>)colValues.get(71));
            setCookiejar((Map<?, ?>)colValues.get(72));
            setDevice_info((Map<?, ?>)colValues.get(73));
            setPageparams((Map<?, ?>)colValues.get(74));
            // Column 75, the 76th and last column, is cast to List<?>, which selects the overload
            // that converts through toStringMapList.
            setAdinfo((List<?>)colValues.get(75));
        }
        else
        {
            // Here the casts select the public setters, so each column's bit in fieldsModified is
            // set. A null element becomes null for objects, 0 for numbers and false for the
            // boolean. As a result, an absent primitive later reads the same as a stored zero.
            setAfcookie(colValues.get(0)==null?null:(String)colValues.get(0));
            setBcookie(colValues.get(1)==null?null:(String)colValues.get(1));
            // The ternary unboxes a Long, so index 2 must hold a Long. An Integer there throws
            // ClassCastException instead of widening to long.
            setBcookie_ts(colValues.get(2)==null?0:(Long)colValues.get(2));
            setBirth_year(colValues.get(3)==null?0:(Integer)colValues.get(3));
            setBrowser(colValues.get(4)==null?0:(Integer)colValues.get(4));
            setCalendar_day(colValues.get(5)==null?null:(String)colValues.get(5));
            setConnection_speed(colValues.get(6)==null?null:(String)colValues.get(6));
            setCookie_id(colValues.get(7)==null?null:(String)colValues.get(7));
            setDst_pty(colValues.get(8)==null?0:(Integer)colValues.get(8));
            setDst_spaceid(colValues.get(9)==null?0:(Long)colValues.get(9));
            setDstpvid(colValues.get(10)==null?null:(String)colValues.get(10));
            setSid(colValues.get(11)==null?null:(String)colValues.get(11));
            setEvent_type(colValues.get(12)==null?null:(String)colValues.get(12));
            setGender(colValues.get(13)==null?null:(String)colValues.get(13));
            setIp(colValues.get(14)==null?null:(String)colValues.get(14));
            setIs_internal(colValues.get(15)==null?null:(String)colValues.get(15));
            setIucookie(colValues.get(16)==null?null:(String)colValues.get(16));
            setMedia(colValues.get(17)==null?null:(String)colValues.get(17));
            setMs(colValues.get(18)==null?null:(String)colValues.get(18));
            setNw_query_term(colValues.get(19)==null?null:(String)colValues.get(19));
            setNw_sem_seo(colValues.get(20)==null?null:(String)colValues.get(20));
            setNw_seq_id(colValues.get(21)==null?null:(String)colValues.get(21));
            setNw_sess_id(colValues.get(22)==null?null:(String)colValues.get(22));
            setNw_uni_referrer(colValues.get(23)==null?null:(String)colValues.get(23));
            setNw_woeid_country(colValues.get(24)==null?null:(String)colValues.get(24));
            setOs(colValues.get(25)==null?0:(Integer)colValues.get(25));
            setPty_land_space_id(colValues.get(26)==null?null:(String)colValues.get(26));
            setPty_query_term(colValues.get(27)==null?null:(String)colValues.get(27));
            setPty_search_term(colValues.get(28)==null?null:(String)colValues.get(28));
            setPty_sem_seo(colValues.get(29)==null?null:(String)colValues.get(29));
            setPty_sess_id(colValues.get(30)==null?null:(String)colValues.get(30));
            setPty_uni_referrer(colValues.get(31)==null?null:(String)colValues.get(31));
            setQuery_term(colValues.get(32)==null?null:(String)colValues.get(32));
            setRef_section(colValues.get(33)==null?null:(String)colValues.get(33));
            setReferrer(colValues.get(34)==null?null:(String)colValues.get(34));
            setRefurl(colValues.get(35)==null?null:(String)colValues.get(35));
            setRegweek(colValues.get(36)==null?null:(String)colValues.get(36));
            setSample_id(colValues.get(37)==null?null:(String)colValues.get(37));
            setSearch_term(colValues.get(38)==null?null:(String)colValues.get(38));
            setSem_seo(colValues.get(39)==null?null:(String)colValues.get(39));
            setSpaceid(colValues.get(40)==null?null:(String)colValues.get(40));
            setSrc_pty(colValues.get(41)==null?0:(Integer)colValues.get(41));
            setSrc_spaceid(colValues.get(42)==null?0:(Long)colValues.get(42));
            setSrcpvid(colValues.get(43)==null?null:(String)colValues.get(43));
            setUrl(colValues.get(44)==null?null:(String)colValues.get(44));
            setHostname(colValues.get(45)==null?null:(String)colValues.get(45));
            setSub_land_space_id(colValues.get(46)==null?null:(String)colValues.get(46));
            setSub_query_term(colValues.get(47)==null?null:(String)colValues.get(47));
            setSub_ref_pty(colValues.get(48)==null?null:(String)colValues.get(48));
            setSub_ref_section(colValues.get(49)==null?null:(String)colValues.get(49));
            setSub_ref_spaceid(colValues.get(50)==null?null:(String)colValues.get(50));
            setSub_refurl(colValues.get(51)==null?null:(String)colValues.get(51));
            setSub_search_term(colValues.get(52)==null?null:(String)colValues.get(52));
            setSub_sem_seo(colValues.get(53)==null?null:(String)colValues.get(53));
            setSub_sess_id(colValues.get(54)==null?null:(String)colValues.get(54));
            setSub_uni_referrer(colValues.get(55)==null?null:(String)colValues.get(55));
            setSub_woeid_country(colValues.get(56)==null?null:(String)colValues.get(56));
            setTenure(colValues.get(57)==null?0:(Integer)colValues.get(57));
            setTime_spent(colValues.get(58)==null?null:(String)colValues.get(58));
            setTimestamp(colValues.get(59)==null?0:(Integer)colValues.get(59));
            setType(colValues.get(60)==null?null:(String)colValues.get(60));
            setUni_referrer(colValues.get(61)==null?null:(String)colValues.get(61));
            setUni_target_domain(colValues.get(62)==null?null:(String)colValues.get(62));
            setValid(colValues.get(63)==null?null:(String)colValues.get(63));
            setWoeid_country(colValues.get(64)==null?0:(Integer)colValues.get(64));
            setWoeid_city(colValues.get(65)==null?0:(Integer)colValues.get(65));
            setWoeid_state(colValues.get(66)==null?0:(Integer)colValues.get(66));
            setWoeid_zip(colValues.get(67)==null?0:(Integer)colValues.get(67));
            setWoeid_dma(colValues.get(68)==null?0:(Integer)colValues.get(68));
            setEyuid(colValues.get(69)==null?null:(String)colValues.get(69));
            // The boolean column maps null to false, so an unset flag and a false flag look the
            // same once stored.
            setIs_logged_in(colValues.get(70)==null?false:(Boolean)colValues.get(70));
            // The cast to HashMap is unchecked. It fails only when the element is not a HashMap at
            // all, and keys or values of another type are stored as they are, without conversion.
            setClickinfo(colValues.get(71)==null?null:(HashMap<String,String>)colValues.get(71));
            setCookiejar(colValues.get(72)==null?null:(HashMap<String,String>)colValues.get(72));
            setDevice_info(colValues.get(73)==null?null:(HashMap<String,String>)colValues.get(73));
            setPageparams(colValues.get(74)==null?null:(HashMap<String,String>)colValues.get(74));
            // The list is stored as the same object the caller passed, without conversion or
            // copying.
            setAdinfo(colValues.get(75)==null?null:(ArrayList<HashMap<String,String>>)colValues.get(75));
        }
    }

    /**
     * Compare two rows.
     * @param that another row
     */
    public int compareTo(EncryptedSession_ORC_v1 that) {
        // Compares column by column in RCStruct order and returns at the first column that
        // differs, so afcookie decides first and adinfo counts only when the 75 columns before it
        // are equal. Strings use the null-first helper, numbers and the boolean use explicit
        // three-way tests, and maps and lists use the size-then-hash helpers. Calling a getter on
        // either row may first copy its column from a held OrcStruct into rcStruct.
        int result = 0;
        {
          String other = that.getAfcookie();
          // String results keep the magnitude of String.compareTo, so callers must test only the
          // sign of the returned value.
          result = compareTo(this.getAfcookie(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getBcookie();
          result = compareTo(this.getBcookie(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          long other = that.getBcookie_ts();
          // Comparing with relational operators instead of subtraction yields -1, 0 or 1 without
          // overflow. For example, Long.MIN_VALUE against 1 correctly gives -1.
          result = this.getBcookie_ts() < other ? -1
              : this.getBcookie_ts() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getBirth_year();
          // Int columns use the same three-way test, so birth_year 1980 against 1990 returns -1.
          result = this.getBirth_year() < other ? -1
              : this.getBirth_year() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getBrowser();
          result = this.getBrowser() < other ? -1
              : this.getBrowser() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getCalendar_day();
          result = compareTo(this.getCalendar_day(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getConnection_speed();
          result = compareTo(this.getConnection_speed(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getCookie_id();
          result = compareTo(this.getCookie_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getDst_pty();
          result = this.getDst_pty() < other ? -1
              : this.getDst_pty() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          long other = that.getDst_spaceid();
          result = this.getDst_spaceid() < other ? -1
              : this.getDst_spaceid() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getDstpvid();
          result = compareTo(this.getDstpvid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSid();
          result = compareTo(this.getSid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getEvent_type();
          result = compareTo(this.getEvent_type(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getGender();
          result = compareTo(this.getGender(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getIp();
          result = compareTo(this.getIp(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getIs_internal();
          result = compareTo(this.getIs_internal(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getIucookie();
          result = compareTo(this.getIucookie(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getMedia();
          result = compareTo(this.getMedia(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getMs();
          result = compareTo(this.getMs(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_query_term();
          result = compareTo(this.getNw_query_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_sem_seo();
          result = compareTo(this.getNw_sem_seo(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_seq_id();
          result = compareTo(this.getNw_seq_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_sess_id();
          result = compareTo(this.getNw_sess_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_uni_referrer();
          result = compareTo(this.getNw_uni_referrer(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getNw_woeid_country();
          result = compareTo(this.getNw_woeid_country(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getOs();
          result = this.getOs() < other ? -1
              : this.getOs() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_land_space_id();
          result = compareTo(this.getPty_land_space_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_query_term();
          result = compareTo(this.getPty_query_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_search_term();
          result = compareTo(this.getPty_search_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_sem_seo();
          result = compareTo(this.getPty_sem_seo(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_sess_id();
          result = compareTo(this.getPty_sess_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getPty_uni_referrer();
          result = compareTo(this.getPty_uni_referrer(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getQuery_term();
          result = compareTo(this.getQuery_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getRef_section();
          result = compareTo(this.getRef_section(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getReferrer();
          result = compareTo(this.getReferrer(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getRefurl();
          result = compareTo(this.getRefurl(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getRegweek();
          result = compareTo(this.getRegweek(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSample_id();
          result = compareTo(this.getSample_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSearch_term();
          result = compareTo(this.getSearch_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSem_seo();
          result = compareTo(this.getSem_seo(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSpaceid();
          result = compareTo(this.getSpaceid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getSrc_pty();
          result = this.getSrc_pty() < other ? -1
              : this.getSrc_pty() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          long other = that.getSrc_spaceid();
          result = this.getSrc_spaceid() < other ? -1
              : this.getSrc_spaceid() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSrcpvid();
          result = compareTo(this.getSrcpvid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getUrl();
          result = compareTo(this.getUrl(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getHostname();
          result = compareTo(this.getHostname(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_land_space_id();
          result = compareTo(this.getSub_land_space_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_query_term();
          result = compareTo(this.getSub_query_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_ref_pty();
          result = compareTo(this.getSub_ref_pty(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_ref_section();
          result = compareTo(this.getSub_ref_section(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_ref_spaceid();
          result = compareTo(this.getSub_ref_spaceid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_refurl();
          result = compareTo(this.getSub_refurl(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_search_term();
          result = compareTo(this.getSub_search_term(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_sem_seo();
          result = compareTo(this.getSub_sem_seo(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_sess_id();
          result = compareTo(this.getSub_sess_id(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_uni_referrer();
          result = compareTo(this.getSub_uni_referrer(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getSub_woeid_country();
          result = compareTo(this.getSub_woeid_country(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getTenure();
          result = this.getTenure() < other ? -1
              : this.getTenure() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getTime_spent();
          result = compareTo(this.getTime_spent(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getTimestamp();
          result = this.getTimestamp() < other ? -1
              : this.getTimestamp() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getType();
          result = compareTo(this.getType(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getUni_referrer();
          result = compareTo(this.getUni_referrer(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getUni_target_domain();
          result = compareTo(this.getUni_target_domain(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getValid();
          result = compareTo(this.getValid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getWoeid_country();
          result = this.getWoeid_country() < other ? -1
              : this.getWoeid_country() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getWoeid_city();
          result = this.getWoeid_city() < other ? -1
              : this.getWoeid_city() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getWoeid_state();
          result = this.getWoeid_state() < other ? -1
              : this.getWoeid_state() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getWoeid_zip();
          result = this.getWoeid_zip() < other ? -1
              : this.getWoeid_zip() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          int other = that.getWoeid_dma();
          result = this.getWoeid_dma() < other ? -1
              : this.getWoeid_dma() == other ? 0 : 1;
        }
        if (result != 0) {
          return result;
        }
        {
          String other = that.getEyuid();
          result = compareTo(this.getEyuid(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          boolean other = that.getIs_logged_in();
          // false sorts before true: if this row is true and the other row is false, the result is
          // 1.
          result = this.getIs_logged_in() == other ? 0 : (this.getIs_logged_in()?1:-1);
        }
        if (result != 0) {
          return result;
        }
        {
          HashMap<String, String> other = that.getClickinfo();
          // Maps are ordered by entry count and then by hashCode. Two maps with the same size and
          // the same hash code therefore count as equal here, and the order between unequal maps
          // follows their hashes rather than their keys or values.
          result = compareTo(this.getClickinfo(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          HashMap<String, String> other = that.getCookiejar();
          result = compareTo(this.getCookiejar(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          HashMap<String, String> other = that.getDevice_info();
          result = compareTo(this.getDevice_info(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          HashMap<String, String> other = that.getPageparams();
          result = compareTo(this.getPageparams(), other);
        }
        if (result != 0) {
          return result;
        }
        {
          ArrayList<HashMap<String, String>> other = that.getAdinfo();
          // The adinfo list follows the same rule, so a list of 2 maps sorts after a list of 1
          // map, whatever they hold.
          result = compareTo(this.getAdinfo(), other);
        }
        if (result != 0) {
          return result;
        }
        // Reaching this point means every column matched, so result is 0.
        return result;
    }

    public String getAfcookie(){
      // While an OrcStruct is held, each call copies column 0 from it into rcStruct before
      // returning, so the result reflects the held row.
      if(deserializedList!=null){
        // The call goes through the package-private Text overload, so reading a column never sets
        // a bit in fieldsModified.
        setAfcookie((Text)((Text)getFieldValue(serde, deserializedList, 0)));
      }
      // When no OrcStruct is held, this is whatever a setter or setValues stored last, or null on
      // a new object.
      return rcStruct.afcookie;
    }

    public void setAfcookie(String afcookie){
      // Bit 0 records that afcookie was assigned through the public setter. After construction, no
      // method of this class clears it.
      if(fieldsModified!=null){
          fieldsModified.set(0);
      }
      rcStruct.afcookie = afcookie;
    }

    void setAfcookie(Text writable) {
      // Used by the getter and by the Writable branch of setValues. Text.toString decodes the
      // Text's UTF-8 bytes, and a null Text stores null.
      rcStruct.afcookie = writable == null ? null : writable.toString();
    }

    public String getBcookie(){
      if(deserializedList!=null){
        setBcookie((Text)((Text)getFieldValue(serde, deserializedList, 1)));
      }
      return rcStruct.bcookie;
    }

    public void setBcookie(String bcookie){
      if(fieldsModified!=null){
          fieldsModified.set(1);
      }
      rcStruct.bcookie = bcookie;
    }

    void setBcookie(Text writable) {
      rcStruct.bcookie = writable == null ? null : writable.toString();
    }

    public long getBcookie_ts(){
      if(deserializedList!=null){
        // Long columns are read as LongWritable, and the result is stored through the overload
        // below.
        setBcookie_ts((LongWritable)((LongWritable)getFieldValue(serde, deserializedList, 2)));
      }
      return rcStruct.bcookie_ts;
    }

    /**
     * Sets bit 2, the same index the getter reads from the OrcStruct, so each column's bit number
     * equals its column index.
     */
    public void setBcookie_ts(long bcookie_ts){
      if(fieldsModified!=null){
          fieldsModified.set(2);
      }
      rcStruct.bcookie_ts = bcookie_ts;
    }

    void setBcookie_ts(LongWritable writable) {
      // A null LongWritable stores 0, so a missing bcookie_ts and a real 0L cannot be told apart
      // once copied into rcStruct.
      rcStruct.bcookie_ts = writable == null ? 0 : writable.get();
    }

    public int getBirth_year(){
      if(deserializedList!=null){
        setBirth_year((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 3)));
      }
      return rcStruct.birth_year;
    }

    public void setBirth_year(int birth_year){
      if(fieldsModified!=null){
          fieldsModified.set(3);
      }
      rcStruct.birth_year = birth_year;
    }

    void setBirth_year(IntWritable writable) {
      rcStruct.birth_year = writable == null ? 0 : writable.get();
    }

    public int getBrowser(){
      if(deserializedList!=null){
        setBrowser((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 4)));
      }
      return rcStruct.browser;
    }

    public void setBrowser(int browser){
      if(fieldsModified!=null){
          fieldsModified.set(4);
      }
      rcStruct.browser = browser;
    }

    void setBrowser(IntWritable writable) {
      rcStruct.browser = writable == null ? 0 : writable.get();
    }

    public String getCalendar_day(){
      if(deserializedList!=null){
        setCalendar_day((Text)((Text)getFieldValue(serde, deserializedList, 5)));
      }
      return rcStruct.calendar_day;
    }

    public void setCalendar_day(String calendar_day){
      if(fieldsModified!=null){
          fieldsModified.set(5);
      }
      rcStruct.calendar_day = calendar_day;
    }

    void setCalendar_day(Text writable) {
      rcStruct.calendar_day = writable == null ? null : writable.toString();
    }

    public String getConnection_speed(){
      if(deserializedList!=null){
        setConnection_speed((Text)((Text)getFieldValue(serde, deserializedList, 6)));
      }
      return rcStruct.connection_speed;
    }

    public void setConnection_speed(String connection_speed){
      if(fieldsModified!=null){
          fieldsModified.set(6);
      }
      rcStruct.connection_speed = connection_speed;
    }

    void setConnection_speed(Text writable) {
      rcStruct.connection_speed = writable == null ? null : writable.toString();
    }

    public String getCookie_id(){
      if(deserializedList!=null){
        setCookie_id((Text)((Text)getFieldValue(serde, deserializedList, 7)));
      }
      return rcStruct.cookie_id;
    }

    public void setCookie_id(String cookie_id){
      if(fieldsModified!=null){
          fieldsModified.set(7);
      }
      rcStruct.cookie_id = cookie_id;
    }

    void setCookie_id(Text writable) {
      rcStruct.cookie_id = writable == null ? null : writable.toString();
    }

    public int getDst_pty(){
      if(deserializedList!=null){
        setDst_pty((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 8)));
      }
      return rcStruct.dst_pty;
    }

    public void setDst_pty(int dst_pty){
      if(fieldsModified!=null){
          fieldsModified.set(8);
      }
      rcStruct.dst_pty = dst_pty;
    }

    void setDst_pty(IntWritable writable) {
      rcStruct.dst_pty = writable == null ? 0 : writable.get();
    }

    public long getDst_spaceid(){
      if(deserializedList!=null){
        setDst_spaceid((LongWritable)((LongWritable)getFieldValue(serde, deserializedList, 9)));
      }
      return rcStruct.dst_spaceid;
    }

    public void setDst_spaceid(long dst_spaceid){
      if(fieldsModified!=null){
          fieldsModified.set(9);
      }
      rcStruct.dst_spaceid = dst_spaceid;
    }

    void setDst_spaceid(LongWritable writable) {
      rcStruct.dst_spaceid = writable == null ? 0 : writable.get();
    }

    public String getDstpvid(){
      if(deserializedList!=null){
        setDstpvid((Text)((Text)getFieldValue(serde, deserializedList, 10)));
      }
      return rcStruct.dstpvid;
    }

    public void setDstpvid(String dstpvid){
      if(fieldsModified!=null){
          fieldsModified.set(10);
      }
      rcStruct.dstpvid = dstpvid;
    }

    void setDstpvid(Text writable) {
      rcStruct.dstpvid = writable == null ? null : writable.toString();
    }

    public String getSid(){
      if(deserializedList!=null){
        // Column 11 must stay in step with sid's position in RCStruct and in getColumnNames, or
        // this getter returns a different column's value.
        setSid((Text)((Text)getFieldValue(serde, deserializedList, 11)));
      }
      return rcStruct.sid;
    }

    public void setSid(String sid){
      if(fieldsModified!=null){
          fieldsModified.set(11);
      }
      rcStruct.sid = sid;
    }

    void setSid(Text writable) {
      rcStruct.sid = writable == null ? null : writable.toString();
    }

    public String getEvent_type(){
      if(deserializedList!=null){
        setEvent_type((Text)((Text)getFieldValue(serde, deserializedList, 12)));
      }
      return rcStruct.event_type;
    }

    public void setEvent_type(String event_type){
      if(fieldsModified!=null){
          fieldsModified.set(12);
      }
      rcStruct.event_type = event_type;
    }

    void setEvent_type(Text writable) {
      rcStruct.event_type = writable == null ? null : writable.toString();
    }

    public String getGender(){
      if(deserializedList!=null){
        setGender((Text)((Text)getFieldValue(serde, deserializedList, 13)));
      }
      return rcStruct.gender;
    }

    public void setGender(String gender){
      if(fieldsModified!=null){
          fieldsModified.set(13);
      }
      rcStruct.gender = gender;
    }

    void setGender(Text writable) {
      rcStruct.gender = writable == null ? null : writable.toString();
    }

    public String getIp(){
      if(deserializedList!=null){
        setIp((Text)((Text)getFieldValue(serde, deserializedList, 14)));
      }
      return rcStruct.ip;
    }

    public void setIp(String ip){
      if(fieldsModified!=null){
          fieldsModified.set(14);
      }
      rcStruct.ip = ip;
    }

    void setIp(Text writable) {
      rcStruct.ip = writable == null ? null : writable.toString();
    }

    public String getIs_internal(){
      if(deserializedList!=null){
        setIs_internal((Text)((Text)getFieldValue(serde, deserializedList, 15)));
      }
      return rcStruct.is_internal;
    }

    public void setIs_internal(String is_internal){
      if(fieldsModified!=null){
          fieldsModified.set(15);
      }
      rcStruct.is_internal = is_internal;
    }

    void setIs_internal(Text writable) {
      rcStruct.is_internal = writable == null ? null : writable.toString();
    }

    public String getIucookie(){
      if(deserializedList!=null){
        setIucookie((Text)((Text)getFieldValue(serde, deserializedList, 16)));
      }
      return rcStruct.iucookie;
    }

    public void setIucookie(String iucookie){
      if(fieldsModified!=null){
          fieldsModified.set(16);
      }
      rcStruct.iucookie = iucookie;
    }

    void setIucookie(Text writable) {
      rcStruct.iucookie = writable == null ? null : writable.toString();
    }

    public String getMedia(){
      if(deserializedList!=null){
        setMedia((Text)((Text)getFieldValue(serde, deserializedList, 17)));
      }
      return rcStruct.media;
    }

    public void setMedia(String media){
      if(fieldsModified!=null){
          fieldsModified.set(17);
      }
      rcStruct.media = media;
    }

    void setMedia(Text writable) {
      rcStruct.media = writable == null ? null : writable.toString();
    }

    public String getMs(){
      if(deserializedList!=null){
        setMs((Text)((Text)getFieldValue(serde, deserializedList, 18)));
      }
      return rcStruct.ms;
    }

    public void setMs(String ms){
      if(fieldsModified!=null){
          fieldsModified.set(18);
      }
      rcStruct.ms = ms;
    }

    void setMs(Text writable) {
      rcStruct.ms = writable == null ? null : writable.toString();
    }

    public String getNw_query_term(){
      if(deserializedList!=null){
        setNw_query_term((Text)((Text)getFieldValue(serde, deserializedList, 19)));
      }
      return rcStruct.nw_query_term;
    }

    public void setNw_query_term(String nw_query_term){
      if(fieldsModified!=null){
          fieldsModified.set(19);
      }
      rcStruct.nw_query_term = nw_query_term;
    }

    void setNw_query_term(Text writable) {
      rcStruct.nw_query_term = writable == null ? null : writable.toString();
    }

    public String getNw_sem_seo(){
      if(deserializedList!=null){
        setNw_sem_seo((Text)((Text)getFieldValue(serde, deserializedList, 20)));
      }
      return rcStruct.nw_sem_seo;
    }

    public void setNw_sem_seo(String nw_sem_seo){
      if(fieldsModified!=null){
          fieldsModified.set(20);
      }
      rcStruct.nw_sem_seo = nw_sem_seo;
    }

    void setNw_sem_seo(Text writable) {
      rcStruct.nw_sem_seo = writable == null ? null : writable.toString();
    }

    public String getNw_seq_id(){
      if(deserializedList!=null){
        setNw_seq_id((Text)((Text)getFieldValue(serde, deserializedList, 21)));
      }
      return rcStruct.nw_seq_id;
    }

    public void setNw_seq_id(String nw_seq_id){
      if(fieldsModified!=null){
          fieldsModified.set(21);
      }
      rcStruct.nw_seq_id = nw_seq_id;
    }

    void setNw_seq_id(Text writable) {
      rcStruct.nw_seq_id = writable == null ? null : writable.toString();
    }

    public String getNw_sess_id(){
      if(deserializedList!=null){
        setNw_sess_id((Text)((Text)getFieldValue(serde, deserializedList, 22)));
      }
      return rcStruct.nw_sess_id;
    }

    public void setNw_sess_id(String nw_sess_id){
      if(fieldsModified!=null){
          fieldsModified.set(22);
      }
      rcStruct.nw_sess_id = nw_sess_id;
    }

    void setNw_sess_id(Text writable) {
      rcStruct.nw_sess_id = writable == null ? null : writable.toString();
    }

    public String getNw_uni_referrer(){
      if(deserializedList!=null){
        setNw_uni_referrer((Text)((Text)getFieldValue(serde, deserializedList, 23)));
      }
      return rcStruct.nw_uni_referrer;
    }

    public void setNw_uni_referrer(String nw_uni_referrer){
      if(fieldsModified!=null){
          fieldsModified.set(23);
      }
      rcStruct.nw_uni_referrer = nw_uni_referrer;
    }

    void setNw_uni_referrer(Text writable) {
      rcStruct.nw_uni_referrer = writable == null ? null : writable.toString();
    }

    public String getNw_woeid_country(){
      if(deserializedList!=null){
        setNw_woeid_country((Text)((Text)getFieldValue(serde, deserializedList, 24)));
      }
      return rcStruct.nw_woeid_country;
    }

    public void setNw_woeid_country(String nw_woeid_country){
      if(fieldsModified!=null){
          fieldsModified.set(24);
      }
      rcStruct.nw_woeid_country = nw_woeid_country;
    }

    void setNw_woeid_country(Text writable) {
      rcStruct.nw_woeid_country = writable == null ? null : writable.toString();
    }

    /**
     * Int columns such as os are read as IntWritable, and a null value becomes 0 in the overload.
     */
    public int getOs(){
      if(deserializedList!=null){
        setOs((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 25)));
      }
      return rcStruct.os;
    }

    public void setOs(int os){
      if(fieldsModified!=null){
          fieldsModified.set(25);
      }
      rcStruct.os = os;
    }

    void setOs(IntWritable writable) {
      rcStruct.os = writable == null ? 0 : writable.get();
    }

    public String getPty_land_space_id(){
      if(deserializedList!=null){
        setPty_land_space_id((Text)((Text)getFieldValue(serde, deserializedList, 26)));
      }
      return rcStruct.pty_land_space_id;
    }

    public void setPty_land_space_id(String pty_land_space_id){
      if(fieldsModified!=null){
          fieldsModified.set(26);
      }
      rcStruct.pty_land_space_id = pty_land_space_id;
    }

    void setPty_land_space_id(Text writable) {
      rcStruct.pty_land_space_id = writable == null ? null : writable.toString();
    }

    public String getPty_query_term(){
      if(deserializedList!=null){
        setPty_query_term((Text)((Text)getFieldValue(serde, deserializedList, 27)));
      }
      return rcStruct.pty_query_term;
    }

    public void setPty_query_term(String pty_query_term){
      if(fieldsModified!=null){
          fieldsModified.set(27);
      }
      rcStruct.pty_query_term = pty_query_term;
    }

    void setPty_query_term(Text writable) {
      rcStruct.pty_query_term = writable == null ? null : writable.toString();
    }

    public String getPty_search_term(){
      if(deserializedList!=null){
        setPty_search_term((Text)((Text)getFieldValue(serde, deserializedList, 28)));
      }
      return rcStruct.pty_search_term;
    }

    public void setPty_search_term(String pty_search_term){
      if(fieldsModified!=null){
          fieldsModified.set(28);
      }
      rcStruct.pty_search_term = pty_search_term;
    }

    void setPty_search_term(Text writable) {
      rcStruct.pty_search_term = writable == null ? null : writable.toString();
    }

    public String getPty_sem_seo(){
      if(deserializedList!=null){
        setPty_sem_seo((Text)((Text)getFieldValue(serde, deserializedList, 29)));
      }
      return rcStruct.pty_sem_seo;
    }

    public void setPty_sem_seo(String pty_sem_seo){
      if(fieldsModified!=null){
          fieldsModified.set(29);
      }
      rcStruct.pty_sem_seo = pty_sem_seo;
    }

    void setPty_sem_seo(Text writable) {
      rcStruct.pty_sem_seo = writable == null ? null : writable.toString();
    }

    public String getPty_sess_id(){
      if(deserializedList!=null){
        setPty_sess_id((Text)((Text)getFieldValue(serde, deserializedList, 30)));
      }
      return rcStruct.pty_sess_id;
    }

    public void setPty_sess_id(String pty_sess_id){
      if(fieldsModified!=null){
          fieldsModified.set(30);
      }
      rcStruct.pty_sess_id = pty_sess_id;
    }

    void setPty_sess_id(Text writable) {
      rcStruct.pty_sess_id = writable == null ? null : writable.toString();
    }

    public String getPty_uni_referrer(){
      if(deserializedList!=null){
        setPty_uni_referrer((Text)((Text)getFieldValue(serde, deserializedList, 31)));
      }
      return rcStruct.pty_uni_referrer;
    }

    public void setPty_uni_referrer(String pty_uni_referrer){
      if(fieldsModified!=null){
          fieldsModified.set(31);
      }
      rcStruct.pty_uni_referrer = pty_uni_referrer;
    }

    void setPty_uni_referrer(Text writable) {
      rcStruct.pty_uni_referrer = writable == null ? null : writable.toString();
    }

    public String getQuery_term(){
      if(deserializedList!=null){
        setQuery_term((Text)((Text)getFieldValue(serde, deserializedList, 32)));
      }
      return rcStruct.query_term;
    }

    public void setQuery_term(String query_term){
      if(fieldsModified!=null){
          fieldsModified.set(32);
      }
      rcStruct.query_term = query_term;
    }

    void setQuery_term(Text writable) {
      rcStruct.query_term = writable == null ? null : writable.toString();
    }

    public String getRef_section(){
      if(deserializedList!=null){
        setRef_section((Text)((Text)getFieldValue(serde, deserializedList, 33)));
      }
      return rcStruct.ref_section;
    }

    public void setRef_section(String ref_section){
      if(fieldsModified!=null){
          fieldsModified.set(33);
      }
      rcStruct.ref_section = ref_section;
    }

    void setRef_section(Text writable) {
      rcStruct.ref_section = writable == null ? null : writable.toString();
    }

    public String getReferrer(){
      if(deserializedList!=null){
        setReferrer((Text)((Text)getFieldValue(serde, deserializedList, 34)));
      }
      return rcStruct.referrer;
    }

    public void setReferrer(String referrer){
      if(fieldsModified!=null){
          fieldsModified.set(34);
      }
      rcStruct.referrer = referrer;
    }

    void setReferrer(Text writable) {
      rcStruct.referrer = writable == null ? null : writable.toString();
    }

    public String getRefurl(){
      if(deserializedList!=null){
        setRefurl((Text)((Text)getFieldValue(serde, deserializedList, 35)));
      }
      return rcStruct.refurl;
    }

    public void setRefurl(String refurl){
      if(fieldsModified!=null){
          fieldsModified.set(35);
      }
      rcStruct.refurl = refurl;
    }

    void setRefurl(Text writable) {
      rcStruct.refurl = writable == null ? null : writable.toString();
    }

    public String getRegweek(){
      if(deserializedList!=null){
        setRegweek((Text)((Text)getFieldValue(serde, deserializedList, 36)));
      }
      return rcStruct.regweek;
    }

    public void setRegweek(String regweek){
      if(fieldsModified!=null){
          fieldsModified.set(36);
      }
      rcStruct.regweek = regweek;
    }

    void setRegweek(Text writable) {
      rcStruct.regweek = writable == null ? null : writable.toString();
    }

    public String getSample_id(){
      if(deserializedList!=null){
        setSample_id((Text)((Text)getFieldValue(serde, deserializedList, 37)));
      }
      return rcStruct.sample_id;
    }

    public void setSample_id(String sample_id){
      if(fieldsModified!=null){
          fieldsModified.set(37);
      }
      rcStruct.sample_id = sample_id;
    }

    void setSample_id(Text writable) {
      rcStruct.sample_id = writable == null ? null : writable.toString();
    }

    public String getSearch_term(){
      if(deserializedList!=null){
        setSearch_term((Text)((Text)getFieldValue(serde, deserializedList, 38)));
      }
      return rcStruct.search_term;
    }

    public void setSearch_term(String search_term){
      if(fieldsModified!=null){
          fieldsModified.set(38);
      }
      rcStruct.search_term = search_term;
    }

    void setSearch_term(Text writable) {
      rcStruct.search_term = writable == null ? null : writable.toString();
    }

    public String getSem_seo(){
      if(deserializedList!=null){
        setSem_seo((Text)((Text)getFieldValue(serde, deserializedList, 39)));
      }
      return rcStruct.sem_seo;
    }

    public void setSem_seo(String sem_seo){
      if(fieldsModified!=null){
          fieldsModified.set(39);
      }
      rcStruct.sem_seo = sem_seo;
    }

    void setSem_seo(Text writable) {
      rcStruct.sem_seo = writable == null ? null : writable.toString();
    }

    public String getSpaceid(){
      if(deserializedList!=null){
        setSpaceid((Text)((Text)getFieldValue(serde, deserializedList, 40)));
      }
      return rcStruct.spaceid;
    }

    public void setSpaceid(String spaceid){
      if(fieldsModified!=null){
          fieldsModified.set(40);
      }
      rcStruct.spaceid = spaceid;
    }

    void setSpaceid(Text writable) {
      rcStruct.spaceid = writable == null ? null : writable.toString();
    }

    public int getSrc_pty(){
      if(deserializedList!=null){
        setSrc_pty((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 41)));
      }
      return rcStruct.src_pty;
    }

    public void setSrc_pty(int src_pty){
      if(fieldsModified!=null){
          fieldsModified.set(41);
      }
      rcStruct.src_pty = src_pty;
    }

    void setSrc_pty(IntWritable writable) {
      rcStruct.src_pty = writable == null ? 0 : writable.get();
    }

    /**
     * Column 42 is a long, like columns 2 and 9, and must come back from the OrcStruct as a
     * LongWritable for this cast to succeed.
     */
    public long getSrc_spaceid(){
      if(deserializedList!=null){
        setSrc_spaceid((LongWritable)((LongWritable)getFieldValue(serde, deserializedList, 42)));
      }
      return rcStruct.src_spaceid;
    }

    public void setSrc_spaceid(long src_spaceid){
      if(fieldsModified!=null){
          fieldsModified.set(42);
      }
      rcStruct.src_spaceid = src_spaceid;
    }

    void setSrc_spaceid(LongWritable writable) {
      rcStruct.src_spaceid = writable == null ? 0 : writable.get();
    }

    public String getSrcpvid(){
      if(deserializedList!=null){
        setSrcpvid((Text)((Text)getFieldValue(serde, deserializedList, 43)));
      }
      return rcStruct.srcpvid;
    }

    public void setSrcpvid(String srcpvid){
      if(fieldsModified!=null){
          fieldsModified.set(43);
      }
      rcStruct.srcpvid = srcpvid;
    }

    void setSrcpvid(Text writable) {
      rcStruct.srcpvid = writable == null ? null : writable.toString();
    }

    public String getUrl(){
      if(deserializedList!=null){
        setUrl((Text)((Text)getFieldValue(serde, deserializedList, 44)));
      }
      return rcStruct.url;
    }

    public void setUrl(String url){
      if(fieldsModified!=null){
          fieldsModified.set(44);
      }
      rcStruct.url = url;
    }

    void setUrl(Text writable) {
      rcStruct.url = writable == null ? null : writable.toString();
    }

    public String getHostname(){
      if(deserializedList!=null){
        setHostname((Text)((Text)getFieldValue(serde, deserializedList, 45)));
      }
      return rcStruct.hostname;
    }

    public void setHostname(String hostname){
      if(fieldsModified!=null){
          fieldsModified.set(45);
      }
      rcStruct.hostname = hostname;
    }

    void setHostname(Text writable) {
      rcStruct.hostname = writable == null ? null : writable.toString();
    }

    public String getSub_land_space_id(){
      if(deserializedList!=null){
        setSub_land_space_id((Text)((Text)getFieldValue(serde, deserializedList, 46)));
      }
      return rcStruct.sub_land_space_id;
    }

    public void setSub_land_space_id(String sub_land_space_id){
      if(fieldsModified!=null){
          fieldsModified.set(46);
      }
      rcStruct.sub_land_space_id = sub_land_space_id;
    }

    void setSub_land_space_id(Text writable) {
      rcStruct.sub_land_space_id = writable == null ? null : writable.toString();
    }

    public String getSub_query_term(){
      if(deserializedList!=null){
        setSub_query_term((Text)((Text)getFieldValue(serde, deserializedList, 47)));
      }
      return rcStruct.sub_query_term;
    }

    public void setSub_query_term(String sub_query_term){
      if(fieldsModified!=null){
          fieldsModified.set(47);
      }
      rcStruct.sub_query_term = sub_query_term;
    }

    void setSub_query_term(Text writable) {
      rcStruct.sub_query_term = writable == null ? null : writable.toString();
    }

    public String getSub_ref_pty(){
      if(deserializedList!=null){
        setSub_ref_pty((Text)((Text)getFieldValue(serde, deserializedList, 48)));
      }
      return rcStruct.sub_ref_pty;
    }

    public void setSub_ref_pty(String sub_ref_pty){
      if(fieldsModified!=null){
          fieldsModified.set(48);
      }
      rcStruct.sub_ref_pty = sub_ref_pty;
    }

    void setSub_ref_pty(Text writable) {
      rcStruct.sub_ref_pty = writable == null ? null : writable.toString();
    }

    public String getSub_ref_section(){
      if(deserializedList!=null){
        setSub_ref_section((Text)((Text)getFieldValue(serde, deserializedList, 49)));
      }
      return rcStruct.sub_ref_section;
    }

    public void setSub_ref_section(String sub_ref_section){
      if(fieldsModified!=null){
          fieldsModified.set(49);
      }
      rcStruct.sub_ref_section = sub_ref_section;
    }

    void setSub_ref_section(Text writable) {
      rcStruct.sub_ref_section = writable == null ? null : writable.toString();
    }

    public String getSub_ref_spaceid(){
      if(deserializedList!=null){
        setSub_ref_spaceid((Text)((Text)getFieldValue(serde, deserializedList, 50)));
      }
      return rcStruct.sub_ref_spaceid;
    }

    public void setSub_ref_spaceid(String sub_ref_spaceid){
      if(fieldsModified!=null){
          fieldsModified.set(50);
      }
      rcStruct.sub_ref_spaceid = sub_ref_spaceid;
    }

    void setSub_ref_spaceid(Text writable) {
      rcStruct.sub_ref_spaceid = writable == null ? null : writable.toString();
    }

    public String getSub_refurl(){
      if(deserializedList!=null){
        setSub_refurl((Text)((Text)getFieldValue(serde, deserializedList, 51)));
      }
      return rcStruct.sub_refurl;
    }

    public void setSub_refurl(String sub_refurl){
      if(fieldsModified!=null){
          fieldsModified.set(51);
      }
      rcStruct.sub_refurl = sub_refurl;
    }

    void setSub_refurl(Text writable) {
      rcStruct.sub_refurl = writable == null ? null : writable.toString();
    }

    public String getSub_search_term(){
      if(deserializedList!=null){
        setSub_search_term((Text)((Text)getFieldValue(serde, deserializedList, 52)));
      }
      return rcStruct.sub_search_term;
    }

    public void setSub_search_term(String sub_search_term){
      if(fieldsModified!=null){
          fieldsModified.set(52);
      }
      rcStruct.sub_search_term = sub_search_term;
    }

    void setSub_search_term(Text writable) {
      rcStruct.sub_search_term = writable == null ? null : writable.toString();
    }

    public String getSub_sem_seo(){
      if(deserializedList!=null){
        setSub_sem_seo((Text)((Text)getFieldValue(serde, deserializedList, 53)));
      }
      return rcStruct.sub_sem_seo;
    }

    public void setSub_sem_seo(String sub_sem_seo){
      if(fieldsModified!=null){
          fieldsModified.set(53);
      }
      rcStruct.sub_sem_seo = sub_sem_seo;
    }

    void setSub_sem_seo(Text writable) {
      rcStruct.sub_sem_seo = writable == null ? null : writable.toString();
    }

    public String getSub_sess_id(){
      if(deserializedList!=null){
        setSub_sess_id((Text)((Text)getFieldValue(serde, deserializedList, 54)));
      }
      return rcStruct.sub_sess_id;
    }

    public void setSub_sess_id(String sub_sess_id){
      if(fieldsModified!=null){
          fieldsModified.set(54);
      }
      rcStruct.sub_sess_id = sub_sess_id;
    }

    void setSub_sess_id(Text writable) {
      rcStruct.sub_sess_id = writable == null ? null : writable.toString();
    }

    public String getSub_uni_referrer(){
      if(deserializedList!=null){
        setSub_uni_referrer((Text)((Text)getFieldValue(serde, deserializedList, 55)));
      }
      return rcStruct.sub_uni_referrer;
    }

    public void setSub_uni_referrer(String sub_uni_referrer){
      if(fieldsModified!=null){
          fieldsModified.set(55);
      }
      rcStruct.sub_uni_referrer = sub_uni_referrer;
    }

    void setSub_uni_referrer(Text writable) {
      rcStruct.sub_uni_referrer = writable == null ? null : writable.toString();
    }

    public String getSub_woeid_country(){
      if(deserializedList!=null){
        setSub_woeid_country((Text)((Text)getFieldValue(serde, deserializedList, 56)));
      }
      return rcStruct.sub_woeid_country;
    }

    public void setSub_woeid_country(String sub_woeid_country){
      if(fieldsModified!=null){
          fieldsModified.set(56);
      }
      rcStruct.sub_woeid_country = sub_woeid_country;
    }

    void setSub_woeid_country(Text writable) {
      rcStruct.sub_woeid_country = writable == null ? null : writable.toString();
    }

    public int getTenure(){
      if(deserializedList!=null){
        setTenure((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 57)));
      }
      return rcStruct.tenure;
    }

    public void setTenure(int tenure){
      if(fieldsModified!=null){
          fieldsModified.set(57);
      }
      rcStruct.tenure = tenure;
    }

    void setTenure(IntWritable writable) {
      rcStruct.tenure = writable == null ? 0 : writable.get();
    }

    public String getTime_spent(){
      if(deserializedList!=null){
        setTime_spent((Text)((Text)getFieldValue(serde, deserializedList, 58)));
      }
      return rcStruct.time_spent;
    }

    public void setTime_spent(String time_spent){
      if(fieldsModified!=null){
          fieldsModified.set(58);
      }
      rcStruct.time_spent = time_spent;
    }

    void setTime_spent(Text writable) {
      rcStruct.time_spent = writable == null ? null : writable.toString();
    }

    public int getTimestamp(){
      if(deserializedList!=null){
        // Column 59 is read as an IntWritable and stored as an int, in step with timestamp's
        // position in RCStruct.
        setTimestamp((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 59)));
      }
      return rcStruct.timestamp;
    }

    public void setTimestamp(int timestamp){
      if(fieldsModified!=null){
          fieldsModified.set(59);
      }
      rcStruct.timestamp = timestamp;
    }

    void setTimestamp(IntWritable writable) {
      rcStruct.timestamp = writable == null ? 0 : writable.get();
    }

    public String getType(){
      if(deserializedList!=null){
        setType((Text)((Text)getFieldValue(serde, deserializedList, 60)));
      }
      return rcStruct.type;
    }

    public void setType(String type){
      if(fieldsModified!=null){
          fieldsModified.set(60);
      }
      rcStruct.type = type;
    }

    void setType(Text writable) {
      rcStruct.type = writable == null ? null : writable.toString();
    }

    public String getUni_referrer(){
      if(deserializedList!=null){
        setUni_referrer((Text)((Text)getFieldValue(serde, deserializedList, 61)));
      }
      return rcStruct.uni_referrer;
    }

    public void setUni_referrer(String uni_referrer){
      if(fieldsModified!=null){
          fieldsModified.set(61);
      }
      rcStruct.uni_referrer = uni_referrer;
    }

    void setUni_referrer(Text writable) {
      rcStruct.uni_referrer = writable == null ? null : writable.toString();
    }

    public String getUni_target_domain(){
      if(deserializedList!=null){
        setUni_target_domain((Text)((Text)getFieldValue(serde, deserializedList, 62)));
      }
      return rcStruct.uni_target_domain;
    }

    public void setUni_target_domain(String uni_target_domain){
      if(fieldsModified!=null){
          fieldsModified.set(62);
      }
      rcStruct.uni_target_domain = uni_target_domain;
    }

    void setUni_target_domain(Text writable) {
      rcStruct.uni_target_domain = writable == null ? null : writable.toString();
    }

    public String getValid(){
      if(deserializedList!=null){
        setValid((Text)((Text)getFieldValue(serde, deserializedList, 63)));
      }
      return rcStruct.valid;
    }

    public void setValid(String valid){
      if(fieldsModified!=null){
          fieldsModified.set(63);
      }
      rcStruct.valid = valid;
    }

    void setValid(Text writable) {
      rcStruct.valid = writable == null ? null : writable.toString();
    }

    public int getWoeid_country(){
      if(deserializedList!=null){
        // The five int columns from 64 through 68 all follow this pattern: an IntWritable is read,
        // and null becomes 0.
        setWoeid_country((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 64)));
      }
      return rcStruct.woeid_country;
    }

    public void setWoeid_country(int woeid_country){
      if(fieldsModified!=null){
          fieldsModified.set(64);
      }
      rcStruct.woeid_country = woeid_country;
    }

    void setWoeid_country(IntWritable writable) {
      rcStruct.woeid_country = writable == null ? 0 : writable.get();
    }

    public int getWoeid_city(){
      if(deserializedList!=null){
        setWoeid_city((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 65)));
      }
      return rcStruct.woeid_city;
    }

    public void setWoeid_city(int woeid_city){
      if(fieldsModified!=null){
          fieldsModified.set(65);
      }
      rcStruct.woeid_city = woeid_city;
    }

    void setWoeid_city(IntWritable writable) {
      rcStruct.woeid_city = writable == null ? 0 : writable.get();
    }

    public int getWoeid_state(){
      if(deserializedList!=null){
        setWoeid_state((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 66)));
      }
      return rcStruct.woeid_state;
    }

    public void setWoeid_state(int woeid_state){
      if(fieldsModified!=null){
          fieldsModified.set(66);
      }
      rcStruct.woeid_state = woeid_state;
    }

    void setWoeid_state(IntWritable writable) {
      rcStruct.woeid_state = writable == null ? 0 : writable.get();
    }

    public int getWoeid_zip(){
      if(deserializedList!=null){
        setWoeid_zip((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 67)));
      }
      return rcStruct.woeid_zip;
    }

    public void setWoeid_zip(int woeid_zip){
      if(fieldsModified!=null){
          fieldsModified.set(67);
      }
      rcStruct.woeid_zip = woeid_zip;
    }

    void setWoeid_zip(IntWritable writable) {
      rcStruct.woeid_zip = writable == null ? 0 : writable.get();
    }

    public int getWoeid_dma(){
      if(deserializedList!=null){
        setWoeid_dma((IntWritable)((IntWritable)getFieldValue(serde, deserializedList, 68)));
      }
      return rcStruct.woeid_dma;
    }

    public void setWoeid_dma(int woeid_dma){
      if(fieldsModified!=null){
          fieldsModified.set(68);
      }
      rcStruct.woeid_dma = woeid_dma;
    }

    void setWoeid_dma(IntWritable writable) {
      rcStruct.woeid_dma = writable == null ? 0 : writable.get();
    }

    public String getEyuid(){
      if(deserializedList!=null){
        setEyuid((Text)((Text)getFieldValue(serde, deserializedList, 69)));
      }
      return rcStruct.eyuid;
    }

    public void setEyuid(String eyuid){
      if(fieldsModified!=null){
          fieldsModified.set(69);
      }
      rcStruct.eyuid = eyuid;
    }

    void setEyuid(Text writable) {
      rcStruct.eyuid = writable == null ? null : writable.toString();
    }

    public boolean getIs_logged_in(){
      if(deserializedList!=null){
        // Column 70 is read as a BooleanWritable, and a null value becomes false in the overload
        // below.
        setIs_logged_in((BooleanWritable)((BooleanWritable)getFieldValue(serde, deserializedList, 70)));
      }
      return rcStruct.is_logged_in;
    }

    public void setIs_logged_in(boolean is_logged_in){
      if(fieldsModified!=null){
          fieldsModified.set(70);
      }
      rcStruct.is_logged_in = is_logged_in;
    }

    void setIs_logged_in(BooleanWritable writable) {
      rcStruct.is_logged_in = writable == null ? false : writable.get();
    }

    /**
     * Returns rcStruct's own map, so a caller that changes it alters this row without setting any
     * bit in fieldsModified.
     */
    public HashMap<String,String> getClickinfo(){
      if(deserializedList!=null){
        // Map columns come out of the OrcStruct as a Java Map rather than a Writable. The value is
        // therefore cast to Map<?, ?> and converted by the inherited toStringMap into the HashMap
        // kept in rcStruct, and this repeats on every call while an OrcStruct is held.
        setClickinfo((Map<?, ?>)((Map<?, ?>)getFieldValue(serde, deserializedList, 71)));
      }
      return rcStruct.clickinfo;
    }

    /**
     * Stores the caller's HashMap reference itself, so later changes the caller makes to that map
     * show up in this row and in its serialized form.
     */
    public void setClickinfo(HashMap<String,String> clickinfo){
      if(fieldsModified!=null){
          fieldsModified.set(71);
      }
      rcStruct.clickinfo = clickinfo;
    }

    void setClickinfo(Map<?, ?> map) {
      // The converted map replaces the previous one outright, and bit 71 of fieldsModified is not
      // set.
      rcStruct.clickinfo = toStringMap(map);
    }

    public HashMap<String,String> getCookiejar(){
      if(deserializedList!=null){
        setCookiejar((Map<?, ?>)((Map<?, ?>)getFieldValue(serde, deserializedList, 72)));
      }
      return rcStruct.cookiejar;
    }

    public void setCookiejar(HashMap<String,String> cookiejar){
      if(fieldsModified!=null){
          fieldsModified.set(72);
      }
      rcStruct.cookiejar = cookiejar;
    }

    void setCookiejar(Map<?, ?> map) {
      rcStruct.cookiejar = toStringMap(map);
    }

    public HashMap<String,String> getDevice_info(){
      if(deserializedList!=null){
        setDevice_info((Map<?, ?>)((Map<?, ?>)getFieldValue(serde, deserializedList, 73)));
      }
      return rcStruct.device_info;
    }

    public void setDevice_info(HashMap<String,String> device_info){
      if(fieldsModified!=null){
          fieldsModified.set(73);
      }
      rcStruct.device_info = device_info;
    }

    void setDevice_info(Map<?, ?> map) {
      rcStruct.device_info = toStringMap(map);
    }

    public HashMap<String,String> getPageparams(){
      if(deserializedList!=null){
        setPageparams((Map<?, ?>)((Map<?, ?>)getFieldValue(serde, deserializedList, 74)));
      }
      return rcStruct.pageparams;
    }

    public void setPageparams(HashMap<String,String> pageparams){
      if(fieldsModified!=null){
          fieldsModified.set(74);
      }
      rcStruct.pageparams = pageparams;
    }

    void setPageparams(Map<?, ?> map) {
      rcStruct.pageparams = toStringMap(map);
    }

    /**
     * Like the map getters, this returns rcStruct's list object itself, not a copy.
     */
    public ArrayList<HashMap<String,String>> getAdinfo(){
      if(deserializedList!=null){
        // Column 75 is a list of maps. It is cast to List<?> and converted by the inherited
        // toStringMapList into the ArrayList kept in rcStruct.
        setAdinfo((List<?>)((List<?>)getFieldValue(serde, deserializedList, 75)));
      }
      return rcStruct.adinfo;
    }

    /**
     * Keeps the given list object rather than a copy and sets bit 75, the highest index in
     * fieldsModified.
     */
    public void setAdinfo(ArrayList<HashMap<String,String>> adinfo){
      if(fieldsModified!=null){
          fieldsModified.set(75);
      }
      rcStruct.adinfo = adinfo;
    }

    void setAdinfo(List<?> list) {
      rcStruct.adinfo = toStringMapList(list);
    }

    // Conversion helpers.
    private byte[] BytesWritable2ByteArray(Object writable) {
      // Returns a new array sized by getSize(), holding the first getLength() bytes of the backing
      // array, which may be longer than the valid data. A null input gives null, and a
      // non-BytesWritable input throws ClassCastException.
      if (writable != null) {
        BytesWritable bytesWritable = (BytesWritable)writable;
        byte[] byteArray = new byte[bytesWritable.getSize()];
        System.arraycopy(bytesWritable.getBytes(), 0, byteArray, 0, bytesWritable.getLength());
        return byteArray;
      } else {
        return null;
      }
    }

    private byte[] Buffer2ByteArray(Buffer buffer) {
      // An empty Buffer, with a count of 0, gives null just as a null Buffer does, not a
      // zero-length array. Otherwise only the first getCount() bytes of the backing array are
      // copied, since that array can be larger than the valid data.
      if (buffer != null && buffer.getCount() > 0) {
        byte[] byteArray = new byte[buffer.getCount()];
        System.arraycopy(buffer.get(), 0, byteArray, 0, buffer.getCount());
        return byteArray;
      } else {
        return null;
      }
    }

    private String Text2String(Object input) {
        // A non-Text argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        return ((Text)input).toString();
    }

    // Record state
    RCStruct rcStruct=new RCStruct();
    /**
     * Set by deserialize() and reset to null by setValues(). While it is non-null, the getters
     * read through it, and serialize() and write() copy all of it into rcStruct first.
     */
    OrcStruct deserializedList=null;
    /**
     * One bit per column, set only by the public setters. Every setter checks it for null before
     * setting a bit.
     */
    BitSet fieldsModified;
    /**
     * Holds the BytesWritable most recently read by readFields().
     */
    Writable serializedData=null;
    /**
     * Shared by every instance and built by the first constructor call from RCStruct by
     * reflection. serialize(), write() and readFields() pass it to describe the row's layout.
     */
    static StructObjectInspector oi;
    /**
     * Created alongside oi and initialized with that inspector's column names and types. The
     * getters, serialize() and deserialize() all use this one instance.
     */
    static OrcSerde serde;


    // MapReduce-specifc static initializers.
    static {
        // Runs once when the class is initialized and registers a factory, so WritableFactories
        // can create instances of this class through newInstance().
        WritableFactories.setFactory
            (EncryptedSession_ORC_v1.class,
             new WritableFactory() {
                 public Writable newInstance() {
                     try{
                         // The constructor declares SerDeException because it may build the shared
                         // serde, which is why the call is wrapped here.
                         return new EncryptedSession_ORC_v1();
                     }
                     catch(SerDeException e){
                         // On failure, the message goes to standard error and the factory returns
                         // null, so its caller receives null instead of an exception.
                         System.err.println("SerDeException: "+e);
                         return null;
                     }
                 }
             });
    }

    /**
     * Builds a reflection inspector for RCStruct on each call, separate from the static oi, so it
     * works before any instance exists. It counts RCStruct's non-static fields, which is 76 as
     * declared.
     */
    public static int getColumnCount(){
      StructObjectInspector soi = (StructObjectInspector)
        ObjectInspectorFactory.getReflectionObjectInspector
        (RCStruct.class, ObjectInspectorFactory.ObjectInspectorOptions.JAVA);
      List<? extends StructField> structFields=soi.getAllStructFieldRefs();
      return structFields.size();
    }

    /**
     * Returns the shared static inspector, which stays null until the first constructor call has
     * run.
     */
    public ObjectInspector getObjectInspector(){
        return oi;
    }

    // Constructor, create static objects if they are not intialized yet.
    public EncryptedSession_ORC_v1() throws SerDeException{
      // Only the first instance builds oi and serde, and later instances reuse them, so all
      // instances share one column layout.
      if (oi == null) {
        oi = (StructObjectInspector)
          ObjectInspectorFactory.getReflectionObjectInspector
          (RCStruct.class, ObjectInspectorFactory.ObjectInspectorOptions.JAVA);

        Properties props = new Properties();
        // The serde's column names and types come from the reflected RCStruct, so its schema
        // follows the field list, not the strings in getColumnNames() or getColumnTypes().
        String cols = ObjectInspectorUtils.getFieldNames(oi);
        props.setProperty("columns", cols);
        props.setProperty("columns.types",
                          ObjectInspectorUtils.getFieldTypes(oi));
        serde = new OrcSerde();
        // The serde is initialized with a new default Hadoop Configuration and only the two column
        // properties set above.
        serde.initialize(new Configuration(), props);
      }
      // One bit per column, 76 for RCStruct, indexed the same way the public setters index their
      // columns.
      fieldsModified = new BitSet(oi.getAllStructFieldRefs().size());
      fieldsModified.clear();
    }

    /**
     * Serializes rcStruct, after every column of a held deserialized row has been copied into it.
     */
    public Writable serialize() throws SerDeException{
        // A held OrcStruct is first copied into rcStruct through setValues, which also clears
        // deserializedList, so later getters read rcStruct directly.
        if(deserializedList!=null){
          setValues(getJavaValues(serde, deserializedList));
        }
        // The object serialized is rcStruct itself, described by the reflection inspector oi.
        return serde.serialize(rcStruct, oi);
    }

    /**
     * Replaces any held OrcStruct without touching rcStruct, so rcStruct keeps the previous row's
     * values until a getter, serialize() or write() pulls the new columns. The returned struct is
     * the same object this instance now reads from.
     */
    @Override
    public OrcStruct deserialize(Writable cols) throws SerDeException{
      // Deserializes into this object rather than creating a new one.
      deserializedList=(OrcStruct)serde.deserialize(cols);
      return deserializedList;
    }


    // Methods of Writable.
    public void write(DataOutput out) throws IOException{
      // Writes the row that serialize() writes, as a length-prefixed LazyBinary BytesWritable that
      // readFields() reads back.
      Writable writable=null;
      try{
        // As in serialize(), a held OrcStruct is copied into rcStruct first, so the bytes written
        // reflect the deserialized row rather than stale rcStruct values.
        if(deserializedList!=null){
          setValues(getJavaValues(serde, deserializedList));
        }
        // The inherited writeRow encodes rcStruct with the shared inspector, and readFields()
        // decodes its output through readRow.
        writable=writeRow(rcStruct, oi);
      }
      catch(SerDeException e){
        // A SerDeException from copying or encoding is rethrown as an IOException before anything
        // is written to out.
        throw new IOException(e);
      }
      writable.write(out);
    }

    /**
     * Reads one BytesWritable that write() wrote and sets its columns as setValues() does. An
     * IOException from the stream propagates to the caller, and a SerDeException is thrown as an
     * IOException, with serializedData already replaced.
     */
    public void readFields(DataInput in) throws IOException{
      // A fresh BytesWritable is created on each call, so no buffer from the previous record is
      // reused.
      Writable writable=new BytesWritable();
      // BytesWritable.readFields reads a 4-byte length followed by that many bytes.
      writable.readFields(in);

      // Deserialize upon readFields():
      try{
        serializedData=writable;
        // The decoded column list goes through setValues, which clears deserializedList, so the
        // values sit in rcStruct and the getters return them without consulting an OrcStruct.
        setValues(readRow(writable, oi));
      }
      catch(SerDeException e){
        throw new IOException(e);
      }
    }

    // Comparison helper functions used in compareTo().
    private int compareTo(String l, String r) {
      // Two nulls are equal, and null sorts before any String. Otherwise natural String order
      // applies, and its result is not limited to -1 or 1.
      if (l == null && r == null) return 0;
      if (l == null) return -1;
      if (r == null) return 1;
      return l.compareTo(r);
    }

    private int compareTo(Map l, Map r) {
      if (l == null && r == null) return 0;
      if (l == null) return -1;
      if (r == null) return 1;
      // Size decides first: sizes 3 and 5 return -2. Sizes are non-negative ints, so this
      // subtraction cannot overflow.
      int diff = l.size() - r.size();
      if (diff != 0) {
        return diff;
      }
      // Equal sizes fall back to Integer.compare on the hash codes. Maps with equal hashes compare
      // as 0, whatever their entries.
      return Integer.compare(l.hashCode(), r.hashCode());
    }

    private int compareTo(List l, List r) {
        if (l == null && r == null) return 0;
        if (l == null) return -1;
        if (r == null) return 1;
        // Lists are ordered by element count first, and the difference of the two sizes is
        // returned directly.
        int diff = l.size() - r.size();
        if (diff != 0) {
          return diff;
        }
        // A List's hashCode depends on element order, so the same maps in a different order
        // usually compare unequal.
        return Integer.compare(l.hashCode(), r.hashCode());
    }

    private int compareTo(byte[] l, byte[] r) {
      if (l == null && r == null) return 0;
      if (l == null) return -1;
      if (r == null) return 1;
      // Only the shorter length is scanned, which keeps both indexes in bounds.
      int min_len = (l.length > r.length) ? r.length : l.length;
      int i;
      for (i = 0; i < min_len; i++) {
        if (l[i] != r[i]) {
          break;
        }
      }
      if (i < min_len) {
        // Bytes are compared as signed Java values, so 0x80 (-128) sorts before 0x01.
        return l[i] < r[i] ? -1 : 1;
      }
      // When one array is a prefix of the other, the shorter sorts first: [1,2] against [1,2,3]
      // stops at i = 2 and returns -1.
      return (l.length == r.length) ? 0 : (l.length < r.length) ? -1 : 1;
    }

}
