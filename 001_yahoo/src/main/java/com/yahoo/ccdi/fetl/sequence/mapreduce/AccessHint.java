/*
 * Maps short field names to full dotted access paths, with a fallback prefix for names that have
 * no binding. Bindings come from the fixed set in useETLKeyValue, from direct put calls, or from a
 * text source read by load and loadStream, where each line passes through setValue into put. get
 * resolves a name by trying it and then ever shorter dot-separated prefixes against the map, and
 * appends the unmatched tail to the bound path. isSet records whether any binding, including the
 * default, has been stored, and FieldAccessMap reads it through isAvailable.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * AccessHint binds relative field paths to their full access paths.
 * Bindings can be loaded from a file with one "relativePath realPath" entry per line.
 * The entry "*" defines the default prefix for paths without a binding.
 */
public class AccessHint {
	/**
	 * Sorted by key; get looks keys up exactly, so a key such as "pageparams" also covers
	 * "pageparams.x" only through get's prefix loop.
	 */
	TreeMap<String, String> accessHintMap;  // relativePath -> LongPath
	/**
	 * Prefix used when no key matches; put stores it with one trailing "*" removed.
	 */
	String defaultPath;
	/**
	 * Becomes true on the first put with non-null arguments, even if that is only a "*" entry, and
	 * is never reset.
	 */
	boolean isSet;
	
	/**
	 * Because put strips the trailing "*", the default becomes "ETLValue.simpleFields.", so
	 * get("foo") returns "ETLValue.simpleFields.foo".
	 */
	public void useETLKeyValue() {
		put("bcookie", "ETLKey.bcookie");
		put("timestamp",  "ETLKey.timestamp");
		put("filterTag", "ETLValue.filterTag");
		put("dhrtag", "ETLValue.dhrTag");
		put("transformErrorTag", "ETLValue.transformErrorTag");
		put("simpleFields", "ETLValue.simpleFields");	
		put("pageparams", "ETLValue.mapListFields.pageparams");
		put("clickinfo", "ETLValue.mapListFields.clickinfo");
		put("demog", "ETLValue.mapListFields.demog");	
		put("misc", "ETLValue.mapListFields.misc");	
		put("cookiejar", "ETLValue.mapListFields.cookiejar");	
		put("viewinfo", "ETLValue.mapListFields.viewinfo");
		put("adinfo", "ETLValue.mapListFields.adinfo");	
		put("*",  "ETLValue.simpleFields.*");
	}
	
	public AccessHint() {
		accessHintMap = new TreeMap<String, String>();
		defaultPath = new String("");
		isSet = false;
	}
	
	/**
	 * Returns whether a binding was stored, so loadStream can count lines. Tabs and spaces in any
	 * run split tokens: "a  b" is accepted, while "a b c" gives three tokens and is rejected with
	 * a message.
	 */
	private boolean setValue(String input) {
		input = input.trim();
		if (input.startsWith("#") || input.equals(""))
			return false;	// comment or empty line
		String[] splittedInput = input.split("[ \t]+");
		if (splittedInput.length != 2) {
			System.err.println("invalid line " + input + " in access hint file");
			return false;
		}
		this.put(splittedInput[0], splittedInput[1]);
		return true;
	}
	
	/**
	 * Keys that become equal after lowering collapse into one entry, the later one in key order
	 * winning; defaultPath is left as it is.
	 */
	public void toLowerCase() {
		if (accessHintMap != null) {
			TreeMap<String, String> oldMap = accessHintMap;
			accessHintMap = new TreeMap<String, String>();
			for (Map.Entry<String, String> e : oldMap.entrySet()) {
				String key = e.getKey().toLowerCase();
				String value = e.getValue().toLowerCase();
				accessHintMap.put(key, value);
			}	
		}
	}
	
	/**
	 * Collects raw bytes up to each '\n' and decodes the whole line as UTF-8, so a multi-byte
	 * character split across two 1024-byte reads is still decoded intact. A trailing '\r' stays in
	 * the line and is removed by trim in setValue. The stream is not closed here; load closes it.
	 */
	public int loadStream(InputStream inputStream)
			throws FileNotFoundException, IOException {
		int counter = 0;
		int c = 0;
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int bytesRead;
		while ((bytesRead = inputStream.read(bytes)) != -1) {
		    for (int i = 0; i < bytesRead; i++) {
		      c = bytes[i];
		      if (c == '\n') {
		    	  counter+= setValue(line.toString("UTF-8"))?1:0;
		    	  line.reset();
		      } else {
		    	  line.write(c);
		      }
		    }
		}
		// Flushes a last line that has no terminating newline; an empty remainder is skipped by
		// setValue.
		counter += setValue(line.toString("UTF-8"))?1:0;
		return counter;
	}
	
	public int load(String filename) throws IOException {
		// Names starting with "hdfs" are opened through the Hadoop FileSystem that their URI names;
		// any other name is opened as a local file.
		if (filename.startsWith("hdfs")) {
			Configuration fileSystemConfiguration = new Configuration();
			Path filenamePath = new Path(filename);
			FileSystem fileSystem = filenamePath.getFileSystem(fileSystemConfiguration);
			return load(fileSystem, filenamePath);	
		} else {
			Path filenamePath = new Path(filename);
			return load(null, filenamePath);
		}
	}
	
	/**
	 * With a FileSystem, a missing file returns 0; without one, FileInputStream throws
	 * FileNotFoundException instead. The finally block closes the stream even when parsing throws.
	 */
	public int load(FileSystem fileSystem, Path filenamePath) throws IOException {
		int loadedLineCount = 0;
		InputStream inputStream = null;
		if (fileSystem != null) {
			inputStream = fileSystem.exists(filenamePath)?fileSystem.open(filenamePath):null;
		} else {
			inputStream = new FileInputStream(filenamePath.toString());
		}
		if (inputStream == null) {
			return 0;
		}

		try {
			loadedLineCount = loadStream(inputStream);
		} finally {
			inputStream.close();
		}
		return loadedLineCount;
	}
	
	public boolean isAvailable() {
		return isSet;
	}
	
	/**
	 * Returns null and stores nothing if either argument is null. A repeated key replaces the
	 * earlier path, and a repeated "*" replaces the default.
	 */
	public String put(String relativePath, String realPath) {
		if (relativePath == null || realPath == null)
			return null;
		isSet = true;
		if (relativePath.equals("*")) {
			defaultPath = realPath;
			if (defaultPath.endsWith("*")) defaultPath = defaultPath.substring(0, defaultPath.length() -1);
		}
		else
			accessHintMap.put(relativePath, realPath);
		return realPath;
	}	
    
	/**
	 * Example: for "pageparams.x.y" the loop tries "pageparams.x.y", then "pageparams.x", then
	 * "pageparams", which is bound to "ETLValue.mapListFields.pageparams", giving
	 * "ETLValue.mapListFields.pageparams.x.y". When no prefix matches, the whole name is appended
	 * to defaultPath. A null argument throws in the String copy.
	 */
	public String get(String relativePath) {
		String matchPart = new String(relativePath);
		String storedPath = "";
		boolean found = false;
		while (!found && matchPart !=  null) {
			storedPath = accessHintMap.get(matchPart);
			if (storedPath == null) {
				int lastDotPosition = matchPart.lastIndexOf('.');
				if (lastDotPosition == -1) {
					matchPart = null;
					continue;
				}
				matchPart = matchPart.substring(0, lastDotPosition);
			} else {
				found = true;
			}
		}
		if (found) {
			// we need to merge the remaining part of the relativePath with storedPath
			int stringLength = matchPart.length();
			// The remaining tail starts with the dot where matching stopped, so the separator is
			// kept in the joined path.
			storedPath = storedPath + relativePath.substring(stringLength);
		} else {
			storedPath = defaultPath + relativePath;
		}
		return storedPath;
	}

	/**
	 * Prints bindings in key order, followed by the default prefix only when one is set.
	 */
	public void print() {
		for (Map.Entry<String, String> e : accessHintMap.entrySet()) {
			System.out.println(e.getKey() + " " + e.getValue());
		}
		if (!defaultPath.equals("")) {
			System.out.println("*  " + defaultPath);
		}
	}
}
