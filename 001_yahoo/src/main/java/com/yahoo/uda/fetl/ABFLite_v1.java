/*
 * One row is kept in a plain Java struct. A LazyBinaryColumnarSerDe, built once from that struct
 * by reflection, turns the row into RCFile columns and back. setValues fills every column from a
 * loosely typed list, converting text, Jute Buffers, numbers and maps to the struct's types. write
 * serializes the current struct, and readFields deserializes columns and passes them through
 * setValues, so a row travels as the bytes of a BytesRefArrayWritable. compareTo orders rows
 * column by column through the shared object inspector.
 */
package com.yahoo.uda.fetl;

import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarStruct;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.record.Buffer;

/**
 * RCFile row of the ABFLite v1 layout: the three ETL tags, the string fields, the maps clickinfo,
 * cookiejar, device_info and pageparams, and the list adinfo, serialized through
 * LazyBinaryColumnarSerDe.
 */
public class ABFLite_v1 extends JuteColumnarSerDe implements WritableComparable<ABFLite_v1> {

    /**
     * Field order here is the column order; the object inspector and the serde are built from
     * these fields by reflection, and getColumnNames() lists them in the same sequence.
     */
    private static class RCStruct {
        /**
         * The tags are primitive longs, unlike every other column, so they can never be null and
         * reach compareTo as boxed Long values.
         */
        long filtertag;  // bigint
        long dhrtag;  // bigint
        long transformerrortag;  // bigint
        String afcookie;  // string
        String bcookie;  // string
        String browser;  // string
        String calendar_day;  // string
        String connection_speed;  // string
        String content_type;  // string
        String count_in_metric;  // string
        String dns;  // string
        String dst_pty;  // string
        String dst_spaceid;  // string
        String dstpvid;  // string
        String event_type;  // string
        String hostname;  // string
        String inp_type;  // string
        String iucookie;  // string
        String logs_domain;  // string
        String match_ts;  // string
        String media;  // string
        String mobile_carrier;  // string
        String mobile_make;  // string
        String mobile_model;  // string
        String ms;  // string
        String os;  // string
        String page_load_time;  // string
        String page_size;  // string
        String pcookie;  // string
        String pvid;  // string
        String query_term;  // string
        String referrer;  // string
        String refurl;  // string
        String region;  // string
        String regweek;  // string
        String sample_id;  // string
        String search_term;  // string
        String sem_seo;  // string
        String server_code;  // string
        String spaceid;  // string
        String split;  // string
        String src_pty;  // string
        String src_spaceid;  // string
        String srcpvid;  // string
        String statuscode;  // string
        String tenure;  // string
        String timestamp;  // string
        String type;  // string
        String uni_referrer;  // string
        String uni_target_domain;  // string
        String url;  // string
        String user_agent;  // string
        String valid;  // string
        String woeid_city;  // string
        String woeid_country;  // string
        String woeid_dma;  // string
        String woeid_state;  // string
        String woeid_zip;  // string
        String ydod;  // string
        String ydod_raw;  // string
        String yuid;  // string
        /**
         * The reflection inspector reads these generic types, giving the Hive types
         * map<string,string> and array<map<string,string>> noted beside them.
         */
        HashMap<String,String> clickinfo;  // map<string,string>
        HashMap<String,String> cookiejar;  // map<string,string>
        HashMap<String,String> device_info;  // map<string,string>
        HashMap<String,String> pageparams;  // map<string,string>
        ArrayList<HashMap<String,String>> adinfo;  // array<map<string,string>>
    }

    /**
     * Each instance owns one struct that the setters overwrite in place, and serialize reads
     * whatever it holds at that moment. A new instance has zero tags and null strings, maps and
     * list.
     */
    RCStruct rcStruct = new RCStruct();

    /**
     * Shared by every instance and built by the first constructor call.
     */
    static StructObjectInspector oi;
    /**
     * serde is initialized with the field names and types the reflection inspector reports, so its
     * column layout follows RCStruct field for field.
     */
    static LazyBinaryColumnarSerDe serde;

    /**
     * Only the first construction does the reflection and serde setup. oi is assigned last, so a
     * non-null oi means serde is already initialized. If initialize throws, oi stays null and the
     * next construction tries again.
     */
    public ABFLite_v1() throws SerDeException {
        if (oi == null) {
            // With the JAVA option the inspector reads RCStruct's fields directly, which lets
            // serialize pass the struct itself as the row.
            StructObjectInspector structOI = (StructObjectInspector)
                ObjectInspectorFactory.getReflectionObjectInspector
                (RCStruct.class, ObjectInspectorFactory.ObjectInspectorOptions.JAVA);
            Properties props = new Properties();
            // Names and Hive type names come out in field order, for example filtertag, dhrtag,
            // transformerrortag first, each typed bigint.
            props.setProperty("columns", ObjectInspectorUtils.getFieldNames(structOI));
            props.setProperty("columns.types", ObjectInspectorUtils.getFieldTypes(structOI));
            serde = new LazyBinaryColumnarSerDe();
            serde.initialize(new Configuration(), props);
            oi = structOI;
        }
    }

    public static int getColumnCount() {
        // RCStruct has 66 declared fields: 3 tags, 58 strings, 4 maps and 1 list. setValues reads
        // the same number of entries.
        return RCStruct.class.getDeclaredFields().length;
    }

    public String getColumnNames() {
        // This is a literal that lists the same 66 names in field order; it does not follow
        // changes to RCStruct by itself.
        return "filtertag,dhrtag,transformerrortag,afcookie,bcookie,browser,calendar_day,connection_speed,content_type,count_in_metric,dns,dst_pty,dst_spaceid,dstpvid,event_type,hostname,inp_type,iucookie,logs_domain,match_ts,media,mobile_carrier,mobile_make,mobile_model,ms,os,page_load_time,page_size,pcookie,pvid,query_term,referrer,refurl,region,regweek,sample_id,search_term,sem_seo,server_code,spaceid,split,src_pty,src_spaceid,srcpvid,statuscode,tenure,timestamp,type,uni_referrer,uni_target_domain,url,user_agent,valid,woeid_city,woeid_country,woeid_dma,woeid_state,woeid_zip,ydod,ydod_raw,yuid,clickinfo,cookiejar,device_info,pageparams,adinfo";
    }

    public String getColumnTypes() {
        // These are Java type names, one per column in field order, not the Hive types the serde
        // was built with.
        return "long,long,long,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,String,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,HashMap<String,String>,ArrayList<HashMap<String,String>>";
    }

    public ObjectInspector getObjectInspector() {
        // This is the inspector of the Java struct, not the serde's inspector for the lazy struct
        // that deserialize returns.
        return oi;
    }

    public BytesRefArrayWritable serialize() throws SerDeException {
        // The struct is serialized through the shared inspector, giving one column per field in
        // field order.
        return (BytesRefArrayWritable) serde.serialize(rcStruct, oi);
    }

    public LazyBinaryColumnarStruct deserialize(BytesRefArrayWritable cols) throws SerDeException {
        // The returned lazy struct is read through serde.getObjectInspector(), as readFields does.
        // Nothing is stored into this instance's struct.
        return (LazyBinaryColumnarStruct) serde.deserialize(cols);
    }

    /**
     * Sets all columns in column order. Strings may come as String, Buffer or any object whose
     * text is the value, numbers as Number or text, maps and lists of maps with such values; a
     * null column is stored as null, or 0 for the tags.
     */
    public void setValues(List<Object> values) {
        // Entry i of values is column i. The list needs at least 66 entries, or List.get throws,
        // and any later entries are ignored. A conversion that fails partway, such as non-numeric
        // tag text, leaves the columns before it already overwritten.
        setFilterTag(toLong(values.get(0)));
        setDhrTag(toLong(values.get(1)));
        setTransformErrorTag(toLong(values.get(2)));
        setAfcookie(toString(values.get(3)));
        setBcookie(toString(values.get(4)));
        setBrowser(toString(values.get(5)));
        setCalendar_day(toString(values.get(6)));
        setConnection_speed(toString(values.get(7)));
        setContent_type(toString(values.get(8)));
        setCount_in_metric(toString(values.get(9)));
        setDns(toString(values.get(10)));
        setDst_pty(toString(values.get(11)));
        setDst_spaceid(toString(values.get(12)));
        setDstpvid(toString(values.get(13)));
        setEvent_type(toString(values.get(14)));
        setHostname(toString(values.get(15)));
        setInp_type(toString(values.get(16)));
        setIucookie(toString(values.get(17)));
        setLogs_domain(toString(values.get(18)));
        setMatch_ts(toString(values.get(19)));
        setMedia(toString(values.get(20)));
        setMobile_carrier(toString(values.get(21)));
        setMobile_make(toString(values.get(22)));
        setMobile_model(toString(values.get(23)));
        setMs(toString(values.get(24)));
        setOs(toString(values.get(25)));
        setPage_load_time(toString(values.get(26)));
        setPage_size(toString(values.get(27)));
        setPcookie(toString(values.get(28)));
        setPvid(toString(values.get(29)));
        setQuery_term(toString(values.get(30)));
        setReferrer(toString(values.get(31)));
        setRefurl(toString(values.get(32)));
        setRegion(toString(values.get(33)));
        setRegweek(toString(values.get(34)));
        setSample_id(toString(values.get(35)));
        setSearch_term(toString(values.get(36)));
        setSem_seo(toString(values.get(37)));
        setServer_code(toString(values.get(38)));
        setSpaceid(toString(values.get(39)));
        setSplit(toString(values.get(40)));
        setSrc_pty(toString(values.get(41)));
        setSrc_spaceid(toString(values.get(42)));
        setSrcpvid(toString(values.get(43)));
        setStatuscode(toString(values.get(44)));
        setTenure(toString(values.get(45)));
        setTimestamp(toString(values.get(46)));
        setType(toString(values.get(47)));
        setUni_referrer(toString(values.get(48)));
        setUni_target_domain(toString(values.get(49)));
        setUrl(toString(values.get(50)));
        setUser_agent(toString(values.get(51)));
        setValid(toString(values.get(52)));
        setWoeid_city(toString(values.get(53)));
        setWoeid_country(toString(values.get(54)));
        setWoeid_dma(toString(values.get(55)));
        setWoeid_state(toString(values.get(56)));
        setWoeid_zip(toString(values.get(57)));
        setYdod(toString(values.get(58)));
        setYdod_raw(toString(values.get(59)));
        setYuid(toString(values.get(60)));
        // The maps and the list are rebuilt as new collections with String keys and values, so the
        // struct shares none of them with the input.
        setClickinfo(toMap(values.get(61)));
        setCookiejar(toMap(values.get(62)));
        setDevice_info(toMap(values.get(63)));
        setPageparams(toMap(values.get(64)));
        setAdinfo(toList(values.get(65)));
    }

    /**
     * Compares column by column in column order; null sorts first, and maps and lists compare by
     * their text.
     */
    public int compareTo(ABFLite_v1 that) {
        // Both lists come from the same inspector, so they have the same length and the same
        // column types at each index.
        List<Object> mine = oi.getStructFieldsDataAsList(rcStruct);
        List<Object> theirs = oi.getStructFieldsDataAsList(that.rcStruct);
        for (int i = 0; i < mine.size(); i++) {
            Object l = mine.get(i);
            Object r = theirs.get(i);
            // Strings and the boxed tags are Comparable, so tags 3 and 10 order 3 first. HashMap
            // and ArrayList are not, so they compare by text, where {a=1} sorts before {b=1}. Two
            // nulls count as equal, and the loop moves on to the next column.
            int result = (l == null || r == null) ? (l == null ? (r == null ? 0 : -1) : 1)
                : (l instanceof Comparable) ? ((Comparable) l).compareTo(r) : l.toString().compareTo(r.toString());
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * The serialized columns are written in BytesRefArrayWritable's own form, which readFields
     * reads back.
     */
    public void write(DataOutput out) throws IOException {
        try {
            serialize().write(out);
        } catch (SerDeException e) {
            // SerDeException is wrapped because write may throw only IOException.
            throw new IOException(e);
        }
    }

    public void readFields(DataInput in) throws IOException {
        // A new container is used on each call, so nothing read earlier carries over.
        BytesRefArrayWritable cols = new BytesRefArrayWritable();
        cols.readFields(in);
        try {
            // copyToStandardJavaObject turns the lazy columns into plain Java values: Long for the
            // tags, then String, Map and List, and the struct's standard copy is a List. setValues
            // then converts those values into the struct.
            setValues((List<Object>) ObjectInspectorUtils.copyToStandardJavaObject(deserialize(cols),
                serde.getObjectInspector()));
        } catch (SerDeException e) {
            throw new IOException(e);
        }
    }

    /**
     * Setters write straight into rcStruct with no conversion. Strings and collections are stored
     * by reference, so changing a map or list after passing it changes what the next serialize
     * writes.
     */
    public void setFilterTag(long filtertag) {
        rcStruct.filtertag = filtertag;
    }

    public void setDhrTag(long dhrtag) {
        rcStruct.dhrtag = dhrtag;
    }

    public void setTransformErrorTag(long transformerrortag) {
        rcStruct.transformerrortag = transformerrortag;
    }

    public void setAfcookie(String afcookie) {
        rcStruct.afcookie = afcookie;
    }

    public void setBcookie(String bcookie) {
        rcStruct.bcookie = bcookie;
    }

    public void setBrowser(String browser) {
        rcStruct.browser = browser;
    }

    public void setCalendar_day(String calendar_day) {
        rcStruct.calendar_day = calendar_day;
    }

    public void setConnection_speed(String connection_speed) {
        rcStruct.connection_speed = connection_speed;
    }

    public void setContent_type(String content_type) {
        rcStruct.content_type = content_type;
    }

    public void setCount_in_metric(String count_in_metric) {
        rcStruct.count_in_metric = count_in_metric;
    }

    public void setDns(String dns) {
        rcStruct.dns = dns;
    }

    public void setDst_pty(String dst_pty) {
        rcStruct.dst_pty = dst_pty;
    }

    public void setDst_spaceid(String dst_spaceid) {
        rcStruct.dst_spaceid = dst_spaceid;
    }

    public void setDstpvid(String dstpvid) {
        rcStruct.dstpvid = dstpvid;
    }

    public void setEvent_type(String event_type) {
        rcStruct.event_type = event_type;
    }

    public void setHostname(String hostname) {
        rcStruct.hostname = hostname;
    }

    public void setInp_type(String inp_type) {
        rcStruct.inp_type = inp_type;
    }

    public void setIucookie(String iucookie) {
        rcStruct.iucookie = iucookie;
    }

    public void setLogs_domain(String logs_domain) {
        rcStruct.logs_domain = logs_domain;
    }

    public void setMatch_ts(String match_ts) {
        rcStruct.match_ts = match_ts;
    }

    public void setMedia(String media) {
        rcStruct.media = media;
    }

    public void setMobile_carrier(String mobile_carrier) {
        rcStruct.mobile_carrier = mobile_carrier;
    }

    public void setMobile_make(String mobile_make) {
        rcStruct.mobile_make = mobile_make;
    }

    public void setMobile_model(String mobile_model) {
        rcStruct.mobile_model = mobile_model;
    }

    public void setMs(String ms) {
        rcStruct.ms = ms;
    }

    public void setOs(String os) {
        rcStruct.os = os;
    }

    public void setPage_load_time(String page_load_time) {
        rcStruct.page_load_time = page_load_time;
    }

    public void setPage_size(String page_size) {
        rcStruct.page_size = page_size;
    }

    public void setPcookie(String pcookie) {
        rcStruct.pcookie = pcookie;
    }

    public void setPvid(String pvid) {
        rcStruct.pvid = pvid;
    }

    public void setQuery_term(String query_term) {
        rcStruct.query_term = query_term;
    }

    public void setReferrer(String referrer) {
        rcStruct.referrer = referrer;
    }

    public void setRefurl(String refurl) {
        rcStruct.refurl = refurl;
    }

    public void setRegion(String region) {
        rcStruct.region = region;
    }

    public void setRegweek(String regweek) {
        rcStruct.regweek = regweek;
    }

    public void setSample_id(String sample_id) {
        rcStruct.sample_id = sample_id;
    }

    public void setSearch_term(String search_term) {
        rcStruct.search_term = search_term;
    }

    public void setSem_seo(String sem_seo) {
        rcStruct.sem_seo = sem_seo;
    }

    public void setServer_code(String server_code) {
        rcStruct.server_code = server_code;
    }

    public void setSpaceid(String spaceid) {
        rcStruct.spaceid = spaceid;
    }

    public void setSplit(String split) {
        rcStruct.split = split;
    }

    public void setSrc_pty(String src_pty) {
        rcStruct.src_pty = src_pty;
    }

    public void setSrc_spaceid(String src_spaceid) {
        rcStruct.src_spaceid = src_spaceid;
    }

    public void setSrcpvid(String srcpvid) {
        rcStruct.srcpvid = srcpvid;
    }

    public void setStatuscode(String statuscode) {
        rcStruct.statuscode = statuscode;
    }

    public void setTenure(String tenure) {
        rcStruct.tenure = tenure;
    }

    public void setTimestamp(String timestamp) {
        rcStruct.timestamp = timestamp;
    }

    public void setType(String type) {
        rcStruct.type = type;
    }

    public void setUni_referrer(String uni_referrer) {
        rcStruct.uni_referrer = uni_referrer;
    }

    public void setUni_target_domain(String uni_target_domain) {
        rcStruct.uni_target_domain = uni_target_domain;
    }

    public void setUrl(String url) {
        rcStruct.url = url;
    }

    public void setUser_agent(String user_agent) {
        rcStruct.user_agent = user_agent;
    }

    public void setValid(String valid) {
        rcStruct.valid = valid;
    }

    public void setWoeid_city(String woeid_city) {
        rcStruct.woeid_city = woeid_city;
    }

    public void setWoeid_country(String woeid_country) {
        rcStruct.woeid_country = woeid_country;
    }

    public void setWoeid_dma(String woeid_dma) {
        rcStruct.woeid_dma = woeid_dma;
    }

    public void setWoeid_state(String woeid_state) {
        rcStruct.woeid_state = woeid_state;
    }

    public void setWoeid_zip(String woeid_zip) {
        rcStruct.woeid_zip = woeid_zip;
    }

    public void setYdod(String ydod) {
        rcStruct.ydod = ydod;
    }

    public void setYdod_raw(String ydod_raw) {
        rcStruct.ydod_raw = ydod_raw;
    }

    public void setYuid(String yuid) {
        rcStruct.yuid = yuid;
    }

    public void setClickinfo(HashMap<String,String> clickinfo) {
        rcStruct.clickinfo = clickinfo;
    }

    public void setCookiejar(HashMap<String,String> cookiejar) {
        rcStruct.cookiejar = cookiejar;
    }

    public void setDevice_info(HashMap<String,String> device_info) {
        rcStruct.device_info = device_info;
    }

    public void setPageparams(HashMap<String,String> pageparams) {
        rcStruct.pageparams = pageparams;
    }

    public void setAdinfo(ArrayList<HashMap<String,String>> adinfo) {
        rcStruct.adinfo = adinfo;
    }

    // Conversion helpers for setValues.
    private static String toString(Object value) {
        // A Jute Buffer holds raw bytes, so it is decoded as UTF-8 text. Every JVM must support
        // UTF-8, so the wrapped exception is not expected in practice.
        if (value instanceof Buffer) {
            try {
                return ((Buffer) value).toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // Anything else, such as Hadoop Text or a boxed number, becomes its toString(), and null
        // stays null.
        return value == null ? null : value.toString();
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            // longValue converts any Number, so an Integer 7 gives 7 and a Double 7.9 gives 7.
            return ((Number) value).longValue();
        }
        // Other values are parsed as decimal text, so "42" gives 42, while empty or non-numeric
        // text throws NumberFormatException. null gives 0.
        return value == null ? 0L : Long.parseLong(toString(value));
    }

    private static HashMap<String,String> toMap(Object value) {
        if (value == null) {
            return null;
        }
        HashMap<String,String> map = new HashMap<String,String>();
        // Keys and values go through toString, so Text or Buffer entries become Strings. Two keys
        // with the same text collapse into one entry, and the one that comes later in the input
        // map's iteration order wins. A value that is not a Map throws ClassCastException.
        for (Map.Entry<?,?> e : ((Map<?,?>) value).entrySet()) {
            map.put(toString(e.getKey()), toString(e.getValue()));
        }
        return map;
    }

    private static ArrayList<HashMap<String,String>> toList(Object value) {
        if (value == null) {
            return null;
        }
        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
        // Input order is kept, and each element must be a Map or null; a null element stays a null
        // entry.
        for (Object element : (List<?>) value) {
            list.add(toMap(element));
        }
        return list;
    }
}
