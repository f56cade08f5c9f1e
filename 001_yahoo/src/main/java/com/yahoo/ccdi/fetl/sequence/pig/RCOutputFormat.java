/*
 * Output format that writes Hive RCFile columnar files from BytesRefArrayWritable rows through the
 * new MapReduce API. Two static settings must be made before writers are created: setSerDeClass
 * puts the serde class name into the file metadata handed to every RCFile.Writer, and
 * setColumnNumber records the column count in the job configuration. Because both are kept in
 * static fields, all instances in one JVM share them.
 */
package com.yahoo.ccdi.fetl.sequence.pig;

import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.io.RCFile;
import org.apache.hadoop.hive.ql.io.RCFileOutputFormat;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.DefaultCodec;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.util.ReflectionUtils;

class RCOutputFormat extends SequenceFileOutputFormat<WritableComparable, BytesRefArrayWritable> {

    RCFileOutputFormat rcOutputFormat = new RCFileOutputFormat();

    /** The name of the serialization SerDe class. */
    public static final String SERDE_CLASS_NAME_STR = "SerDeClass";

    /**
     * Shared by all instances and null until setSerDeClass runs.
     */
    static SequenceFile.Metadata metadata;
    static int columnCount=0;
    
    /**
     * Records the serde's binary class name in the file metadata under "SerDeClass".
     */
    public static void setSerDeClass(Class<? extends JuteColumnarSerDe> serde){
        // Each call builds fresh metadata, so only the most recent serde class is recorded.
        String serdeClassName = serde.getName();
        metadata = new SequenceFile.Metadata();
        metadata.set(new Text(SERDE_CLASS_NAME_STR), new Text(serdeClassName));
    }
    
    public static void setColumnNumber(Job job, int _columnCount) {
       // Keeps the count in the static field and also, through RCFileOutputFormat, in the job
       // configuration that task contexts are built from.
       columnCount = _columnCount;
       Configuration conf = job.getConfiguration();
       RCFileOutputFormat.setColumnNumber(conf, columnCount);
    }
    
    public RecordWriter<WritableComparable, BytesRefArrayWritable> getRecordWriter(TaskAttemptContext context) throws IOException {
        //Need to create tmp config that is used for the deflatter
        Configuration conf   = context.getConfiguration();
        JobConf       tmpJob = new JobConf( conf );
        Path          file   = getDefaultWorkFile(context, "");
        
        FileSystem fs = file.getFileSystem(conf);
        Class<? extends CompressionCodec> codecClass;
        CompressionCodec codec = null;
        // Without output compression the codec stays null and the writer gets none; with
        // compression on but no codec configured, DefaultCodec is used.
        if (getCompressOutput(context)) {
            // find the kind of compression to do
            codecClass = getOutputCompressorClass(context, DefaultCodec.class);

            // instantiate the codec
            codec = ReflectionUtils.newInstance(codecClass, conf);
        }
        
        final RCFile.Writer out = new RCFile.Writer(fs, tmpJob, file, context, metadata, codec);

        return new RecordWriter<WritableComparable, BytesRefArrayWritable>() {

            public void close(TaskAttemptContext context) throws IOException { 
                out.close();
            }

			@Override
			public void write(WritableComparable key, BytesRefArrayWritable value)
					throws IOException {
				  // The key is ignored; only the columnar value is appended, as one row.
				  out.append(value);
			}
        };
    }
}
