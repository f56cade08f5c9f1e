/*
 * Builds the ETL sequence files that the tests read, and runs or watches the programs under test.
 * value and key assemble ETLKey/ETLValue records from plain strings, write appends key-value pairs
 * in order to an uncompressed Hadoop SequenceFile, and twoRecords and projectedInput fix the two
 * inputs that most tests compare against. runJob adds an output directory as the tool's last
 * argument and reads back the map output file. printed swaps System.out or System.err for a buffer
 * while a body of code runs, then puts the stream back.
 */
package com.yahoo.ccdi.fetl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Assert;

/** Test helper: writes ETL files and captures what a program prints. */
public final class ETLFiles {

    /**
     * Lets printed run caller code that throws checked exceptions.
     */
    public interface Body {
        void run() throws Exception;
    }

    /**
     * Arguments are read in pairs as key then value, and each value is stored as its UTF-8 bytes;
     * an odd count ends in an ArrayIndexOutOfBoundsException on the last key. The TreeMap keeps
     * keys sorted, so iteration order is key order, not argument order.
     */
    public static TreeMap<String, Buffer> map(String... keyValues) {
        TreeMap<String, Buffer> map = new TreeMap<String, Buffer>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], new Buffer(keyValues[i + 1].getBytes(StandardCharsets.UTF_8)));
        }
        return map;
    }

    /** A record with serverid/src_pty simple fields, a pageparams map and, if tars given, a viewinfo list. */
    public static ETLValue value(long filterTag, String serverid, String ver, String... tars) {
        // Every record gets a pageparams map with the given "ver" and a "page" that is always
        // "home".
        TreeMap<String, TreeMap<String, Buffer>> maps = new TreeMap<String, TreeMap<String, Buffer>>();
        maps.put("pageparams", map("ver", ver, "page", "home"));
        TreeMap<String, ArrayList<TreeMap<String, Buffer>>> lists =
            new TreeMap<String, ArrayList<TreeMap<String, Buffer>>>();
        // With no tars, the viewinfo list is left out altogether rather than stored empty.
        if (tars.length > 0) {
            ArrayList<TreeMap<String, Buffer>> viewinfo = new ArrayList<TreeMap<String, Buffer>>();
            for (int i = 0; i < tars.length; i++) {
                // pos counts from 1, so tars "news", "sports" give tar#news pos#1 and tar#sports
                // pos#2.
                viewinfo.add(map("tar", tars[i], "pos", String.valueOf(i + 1)));
            }
            lists.put("viewinfo", viewinfo);
        }
        // serverid is stored under both serverid and server_code; the two long arguments after
        // filterTag are always 0.
        return new ETLValue(filterTag, 0L, 0L, map("serverid", serverid, "server_code", serverid, "src_pty", "p01"),
            maps, lists);
    }

    public static ETLKey key(String bcookie, long timestamp) {
        return new ETLKey(new Buffer(bcookie.getBytes(StandardCharsets.UTF_8)), timestamp);
    }

    /** Writes the records (key, value, key, value, ...) to file as an uncompressed ETL file. */
    public static Path write(File file, Object... keysAndValues) throws Exception {
        // The absolute path makes the location independent of the current directory.
        Path path = new Path(file.getAbsolutePath());
        SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(),
            SequenceFile.Writer.file(path), SequenceFile.Writer.keyClass(ETLKey.class),
            SequenceFile.Writer.valueClass(ETLValue.class));
        // Arguments alternate key then value; append throws if either one's class differs from the
        // ETLKey/ETLValue classes declared for the writer.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            writer.append(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Closing flushes the records, so the returned path can be read at once.
        writer.close();
        return path;
    }

    /** The two-record file most tests read. */
    public static Path twoRecords(File file) throws Exception {
        // The first record carries two viewinfo entries and the second carries none.
        return write(file, key("bcookie-one", 1765965600L), value(1L, "srv01", "5", "news", "sports"),
            key("b2", 1765969260L), value(2L, "srv02", "7"));
    }

    /** One record with the fields the example jobs project (in dir/etl), one without them. */
    public static String projectedInput(File dir) throws Exception {
        // referrer, url, dns, carrier and spaceid go into the first record only, so the second
        // record yields empty columns in job output.
        ETLValue full = value(3L, "srv01", "5", "news");
        for (String[] field : new String[][] {{"referrer", "http://r/"}, {"url", "http://u/"}, {"dns", "u"},
                {"carrier", "c1"}, {"spaceid", "9801"}}) {
            full.getSimpleFields().put(field[0], new Buffer(field[1].getBytes(StandardCharsets.UTF_8)));
        }
        // The file is written as dir/etl, and its path is returned as a string.
        return write(new File(dir, "etl"), key("b1", 1L), full, key("b2", 2L), value(4L, "srv02", "7")).toString();
    }

    /** Runs a map-only tool with args and then out, and returns its output file. */
    public static String runJob(Tool tool, File out, String... args) throws Exception {
        // The copy has one extra slot so that the output directory becomes the last argument.
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = out.toString();
        // A nonzero exit code fails the test before any output is read.
        Assert.assertEquals(0, ToolRunner.run(tool, all));
        // Reads only part-m-00000, the file written by the first map task.
        return new String(Files.readAllBytes(new File(out, "part-m-00000").toPath()), StandardCharsets.UTF_8);
    }

    /** Runs body and returns what it printed on System.out (or System.err). */
    public static String printed(boolean stderr, Body body) throws Exception {
        // The current stream is kept so it can be restored afterwards.
        PrintStream old = stderr ? System.err : System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed has reached bytes before they are read.
        PrintStream capture = new PrintStream(bytes, true, "UTF-8");
        if (stderr) {
            System.setErr(capture);
        } else {
            System.setOut(capture);
        }
        // The finally block restores the stream even when body throws, so later output is not
        // captured.
        try {
            body.run();
        } finally {
            if (stderr) {
                System.setErr(old);
            } else {
                System.setOut(old);
            }
        }
        // Decoded with the same UTF-8 charset the capture stream used.
        return bytes.toString("UTF-8");
    }
}
