/*
 * Builds demo records of the two ORC record classes, writes them to one file per class with Hive's
 * ORC writer and reads them back. main fills one record with setValues from values, one through
 * reflective setters and one with all nulls, and passes the three to write. read then turns each
 * OrcStruct row into a fresh record through deserialize. print and compare reach each class's
 * getters and compareTo by reflection. write and read are public and are reused by the tests.
 */
package com.yahoo.uda.fetl.example;

import com.yahoo.uda.fetl.EncryptedABF_ORC_v1;
import com.yahoo.uda.fetl.EncryptedSession_ORC_v1;
import com.yahoo.uda.fetl.io.mapreduce.JuteOrcSerDe;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.FileSinkOperator;
import org.apache.hadoop.hive.ql.io.orc.OrcInputFormat;
import org.apache.hadoop.hive.ql.io.orc.OrcOutputFormat;
import org.apache.hadoop.hive.ql.io.orc.OrcStruct;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;

/**
 * Writes an ORC file of three records of each ORC record class through Hive's OrcOutputFormat
 * (one record from setValues, one from setters, one all null), reads it back through
 * OrcInputFormat, prints every column through the getters and compares the records read.
 * Usage: OrcExample &lt;output directory&gt;
 */
public class OrcExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: OrcExample <output directory>");
            System.exit(1);
        }
        File dir = new File(args[0]).getAbsoluteFile();
        dir.mkdirs();
        // Each class gets its own output file named after the class, so the loop's two passes do
        // not overwrite each other.
        for (Class<? extends JuteOrcSerDe> recordClass : Arrays.asList(EncryptedABF_ORC_v1.class,
                EncryptedSession_ORC_v1.class)) {
            JuteOrcSerDe withValues = recordClass.newInstance();
            withValues.setValues(values(withValues.getColumnNames(), withValues.getColumnTypes()));
            JuteOrcSerDe withSetters = recordClass.newInstance();
            // Setters are looked up by name and exact parameter type, so setIs_logged_in needs
            // boolean.class, not Boolean.class. A class lacking one of them fails with
            // NoSuchMethodException.
            recordClass.getMethod("setBcookie", String.class).invoke(withSetters, "bcookie-set");
            HashMap<String, String> pageparams = new HashMap<String, String>();
            pageparams.put("ver", "2");
            recordClass.getMethod("setPageparams", HashMap.class).invoke(withSetters, pageparams);
            ArrayList<HashMap<String, String>> adinfo = new ArrayList<HashMap<String, String>>();
            // adinfo holds the very same map object as pageparams.
            adinfo.add(pageparams);
            recordClass.getMethod("setAdinfo", ArrayList.class).invoke(withSetters, adinfo);
            recordClass.getMethod("setIs_logged_in", boolean.class).invoke(withSetters, true);
            JuteOrcSerDe withNulls = recordClass.newInstance();
            // new Object[n] is n nulls, one per column; the ArrayList wrapper makes the fixed-size
            // Arrays.asList list modifiable.
            withNulls.setValues(new ArrayList<Object>(
                Arrays.asList(new Object[withNulls.getColumnNames().split(",").length])));

            Path file = new Path(new File(dir, recordClass.getSimpleName() + ".orc").getPath());
            write(file, withValues, withSetters, withNulls);
            List<? extends JuteOrcSerDe> read = read(file, recordClass);
            System.out.println("-- " + recordClass.getSimpleName() + ": " + read.size() + " records from " + file);
            for (JuteOrcSerDe record : read) {
                print(record);
            }
            // The indexes 0 to 2 need all three written records to come back; fewer would throw
            // IndexOutOfBoundsException.
            System.out.println("compareTo(record 1, record 2) = " + compare(read.get(0), read.get(1))
                + ", compareTo(record 3, record 1) = " + compare(read.get(2), read.get(0))
                + ", compareTo(record 1, record 1) = " + compare(read.get(0), read.get(0)));
        }
    }

    /** One value per column of its Java type: text, numbers from the position, a map, a list of maps. */
    static List<Object> values(String names, String types) {
        String[] columns = names.split(",");
        // The lookahead skips any comma that comes before a '>' with no '<' in between, that is,
        // commas inside generics. So "String,HashMap<String,String>,long" splits into three types,
        // not four.
        String[] columnTypes = types.split(",(?![^<]*>)");
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < columns.length; i++) {
            // One entry per column: the column name mapped to "v" plus its position.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(columns[i], "v" + i);
            String type = columnTypes[i].trim();
            // Example: a String column "bcookie" at position 1 gives "bcookie-1", and a long
            // column at position 2 gives 1002L.
            if (type.equalsIgnoreCase("String")) {
                values.add(columns[i] + "-" + i);
            } else if (type.equals("long")) {
                values.add(1000L + i);
            } else if (type.equals("int")) {
                values.add(i);
            } else if (type.equals("boolean")) {
                values.add(true);
            } else if (type.startsWith("HashMap")) {
                values.add(map);
            } else {
                // Any type not matched above, such as a list type, gets a list holding the same
                // map twice.
                values.add(new ArrayList<HashMap<String, String>>(Arrays.asList(map, map)));
            }
        }
        return values;
    }

    public static void write(Path file, JuteOrcSerDe... records) throws Exception {
        // The value class is null, compression is off and the table properties are empty; the rows
        // themselves come from each record's serialize().
        FileSinkOperator.RecordWriter writer = new OrcOutputFormat().getHiveRecordWriter(new JobConf(), file, null,
            false, new Properties(), Reporter.NULL);
        for (JuteOrcSerDe record : records) {
            writer.write(record.serialize());
        }
        // false means the write was not aborted, so the file is completed.
        writer.close(false);
    }

    public static <T extends JuteOrcSerDe> List<T> read(Path file, Class<T> recordClass) throws Exception {
        JobConf conf = new JobConf();
        FileInputFormat.setInputPaths(conf, file);
        OrcInputFormat format = new OrcInputFormat();
        List<T> records = new ArrayList<T>();
        // 1 is only a hint for the split count; every returned split is read, in order.
        for (InputSplit split : format.getSplits(conf, 1)) {
            RecordReader<NullWritable, OrcStruct> reader = format.getRecordReader(split, conf, Reporter.NULL);
            OrcStruct row = reader.createValue();
            while (reader.next(reader.createKey(), row)) {
                T record = recordClass.newInstance();
                record.deserialize(row);
                records.add(record);
                // A new row object is created after each record, so the next call to next fills a
                // different struct from the one just handed to deserialize.
                row = reader.createValue();
            }
            reader.close();
        }
        return records;
    }

    static void print(JuteOrcSerDe record) throws Exception {
        StringBuilder line = new StringBuilder();
        for (String column : record.getColumnNames().split(",")) {
            // Only the first letter is capitalised and underscores are kept, so "is_logged_in"
            // becomes getIs_logged_in.
            Method getter = record.getClass().getMethod("get" + Character.toUpperCase(column.charAt(0)) + column.substring(1));
            // A space goes before every column except the first, giving "a=1 b=2".
            line.append(line.length() == 0 ? "" : " ").append(column).append('=').append(getter.invoke(record));
        }
        System.out.println(line);
    }

    static int compare(JuteOrcSerDe left, JuteOrcSerDe right) throws Exception {
        // The parameter type is the left record's class, so right must be an instance of it; the
        // Integer result is unboxed.
        return (Integer) left.getClass().getMethod("compareTo", left.getClass()).invoke(left, right);
    }
}
