/*
 * Scans one sequence file through SequenceProjector and prints, to standard error, one type
 * declaration for each field name found in the three maps of its ETLValue records. printETLValue
 * tags the names from index 3 with 1, from index 4 with 2 and from index 5 with -1. A TreeMap
 * shared across all records keeps the first tag seen for each name. After the last record,
 * printDetails prints the names grouped by tag and sorted within each group.
 */
package com.yahoo.ccdi.fetl.sequence.util;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

//
// Usage: hadoop jar SequenceProjector.jar com.yahoo.ccdi.fetl.sequence.util.MapKeySummary file_or_dir
//
public class MapKeySummary {

    /**
     * Maps a field name to the tag of the first map it appeared in; the value is not a count.
     */
    private TreeMap<String, Integer> mapKeyCount = new TreeMap<String, Integer>();

    /**
     * Three passes put all tag-1 lines first, then tag 2, then tag -1, each group in alphabetical
     * order. For {a:2, b:1} it prints "ustring b;" and then "map<ustring,ustring> a;".
     */
    private void printDetails() {

	for (Map.Entry<String, Integer> e : mapKeyCount.entrySet()) {
		if (e.getValue() == 1) {
			System.err.println("ustring " + e.getKey() + ";");
                }
        }
	for (Map.Entry<String, Integer> e : mapKeyCount.entrySet()) {
		if (e.getValue() == 2) {
			System.err.println("map<ustring,ustring> " + e.getKey() + ";");
                }
        }
	for (Map.Entry<String, Integer> e : mapKeyCount.entrySet()) {
		if (e.getValue() == -1) {
			System.err.println("vector<map<ustring,ustring> >" + e.getKey() + ";");
                }
        }
    }

    /**
     * Only the keys are read, and a null map adds nothing. An existing entry is never overwritten,
     * so within a record a name present at both index 3 and index 4 keeps tag 1, and a name seen
     * in an earlier record keeps its earlier tag.
     */
    public void printMap(Object obj, int depth) throws IOException {

        Map<String, Object> mapObject = (Map<String, Object>) obj;

        if (mapObject != null) {
            for (Map.Entry<String, Object> e : mapObject.entrySet()) {
	        if (mapKeyCount.get(e.getKey()) == null) {
        	        mapKeyCount.put(e.getKey(), depth);
                }
            }
                   
        }
    }


    public void printETLValue(Object value) throws IOException {
        List<Object> valueObject = (List<Object>) value;
        printMap(valueObject.get(3), 1);
        printMap(valueObject.get(4), 2);
        printMap(valueObject.get(5), -1);
    }


    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: hadoop jar SequenceProjector.jar MapKeySummary <hdfs_input_file>");
            System.err.println("or");
            System.err.println("Usage: java SequenceProjector.jar MapKeySummary <unix_input_file>");
            System.exit(1);
        }

        MapKeySummary mapKeySummary = new MapKeySummary();
        mapKeySummary.run(args);
    }

    /**
     * The split covers the whole file, as in ETLPigDump. The key is never read, and records whose
     * projected value is null are skipped.
     */
    public void run(String[] args) throws Exception {
        Configuration fileSystemConfiguration = new Configuration();
        FileSystem fileSystem = FileSystem.get(fileSystemConfiguration);
        Path path = new Path(args[0]);
        FileStatus fileStatus = fileSystem.getFileStatus(path);
        FileSplit fileSplit = new FileSplit(path, 0, fileStatus.getLen(), null);
        SequenceProjector sequenceProjector = new SequenceProjector("ETLKey", "ETLValue");
        sequenceProjector.initialize(fileSplit, fileSystemConfiguration);

        while (sequenceProjector.nextKeyValue()) {
            List<Object> value = (List<Object>) sequenceProjector.getCurrentValue();
            if (value.get(0) != null) {
                printETLValue(value.get(0));
            }
        }
        sequenceProjector.close();

	printDetails();
    }
}
