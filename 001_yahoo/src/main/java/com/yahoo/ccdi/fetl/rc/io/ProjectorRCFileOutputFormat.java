/*
 * The writer of each task's file is built once in getRecordWriter. It finds the output file, picks
 * a codec only if compression is on, fixes the file metadata, and opens one RCFile.Writer. The
 * returned RecordWriter then only forwards rows to that writer and closes it when the task closes.
 */
package com.yahoo.ccdi.fetl.rc.io;

import java.io.IOException;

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
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.Progressable;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * RCFile output format that records the job's output value class, the row SerDe, in the file
 * metadata under "valueClass", so that SequenceProjector can read the file back with projections.
 * Keys are dropped.
 */
public class ProjectorRCFileOutputFormat extends RCFileOutputFormat {

    public static final String VALUE_CLASS_NAME_STR = "valueClass";

    @Override
    public RecordWriter<WritableComparable, BytesRefArrayWritable> getRecordWriter(
        FileSystem ignored, JobConf job, String name, Progressable progress) throws IOException {

        // The file goes in the task's work output directory, and its file system is resolved from
        // that path, so the ignored argument plays no part.
        Path file = new Path(getWorkOutputPath(job), name);
        FileSystem fs = file.getFileSystem(job);
        CompressionCodec codec = null;
        // With compression on but no codec class configured, DefaultCodec is used; with
        // compression off the codec stays null and the file is written uncompressed.
        if (getCompressOutput(job)) {
            codec = ReflectionUtils.newInstance(getOutputCompressorClass(job, DefaultCodec.class), job);
        }
        SequenceFile.Metadata metadata = new SequenceFile.Metadata();
        // The value class is read from the job at this point and passed to the writer's
        // constructor, so it must be set on the job before the writer is created.
        metadata.set(new Text(VALUE_CLASS_NAME_STR), new Text(job.getOutputValueClass().getName()));
        final RCFile.Writer out = new RCFile.Writer(fs, job, file, progress, metadata, codec);

        return new RecordWriter<WritableComparable, BytesRefArrayWritable>() {
            public void write(WritableComparable key, BytesRefArrayWritable value) throws IOException {
                // Only the value's columns reach the file; the key never does.
                out.append(value);
            }

            public void close(Reporter reporter) throws IOException {
                out.close();
            }
        };
    }
}
