/*
 * Example map-only job that reads sequence files through SequenceProjectorFormat, projecting
 * spaceid as the key and referrer, url and dns as the value. The mapper finds url's position from
 * the value projection in configure and reads referrer and dns by fixed position. It writes
 * spaceid as the text key and the three value fields joined by tabs as the text value, with nulls
 * replaced by empty strings.
 */
package com.yahoo.ccdi.fetl.sequence.mapred.example;

import com.yahoo.ccdi.fetl.sequence.mapred.Projection;
import com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class ProjectionExample {


  public static class ProjectionExampleMapper extends MapReduceBase implements
      Mapper<List<Object>,List<Object>,Text,Text> {
    /**
     * Position of url in the value list, set once in configure before any map call.
     */
    int url_offset;

    @Override
    public void configure(JobConf job) { 
      Projection projection = SequenceProjectorFormat.getValueProjection();
      // The index is looked up by name so map does not hard-code url's position.
      url_offset = projection.getFieldIndex("url");
    }

    public void map(List<Object> key, List<Object> value,
                    OutputCollector<Text, Text> output, Reporter reporter)
        throws IOException {

      // referrer and dns are read at fixed positions 0 and 2, matching their order in the value
      // expression set in main.
      String spaceid = (String) key.get(0);
      String referrer = (String) value.get(0);
      String url = (String) value.get(url_offset);
      String dns = (String) value.get(2);

      // Nulls become empty strings so that Text gets no null and the tab join never prints the
      // word null.
      spaceid = spaceid == null ? "" : spaceid;
      referrer = referrer == null ? "" : referrer;
      url = url == null ? "" : url;
      dns = dns == null ? "" : dns;

      // Example: spaceid "123", referrer "a", url "b" and a null dns give key "123" and value
      // "a\tb\t".
      output.collect(
        new Text(spaceid),
        new Text(referrer + "\t" + url + "\t" + dns)
      );
    }
  }

  public static void main(String[] args) throws Exception {
    Configuration conf = new Configuration();
    String[] programArgs = new GenericOptionsParser(conf, args).getRemainingArgs();

    JobConf job = new JobConf(conf, ProjectionExample.class);

    job.setJobName("SequenceFileProjectorExample");

    // The key list holds spaceid; the value list holds referrer, url and dns in this order, which
    // map depends on.
    SequenceProjectorFormat.setProjections(job, "spaceid:String",          "referrer:String,url:String,dns:String");

    job.setInputFormat(SequenceProjectorFormat.class);
    job.setMapperClass(ProjectionExampleMapper.class);

    job      .setOutputKeyClass(Text.class);
    job.setOutputValueClass(Text.class);

    job.setOutputFormat(TextOutputFormat.class);

    // Map-only job; the input path is the first remaining argument and the output path is the
    // second.
    job.setNumReduceTasks(0);
    job.set("mapred.job.queue.name",conf.get("mapred.job.queue.name"));

    FileInputFormat.setInputPaths(job, new Path(programArgs[0]));
    FileOutputFormat.setOutputPath(job, new Path(programArgs[1]));

    JobClient.runJob(job);
  }

}
