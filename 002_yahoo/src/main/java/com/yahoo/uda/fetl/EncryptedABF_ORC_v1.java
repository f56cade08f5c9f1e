/*
 * Holds one 81-column row and moves it between plain Java values, Hive ORC rows and Hadoop's
 * Writable stream format. All values live in an RCStruct, and a single StructObjectInspector built
 * by reflection over RCStruct, plus an OrcSerde initialised from it, sit in static fields that the
 * first constructor call sets up. deserialize keeps an OrcStruct; after that, each getter reads
 * its own column from that row by index and caches it in the RCStruct. serialize, write, setValues
 * and readFields pull every column into the RCStruct and drop the held row. compareTo orders
 * records column by column in field order.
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
 * A Writable record of 81 columns that keeps its values in an RCStruct. It converts to and from
 * ORC rows through one OrcSerde shared by all instances. After deserialize it reads columns on
 * demand from the held OrcStruct.
 */
public class EncryptedABF_ORC_v1 extends JuteOrcSerDe implements WritableComparable<EncryptedABF_ORC_v1> {

    /**
     * Field order here is the column order. The reflection inspector over this class gives the
     * OrcSerde its names and types, and every getter, setValues and compareTo address a column by
     * this position, from filterTag at 0 to viewinfo at 80. A new instance starts with 0, false or
     * null in each field. The Writable conversions store the same defaults when a primitive or
     * string column value is null.
     */
    private static class RCStruct {
        /**
         * Columns 0 to 2 are the three long tags that compareTo checks before any other column.
         */
        long filterTag;
        long dhrTag;
        long transformErrorTag;
        String afcookie;
        String anonymizer_blob;
        String bcookie;
        /**
         * bcookie_ts is a long while match_ts and timestamp below are int, so their getters cast
         * to LongWritable and IntWritable respectively. The ORC column types follow these Java
         * types.
         */
        long bcookie_ts;
        int birth_year;
        int browser;
        String calendar_day;
        String connection_speed;
        String content_type;
        /**
         * The three boolean columns (12, 62 and 71) convert from BooleanWritable and sort false
         * before true in compareTo.
         */
        boolean count_in_metric;
        String dns;
        int dst_pty;
        long dst_spaceid;
        String dstpvid;
        String sid;
        String event_type;
        String gender;
        String hostname;
        String inp_type;
        String ip;
        String ipv6;
        String iucookie;
        String logs_domain;
        int match_ts;
        String media;
        String mobile_carrier;
        String mobile_make;
        String mobile_model;
        String ms;
        int os;
        String page_load_time;
        String page_size;
        String pcookie;
        int port;
        String pvid;
        String query_term;
        String referrer;
        String refurl;
        String region;
        String regweek;
        String sample_id;
        String search_term;
        String sem_seo;
        String server_code;
        /**
         * spaceid is a String column although dst_spaceid and src_spaceid are long, so getSpaceid
         * casts its column to Text rather than LongWritable.
         */
        String spaceid;
        String split;
        int src_pty;
        long src_spaceid;
        String srcpvid;
        int statuscode;
        int tenure;
        int timestamp;
        String tp_tag;
        String type;
        String uni_referrer;
        String uni_target_domain;
        String unmatched_click;
        String url;
        String user_agent;
        boolean valid_flag;
        int woeid_city;
        int woeid_country;
        int woeid_dma;
        int woeid_state;
        int woeid_zip;
        String ydod;
        String ydod_raw;
        String eyuid;
        boolean is_logged_in;
        /**
         * Columns 72 to 78 are string-to-string maps; setValues and the getters convert ORC map
         * values into these through toStringMap.
         */
        HashMap<String, String> clickinfo;
        HashMap<String, String> client_pgparams;
        HashMap<String, String> cookiejar;
        HashMap<String, String> demog;
        HashMap<String, String> device_info;
        HashMap<String, String> misc;
        HashMap<String, String> pageparams;
        /**
         * Columns 79 and 80 are lists of string maps, converted through toStringMapList, and they
         * are the last two keys compareTo looks at.
         */
        ArrayList<HashMap<String, String>> adinfo;
        ArrayList<HashMap<String, String>> viewinfo;
    }

    /**
     * Returns the 81 names in RCStruct field order, comma-separated, so the n-th name is the
     * column that getter index n and setValues position n refer to. For example, index 47 is
     * spaceid, a String column, while dst_spaceid at 15 and src_spaceid at 50 are longs.
     */
    public String getColumnNames() {
        return "filterTag,dhrTag,transformErrorTag,afcookie,anonymizer_blob,bcookie,bcookie_ts,birth_year,browser,calendar_day,connection_speed,content_type,count_in_metric,dns,dst_pty,dst_spaceid,dstpvid,sid,event_type,gender,hostname,inp_type,ip,ipv6,iucookie,logs_domain,match_ts,media,mobile_carrier,mobile_make,mobile_model,ms,os,page_load_time,page_size,pcookie,port,pvid,query_term,referrer,refurl,region,regweek,sample_id,search_term,sem_seo,server_code,spaceid,split,src_pty,src_spaceid,srcpvid,statuscode,tenure,timestamp,tp_tag,type,uni_referrer,uni_target_domain,unmatched_click,url,user_agent,valid_flag,woeid_city,woeid_country,woeid_dma,woeid_state,woeid_zip,ydod,ydod_raw,eyuid,is_logged_in,clickinfo,client_pgparams,cookiejar,demog,device_info,misc,pageparams,adinfo,viewinfo";
    }

    /**
     * Gives each column's Java type in the same order as getColumnNames, as Java names rather than
     * Hive type names. Entry i must agree with RCStruct field i and with the Writable class its
     * getter casts to; entry 0 is long and getFilterTag casts column 0 to LongWritable. The map
     * and list entries contain commas themselves, so splitting this string on commas does not
     * yield one piece per column.
     */
    public String getColumnTypes() {
        return "long,long,long,String,String,String,long,int,int,String,String,String,boolean,String,int,long,String,String,String,String,String,String,String,String,String,String,int,String,String,String,String,String,int,String,String,String,int,String,String,String,String,String,String,String,String,String,String,String,String,int,long,String,int,int,int,String,String,String,String,String,String,String,boolean,int,int,int,int,int,String,String,String,boolean,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>";
    }

    /**
     * Replaces all 81 fields from a positional list. The first element alone decides the branch.
     * If it is a Writable, every element is cast to its column's Hadoop Writable, Map or List type
     * and stored through package-private setters that leave fieldsModified unchanged. Otherwise
     * elements are cast to Long, Integer, Boolean, String, HashMap or ArrayList and stored through
     * the public setters, which set each column's bit.
     */
    public void setValues(List<Object> colValues) {
        // Dropping the held row first makes later getters return what this call stores, instead of
        // overwriting it from the old row on the next read.
        deserializedList = null;
        boolean isWritable = false;
        // With an empty list isWritable stays false, and the plain-value branch then fails on
        // get(0) with IndexOutOfBoundsException. A list shorter than 81 fails likewise at its
        // first missing index.
        if (colValues.size() > 0) {
            // Only column 0 is tested, so a list whose first element is null takes the plain-value
            // branch even when later elements are Writables, and those casts then throw
            // ClassCastException.
            if (colValues.get(0) instanceof Writable) {
                isWritable = true;
            }
        }
        // Each cast selects the package-private overload, so a null element becomes 0, false or
        // null rather than failing. For example, a null LongWritable at index 0 sets filterTag to
        // 0 and leaves bit 0 of fieldsModified as it was.
        if (isWritable) {
            setFilterTag(((LongWritable) (colValues.get(0))));
            setDhrTag(((LongWritable) (colValues.get(1))));
            setTransformErrorTag(((LongWritable) (colValues.get(2))));
            setAfcookie(((Text) (colValues.get(3))));
            setAnonymizer_blob(((Text) (colValues.get(4))));
            setBcookie(((Text) (colValues.get(5))));
            setBcookie_ts(((LongWritable) (colValues.get(6))));
            setBirth_year(((IntWritable) (colValues.get(7))));
            setBrowser(((IntWritable) (colValues.get(8))));
            setCalendar_day(((Text) (colValues.get(9))));
            setConnection_speed(((Text) (colValues.get(10))));
            setContent_type(((Text) (colValues.get(11))));
            setCount_in_metric(((BooleanWritable) (colValues.get(12))));
            setDns(((Text) (colValues.get(13))));
            setDst_pty(((IntWritable) (colValues.get(14))));
            setDst_spaceid(((LongWritable) (colValues.get(15))));
            setDstpvid(((Text) (colValues.get(16))));
            setSid(((Text) (colValues.get(17))));
            setEvent_type(((Text) (colValues.get(18))));
            setGender(((Text) (colValues.get(19))));
            setHostname(((Text) (colValues.get(20))));
            setInp_type(((Text) (colValues.get(21))));
            setIp(((Text) (colValues.get(22))));
            setIpv6(((Text) (colValues.get(23))));
            setIucookie(((Text) (colValues.get(24))));
            setLogs_domain(((Text) (colValues.get(25))));
            setMatch_ts(((IntWritable) (colValues.get(26))));
            setMedia(((Text) (colValues.get(27))));
            setMobile_carrier(((Text) (colValues.get(28))));
            setMobile_make(((Text) (colValues.get(29))));
            setMobile_model(((Text) (colValues.get(30))));
            setMs(((Text) (colValues.get(31))));
            setOs(((IntWritable) (colValues.get(32))));
            setPage_load_time(((Text) (colValues.get(33))));
            setPage_size(((Text) (colValues.get(34))));
            setPcookie(((Text) (colValues.get(35))));
            setPort(((IntWritable) (colValues.get(36))));
            setPvid(((Text) (colValues.get(37))));
            setQuery_term(((Text) (colValues.get(38))));
            setReferrer(((Text) (colValues.get(39))));
            setRefurl(((Text) (colValues.get(40))));
            setRegion(((Text) (colValues.get(41))));
            setRegweek(((Text) (colValues.get(42))));
            setSample_id(((Text) (colValues.get(43))));
            setSearch_term(((Text) (colValues.get(44))));
            setSem_seo(((Text) (colValues.get(45))));
            setServer_code(((Text) (colValues.get(46))));
            setSpaceid(((Text) (colValues.get(47))));
            setSplit(((Text) (colValues.get(48))));
            setSrc_pty(((IntWritable) (colValues.get(49))));
            setSrc_spaceid(((LongWritable) (colValues.get(50))));
            setSrcpvid(((Text) (colValues.get(51))));
            setStatuscode(((IntWritable) (colValues.get(52))));
            setTenure(((IntWritable) (colValues.get(53))));
            setTimestamp(((IntWritable) (colValues.get(54))));
            setTp_tag(((Text) (colValues.get(55))));
            setType(((Text) (colValues.get(56))));
            setUni_referrer(((Text) (colValues.get(57))));
            setUni_target_domain(((Text) (colValues.get(58))));
            setUnmatched_click(((Text) (colValues.get(59))));
            setUrl(((Text) (colValues.get(60))));
            setUser_agent(((Text) (colValues.get(61))));
            setValid_flag(((BooleanWritable) (colValues.get(62))));
            setWoeid_city(((IntWritable) (colValues.get(63))));
            setWoeid_country(((IntWritable) (colValues.get(64))));
            setWoeid_dma(((IntWritable) (colValues.get(65))));
            setWoeid_state(((IntWritable) (colValues.get(66))));
            setWoeid_zip(((IntWritable) (colValues.get(67))));
            setYdod(((Text) (colValues.get(68))));
            setYdod_raw(((Text) (colValues.get(69))));
            setEyuid(((Text) (colValues.get(70))));
            setIs_logged_in(((BooleanWritable) (colValues.get(71))));
            // Map and list columns are accepted as any Map or List and converted by toStringMap or
            // toStringMapList inside the package-private setters.
            setClickinfo(((Map<?, ?>) (colValues.get(72))));
            setClient_pgparams(((Map<?, ?>) (colValues.get(73))));
            setCookiejar(((Map<?, ?>) (colValues.get(74))));
            setDemog(((Map<?, ?>) (colValues.get(75))));
            setDevice_info(((Map<?, ?>) (colValues.get(76))));
            setMisc(((Map<?, ?>) (colValues.get(77))));
            setPageparams(((Map<?, ?>) (colValues.get(78))));
            setAdinfo(((List<?>) (colValues.get(79))));
            setViewinfo(((List<?>) (colValues.get(80))));
        } else {
            // For numeric columns the conditional mixes the int literal 0 with an unboxed Long, so
            // its type is long and the public long setter runs. An element of another boxed type,
            // such as an Integer at index 0, throws ClassCastException at the cast.
            setFilterTag(colValues.get(0) == null ? 0 : (Long) colValues.get(0));
            setDhrTag(colValues.get(1) == null ? 0 : (Long) colValues.get(1));
            setTransformErrorTag(colValues.get(2) == null ? 0 : (Long) colValues.get(2));
            // The conditional's type here is String, so the public String setter is chosen and a
            // null element stays null.
            setAfcookie(colValues.get(3) == null ? null : (String) colValues.get(3));
            setAnonymizer_blob(colValues.get(4) == null ? null : (String) colValues.get(4));
            setBcookie(colValues.get(5) == null ? null : (String) colValues.get(5));
            setBcookie_ts(colValues.get(6) == null ? 0 : (Long) colValues.get(6));
            setBirth_year(colValues.get(7) == null ? 0 : (Integer) colValues.get(7));
            setBrowser(colValues.get(8) == null ? 0 : (Integer) colValues.get(8));
            setCalendar_day(colValues.get(9) == null ? null : (String) colValues.get(9));
            setConnection_speed(colValues.get(10) == null ? null : (String) colValues.get(10));
            setContent_type(colValues.get(11) == null ? null : (String) colValues.get(11));
            // A null at index 12 stores count_in_metric = false and still sets bit 12 in
            // fieldsModified, because the public boolean setter runs.
            setCount_in_metric(colValues.get(12) == null ? false : (Boolean) colValues.get(12));
            setDns(colValues.get(13) == null ? null : (String) colValues.get(13));
            setDst_pty(colValues.get(14) == null ? 0 : (Integer) colValues.get(14));
            setDst_spaceid(colValues.get(15) == null ? 0 : (Long) colValues.get(15));
            setDstpvid(colValues.get(16) == null ? null : (String) colValues.get(16));
            setSid(colValues.get(17) == null ? null : (String) colValues.get(17));
            setEvent_type(colValues.get(18) == null ? null : (String) colValues.get(18));
            setGender(colValues.get(19) == null ? null : (String) colValues.get(19));
            setHostname(colValues.get(20) == null ? null : (String) colValues.get(20));
            setInp_type(colValues.get(21) == null ? null : (String) colValues.get(21));
            setIp(colValues.get(22) == null ? null : (String) colValues.get(22));
            setIpv6(colValues.get(23) == null ? null : (String) colValues.get(23));
            setIucookie(colValues.get(24) == null ? null : (String) colValues.get(24));
            setLogs_domain(colValues.get(25) == null ? null : (String) colValues.get(25));
            setMatch_ts(colValues.get(26) == null ? 0 : (Integer) colValues.get(26));
            setMedia(colValues.get(27) == null ? null : (String) colValues.get(27));
            setMobile_carrier(colValues.get(28) == null ? null : (String) colValues.get(28));
            setMobile_make(colValues.get(29) == null ? null : (String) colValues.get(29));
            setMobile_model(colValues.get(30) == null ? null : (String) colValues.get(30));
            setMs(colValues.get(31) == null ? null : (String) colValues.get(31));
            setOs(colValues.get(32) == null ? 0 : (Integer) colValues.get(32));
            setPage_load_time(colValues.get(33) == null ? null : (String) colValues.get(33));
            setPage_size(colValues.get(34) == null ? null : (String) colValues.get(34));
            setPcookie(colValues.get(35) == null ? null : (String) colValues.get(35));
            setPort(colValues.get(36) == null ? 0 : (Integer) colValues.get(36));
            setPvid(colValues.get(37) == null ? null : (String) colValues.get(37));
            setQuery_term(colValues.get(38) == null ? null : (String) colValues.get(38));
            setReferrer(colValues.get(39) == null ? null : (String) colValues.get(39));
            setRefurl(colValues.get(40) == null ? null : (String) colValues.get(40));
            setRegion(colValues.get(41) == null ? null : (String) colValues.get(41));
            setRegweek(colValues.get(42) == null ? null : (String) colValues.get(42));
            setSample_id(colValues.get(43) == null ? null : (String) colValues.get(43));
            setSearch_term(colValues.get(44) == null ? null : (String) colValues.get(44));
            setSem_seo(colValues.get(45) == null ? null : (String) colValues.get(45));
            setServer_code(colValues.get(46) == null ? null : (String) colValues.get(46));
            setSpaceid(colValues.get(47) == null ? null : (String) colValues.get(47));
            setSplit(colValues.get(48) == null ? null : (String) colValues.get(48));
            setSrc_pty(colValues.get(49) == null ? 0 : (Integer) colValues.get(49));
            setSrc_spaceid(colValues.get(50) == null ? 0 : (Long) colValues.get(50));
            setSrcpvid(colValues.get(51) == null ? null : (String) colValues.get(51));
            setStatuscode(colValues.get(52) == null ? 0 : (Integer) colValues.get(52));
            setTenure(colValues.get(53) == null ? 0 : (Integer) colValues.get(53));
            setTimestamp(colValues.get(54) == null ? 0 : (Integer) colValues.get(54));
            setTp_tag(colValues.get(55) == null ? null : (String) colValues.get(55));
            setType(colValues.get(56) == null ? null : (String) colValues.get(56));
            setUni_referrer(colValues.get(57) == null ? null : (String) colValues.get(57));
            setUni_target_domain(colValues.get(58) == null ? null : (String) colValues.get(58));
            setUnmatched_click(colValues.get(59) == null ? null : (String) colValues.get(59));
            setUrl(colValues.get(60) == null ? null : (String) colValues.get(60));
            setUser_agent(colValues.get(61) == null ? null : (String) colValues.get(61));
            setValid_flag(colValues.get(62) == null ? false : (Boolean) colValues.get(62));
            setWoeid_city(colValues.get(63) == null ? 0 : (Integer) colValues.get(63));
            setWoeid_country(colValues.get(64) == null ? 0 : (Integer) colValues.get(64));
            setWoeid_dma(colValues.get(65) == null ? 0 : (Integer) colValues.get(65));
            setWoeid_state(colValues.get(66) == null ? 0 : (Integer) colValues.get(66));
            setWoeid_zip(colValues.get(67) == null ? 0 : (Integer) colValues.get(67));
            setYdod(colValues.get(68) == null ? null : (String) colValues.get(68));
            setYdod_raw(colValues.get(69) == null ? null : (String) colValues.get(69));
            setEyuid(colValues.get(70) == null ? null : (String) colValues.get(70));
            setIs_logged_in(colValues.get(71) == null ? false : (Boolean) colValues.get(71));
            // These casts to HashMap and ArrayList are unchecked generic casts. The entries inside
            // are not verified here, and the collection reference is stored as given.
            setClickinfo(colValues.get(72) == null ? null : (HashMap<String, String>) colValues.get(72));
            setClient_pgparams(colValues.get(73) == null ? null : (HashMap<String, String>) colValues.get(73));
            setCookiejar(colValues.get(74) == null ? null : (HashMap<String, String>) colValues.get(74));
            setDemog(colValues.get(75) == null ? null : (HashMap<String, String>) colValues.get(75));
            setDevice_info(colValues.get(76) == null ? null : (HashMap<String, String>) colValues.get(76));
            setMisc(colValues.get(77) == null ? null : (HashMap<String, String>) colValues.get(77));
            setPageparams(colValues.get(78) == null ? null : (HashMap<String, String>) colValues.get(78));
            setAdinfo(colValues.get(79) == null ? null : (ArrayList<HashMap<String, String>>) colValues.get(79));
            setViewinfo(colValues.get(80) == null ? null : (ArrayList<HashMap<String, String>>) colValues.get(80));
        }
    }

    /**
     * Compares lexicographically over the 81 columns in field order and returns at the first
     * column that differs, so later columns are read only when all earlier ones tie. Numeric
     * columns yield -1, 0 or 1; booleans put false first; strings put null first and then use
     * String.compareTo; maps and lists use the private helpers. The sign is meaningful, but the
     * magnitude can exceed 1. Each value comes through a getter, so on a record holding a row,
     * every column read here is re-read from it and cached. A null that throws
     * NullPointerException on its first getter call.
     */
    public int compareTo(EncryptedABF_ORC_v1 that) {
        int result = 0;
        {
            long l = getFilterTag();
            long r = that.getFilterTag();
            // For example, filterTag 3 against 5 gives -1 and returns at once without reading
            // dhrTag. Comparing with < and == rather than subtracting keeps the sign right for any
            // pair of longs.
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            long l = getDhrTag();
            long r = that.getDhrTag();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            long l = getTransformErrorTag();
            long r = that.getTransformErrorTag();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getAfcookie();
            String r = that.getAfcookie();
            // The String helper treats null as smallest: afcookie null against "x" gives -1, and
            // "abc" against "abd" gives 'c' - 'd' = -1.
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getAnonymizer_blob();
            String r = that.getAnonymizer_blob();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getBcookie();
            String r = that.getBcookie();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            long l = getBcookie_ts();
            long r = that.getBcookie_ts();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getBirth_year();
            int r = that.getBirth_year();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getBrowser();
            int r = that.getBrowser();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getCalendar_day();
            String r = that.getCalendar_day();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getConnection_speed();
            String r = that.getConnection_speed();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getContent_type();
            String r = that.getContent_type();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            boolean l = getCount_in_metric();
            boolean r = that.getCount_in_metric();
            // Equal flags give 0; otherwise true sorts after false, so count_in_metric true
            // against false gives 1.
            result = (l == r) ? 0 : (l ? 1 : -1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getDns();
            String r = that.getDns();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getDst_pty();
            int r = that.getDst_pty();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            long l = getDst_spaceid();
            long r = that.getDst_spaceid();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getDstpvid();
            String r = that.getDstpvid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSid();
            String r = that.getSid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getEvent_type();
            String r = that.getEvent_type();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getGender();
            String r = that.getGender();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getHostname();
            String r = that.getHostname();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getInp_type();
            String r = that.getInp_type();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getIp();
            String r = that.getIp();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getIpv6();
            String r = that.getIpv6();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getIucookie();
            String r = that.getIucookie();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getLogs_domain();
            String r = that.getLogs_domain();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getMatch_ts();
            int r = that.getMatch_ts();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getMedia();
            String r = that.getMedia();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getMobile_carrier();
            String r = that.getMobile_carrier();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getMobile_make();
            String r = that.getMobile_make();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getMobile_model();
            String r = that.getMobile_model();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getMs();
            String r = that.getMs();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getOs();
            int r = that.getOs();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getPage_load_time();
            String r = that.getPage_load_time();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getPage_size();
            String r = that.getPage_size();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getPcookie();
            String r = that.getPcookie();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getPort();
            int r = that.getPort();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getPvid();
            String r = that.getPvid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getQuery_term();
            String r = that.getQuery_term();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getReferrer();
            String r = that.getReferrer();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getRefurl();
            String r = that.getRefurl();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getRegion();
            String r = that.getRegion();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getRegweek();
            String r = that.getRegweek();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSample_id();
            String r = that.getSample_id();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSearch_term();
            String r = that.getSearch_term();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSem_seo();
            String r = that.getSem_seo();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getServer_code();
            String r = that.getServer_code();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSpaceid();
            String r = that.getSpaceid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSplit();
            String r = that.getSplit();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getSrc_pty();
            int r = that.getSrc_pty();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            long l = getSrc_spaceid();
            long r = that.getSrc_spaceid();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getSrcpvid();
            String r = that.getSrcpvid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getStatuscode();
            int r = that.getStatuscode();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getTenure();
            int r = that.getTenure();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getTimestamp();
            int r = that.getTimestamp();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getTp_tag();
            String r = that.getTp_tag();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getType();
            String r = that.getType();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getUni_referrer();
            String r = that.getUni_referrer();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getUni_target_domain();
            String r = that.getUni_target_domain();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getUnmatched_click();
            String r = that.getUnmatched_click();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getUrl();
            String r = that.getUrl();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getUser_agent();
            String r = that.getUser_agent();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            boolean l = getValid_flag();
            boolean r = that.getValid_flag();
            result = (l == r) ? 0 : (l ? 1 : -1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getWoeid_city();
            int r = that.getWoeid_city();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getWoeid_country();
            int r = that.getWoeid_country();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getWoeid_dma();
            int r = that.getWoeid_dma();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getWoeid_state();
            int r = that.getWoeid_state();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            int l = getWoeid_zip();
            int r = that.getWoeid_zip();
            result = (l < r) ? -1 : ((l == r) ? 0 : 1);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getYdod();
            String r = that.getYdod();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getYdod_raw();
            String r = that.getYdod_raw();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            String l = getEyuid();
            String r = that.getEyuid();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            boolean l = getIs_logged_in();
            boolean r = that.getIs_logged_in();
            result = (l == r) ? 0 : (l ? 1 : -1);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getClickinfo();
            HashMap<String, String> r = that.getClickinfo();
            // Map columns compare by size first and then by hash code. For example, a clickinfo
            // with 2 entries against one with 5 returns -3 directly.
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getClient_pgparams();
            HashMap<String, String> r = that.getClient_pgparams();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getCookiejar();
            HashMap<String, String> r = that.getCookiejar();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getDemog();
            HashMap<String, String> r = that.getDemog();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getDevice_info();
            HashMap<String, String> r = that.getDevice_info();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getMisc();
            HashMap<String, String> r = that.getMisc();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            HashMap<String, String> l = getPageparams();
            HashMap<String, String> r = that.getPageparams();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            ArrayList<HashMap<String, String>> l = getAdinfo();
            ArrayList<HashMap<String, String>> r = that.getAdinfo();
            // List columns use the List helper, so the order between equal-sized lists follows
            // their hash codes, which depend on the order of their elements.
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        {
            ArrayList<HashMap<String, String>> l = getViewinfo();
            ArrayList<HashMap<String, String>> r = that.getViewinfo();
            result = this.compareTo(l, r);
            if (result != 0) {
                return result;
            }
        }
        // Reached only when every column compared equal, so result is 0 here.
        return result;
    }

    public long getFilterTag() {
        // While a deserialized row is held, every get re-reads the column from it and overwrites
        // the cached value. A value stored through a public setter after deserialize is therefore
        // replaced on the next get. Only setValues clears the held row.
        if (null != deserializedList) {
            // The package-private LongWritable overload is chosen by the cast, so this refresh
            // leaves bit 0 of fieldsModified unset and turns a null column value into 0.
            setFilterTag(((LongWritable) getFieldValue(serde, deserializedList, 0)));
        }
        return rcStruct.filterTag;
    }

    /**
     * Public setters record their column in fieldsModified by the same index the getter reads; bit
     * 0 here matches column 0. While a row is held, serialize and write also replace this value
     * with the row's.
     */
    public void setFilterTag(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(0);
        }
        rcStruct.filterTag = val;
    }

    /**
     * Conversion shared by setValues' Writable branch and the getter. It bypasses fieldsModified,
     * so refreshing from a row does not count as a change.
     */
    void setFilterTag(LongWritable val) {
        rcStruct.filterTag = val == null ? 0 : val.get();
    }

    /**
     * Reads column 1 through the package-private LongWritable overload, so a missing value becomes
     * 0 and fieldsModified is left unchanged.
     */
    public long getDhrTag() {
        if (null != deserializedList) {
            setDhrTag(((LongWritable) getFieldValue(serde, deserializedList, 1)));
        }
        return rcStruct.dhrTag;
    }

    public void setDhrTag(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(1);
        }
        rcStruct.dhrTag = val;
    }

    void setDhrTag(LongWritable val) {
        rcStruct.dhrTag = val == null ? 0 : val.get();
    }

    /**
     * Column 2 is the third and last long key at the head of compareTo's order.
     */
    public long getTransformErrorTag() {
        if (null != deserializedList) {
            setTransformErrorTag(((LongWritable) getFieldValue(serde, deserializedList, 2)));
        }
        return rcStruct.transformErrorTag;
    }

    public void setTransformErrorTag(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(2);
        }
        rcStruct.transformErrorTag = val;
    }

    void setTransformErrorTag(LongWritable val) {
        rcStruct.transformErrorTag = val == null ? 0 : val.get();
    }

    /**
     * Column 3 is the first string column. Text.toString builds a new String, so the cached value
     * does not follow later changes to the Text object read from the row.
     */
    public String getAfcookie() {
        if (null != deserializedList) {
            setAfcookie(((Text) getFieldValue(serde, deserializedList, 3)));
        }
        return rcStruct.afcookie;
    }

    public void setAfcookie(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(3);
        }
        rcStruct.afcookie = val;
    }

    /**
     * A null Text becomes a null String rather than an empty one, so compareTo places such a
     * record before any with a non-null afcookie.
     */
    void setAfcookie(Text val) {
        rcStruct.afcookie = val == null ? null : val.toString();
    }

    /**
     * Column 4, read as Text; returns null when the row holds no value.
     */
    public String getAnonymizer_blob() {
        if (null != deserializedList) {
            setAnonymizer_blob(((Text) getFieldValue(serde, deserializedList, 4)));
        }
        return rcStruct.anonymizer_blob;
    }

    public void setAnonymizer_blob(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(4);
        }
        rcStruct.anonymizer_blob = val;
    }

    void setAnonymizer_blob(Text val) {
        rcStruct.anonymizer_blob = val == null ? null : val.toString();
    }

    /**
     * Column 5. Every call re-reads the row while one is held, because nothing records that the
     * column was already fetched.
     */
    public String getBcookie() {
        if (null != deserializedList) {
            setBcookie(((Text) getFieldValue(serde, deserializedList, 5)));
        }
        return rcStruct.bcookie;
    }

    public void setBcookie(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(5);
        }
        rcStruct.bcookie = val;
    }

    void setBcookie(Text val) {
        rcStruct.bcookie = val == null ? null : val.toString();
    }

    /**
     * Column 6 is a long, unlike the int match_ts and timestamp, so the cast here is to
     * LongWritable.
     */
    public long getBcookie_ts() {
        if (null != deserializedList) {
            setBcookie_ts(((LongWritable) getFieldValue(serde, deserializedList, 6)));
        }
        return rcStruct.bcookie_ts;
    }

    public void setBcookie_ts(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(6);
        }
        rcStruct.bcookie_ts = val;
    }

    void setBcookie_ts(LongWritable val) {
        rcStruct.bcookie_ts = val == null ? 0 : val.get();
    }

    /**
     * Column 7, cast to IntWritable. A null value gives 0, so a missing birth_year and a stored 0
     * read the same.
     */
    public int getBirth_year() {
        if (null != deserializedList) {
            setBirth_year(((IntWritable) getFieldValue(serde, deserializedList, 7)));
        }
        return rcStruct.birth_year;
    }

    public void setBirth_year(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(7);
        }
        rcStruct.birth_year = val;
    }

    void setBirth_year(IntWritable val) {
        rcStruct.birth_year = val == null ? 0 : val.get();
    }

    /**
     * Column 8, an int column read as IntWritable; null reads as 0.
     */
    public int getBrowser() {
        if (null != deserializedList) {
            setBrowser(((IntWritable) getFieldValue(serde, deserializedList, 8)));
        }
        return rcStruct.browser;
    }

    public void setBrowser(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(8);
        }
        rcStruct.browser = val;
    }

    void setBrowser(IntWritable val) {
        rcStruct.browser = val == null ? 0 : val.get();
    }

    /**
     * Column 9 is held as a String, and compareTo orders it with String.compareTo, character by
     * character.
     */
    public String getCalendar_day() {
        if (null != deserializedList) {
            setCalendar_day(((Text) getFieldValue(serde, deserializedList, 9)));
        }
        return rcStruct.calendar_day;
    }

    public void setCalendar_day(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(9);
        }
        rcStruct.calendar_day = val;
    }

    void setCalendar_day(Text val) {
        rcStruct.calendar_day = val == null ? null : val.toString();
    }

    /**
     * Column 10 holds text, so values compare as strings: "10" sorts before "9".
     */
    public String getConnection_speed() {
        if (null != deserializedList) {
            setConnection_speed(((Text) getFieldValue(serde, deserializedList, 10)));
        }
        return rcStruct.connection_speed;
    }

    public void setConnection_speed(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(10);
        }
        rcStruct.connection_speed = val;
    }

    void setConnection_speed(Text val) {
        rcStruct.connection_speed = val == null ? null : val.toString();
    }

    /**
     * Column 11, read as Text and converted with toString.
     */
    public String getContent_type() {
        if (null != deserializedList) {
            setContent_type(((Text) getFieldValue(serde, deserializedList, 11)));
        }
        return rcStruct.content_type;
    }

    public void setContent_type(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(11);
        }
        rcStruct.content_type = val;
    }

    void setContent_type(Text val) {
        rcStruct.content_type = val == null ? null : val.toString();
    }

    /**
     * Column 12 is the first boolean column; a null BooleanWritable reads as false.
     */
    public boolean getCount_in_metric() {
        if (null != deserializedList) {
            setCount_in_metric(((BooleanWritable) getFieldValue(serde, deserializedList, 12)));
        }
        return rcStruct.count_in_metric;
    }

    public void setCount_in_metric(boolean val) {
        if (null != fieldsModified) {
            fieldsModified.set(12);
        }
        rcStruct.count_in_metric = val;
    }

    /**
     * Maps null to false, so neither compareTo nor serialize can tell an absent flag from false.
     */
    void setCount_in_metric(BooleanWritable val) {
        rcStruct.count_in_metric = val == null ? false : val.get();
    }

    /**
     * Column 13, a string column; null stays null.
     */
    public String getDns() {
        if (null != deserializedList) {
            setDns(((Text) getFieldValue(serde, deserializedList, 13)));
        }
        return rcStruct.dns;
    }

    public void setDns(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(13);
        }
        rcStruct.dns = val;
    }

    void setDns(Text val) {
        rcStruct.dns = val == null ? null : val.toString();
    }

    /**
     * Column 14, int; a null value reads as 0.
     */
    public int getDst_pty() {
        if (null != deserializedList) {
            setDst_pty(((IntWritable) getFieldValue(serde, deserializedList, 14)));
        }
        return rcStruct.dst_pty;
    }

    public void setDst_pty(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(14);
        }
        rcStruct.dst_pty = val;
    }

    void setDst_pty(IntWritable val) {
        rcStruct.dst_pty = val == null ? 0 : val.get();
    }

    /**
     * Column 15 is a long, while spaceid at column 47 is a String. The casts in the two getters
     * must keep matching those RCStruct types.
     */
    public long getDst_spaceid() {
        if (null != deserializedList) {
            setDst_spaceid(((LongWritable) getFieldValue(serde, deserializedList, 15)));
        }
        return rcStruct.dst_spaceid;
    }

    public void setDst_spaceid(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(15);
        }
        rcStruct.dst_spaceid = val;
    }

    void setDst_spaceid(LongWritable val) {
        rcStruct.dst_spaceid = val == null ? 0 : val.get();
    }

    /**
     * Column 16, string, read like the other Text columns.
     */
    public String getDstpvid() {
        if (null != deserializedList) {
            setDstpvid(((Text) getFieldValue(serde, deserializedList, 16)));
        }
        return rcStruct.dstpvid;
    }

    public void setDstpvid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(16);
        }
        rcStruct.dstpvid = val;
    }

    void setDstpvid(Text val) {
        rcStruct.dstpvid = val == null ? null : val.toString();
    }

    /**
     * Column 17, string.
     */
    public String getSid() {
        if (null != deserializedList) {
            setSid(((Text) getFieldValue(serde, deserializedList, 17)));
        }
        return rcStruct.sid;
    }

    public void setSid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(17);
        }
        rcStruct.sid = val;
    }

    void setSid(Text val) {
        rcStruct.sid = val == null ? null : val.toString();
    }

    /**
     * Column 18, string; compareTo reaches it only after sid ties.
     */
    public String getEvent_type() {
        if (null != deserializedList) {
            setEvent_type(((Text) getFieldValue(serde, deserializedList, 18)));
        }
        return rcStruct.event_type;
    }

    public void setEvent_type(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(18);
        }
        rcStruct.event_type = val;
    }

    void setEvent_type(Text val) {
        rcStruct.event_type = val == null ? null : val.toString();
    }

    /**
     * Column 19 is stored as text; a missing value is null, which sorts first.
     */
    public String getGender() {
        if (null != deserializedList) {
            setGender(((Text) getFieldValue(serde, deserializedList, 19)));
        }
        return rcStruct.gender;
    }

    public void setGender(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(19);
        }
        rcStruct.gender = val;
    }

    void setGender(Text val) {
        rcStruct.gender = val == null ? null : val.toString();
    }

    /**
     * Column 20, string.
     */
    public String getHostname() {
        if (null != deserializedList) {
            setHostname(((Text) getFieldValue(serde, deserializedList, 20)));
        }
        return rcStruct.hostname;
    }

    public void setHostname(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(20);
        }
        rcStruct.hostname = val;
    }

    void setHostname(Text val) {
        rcStruct.hostname = val == null ? null : val.toString();
    }

    /**
     * Column 21, string.
     */
    public String getInp_type() {
        if (null != deserializedList) {
            setInp_type(((Text) getFieldValue(serde, deserializedList, 21)));
        }
        return rcStruct.inp_type;
    }

    public void setInp_type(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(21);
        }
        rcStruct.inp_type = val;
    }

    void setInp_type(Text val) {
        rcStruct.inp_type = val == null ? null : val.toString();
    }

    public String getIp() {
        if (null != deserializedList) {
            setIp(((Text) getFieldValue(serde, deserializedList, 22)));
        }
        return rcStruct.ip;
    }

    public void setIp(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(22);
        }
        rcStruct.ip = val;
    }

    void setIp(Text val) {
        rcStruct.ip = val == null ? null : val.toString();
    }

    /**
     * Column 23 is a separate string column from ip at 22, and compareTo checks both in turn.
     */
    public String getIpv6() {
        if (null != deserializedList) {
            setIpv6(((Text) getFieldValue(serde, deserializedList, 23)));
        }
        return rcStruct.ipv6;
    }

    public void setIpv6(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(23);
        }
        rcStruct.ipv6 = val;
    }

    void setIpv6(Text val) {
        rcStruct.ipv6 = val == null ? null : val.toString();
    }

    /**
     * Column 24, string.
     */
    public String getIucookie() {
        if (null != deserializedList) {
            setIucookie(((Text) getFieldValue(serde, deserializedList, 24)));
        }
        return rcStruct.iucookie;
    }

    public void setIucookie(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(24);
        }
        rcStruct.iucookie = val;
    }

    void setIucookie(Text val) {
        rcStruct.iucookie = val == null ? null : val.toString();
    }

    /**
     * Column 25, string.
     */
    public String getLogs_domain() {
        if (null != deserializedList) {
            setLogs_domain(((Text) getFieldValue(serde, deserializedList, 25)));
        }
        return rcStruct.logs_domain;
    }

    public void setLogs_domain(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(25);
        }
        rcStruct.logs_domain = val;
    }

    void setLogs_domain(Text val) {
        rcStruct.logs_domain = val == null ? null : val.toString();
    }

    /**
     * Column 26 is an int, so it is read through IntWritable even though bcookie_ts is a long.
     */
    public int getMatch_ts() {
        if (null != deserializedList) {
            setMatch_ts(((IntWritable) getFieldValue(serde, deserializedList, 26)));
        }
        return rcStruct.match_ts;
    }

    public void setMatch_ts(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(26);
        }
        rcStruct.match_ts = val;
    }

    void setMatch_ts(IntWritable val) {
        rcStruct.match_ts = val == null ? 0 : val.get();
    }

    /**
     * Column 27, string.
     */
    public String getMedia() {
        if (null != deserializedList) {
            setMedia(((Text) getFieldValue(serde, deserializedList, 27)));
        }
        return rcStruct.media;
    }

    public void setMedia(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(27);
        }
        rcStruct.media = val;
    }

    void setMedia(Text val) {
        rcStruct.media = val == null ? null : val.toString();
    }

    /**
     * Columns 28 to 30 are three consecutive string columns read in the same way; this getter
     * reads 28.
     */
    public String getMobile_carrier() {
        if (null != deserializedList) {
            setMobile_carrier(((Text) getFieldValue(serde, deserializedList, 28)));
        }
        return rcStruct.mobile_carrier;
    }

    public void setMobile_carrier(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(28);
        }
        rcStruct.mobile_carrier = val;
    }

    void setMobile_carrier(Text val) {
        rcStruct.mobile_carrier = val == null ? null : val.toString();
    }

    public String getMobile_make() {
        if (null != deserializedList) {
            setMobile_make(((Text) getFieldValue(serde, deserializedList, 29)));
        }
        return rcStruct.mobile_make;
    }

    public void setMobile_make(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(29);
        }
        rcStruct.mobile_make = val;
    }

    void setMobile_make(Text val) {
        rcStruct.mobile_make = val == null ? null : val.toString();
    }

    public String getMobile_model() {
        if (null != deserializedList) {
            setMobile_model(((Text) getFieldValue(serde, deserializedList, 30)));
        }
        return rcStruct.mobile_model;
    }

    public void setMobile_model(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(30);
        }
        rcStruct.mobile_model = val;
    }

    void setMobile_model(Text val) {
        rcStruct.mobile_model = val == null ? null : val.toString();
    }

    /**
     * Column 31, string.
     */
    public String getMs() {
        if (null != deserializedList) {
            setMs(((Text) getFieldValue(serde, deserializedList, 31)));
        }
        return rcStruct.ms;
    }

    public void setMs(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(31);
        }
        rcStruct.ms = val;
    }

    void setMs(Text val) {
        rcStruct.ms = val == null ? null : val.toString();
    }

    /**
     * Column 32, int; a null value reads as 0.
     */
    public int getOs() {
        if (null != deserializedList) {
            setOs(((IntWritable) getFieldValue(serde, deserializedList, 32)));
        }
        return rcStruct.os;
    }

    public void setOs(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(32);
        }
        rcStruct.os = val;
    }

    void setOs(IntWritable val) {
        rcStruct.os = val == null ? 0 : val.get();
    }

    /**
     * Column 33 is text, so compareTo orders values as strings rather than by numeric size: "100"
     * sorts before "20".
     */
    public String getPage_load_time() {
        if (null != deserializedList) {
            setPage_load_time(((Text) getFieldValue(serde, deserializedList, 33)));
        }
        return rcStruct.page_load_time;
    }

    public void setPage_load_time(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(33);
        }
        rcStruct.page_load_time = val;
    }

    void setPage_load_time(Text val) {
        rcStruct.page_load_time = val == null ? null : val.toString();
    }

    /**
     * Column 34, also text and compared as a string.
     */
    public String getPage_size() {
        if (null != deserializedList) {
            setPage_size(((Text) getFieldValue(serde, deserializedList, 34)));
        }
        return rcStruct.page_size;
    }

    public void setPage_size(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(34);
        }
        rcStruct.page_size = val;
    }

    void setPage_size(Text val) {
        rcStruct.page_size = val == null ? null : val.toString();
    }

    /**
     * Column 35, string.
     */
    public String getPcookie() {
        if (null != deserializedList) {
            setPcookie(((Text) getFieldValue(serde, deserializedList, 35)));
        }
        return rcStruct.pcookie;
    }

    public void setPcookie(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(35);
        }
        rcStruct.pcookie = val;
    }

    void setPcookie(Text val) {
        rcStruct.pcookie = val == null ? null : val.toString();
    }

    /**
     * Column 36, int; a port of 0 and a missing port read the same.
     */
    public int getPort() {
        if (null != deserializedList) {
            setPort(((IntWritable) getFieldValue(serde, deserializedList, 36)));
        }
        return rcStruct.port;
    }

    public void setPort(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(36);
        }
        rcStruct.port = val;
    }

    void setPort(IntWritable val) {
        rcStruct.port = val == null ? 0 : val.get();
    }

    /**
     * Column 37, string.
     */
    public String getPvid() {
        if (null != deserializedList) {
            setPvid(((Text) getFieldValue(serde, deserializedList, 37)));
        }
        return rcStruct.pvid;
    }

    public void setPvid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(37);
        }
        rcStruct.pvid = val;
    }

    void setPvid(Text val) {
        rcStruct.pvid = val == null ? null : val.toString();
    }

    /**
     * Column 38, string.
     */
    public String getQuery_term() {
        if (null != deserializedList) {
            setQuery_term(((Text) getFieldValue(serde, deserializedList, 38)));
        }
        return rcStruct.query_term;
    }

    public void setQuery_term(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(38);
        }
        rcStruct.query_term = val;
    }

    void setQuery_term(Text val) {
        rcStruct.query_term = val == null ? null : val.toString();
    }

    /**
     * Column 39, string; refurl at 40 is a separate column compared after it.
     */
    public String getReferrer() {
        if (null != deserializedList) {
            setReferrer(((Text) getFieldValue(serde, deserializedList, 39)));
        }
        return rcStruct.referrer;
    }

    public void setReferrer(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(39);
        }
        rcStruct.referrer = val;
    }

    void setReferrer(Text val) {
        rcStruct.referrer = val == null ? null : val.toString();
    }

    public String getRefurl() {
        if (null != deserializedList) {
            setRefurl(((Text) getFieldValue(serde, deserializedList, 40)));
        }
        return rcStruct.refurl;
    }

    public void setRefurl(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(40);
        }
        rcStruct.refurl = val;
    }

    void setRefurl(Text val) {
        rcStruct.refurl = val == null ? null : val.toString();
    }

    /**
     * Column 41, string.
     */
    public String getRegion() {
        if (null != deserializedList) {
            setRegion(((Text) getFieldValue(serde, deserializedList, 41)));
        }
        return rcStruct.region;
    }

    public void setRegion(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(41);
        }
        rcStruct.region = val;
    }

    void setRegion(Text val) {
        rcStruct.region = val == null ? null : val.toString();
    }

    public String getRegweek() {
        if (null != deserializedList) {
            setRegweek(((Text) getFieldValue(serde, deserializedList, 42)));
        }
        return rcStruct.regweek;
    }

    public void setRegweek(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(42);
        }
        rcStruct.regweek = val;
    }

    void setRegweek(Text val) {
        rcStruct.regweek = val == null ? null : val.toString();
    }

    /**
     * Column 43, string.
     */
    public String getSample_id() {
        if (null != deserializedList) {
            setSample_id(((Text) getFieldValue(serde, deserializedList, 43)));
        }
        return rcStruct.sample_id;
    }

    public void setSample_id(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(43);
        }
        rcStruct.sample_id = val;
    }

    void setSample_id(Text val) {
        rcStruct.sample_id = val == null ? null : val.toString();
    }

    public String getSearch_term() {
        if (null != deserializedList) {
            setSearch_term(((Text) getFieldValue(serde, deserializedList, 44)));
        }
        return rcStruct.search_term;
    }

    public void setSearch_term(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(44);
        }
        rcStruct.search_term = val;
    }

    void setSearch_term(Text val) {
        rcStruct.search_term = val == null ? null : val.toString();
    }

    public String getSem_seo() {
        if (null != deserializedList) {
            setSem_seo(((Text) getFieldValue(serde, deserializedList, 45)));
        }
        return rcStruct.sem_seo;
    }

    public void setSem_seo(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(45);
        }
        rcStruct.sem_seo = val;
    }

    void setSem_seo(Text val) {
        rcStruct.sem_seo = val == null ? null : val.toString();
    }

    public String getServer_code() {
        if (null != deserializedList) {
            setServer_code(((Text) getFieldValue(serde, deserializedList, 46)));
        }
        return rcStruct.server_code;
    }

    public void setServer_code(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(46);
        }
        rcStruct.server_code = val;
    }

    void setServer_code(Text val) {
        rcStruct.server_code = val == null ? null : val.toString();
    }

    /**
     * Column 47 casts to Text. Giving spaceid a numeric type would require changing this cast, the
     * casts at index 47 in setValues, and getColumnTypes together.
     */
    public String getSpaceid() {
        if (null != deserializedList) {
            setSpaceid(((Text) getFieldValue(serde, deserializedList, 47)));
        }
        return rcStruct.spaceid;
    }

    public void setSpaceid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(47);
        }
        rcStruct.spaceid = val;
    }

    void setSpaceid(Text val) {
        rcStruct.spaceid = val == null ? null : val.toString();
    }

    public String getSplit() {
        if (null != deserializedList) {
            setSplit(((Text) getFieldValue(serde, deserializedList, 48)));
        }
        return rcStruct.split;
    }

    public void setSplit(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(48);
        }
        rcStruct.split = val;
    }

    void setSplit(Text val) {
        rcStruct.split = val == null ? null : val.toString();
    }

    /**
     * Column 49, int, counterpart of dst_pty at 14.
     */
    public int getSrc_pty() {
        if (null != deserializedList) {
            setSrc_pty(((IntWritable) getFieldValue(serde, deserializedList, 49)));
        }
        return rcStruct.src_pty;
    }

    public void setSrc_pty(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(49);
        }
        rcStruct.src_pty = val;
    }

    void setSrc_pty(IntWritable val) {
        rcStruct.src_pty = val == null ? 0 : val.get();
    }

    /**
     * Column 50, long, read as LongWritable like dst_spaceid at 15.
     */
    public long getSrc_spaceid() {
        if (null != deserializedList) {
            setSrc_spaceid(((LongWritable) getFieldValue(serde, deserializedList, 50)));
        }
        return rcStruct.src_spaceid;
    }

    public void setSrc_spaceid(long val) {
        if (null != fieldsModified) {
            fieldsModified.set(50);
        }
        rcStruct.src_spaceid = val;
    }

    void setSrc_spaceid(LongWritable val) {
        rcStruct.src_spaceid = val == null ? 0 : val.get();
    }

    public String getSrcpvid() {
        if (null != deserializedList) {
            setSrcpvid(((Text) getFieldValue(serde, deserializedList, 51)));
        }
        return rcStruct.srcpvid;
    }

    public void setSrcpvid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(51);
        }
        rcStruct.srcpvid = val;
    }

    void setSrcpvid(Text val) {
        rcStruct.srcpvid = val == null ? null : val.toString();
    }

    /**
     * Column 52, int, compared numerically, so 404 sorts after 200.
     */
    public int getStatuscode() {
        if (null != deserializedList) {
            setStatuscode(((IntWritable) getFieldValue(serde, deserializedList, 52)));
        }
        return rcStruct.statuscode;
    }

    public void setStatuscode(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(52);
        }
        rcStruct.statuscode = val;
    }

    void setStatuscode(IntWritable val) {
        rcStruct.statuscode = val == null ? 0 : val.get();
    }

    /**
     * Column 53, int.
     */
    public int getTenure() {
        if (null != deserializedList) {
            setTenure(((IntWritable) getFieldValue(serde, deserializedList, 53)));
        }
        return rcStruct.tenure;
    }

    public void setTenure(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(53);
        }
        rcStruct.tenure = val;
    }

    void setTenure(IntWritable val) {
        rcStruct.tenure = val == null ? 0 : val.get();
    }

    /**
     * Column 54 is an int, not a long, so the ORC column built from RCStruct has the int type too.
     */
    public int getTimestamp() {
        if (null != deserializedList) {
            setTimestamp(((IntWritable) getFieldValue(serde, deserializedList, 54)));
        }
        return rcStruct.timestamp;
    }

    public void setTimestamp(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(54);
        }
        rcStruct.timestamp = val;
    }

    void setTimestamp(IntWritable val) {
        rcStruct.timestamp = val == null ? 0 : val.get();
    }

    /**
     * Column 55, string.
     */
    public String getTp_tag() {
        if (null != deserializedList) {
            setTp_tag(((Text) getFieldValue(serde, deserializedList, 55)));
        }
        return rcStruct.tp_tag;
    }

    public void setTp_tag(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(55);
        }
        rcStruct.tp_tag = val;
    }

    void setTp_tag(Text val) {
        rcStruct.tp_tag = val == null ? null : val.toString();
    }

    /**
     * Column 56, string.
     */
    public String getType() {
        if (null != deserializedList) {
            setType(((Text) getFieldValue(serde, deserializedList, 56)));
        }
        return rcStruct.type;
    }

    public void setType(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(56);
        }
        rcStruct.type = val;
    }

    void setType(Text val) {
        rcStruct.type = val == null ? null : val.toString();
    }

    public String getUni_referrer() {
        if (null != deserializedList) {
            setUni_referrer(((Text) getFieldValue(serde, deserializedList, 57)));
        }
        return rcStruct.uni_referrer;
    }

    public void setUni_referrer(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(57);
        }
        rcStruct.uni_referrer = val;
    }

    void setUni_referrer(Text val) {
        rcStruct.uni_referrer = val == null ? null : val.toString();
    }

    public String getUni_target_domain() {
        if (null != deserializedList) {
            setUni_target_domain(((Text) getFieldValue(serde, deserializedList, 58)));
        }
        return rcStruct.uni_target_domain;
    }

    public void setUni_target_domain(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(58);
        }
        rcStruct.uni_target_domain = val;
    }

    void setUni_target_domain(Text val) {
        rcStruct.uni_target_domain = val == null ? null : val.toString();
    }

    public String getUnmatched_click() {
        if (null != deserializedList) {
            setUnmatched_click(((Text) getFieldValue(serde, deserializedList, 59)));
        }
        return rcStruct.unmatched_click;
    }

    public void setUnmatched_click(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(59);
        }
        rcStruct.unmatched_click = val;
    }

    void setUnmatched_click(Text val) {
        rcStruct.unmatched_click = val == null ? null : val.toString();
    }

    /**
     * Column 60, string.
     */
    public String getUrl() {
        if (null != deserializedList) {
            setUrl(((Text) getFieldValue(serde, deserializedList, 60)));
        }
        return rcStruct.url;
    }

    public void setUrl(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(60);
        }
        rcStruct.url = val;
    }

    void setUrl(Text val) {
        rcStruct.url = val == null ? null : val.toString();
    }

    /**
     * Column 61, string; the last string column before valid_flag.
     */
    public String getUser_agent() {
        if (null != deserializedList) {
            setUser_agent(((Text) getFieldValue(serde, deserializedList, 61)));
        }
        return rcStruct.user_agent;
    }

    public void setUser_agent(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(61);
        }
        rcStruct.user_agent = val;
    }

    void setUser_agent(Text val) {
        rcStruct.user_agent = val == null ? null : val.toString();
    }

    /**
     * Column 62 is the second boolean column. Once all earlier columns tie, compareTo puts records
     * with false before those with true.
     */
    public boolean getValid_flag() {
        if (null != deserializedList) {
            setValid_flag(((BooleanWritable) getFieldValue(serde, deserializedList, 62)));
        }
        return rcStruct.valid_flag;
    }

    public void setValid_flag(boolean val) {
        if (null != fieldsModified) {
            fieldsModified.set(62);
        }
        rcStruct.valid_flag = val;
    }

    void setValid_flag(BooleanWritable val) {
        rcStruct.valid_flag = val == null ? false : val.get();
    }

    /**
     * Columns 63 to 67 are five int columns; this getter reads 63 and returns 0 when it is null.
     */
    public int getWoeid_city() {
        if (null != deserializedList) {
            setWoeid_city(((IntWritable) getFieldValue(serde, deserializedList, 63)));
        }
        return rcStruct.woeid_city;
    }

    public void setWoeid_city(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(63);
        }
        rcStruct.woeid_city = val;
    }

    void setWoeid_city(IntWritable val) {
        rcStruct.woeid_city = val == null ? 0 : val.get();
    }

    public int getWoeid_country() {
        if (null != deserializedList) {
            setWoeid_country(((IntWritable) getFieldValue(serde, deserializedList, 64)));
        }
        return rcStruct.woeid_country;
    }

    public void setWoeid_country(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(64);
        }
        rcStruct.woeid_country = val;
    }

    void setWoeid_country(IntWritable val) {
        rcStruct.woeid_country = val == null ? 0 : val.get();
    }

    public int getWoeid_dma() {
        if (null != deserializedList) {
            setWoeid_dma(((IntWritable) getFieldValue(serde, deserializedList, 65)));
        }
        return rcStruct.woeid_dma;
    }

    public void setWoeid_dma(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(65);
        }
        rcStruct.woeid_dma = val;
    }

    void setWoeid_dma(IntWritable val) {
        rcStruct.woeid_dma = val == null ? 0 : val.get();
    }

    public int getWoeid_state() {
        if (null != deserializedList) {
            setWoeid_state(((IntWritable) getFieldValue(serde, deserializedList, 66)));
        }
        return rcStruct.woeid_state;
    }

    public void setWoeid_state(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(66);
        }
        rcStruct.woeid_state = val;
    }

    void setWoeid_state(IntWritable val) {
        rcStruct.woeid_state = val == null ? 0 : val.get();
    }

    /**
     * Column 67, the last of the five int columns.
     */
    public int getWoeid_zip() {
        if (null != deserializedList) {
            setWoeid_zip(((IntWritable) getFieldValue(serde, deserializedList, 67)));
        }
        return rcStruct.woeid_zip;
    }

    public void setWoeid_zip(int val) {
        if (null != fieldsModified) {
            fieldsModified.set(67);
        }
        rcStruct.woeid_zip = val;
    }

    void setWoeid_zip(IntWritable val) {
        rcStruct.woeid_zip = val == null ? 0 : val.get();
    }

    /**
     * Column 68; ydod_raw follows at 69 as a separate string column.
     */
    public String getYdod() {
        if (null != deserializedList) {
            setYdod(((Text) getFieldValue(serde, deserializedList, 68)));
        }
        return rcStruct.ydod;
    }

    public void setYdod(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(68);
        }
        rcStruct.ydod = val;
    }

    void setYdod(Text val) {
        rcStruct.ydod = val == null ? null : val.toString();
    }

    public String getYdod_raw() {
        if (null != deserializedList) {
            setYdod_raw(((Text) getFieldValue(serde, deserializedList, 69)));
        }
        return rcStruct.ydod_raw;
    }

    public void setYdod_raw(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(69);
        }
        rcStruct.ydod_raw = val;
    }

    void setYdod_raw(Text val) {
        rcStruct.ydod_raw = val == null ? null : val.toString();
    }

    /**
     * Column 70, string.
     */
    public String getEyuid() {
        if (null != deserializedList) {
            setEyuid(((Text) getFieldValue(serde, deserializedList, 70)));
        }
        return rcStruct.eyuid;
    }

    public void setEyuid(String val) {
        if (null != fieldsModified) {
            fieldsModified.set(70);
        }
        rcStruct.eyuid = val;
    }

    void setEyuid(Text val) {
        rcStruct.eyuid = val == null ? null : val.toString();
    }

    /**
     * Column 71 is the last boolean column, compared just before the map columns.
     */
    public boolean getIs_logged_in() {
        if (null != deserializedList) {
            setIs_logged_in(((BooleanWritable) getFieldValue(serde, deserializedList, 71)));
        }
        return rcStruct.is_logged_in;
    }

    public void setIs_logged_in(boolean val) {
        if (null != fieldsModified) {
            fieldsModified.set(71);
        }
        rcStruct.is_logged_in = val;
    }

    void setIs_logged_in(BooleanWritable val) {
        rcStruct.is_logged_in = val == null ? false : val.get();
    }

    /**
     * Column 72 is read as any Map and converted through toStringMap, and the stored object itself
     * is returned. A caller's edits to it are seen by compareTo and serialize but do not set bit
     * 72, and with a row held, the next call replaces it again.
     */
    public HashMap<String, String> getClickinfo() {
        if (null != deserializedList) {
            setClickinfo(((Map<?, ?>) getFieldValue(serde, deserializedList, 72)));
        }
        return rcStruct.clickinfo;
    }

    public void setClickinfo(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(72);
        }
        rcStruct.clickinfo = val;
    }

    /**
     * Package-private conversion for map columns; no bit of fieldsModified is set.
     */
    void setClickinfo(Map<?, ?> val) {
        rcStruct.clickinfo = toStringMap(val);
    }

    /**
     * Column 73, a map converted like clickinfo on each read while a row is held.
     */
    public HashMap<String, String> getClient_pgparams() {
        if (null != deserializedList) {
            setClient_pgparams(((Map<?, ?>) getFieldValue(serde, deserializedList, 73)));
        }
        return rcStruct.client_pgparams;
    }

    public void setClient_pgparams(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(73);
        }
        rcStruct.client_pgparams = val;
    }

    void setClient_pgparams(Map<?, ?> val) {
        rcStruct.client_pgparams = toStringMap(val);
    }

    /**
     * Column 74, map.
     */
    public HashMap<String, String> getCookiejar() {
        if (null != deserializedList) {
            setCookiejar(((Map<?, ?>) getFieldValue(serde, deserializedList, 74)));
        }
        return rcStruct.cookiejar;
    }

    public void setCookiejar(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(74);
        }
        rcStruct.cookiejar = val;
    }

    void setCookiejar(Map<?, ?> val) {
        rcStruct.cookiejar = toStringMap(val);
    }

    /**
     * Column 75, map.
     */
    public HashMap<String, String> getDemog() {
        if (null != deserializedList) {
            setDemog(((Map<?, ?>) getFieldValue(serde, deserializedList, 75)));
        }
        return rcStruct.demog;
    }

    public void setDemog(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(75);
        }
        rcStruct.demog = val;
    }

    void setDemog(Map<?, ?> val) {
        rcStruct.demog = toStringMap(val);
    }

    /**
     * Column 76, map.
     */
    public HashMap<String, String> getDevice_info() {
        if (null != deserializedList) {
            setDevice_info(((Map<?, ?>) getFieldValue(serde, deserializedList, 76)));
        }
        return rcStruct.device_info;
    }

    public void setDevice_info(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(76);
        }
        rcStruct.device_info = val;
    }

    void setDevice_info(Map<?, ?> val) {
        rcStruct.device_info = toStringMap(val);
    }

    /**
     * Column 77, map.
     */
    public HashMap<String, String> getMisc() {
        if (null != deserializedList) {
            setMisc(((Map<?, ?>) getFieldValue(serde, deserializedList, 77)));
        }
        return rcStruct.misc;
    }

    public void setMisc(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(77);
        }
        rcStruct.misc = val;
    }

    void setMisc(Map<?, ?> val) {
        rcStruct.misc = toStringMap(val);
    }

    /**
     * Column 78, the last map column.
     */
    public HashMap<String, String> getPageparams() {
        if (null != deserializedList) {
            setPageparams(((Map<?, ?>) getFieldValue(serde, deserializedList, 78)));
        }
        return rcStruct.pageparams;
    }

    public void setPageparams(HashMap<String, String> val) {
        if (null != fieldsModified) {
            fieldsModified.set(78);
        }
        rcStruct.pageparams = val;
    }

    void setPageparams(Map<?, ?> val) {
        rcStruct.pageparams = toStringMap(val);
    }

    /**
     * Column 79 is read as any List and passed through toStringMapList, and the result is both
     * stored and returned.
     */
    public ArrayList<HashMap<String, String>> getAdinfo() {
        if (null != deserializedList) {
            setAdinfo(((List<?>) getFieldValue(serde, deserializedList, 79)));
        }
        return rcStruct.adinfo;
    }

    public void setAdinfo(ArrayList<HashMap<String, String>> val) {
        if (null != fieldsModified) {
            fieldsModified.set(79);
        }
        rcStruct.adinfo = val;
    }

    /**
     * Shared by setValues' Writable branch and the getter; it leaves fieldsModified as it was.
     */
    void setAdinfo(List<?> val) {
        rcStruct.adinfo = toStringMapList(val);
    }

    /**
     * Column 80 is the highest index and the final key compareTo checks.
     */
    public ArrayList<HashMap<String, String>> getViewinfo() {
        if (null != deserializedList) {
            setViewinfo(((List<?>) getFieldValue(serde, deserializedList, 80)));
        }
        return rcStruct.viewinfo;
    }

    /**
     * Bit 80 is the highest bit any public setter sets in fieldsModified.
     */
    public void setViewinfo(ArrayList<HashMap<String, String>> val) {
        if (null != fieldsModified) {
            fieldsModified.set(80);
        }
        rcStruct.viewinfo = val;
    }

    void setViewinfo(List<?> val) {
        rcStruct.viewinfo = toStringMapList(val);
    }

    /**
     * Copies the valid bytes of a BytesWritable into a new array sized to its length, leaving out
     * the spare capacity of the backing buffer; null gives null.
     */
    private byte[] BytesWritable2ByteArray(Object val) {
        if (null != val) {
            BytesWritable value = (BytesWritable) val;
            byte[] bytes = new byte[value.getSize()];
            System.arraycopy(value.getBytes(), 0, bytes, 0, value.getLength());
            return bytes;
        }
        return null;
    }

    /**
     * Returns a copy of the Buffer's first getCount bytes, or null when the Buffer is null or
     * holds no bytes, so empty and absent give the same result.
     */
    private byte[] Buffer2ByteArray(Buffer val) {
        if (null != val && val.getCount() > 0) {
            byte[] bytes = new byte[val.getCount()];
            System.arraycopy(val.get(), 0, bytes, 0, val.getCount());
            return bytes;
        }
        return null;
    }

    private String Text2String(Object val) {
        return ((Text) val).toString();
    }

    /**
     * Current values of all columns. The getters return these after an optional refresh from
     * deserializedList, and serialize and write encode this object through oi.
     */
    RCStruct rcStruct = new EncryptedABF_ORC_v1.RCStruct();
    /**
     * Non-null only from deserialize until the next setValues, which serialize, write and
     * readFields also call. While it is set, getters take values from it, and values from the
     * public setters last only until the next read.
     */
    OrcStruct deserializedList = null;
    /**
     * Allocated by every constructor call.
     */
    BitSet fieldsModified;
    /**
     * Holds the BytesWritable last read by readFields, assigned before that row is decoded.
     */
    Writable serializedData = null;
    /**
     * Shared by every instance and built once from RCStruct, so it fixes the column order that the
     * getter indexes rely on.
     */
    static StructObjectInspector oi;
    /**
     * One OrcSerde for all instances, initialised with column names and types taken from oi.
     */
    static OrcSerde serde;

    // member variables and functions for ORC;
    static {
        // Registers a factory so that Hadoop code creating Writables by class through
        // WritableFactories gets a new instance from the no-arg constructor. A SerDeException
        // there is printed to standard error and the factory returns null.
        WritableFactories.setFactory(
                EncryptedABF_ORC_v1.class,
                new WritableFactory() {
                    public Writable newInstance() {
                        try {
                            return new EncryptedABF_ORC_v1();
                        } catch (SerDeException e) {
                            System.err.println("SerDeException: " + e);
                            return null;
                        }
                    }
                });
    }

    /**
     * Asks the factory for a reflection inspector over RCStruct rather than using oi, so the
     * result does not depend on a constructor having run. It returns the number of RCStruct
     * fields, 81.
     */
    public static int getColumnCount() {
        StructObjectInspector soi = (StructObjectInspector) ObjectInspectorFactory.getReflectionObjectInspector(
                RCStruct.class, ObjectInspectorFactory.ObjectInspectorOptions.JAVA);
        List<? extends StructField> structFields = soi.getAllStructFieldRefs();
        return structFields.size();
    }

    /**
     * Returns the class-wide inspector shared by all instances, not one per record.
     */
    public ObjectInspector getObjectInspector() {
        return oi;
    }

    /**
     * Builds the shared inspector and ORC serde only while oi is still null, so only the first
     * instance constructed in this class loader runs this block. Every instance gets its own
     * fieldsModified set.
     */
    public EncryptedABF_ORC_v1() throws SerDeException {
        // Names and types come from the inspector, so the serde's schema follows RCStruct's field
        // order and Java types rather than the strings in getColumnNames and getColumnTypes.
        if (null == oi) {
            oi = (StructObjectInspector) ObjectInspectorFactory.getReflectionObjectInspector(RCStruct.class,
                    ObjectInspectorFactory.ObjectInspectorOptions.JAVA);

            Properties props = new Properties();
            String cols = ObjectInspectorUtils.getFieldNames(oi);
            props.setProperty("columns", cols);
            String types = ObjectInspectorUtils.getFieldTypes(oi);
            props.setProperty("columns.types", types);
            // initialize gets a new empty Configuration; the schema comes only from the columns
            // and columns.types properties set above.
            serde = new OrcSerde();
            serde.initialize(new Configuration(), props);
        }
        // One bit per inspector field, 81 in all. Public setters set bits, and nothing in this
        // class clears one after this point.
        fieldsModified = new BitSet(oi.getAllStructFieldRefs().size());
        fieldsModified.clear();
    }

    /**
     * Writes rcStruct, after taking every column of a held deserialized row into it.
     */
    public Writable serialize() throws SerDeException {
        // Without this step the serde would see rcStruct, which after deserialize holds only the
        // columns a getter has already read. setValues fills all 81 from the row and clears
        // deserializedList, so values set through public setters after deserialize are replaced by
        // the row's.
        if (null != deserializedList) {
            setValues(getJavaValues(serde, deserializedList));
        }
        // The serde gets rcStruct together with oi, so the output follows RCStruct field order.
        return serde.serialize(rcStruct, oi);
    }

    @Override
    public OrcStruct deserialize(Writable val) throws SerDeException {
        // The serde's result is cast to OrcStruct and held. rcStruct and fieldsModified are left
        // as they were, and each getter then refreshes its own column on demand.
        deserializedList = (OrcStruct) serde.deserialize(val);
        return deserializedList;
    }

    /**
     * Writes the row that serialize() writes, as a length-prefixed LazyBinary BytesWritable.
     */
    public void write(DataOutput out) throws IOException {
        Writable writable = null;
        try {
            // Same held-row merge as in serialize, so write and serialize encode the same column
            // values.
            if (null != deserializedList) {
                setValues(getJavaValues(serde, deserializedList));
            }
            writable = writeRow(rcStruct, oi);
        } catch (SerDeException e) {
            // A SerDeException from the merge or from writeRow is wrapped, so write keeps the
            // IOException-only signature of Writable.
            throw new IOException(e);
        }
        // Called outside the try, so an IOException from the stream propagates unchanged.
        writable.write(out);
    }

    /**
     * The input is read as the BytesWritable that write() wrote and its columns are set as
     * setValues does. On SerDeException an IOException is thrown, while serializedData already
     * refers to the newly read bytes.
     */
    public void readFields(DataInput in) throws IOException {
        // BytesWritable reads its own length prefix, so exactly one record's bytes are taken from
        // in.
        Writable writable = new BytesWritable();
        writable.readFields(in);
        try {
            serializedData = writable;
            // setValues also clears any held deserializedList, so after readFields the getters
            // return the values read here. Which setValues branch runs depends on whether readRow
            // yields Writables.
            setValues(readRow(writable, oi));
        } catch (SerDeException e) {
            throw new IOException(e);
        }
    }

    // for simple types;
    private int compareTo(String l, String r) {
        // Nulls sort first: null against null is 0, null against any string is -1, and any string
        // against null is 1.
        if (null == l && null == r) {
            return 0;
        } else if (null == l) {
            return -1;
        } else if (null == r) {
            return 1;
        }
        // For example, "ab" against "abc" gives -1 from the length difference, and "b" against "a"
        // gives 1.
        return l.compareTo(r);
    }

    // for map type;
    private int compareTo(Map l, Map r) {
        // Same null ordering as the String helper: a null map sorts before any map.
        if (null == l && null == r) {
            return 0;
        } else if (null == l) {
            return -1;
        } else if (null == r) {
            return 1;
        }
        // Sizes are never negative, so this difference cannot overflow; sizes 2 and 5 give -3.
        int diff = l.size() - r.size();
        if (0 != diff) {
            return diff;
        }
        // For equal sizes, Integer.compare on Map.hashCode decides. Equal maps have equal hash
        // codes and give 0, and unequal maps whose hash codes coincide also give 0.
        return Integer.compare(l.hashCode(), r.hashCode());
    }

    // for array type;
    private int compareTo(List l, List r) {
        // A null list sorts before any list; two nulls compare equal.
        if (null == l && null == r) {
            return 0;
        } else if (null == l) {
            return -1;
        } else if (null == r) {
            return 1;
        }
        // As with maps, the size difference itself is returned, so sizes 1 and 4 give -3.
        int diff = l.size() - r.size();
        if (0 != diff) {
            return diff;
        }
        // List.hashCode depends on element order, so the same maps in a different order usually
        // compare non-zero.
        return Integer.compare(l.hashCode(), r.hashCode());
    }

    // for type of byte[];
    private int compareTo(byte[] l, byte[] r) {
        // Compares as signed Java bytes up to the shorter length, then by length: {1, 2} against
        // {1, 2, 0} gives -1, and a byte of -128 sorts before 1.
        if (null == l && null == r) {
            return 0;
        } else if (null == l) {
            return -1;
        } else if (null == r) {
            return 1;
        }
        // i ends at the first differing position, or at min_len when the shared prefix is equal.
        int i, min_len = l.length > r.length ? r.length : l.length;
        for (i = 0; i < min_len && l[i] == r[i]; ++i)
            ;
        if (i < min_len) {
            return l[i] < r[i] ? -1 : 1;
        }
        return l.length == r.length ? 0 : (l.length < r.length ? -1 : 1);
    }
}
