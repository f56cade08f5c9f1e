/*
 * Routes each key/value pair to a SequenceFile whose path is the subclass's
 * generateFileNameForKeyValue result plus this task's part suffix, under the task's work
 * directory. getRecordWriter reads the directory, the suffix and the compression settings once.
 * The writer it returns opens one SequenceFile.Writer per distinct name on first use, caches it in
 * a map and appends to it. Every cached writer stays open until close, so a task with many
 * distinct names holds that many files open at once.
 */
package com.yahoo.ccdi.fetl.fetl_hadoop_io.mapreduce.lib.output;

import java.io.IOException;
import java.util.HashMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.SequenceFile.CompressionType;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.DefaultCodec;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * Writes SequenceFiles of the job's output key and value classes, one file per name that
 * generateFileNameForKeyValue gives. The name is a path below the task's output directory; the
 * task's part suffix ("r-00007") is appended so that each task writes files of its own. The job's
 * output compression settings apply to every file.
 */
public abstract class MultipleSequenceOutputFormat<K, V> extends FileOutputFormat<K, V> {

    /**
     * Returns a path relative to the work directory, used as-is. A result such as
     * "07/nonsearch/part-" puts the file in a subdirectory, and the suffix completes its name.
     */
    public abstract String generateFileNameForKeyValue(K key, V value);

    @Override
    public RecordWriter<K, V> getRecordWriter(final TaskAttemptContext context) throws IOException {
        final Configuration conf = context.getConfiguration();
        // Parent of the task's default output file: the directory the task writes into before
        // commit.
        final Path workPath = getDefaultWorkFile(context, "").getParent();
        // getUniqueFile with an empty name yields "-r-00007" for reduce task 7; substring(1) drops
        // the leading dash, leaving "r-00007".
        final String suffix = getUniqueFile(context, "", "").substring(1);
        CompressionCodec codec = null;
        CompressionType type = CompressionType.NONE;
        // Without output compression the writers use NONE and a null codec. Otherwise they use the
        // job's SequenceFile compression type and codec class, with DefaultCodec if none is set.
        if (getCompressOutput(context)) {
            type = SequenceFileOutputFormat.getOutputCompressionType(context);
            codec = ReflectionUtils.newInstance(getOutputCompressorClass(context, DefaultCodec.class), conf);
        }
        final SequenceFile.Writer.Option compression = SequenceFile.Writer.compression(type, codec);

        return new RecordWriter<K, V>() {
            private final HashMap<String, SequenceFile.Writer> writers = new HashMap<String, SequenceFile.Writer>();

            public void write(K key, V value) throws IOException {
                String name = generateFileNameForKeyValue(key, value) + suffix;
                // The lookup key is the full name including the suffix, so pairs mapped to the
                // same name share one writer.
                SequenceFile.Writer writer = writers.get(name);
                if (writer == null) {
                    writer = SequenceFile.createWriter(conf, SequenceFile.Writer.file(new Path(workPath, name)),
                        SequenceFile.Writer.keyClass(context.getOutputKeyClass()),
                        SequenceFile.Writer.valueClass(context.getOutputValueClass()), compression);
                    writers.put(name, writer);
                }
                writer.append(key, value);
            }

            public void close(TaskAttemptContext taskContext) throws IOException {
                // Files are finished only here; no writer is closed earlier, even once its name
                // stops appearing.
                for (SequenceFile.Writer writer : writers.values()) {
                    writer.close();
                }
            }
        };
    }
}
