/*
 * Hadoop job that gathers every field name used in ETLValue records across the input sequence
 * files and writes them as one comma-joined text line. The mapper empties every field's contents
 * and gives each record the same empty-bcookie, zero-timestamp key, so all records share one
 * identical key. The combiner merges the names of each batch into a single value with empty
 * contents, which shrinks the data shuffled. A single reducer then unions the names from the
 * simple, map and map-list fields and writes them in sorted order.
 */
package com.yahoo.ccdi.fetl.sequence.util;

import com.yahoo.ccdi.fetl.ETLKey;
import com.yahoo.ccdi.fetl.ETLValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.GenericOptionsParser;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class PrintKeys extends Configured implements Tool {

    /**
     * Setting each entry's value writes through to the value's own TreeMaps, so the names are kept
     * while the Buffers, maps and lists are replaced by empty ones.
     */
    public static class PrintKeysMapper extends Mapper<ETLKey, ETLValue, ETLKey, ETLValue> {
	public void map(ETLKey key, ETLValue value, Context context) throws IOException, InterruptedException {

		TreeMap<String, Buffer> simpleFields = value.getSimpleFields();
		for (Map.Entry<String, Buffer> entry : simpleFields.entrySet()) {
        		entry.setValue(new Buffer("".getBytes()));
		}
		TreeMap<String, TreeMap<String, Buffer> > mapFields = value.getMapFields();
		for (Map.Entry<String, TreeMap<String, Buffer> > entry : mapFields.entrySet()) {
        		entry.setValue(new TreeMap<String, Buffer>());
		}
		TreeMap<String, ArrayList<TreeMap<String, Buffer> > > mapListFields = value.getMapListFields();
		for (Map.Entry<String, ArrayList<TreeMap<String, Buffer> > > entry : mapListFields.entrySet()) {
        		entry.setValue(new ArrayList<TreeMap<String, Buffer> >());
		}

		// The same constant key for every record sends all values to one reduce call.
		ETLKey newKey = new ETLKey();
		newKey.setBcookie(new Buffer("".getBytes()));
		newKey.setTimestamp(0L);

    		context.write(newKey, value);
	}
    }

    /**
     * Names repeated across values collapse because they become TreeMap keys. The key is passed
     * through unchanged, so the output still falls in the single group. The reducer reads only
     * names, so it works whether the combiner runs zero, one or several times.
     */
    public static class PrintKeysCombiner extends Reducer<ETLKey, ETLValue, ETLKey, ETLValue> {
	public void reduce(ETLKey key, Iterable<ETLValue> valueIterator, Context context) throws IOException, InterruptedException {
		ETLValue etlValue = new ETLValue();
		etlValue.setSimpleFields(new TreeMap<String, Buffer>());
                etlValue.setMapFields(new TreeMap<String, TreeMap<String, Buffer> >());
                etlValue.setMapListFields(new TreeMap<String, ArrayList< TreeMap<String, Buffer> > >());

		for (ETLValue value : valueIterator) {
			Map<String, Buffer> simpleFields = value.getSimpleFields();
			for (Map.Entry<String, Buffer> entry : simpleFields.entrySet()) {
				etlValue.getSimpleFields().put(entry.getKey(), new Buffer("".getBytes()));
			}

			TreeMap<String, TreeMap<String, Buffer> > mapFields = value.getMapFields();
			for (Map.Entry<String, TreeMap<String, Buffer>  > entry : mapFields.entrySet()) {
				etlValue.getMapFields().put(entry.getKey(), new TreeMap<String, Buffer>());
			}

			TreeMap<String, ArrayList<TreeMap<String, Buffer> > > mapListFields = value.getMapListFields();
			for (Map.Entry<String, ArrayList<TreeMap<String, Buffer> > > entry : mapListFields.entrySet()) {
				etlValue.getMapListFields().put(entry.getKey(), new ArrayList<TreeMap<String, Buffer> >());
			}
		}

    		context.write(key, etlValue);
	}
    }

    /**
     * Created anew in each reduce call. Every value is 0 because only the key set is used, and
     * names from all three field kinds merge, so a name that is both a simple field and a map
     * field appears once.
     */
    public static class PrintKeysReducer extends Reducer<ETLKey,ETLValue,Text,Text> {
	TreeMap<String, Integer> keyCounter;

	@Override
	public void reduce(ETLKey key, Iterable<ETLValue> valueIterator, Context context) 
                throws IOException, InterruptedException {

	    keyCounter = new TreeMap<String, Integer>();
            for (ETLValue value : valueIterator) {
                Map<String, Buffer> simpleFields = value.getSimpleFields();
                for (Map.Entry<String, Buffer> entry : simpleFields.entrySet()) {
                        keyCounter.put(entry.getKey(), 0);
                }

                TreeMap<String, TreeMap<String, Buffer> > mapFields = value.getMapFields();
                for (Map.Entry<String, TreeMap<String, Buffer>  > entry : mapFields.entrySet()) {
                        keyCounter.put(entry.getKey(), 0);
                }

                TreeMap<String, ArrayList<TreeMap<String, Buffer> > > mapListFields = value.getMapListFields();
                for (Map.Entry<String, ArrayList<TreeMap<String, Buffer> > > entry : mapListFields.entrySet()) {
                        keyCounter.put(entry.getKey(), 0);
                }
            }
	    // Each name is prefixed with a comma, so names a and b give ",a,b", and an empty set gives
	    // "". TextOutputFormat writes the empty key, a tab, then this string.
	    String result = "";
	    for (Map.Entry<String, Integer> entry : keyCounter.entrySet()) {
		result = result + "," + entry.getKey();
	    }
    	    context.write(new Text(new String("")), new Text(result));
	}
    }

    /**
     * The map output types (ETLKey, ETLValue) differ from the final types (Text, Text), so both
     * pairs are set.
     */
    public int run(String[] args) throws Exception {
        Configuration conf = getConf();
        Job job = new Job(conf);
        job.setJarByClass(PrintKeys.class);
        job.setJobName("PrintKeys");

        job.setInputFormatClass(SequenceFileInputFormat.class);
        job.setMapperClass(PrintKeysMapper.class);
	job.setCombinerClass(PrintKeysCombiner.class); 
        job.setReducerClass(PrintKeysReducer.class);

        job.setMapOutputKeyClass(ETLKey.class);
        job.setMapOutputValueClass(ETLValue.class);
        job.setOutputKeyClass(Text.class);
        job.setOutputValueClass(Text.class);
        job.setOutputFormatClass(TextOutputFormat.class);
        // One reduce task, together with the constant key, yields a single output line in a single
        // output file.
        job.setNumReduceTasks( 1 ); 

        if (args.length < 2 || args[0] == null || args[1] == null) {
            System.err.println("usage: hadoop jar SequenceProjector.jar com.yahoo.ccdi.fetl.sequence.util.PrintKeys <inputpath> <outputpath>\n");
            System.exit(1);
        } else {
            FileInputFormat.setInputPaths(job, new Path(args[0]));
            FileOutputFormat.setOutputPath(job, new Path(args[1]));
        }

        boolean success = job.waitForCompletion(true);
        return success ? 0 : 1;
    }

    /**
     * GenericOptionsParser moves the generic Hadoop options into conf, so run receives only the
     * input and output paths.
     */
    public static void main(String[] args) throws Exception {
        Configuration conf = new Configuration();
        String[] otherArgs = new GenericOptionsParser(conf, args).getRemainingArgs();
        int ret = ToolRunner.run(conf, new PrintKeys(), otherArgs);
        System.exit(ret);
    }
}
