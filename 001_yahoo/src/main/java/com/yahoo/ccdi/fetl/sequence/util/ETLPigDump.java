/*
 * Reads one sequence file record by record through SequenceProjector and prints each record as a
 * nested text tuple: the key's two fields, then the value's three tags and three maps. run drives
 * the read loop, printETLKey and printETLValue format the two halves of a record, and printMap and
 * printListMap recurse through nested maps and lists. All text passes through print, which writes
 * to standard output unless setOutput has opened a file first. To redirect output, setOutput must
 * therefore be called before run, and run closes that file once the input is exhausted.
 */
package com.yahoo.ccdi.fetl.sequence.util;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.record.Buffer;

public class ETLPigDump {
        /**
         * Stays null until setOutput runs; while it is null, print writes to System.out.
         */
        private FSDataOutputStream fileOutputStream = null; 

	/**
	 * A null argument yields an empty string, and any non-null argument must be a Buffer or the
	 * cast throws. If the UTF-8 charset is reported unsupported, the result is also an empty
	 * string.
	 */
	private String buffer2String(Object obj) { 
		String result = "";
	
		if (obj == null) {
			return result;
		}

		Buffer bufferValue = (Buffer) obj;

		try {
			result = bufferValue.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = "";
		}

		return result;
	}

	/**
	 * Expects a list holding the bcookie Buffer at index 0 and the timestamp at index 1; for
	 * bcookie "abc" and timestamp 123 it prints "(abc,123)". A null timestamp throws on toString.
	 */
	public void printETLKey(Object key) throws IOException {
		List<Object> keyObject = (List<Object>) key;
		String bcookie = buffer2String(keyObject.get(0));
		String timestamp = keyObject.get(1).toString();

		print("(");
		print("" + bcookie + "," + timestamp);
		print(")");
	}

	/**
	 * Each element is printed as a top-level map in square brackets, with commas between elements
	 * and the whole list in parentheses, e.g. "([a#1],[b#2])".
	 */
	public void printListMap(Object obj) throws IOException {
		List<Object> listObject = (List<Object>) obj;
		boolean needComma = false;

		print("(");

		for (int i = 0; i < listObject.size(); i++) {
			if (needComma) {
				print(",");
			}
			// Set only after the first element, so commas appear between elements and never before
			// the first.
			needComma = true;
			printMap(listObject.get(i), false);
		}

		print(")");
	}

    	/**
    	 * Copies entries into a TreeMap so they print in sorted key order, whatever order the
    	 * input map iterates in.
    	 */
    	private TreeMap<String, Object> toTreeMap(Map<String, Object> input) {
      		TreeMap<String, Object> treeMap = new TreeMap();
      		for(Map.Entry<String, Object> e: input.entrySet()) {
        		treeMap.put(e.getKey(), e.getValue());
      		}
      		return treeMap;
    	}

	/**
	 * mapInMap selects the nested style (braces, "key=value", ", " between entries) over the
	 * top-level style (square brackets, "key#value", "," between entries). A null map prints just
	 * the empty brackets. Example: top-level {b:"2", a:{y:"3", x:"1"}} prints "[a#{x=1,
	 * y=3},b#2]".
	 */
	public void printMap(Object obj, boolean mapInMap) throws IOException {

		Map<String, Object> mapObject = obj == null ? null : toTreeMap((Map<String, Object>) obj);
		boolean needComma = false;

		if (mapInMap) {
			print("{");
		} else {
			print("[");
		}

		if (mapObject != null) {
			for (Map.Entry<String, Object> e : mapObject.entrySet()) {
				Object valueObject = e.getValue();
				// Null values are skipped before needComma is read or set, so they leave no stray
				// separator.
				if (valueObject == null) {
					continue;
				}
				if (needComma) {
					print(",");
					if (mapInMap) {
						print(" ");
					}
				}
				needComma = true;
				String mapKey = e.getKey();

				// Nested maps and lists get a "key#" prefix at either level, and they are never
				// joined with "=".
				if (valueObject instanceof Map) {
					print(mapKey + "#");
					printMap(valueObject, true);
				} else if (valueObject instanceof List) {
					print(mapKey + "#");
					printListMap(valueObject);
				} else {
					// Any value that is neither a Map nor a List is treated as a Buffer.
					String mapValue = buffer2String(valueObject);
				
					// read the keys and print its name and its Buffer value as String
					if (mapInMap) {
						print(mapKey + "=" + mapValue);
					} else {
						print(mapKey + "#" + mapValue);
					}
				}
			}
		}

		if (mapInMap) {
			print("}");
		} else {
			print("]");
		}
	}

	/**
	 * Indexes 0 to 2 are tags printed through toString, and indexes 3 to 5 are each printed as a
	 * top-level map, giving "(f,d,e,[...],[...],[...])".
	 */
	public void printETLValue(Object value) throws IOException {
		List<Object> valueObject = (List<Object>) value;

		// filter
		// datahighway
		// errorcode
		// simple
		// map
		// map list

		print("(");

		String filterTag = valueObject.get(0).toString();
		String dhrTag = valueObject.get(1).toString();
		String errorTag = valueObject.get(2).toString();

		print("" + filterTag + "," + dhrTag + "," + errorTag);
		print(",");
		printMap(valueObject.get(3), false);
		print(",");
		printMap(valueObject.get(4), false);
		print(",");
		printMap(valueObject.get(5), false);
		print(")");
	}

        /**
         * Only args[0] is used. With no arguments, the method prints usage and exits with status
         * 1.
         */
        public static void main(String[] args) throws Exception {
                if (args.length == 0) {
                        System.err.println("Usage: hadoop jar SequenceProjector.jar ETLPigDump <hdfs_input_file>");
			System.err.println("or");
                        System.err.println("Usage: java SequenceProjector.jar ETLPigDump <unix_input_file>");
                        System.exit(1);
                }

		ETLPigDump etlPigDump = new ETLPigDump();
		etlPigDump.run(args);
	}

	/**
	 * The FileSplit runs from offset 0 to the file's full length, so one projector reads every
	 * record in the file. Each output line is "(" key "," value ")\n", and a null projected key or
	 * value leaves its side empty, e.g. "(,(...))".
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
			print("(");

			List<Object> key = (List<Object>) sequenceProjector.getCurrentKey();
			if (key.get(0) != null) {
				printETLKey(key.get(0));
			}

			print(",");

			List<Object> value = (List<Object>) sequenceProjector.getCurrentValue();
			if (value.get(0) != null) {
				printETLValue(value.get(0));
			}
			
			print(")\n");
		}
		sequenceProjector.close();

		// Closes only the file opened by setOutput; standard output is left open.
		if (fileOutputStream != null) {
			fileOutputStream.close();
		}
	}

	/**
	 * If the path exists, the method either exits the process with status 1 or deletes the path,
	 * depending on failIfExists. It then creates a new file at that path.
	 */
	public void setOutput(String outputFileName, boolean failIfExists) throws IOException {

        	Configuration fileSystemConfiguration = new Configuration();
        	FileSystem fileSystem = FileSystem.get(fileSystemConfiguration);
        	Path outputFilePath = new Path(outputFileName);

		//
        	// Fail or replace if the output path already exists
        	//
		if (fileSystem.exists(outputFilePath)) {
			if (failIfExists) {
                	        System.err.println("File '" + outputFileName + "' exists. Please delete it and run again");
				System.exit(1);
			} else {
				fileSystem.delete(outputFilePath);
			}
		}

		fileOutputStream = fileSystem.create(outputFilePath);

	}

    	/**
    	 * File output is encoded as UTF-8, while System.out uses its own encoding.
    	 */
    	public void print(String value) throws IOException {

        	if (fileOutputStream == null) {
			System.out.print(value);
		} else {
			fileOutputStream.write(value.getBytes("UTF-8"));
		}
    	}
}
