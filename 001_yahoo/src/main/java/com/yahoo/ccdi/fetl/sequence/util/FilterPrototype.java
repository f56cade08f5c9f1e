/*
 * Map-only Hadoop job that copies a small sample of ETLKey/ETLValue records from the input
 * sequence files into output sequence files. run configures the job from the two path arguments
 * and waits for it to finish, and main passes the arguments in through ToolRunner.
 */
package com.yahoo.ccdi.fetl.sequence.util;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class FilterPrototype extends Configured implements Tool {

	public static class FilterMapper extends Mapper<ETLKey, ETLValue, ETLKey, ETLValue> {	
		/**
		 * Each map task holds its own count, so every task emits up to 10 records and the job
		 * emits up to 10 times the number of map tasks. Records after the tenth are read but
		 * dropped.
		 */
		private int count = 0;

		public void map(ETLKey key, ETLValue value, Context context) throws IOException, InterruptedException {
			if (count < 10) {
        			context.write(key, value);
				count++;
			}
		}
	}

    	public int run(String[] args) throws Exception {

        	Job job = new Job(getConf());
        	job.setJarByClass(FilterMapper.class);
        	job.setJobName("FilterPrototype");
        	job.setInputFormatClass(SequenceFileInputFormat.class);
        	job.setMapperClass(FilterMapper.class);

    		job.setOutputKeyClass(ETLKey.class);
    		job.setOutputValueClass(ETLValue.class);
    		job.setOutputFormatClass(SequenceFileOutputFormat.class);

		// mapper processes complete ETL record
        	job.setNumReduceTasks(0);

        	// Both paths are checked only after the job is configured. A missing path exits with
        	// status 1 before the job is submitted; otherwise run returns 0 on success and 1 on
        	// failure.
        	if (args.length < 2 || args[0] == null || args[1] == null) {
            		System.err.println("usage: hadoop jar SequenceProjector.jar com.yahoo.ccdi.fetl.sequence.util.FilterPrototype <inputpath> <outputpath>\n");
            		System.exit(1);
        	} else {
            		FileInputFormat.setInputPaths(job, new Path(args[0]));
            		FileOutputFormat.setOutputPath(job, new Path(args[1]));
        	}

        	boolean success = job.waitForCompletion(true);
        	return success ? 0 : 1;
    	}

    	public static void main(String[] args) throws Exception {
        	int ret = ToolRunner.run(new FilterPrototype(), args);
        	System.exit(ret);
    	}
}
