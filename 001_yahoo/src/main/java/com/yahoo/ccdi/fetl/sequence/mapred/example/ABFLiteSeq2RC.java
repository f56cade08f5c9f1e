/*
 * Map-only Hadoop job that reads ETLKey/ETLValue sequence records and writes each one as a row of
 * ABFLite_v1 columns in RCFile form. The mapper copies named simple fields as UTF-8 strings, named
 * map fields as string maps, and the adinfo list of maps into a fresh ABFLite_v1 row, then
 * serializes it. Absent simple fields become empty strings, absent maps become null, and an absent
 * list becomes an empty list. run sets up gzip-compressed ProjectorRCFileOutputFormat output with
 * the column count taken from ABFLite_v1 and reads the input and output paths from the remaining
 * arguments.
 */
package com.yahoo.ccdi.fetl.sequence.mapred.example;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;
import com.yahoo.ccdi.fetl.rc.io.ProjectorRCFileOutputFormat;
import com.yahoo.uda.fetl.ABFLite_v1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.io.RCFile;
import org.apache.hadoop.hive.ql.io.RCFileOutputFormat;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.RunningJob;
import org.apache.hadoop.mapred.SequenceFileInputFormat;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.GenericOptionsParser;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 ** A Map-only job converting ABFLite sequence files to RCFile output
 **/
public class ABFLiteSeq2RC  extends Configured implements Tool {

  /**
   * Turns each ETLValue into one ABFLite_v1 row; the input key is not read and the output key is
   * null.
   */
  public static class ABFLiteSeq2RCMapper extends MapReduceBase implements
      Mapper<ETLKey, ETLValue, LongWritable, BytesRefArrayWritable> {
    /**
     * One-byte array whose only byte configure sets to zero; being static, it is shared by every
     * mapper instance in the JVM.
     */
    static byte[] emptyByteArray = new byte[1];

    public void configure(JobConf job) {
      emptyByteArray[0] = (byte) 0;
    }

    /**
     * Decodes a Buffer as UTF-8. A null buffer, which is what a field missing from the record
     * gives, and an UnsupportedEncodingException both give the empty string, so every simple
     * column is non-null.
     */
    private String getStringValue(Buffer value){
      String emptyString = "";
      try { 
        return value == null ? emptyString : value.toString("UTF-8");
      }
      catch (UnsupportedEncodingException e) { 
        return emptyString;
      }
    }

    /**
     * Converts each Buffer value to a string through getStringValue and keeps the keys. A null map
     * gives null rather than an empty map. Example: {"k": buffer "v", "n": null} becomes {"k":
     * "v", "n": ""}.
     */
    private HashMap<String,String> getMapValue(Map<String,Buffer> mapValue){
      if (mapValue != null) {
        HashMap<String,String> returnValue = new HashMap<String,String>();
        for (Map.Entry<String, Buffer> e : mapValue.entrySet()) {
          String key = e.getKey();
          Buffer value = e.getValue();
          returnValue.put(key, getStringValue(value));
        }
        return returnValue;
      }
      return null;
    }

    /**
     * Unlike getMapValue, a null list gives an empty list. Each inner map goes through
     * getMapValue, so a null element stays null in the result.
     */
    private ArrayList<HashMap<String,String>> getListMapValue(List<TreeMap<String,Buffer>> listValue){
      ArrayList<HashMap<String,String>> returnValue = new ArrayList<HashMap<String,String>>();
      if (listValue != null) {
        for (TreeMap<String,Buffer> mapValue : listValue) {
          returnValue.add(getMapValue(mapValue));
        }
      }
      return returnValue;
    }

    @Override
    public void map(ETLKey key, ETLValue value,
                    OutputCollector<LongWritable, BytesRefArrayWritable> output,
                    Reporter reporter)
        throws IOException {
      try {

        // A new row for every record, so no field from an earlier record carries over.
        ABFLite_v1 rcTestStruct = new ABFLite_v1();

        // Setting filterTag/dhrTag/transformErrorTag
        rcTestStruct.setFilterTag(value.getFilterTag());
        // The three tags are copied as they are, with no conversion.
        rcTestStruct.setDhrTag(value.getDhrTag());
        rcTestStruct.setTransformErrorTag(value.getTransformErrorTag());
        
        // Setting simpleFields
        rcTestStruct.setAfcookie(getStringValue(value.getSimpleFields().get("afcookie")));
        rcTestStruct.setBcookie(getStringValue(value.getSimpleFields().get("bcookie")));
        rcTestStruct.setBrowser(getStringValue(value.getSimpleFields().get("browser")));
        rcTestStruct.setCalendar_day(getStringValue(value.getSimpleFields().get("calendar_day")));
        rcTestStruct.setConnection_speed(getStringValue(value.getSimpleFields().get("connection_speed")));
        rcTestStruct.setContent_type(getStringValue(value.getSimpleFields().get("content_type")));
        rcTestStruct.setCount_in_metric(getStringValue(value.getSimpleFields().get("count_in_metric")));
        rcTestStruct.setDns(getStringValue(value.getSimpleFields().get("dns")));
        rcTestStruct.setDst_pty(getStringValue(value.getSimpleFields().get("dst_pty")));
        rcTestStruct.setDst_spaceid(getStringValue(value.getSimpleFields().get("dst_spaceid")));
        rcTestStruct.setDstpvid(getStringValue(value.getSimpleFields().get("dstpvid")));
        rcTestStruct.setEvent_type(getStringValue(value.getSimpleFields().get("event_type")));
        rcTestStruct.setHostname(getStringValue(value.getSimpleFields().get("hostname")));
        rcTestStruct.setInp_type(getStringValue(value.getSimpleFields().get("inp_type")));
        rcTestStruct.setIucookie(getStringValue(value.getSimpleFields().get("iucookie")));
        rcTestStruct.setLogs_domain(getStringValue(value.getSimpleFields().get("logs_domain")));
        rcTestStruct.setMatch_ts(getStringValue(value.getSimpleFields().get("match_ts")));
        rcTestStruct.setMedia(getStringValue(value.getSimpleFields().get("media")));
        rcTestStruct.setMobile_carrier(getStringValue(value.getSimpleFields().get("mobile_carrier")));
        rcTestStruct.setMobile_make(getStringValue(value.getSimpleFields().get("mobile_make")));
        rcTestStruct.setMobile_model(getStringValue(value.getSimpleFields().get("mobile_model")));
        rcTestStruct.setMs(getStringValue(value.getSimpleFields().get("ms")));
        rcTestStruct.setOs(getStringValue(value.getSimpleFields().get("os")));
        rcTestStruct.setPage_load_time(getStringValue(value.getSimpleFields().get("page_load_time")));
        rcTestStruct.setPage_size(getStringValue(value.getSimpleFields().get("page_size")));
        rcTestStruct.setPcookie(getStringValue(value.getSimpleFields().get("pcookie")));
        rcTestStruct.setPvid(getStringValue(value.getSimpleFields().get("pvid")));
        rcTestStruct.setQuery_term(getStringValue(value.getSimpleFields().get("query_term")));
        rcTestStruct.setReferrer(getStringValue(value.getSimpleFields().get("referrer")));
        rcTestStruct.setRefurl(getStringValue(value.getSimpleFields().get("refurl")));
        rcTestStruct.setRegion(getStringValue(value.getSimpleFields().get("region")));
        rcTestStruct.setRegweek(getStringValue(value.getSimpleFields().get("regweek")));
        rcTestStruct.setSample_id(getStringValue(value.getSimpleFields().get("sample_id")));
        rcTestStruct.setSearch_term(getStringValue(value.getSimpleFields().get("search_term")));
        rcTestStruct.setSem_seo(getStringValue(value.getSimpleFields().get("sem_seo")));
        rcTestStruct.setServer_code(getStringValue(value.getSimpleFields().get("server_code")));
        rcTestStruct.setSpaceid(getStringValue(value.getSimpleFields().get("spaceid")));
        rcTestStruct.setSplit(getStringValue(value.getSimpleFields().get("split")));
        rcTestStruct.setSrc_pty(getStringValue(value.getSimpleFields().get("src_pty")));
        rcTestStruct.setSrc_spaceid(getStringValue(value.getSimpleFields().get("src_spaceid")));
        rcTestStruct.setSrcpvid(getStringValue(value.getSimpleFields().get("srcpvid")));
        rcTestStruct.setStatuscode(getStringValue(value.getSimpleFields().get("statuscode")));
        rcTestStruct.setTenure(getStringValue(value.getSimpleFields().get("tenure")));
        rcTestStruct.setTimestamp(getStringValue(value.getSimpleFields().get("timestamp")));
        rcTestStruct.setType(getStringValue(value.getSimpleFields().get("type")));
        rcTestStruct.setUni_referrer(getStringValue(value.getSimpleFields().get("uni_referrer")));
        rcTestStruct.setUni_target_domain(getStringValue(value.getSimpleFields().get("uni_target_domain")));
        rcTestStruct.setUrl(getStringValue(value.getSimpleFields().get("url")));
        rcTestStruct.setUser_agent(getStringValue(value.getSimpleFields().get("user_agent")));
        rcTestStruct.setValid(getStringValue(value.getSimpleFields().get("valid")));
        rcTestStruct.setWoeid_city(getStringValue(value.getSimpleFields().get("woeid_city")));
        rcTestStruct.setWoeid_country(getStringValue(value.getSimpleFields().get("woeid_country")));
        rcTestStruct.setWoeid_dma(getStringValue(value.getSimpleFields().get("woeid_dma")));
        rcTestStruct.setWoeid_state(getStringValue(value.getSimpleFields().get("woeid_state")));
        rcTestStruct.setWoeid_zip(getStringValue(value.getSimpleFields().get("woeid_zip")));
        rcTestStruct.setYdod(getStringValue(value.getSimpleFields().get("ydod")));
        rcTestStruct.setYdod_raw(getStringValue(value.getSimpleFields().get("ydod_raw")));
        rcTestStruct.setYuid(getStringValue(value.getSimpleFields().get("yuid")));
        
        // Setting mapFields
        rcTestStruct.setClickinfo(getMapValue(value.getMapFields().get("clickinfo")));
        rcTestStruct.setCookiejar(getMapValue(value.getMapFields().get("cookiejar")));
        rcTestStruct.setDevice_info(getMapValue(value.getMapFields().get("device_info")));
        rcTestStruct.setPageparams(getMapValue(value.getMapFields().get("pageparams")));
        
        // Setting mapListFields
        rcTestStruct.setAdinfo(getListMapValue(value.getMapListFields().get("adinfo")));

        // serialize produces the columnar bytes for one row; with a null key, the output format
        // has only those bytes to write.
        output.collect(null, rcTestStruct.serialize());
      } catch (SerDeException e) {
        // A serialization failure prints the error and ends the whole task JVM with status 1
        // instead of throwing to the framework.
        System.err.println("org.apache.hadoop.hive.serde2.SerDeException exception " + e.toString());
        System.exit(1);
      }
    }
  }

  /**
   * Entry point
   */
  public static void main(String[] args) throws Exception {
    // ToolRunner applies generic Hadoop options to the configuration, then calls run; its return
    // code becomes the process exit status.
    int result = ToolRunner.run(new ABFLiteSeq2RC(), args);
    System.exit(result);
  }

  /**
   * Sequence file input format that never splits a file
   */
  public static class NonSplitSequenceFileInputFormat extends SequenceFileInputFormat {
    /**
     * Returning false makes each input file one split, read entirely by a single mapper.
     */
    @Override
    protected boolean isSplitable(FileSystem fs, Path filename) {
      return false;
    }
  }

  /**
   * Configures and runs the conversion job.
   */
  public int run(String[] args) throws Exception {
    Configuration conf = getConf();
    // Generic options are consumed here. The rest must hold the input path at index 0 and the
    // output path at index 1, or the array accesses below throw ArrayIndexOutOfBoundsException.
    String[] programArgs = new GenericOptionsParser(conf, args).getRemainingArgs();

    JobConf job = new JobConf(conf, ABFLiteSeq2RC.class);

    job.setJobName("ABFSeq2Rc");

    // Plain SequenceFileInputFormat, so records arrive as the key and value types stored in the
    // input files.
    job.setInputFormat(SequenceFileInputFormat.class);
    job.setMapperClass(ABFLiteSeq2RCMapper.class);

    job.setOutputKeyClass(LongWritable.class);
    job.setOutputValueClass(ABFLite_v1.class);

    // Output values are ABFLite_v1 rows written through the projector RCFile format.
    job.setOutputFormat(ProjectorRCFileOutputFormat.class);

    // Output is gzip-compressed.
    job.set("mapred.output.compress", "true");
    job.set("mapred.output.compression.codec", "org.apache.hadoop.io.compress.GzipCodec");

    // Configurations for RCF output
    job.set(RCFile.Writer.COLUMNS_BUFFER_SIZE_CONF_STR, Integer.toString(16*1024*1024));
    // Column buffer of 16*1024*1024 = 16,777,216 bytes, a record interval of 100000 rows and an IO
    // buffer of 4*1024*1024 = 4,194,304 bytes.
    job.set("hive.io.rcfile.record.interval", Integer.toString(100000));
    job.set("io.file.buffer.size", Integer.toString(4 * 1024 * 1024));

    System.out.println("---> " + ABFLite_v1.getColumnCount());
    // RCFile needs the column number before writing; taking it from ABFLite_v1 keeps it in line
    // with what serialize produces. The same count is printed above for the job log.
    RCFileOutputFormat.setColumnNumber(job, ABFLite_v1.getColumnCount());

    // With zero reducers, mapper output goes straight to the output format.
    job.setNumReduceTasks(0);
    // Carries the queue name from the parsed configuration into the job.
    job.set("mapred.job.queue.name",conf.get("mapred.job.queue.name"));
    System.out.println("---input path = " + programArgs[0]);
    System.out.println("---output path = " + programArgs[1]);
    FileInputFormat.setInputPaths(job, new Path(programArgs[0]));
    FileOutputFormat.setOutputPath(job, new Path(programArgs[1]));

    // runJob waits for the job to end; success gives exit code 0 and anything else gives 1.
    RunningJob runningJob = JobClient.runJob(job);
    return runningJob.isSuccessful() ? 0 : 1;
  }
}
