/*
 * A map-only Hadoop job projects spaceid as the key and referrer, url and dns as values from
 * sequence files read through SequenceProjectorFormat. It writes one tab-separated text line per
 * record. Null fields are replaced by empty strings, so every line has the same number of columns.
 * The value indexes in the mapper follow the order of the value projection string in run.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class SequenceBenchmark extends Configured implements Tool {

  public static class SequenceBenchmarkMapper extends
  Mapper<List<Object>, List<Object>, Text, Text> {
    public void map(List<Object> key, List<Object> value, Context context)
        throws IOException, InterruptedException {

      // Handling key which is the map projections.
      String spaceid = (String) key.get(0);

      // Handling values which are the projected values.
      String referrer = (String) value.get(0);
      String url = (String) value.get(1);
      String dns = (String) value.get(2);

      // Without these replacements, concatenation would print "null". Example: referrer null, url
      // "u" and dns "d" give the value "\tu\td".
      spaceid = (spaceid == null) ? "" : spaceid;
      referrer = (referrer == null) ? "" : referrer;
      url = (url == null) ? "" : url;
      dns = (dns == null) ? "" : dns;

      // Output the composite key and value.
      context.write(new Text(spaceid), new Text(referrer + "\t" + url
          + "\t" + dns));
    }
  }

  public int run(String[] args) throws Exception {
    Job job = new Job(getConf());
    job.setJarByClass(SequenceBenchmark.class);
    job.setJobName("SequenceBenchmark");

    // Value indexes 0, 1 and 2 in the mapper are referrer, url and dns, in this order.
    SequenceProjectorFormat.setProjections(job, "spaceid:String",
        "referrer:String, url:String, dns:String");

    job.setInputFormatClass(SequenceProjectorFormat.class);
    job.setMapperClass(SequenceBenchmarkMapper.class);

    job.setOutputKeyClass(Text.class);
    job.setOutputValueClass(Text.class);
    job.setOutputFormatClass(TextOutputFormat.class);
    // Because there are zero reducers, map output is written directly.
    job.setNumReduceTasks(0);

    FileInputFormat.setInputPaths(job, new Path(args[0]));
    FileOutputFormat.setOutputPath(job, new Path(args[1]));

    // waitForCompletion(true) blocks and reports progress; its result becomes the exit code 0 or
    // 1.
    boolean success = job.waitForCompletion(true);
    return success ? 0 : 1;
  }

  public static void main(String[] args) throws Exception {
    int ret = ToolRunner.run(new SequenceBenchmark(), args);
    System.exit(ret);
  }
}
