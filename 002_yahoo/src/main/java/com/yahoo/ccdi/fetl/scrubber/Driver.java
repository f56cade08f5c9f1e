/*
 * Configures and runs one MapReduce job that reads projected records from glob-expanded input
 * paths, turns each into a key and value in Mapper, sends them to reducers by hour in Partitioner,
 * passes them through Reducer, and writes gzip-compressed files grouped by hour and property class
 * through MultipleOutputFormat. Input and output locations come from the "input" and "output"
 * configuration properties, normally given as -D options that ToolRunner parses before run is
 * called. A missing value stops the job before it is submitted.
 */
package com.yahoo.ccdi.fetl.scrubber;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;
import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;

import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class Driver extends Configured implements Tool {

  public static void main(String[] args) throws Exception {
    // The process exit code is the value run returns: 0 when the job succeeds, 1 when it fails.
    int result = ToolRunner.run(new Driver(), args);
    System.exit(result);
  }

  // method run(args) override
  public int run(String[] other_args) throws Exception {
    Configuration conf = getConf();
    Job job  = new Job(conf);
    job.setJarByClass(Driver.class);

    //Configure job with defaults
    setDefaultParams(job);

    // set up the input and output paths from the configuration
    configureInputOutput(job);
    
    // Set reducer count and job name
    job.setNumReduceTasks(1200);
    // The 1200 reducers set above give Partitioner 50 per hour of the day (1200 / 24). A count
    // below 24 would make its divisor zero.
    job.setJobName(conf.get("mapreduce.job.name", "scrubber"));

    // Sequence Projector input
    job.setInputFormatClass(SequenceProjectorFormat.class);
    // Column order here fixes the list indexes that Mapper.process reads, from bcookie at 0 to
    // birth_year at 11. Mapper casts column 0 to String, column 1 to Long and the rest to Buffer,
    // so the types must stay in step with those casts.
    SequenceProjectorFormat.setProjections(job.getConfiguration(), 
      "bcookie:string," +
      "timestamp:long," +
      "ip," +
      "src_pty," +
      "src_spaceid," +
      "spaceid," +
      "type," +
      "user_agent," +
      "query_term," +
      "bcookie_ts," +
      "gender," +
      "birth_year", "");

    job.setMapperClass(Mapper.class);
    job.setPartitionerClass(Partitioner.class);
    job.setReducerClass(Reducer.class);
    job.setOutputFormatClass(MultipleOutputFormat.class);

    job.setMapOutputKeyClass(ETLKey.class);
    job.setMapOutputValueClass(ETLValue.class);
    job.setOutputKeyClass(ETLKey.class);
    job.setOutputValueClass(ETLValue.class);
    // Blocks until the job finishes and prints progress, because the argument is true.
    boolean success = job.waitForCompletion(true);
    return success ? 0 : 1;
  }

  /**
   * Output is block-compressed with gzip, and speculative map and reduce attempts are enabled.
   * Because conf.set runs after ToolRunner has parsed the options, these values replace any -D
   * values given for the same keys.
   */
  private void setDefaultParams(Job job) {
    Configuration conf = job.getConfiguration();
    conf.set("mapreduce.output.fileoutputformat.compress", "true");
    conf.set("mapreduce.output.fileoutputformat.compress.type", 
             "BLOCK");
    conf.set("mapreduce.output.fileoutputformat.compress.codec", 
             "org.apache.hadoop.io.compress.GzipCodec");
    conf.set("mapreduce.map.speculative", "true");
    conf.set("mapreduce.reduce.speculative", "true");
  }
  
  /**
   * Set input directory and output directory to run.
   * @param job
   * @throws Exception 
   */
  private void configureInputOutput(Job job) throws Exception {
    Configuration conf = job.getConfiguration();

    // Set input and output path 
    String inputs[] = conf.getStrings("input");
    // getStrings splits the property on commas, so several input patterns can be given at once. It
    // returns null when the property is absent.
    if(inputs == null) {
      String err = "Please provide input folder using syntax -Dinput=.. ";
      throw new RuntimeException(err);
    }
    FileSystem hdfs = FileSystem.get(conf);
    ArrayList<Path> inputPaths = new ArrayList<Path>(); 
    for(String input: inputs) {
      FileStatus[] inputFileStatus = hdfs.globStatus(new Path(input));
      // A path without wildcards that does not exist gives null rather than an empty array.
      if(inputFileStatus == null) {
        throw new RuntimeException("Input folder does not exists " + input);
      }
      // Each match is recorded and then rechecked for existence before the next one is taken.
      for(int i = 0; i < inputFileStatus.length; i++) {
        Path p = inputFileStatus[i].getPath();
        inputPaths.add(p);
        if(!hdfs.exists(p)) {
          String err = "Input folder does not exists " + p.toString();
          throw new RuntimeException(err);
        }
      }
    }
    Path[] paths = new Path[inputPaths.size()];
    for(int i=0; i< inputPaths.size(); i++) {
      paths[i] = (inputPaths.get(i));
    }
    FileInputFormat.setInputPaths(job, paths);

    // An empty string is rejected in the same way as a missing property.
    String output = conf.get("output");
    if (output != null && !output.isEmpty()) {
      FileOutputFormat.setOutputPath(job, new Path(output));
    } else {
      String err = "Please provide output folder using syntax -Doutput=.. ";
      throw new RuntimeException(err);
    }
  }
}
