/*
 * A single file is read outside MapReduce by building a SequenceProjector directly, with timestamp
 * and bcookie as key fields and five value fields. The projector is initialized with one FileSplit
 * covering the whole file, and then nextKeyValue drives a loop that prints each record as a
 * tab-separated line, prefixed by a running row count. The calls must come in this order:
 * construct, initialize, then nextKeyValue before each getCurrentKey or getCurrentValue. Value
 * offsets follow the order of the value projection string, and fields given without a type are
 * cast here to Buffer or to containers of Buffer.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.record.Buffer;

/**
 * This is an example program to demonstrate how a SequenceProjector can be used
 * independent of map-reduce.
 * 
 * There are no arguments related to prefixes and field types.
 * 
 */
public class SequenceProjectionFromFile {

  /**
   * The input file path is taken from args[0].
   */
  public static void main(String[] args) throws Exception {
    // Set the field projections.
    SequenceProjector sequenceProjector = new SequenceProjector(
        "timestamp:Long, bcookie:String",
        "serverid, pageparams.ver:String, pageparams:Map, viewinfo, viewinfo.tar");

    // Set the configuration
    Configuration _configuration = new Configuration();
    FileSystem _fileSystem = FileSystem.get(_configuration);

    if (args.length == 0) {
      System.err
      .println("Usage: hadoop jar classpath SequenceProjectionFromFile <input_file>");
      System.exit(1);
    }
    Path _path = new Path(args[0]);
    FileStatus _status = _fileSystem.getFileStatus(_path);
    // The split starts at 0, spans the file's full length and has no host hints, so the whole file
    // is read as a single split.
    FileSplit _fileSplit = new FileSplit(_path, 0, _status.getLen(), null);
    sequenceProjector.initialize(_fileSplit, _configuration);

    int total_rows = 0;
    while (sequenceProjector.nextKeyValue()) {
      total_rows++;
      System.out.print(total_rows);

      //Readout the map projection keys.
      List<Object> key_list =
          (List<Object>) sequenceProjector.getCurrentKey();

      // bcookie (index 1) is printed before timestamp (index 0). A null key field prints nothing,
      // not even a tab, so the column count can differ between lines.
      if (key_list.get(1) != null) {
        System.out.print("\t" + key_list.get(1).toString());
      }

      if (key_list.get(0) != null) {
        System.out.print("\t" + key_list.get(0).toString());
      }

      //Readout the projected values.
      List<Object> val =
          (List<Object>) sequenceProjector.getCurrentValue();
      int serveridOffset = 0;
      String serverid;
      if (val.get(serveridOffset) != null) {
        // serverid has no type in the projection and arrives as a Buffer, which is decoded as
        // UTF-8.
        Buffer obj = (Buffer) val.get(serveridOffset);
        serverid = obj.toString("UTF8");
        System.out.print("\t" + serverid);
      } else {
        System.out.print("\t");
      }

      //Readout the "pageparams.ver" field.
      final int pageparamsVerOffset = 1;
      String pageparamsVer;
      if (val.get(pageparamsVerOffset) != null) {
        // pageparams.ver is declared as String, so it is cast directly.
        pageparamsVer = (String) val.get(pageparamsVerOffset);
        System.out.print("\t" + pageparamsVer);
      } else {
        System.out.print("\t");
      }

      final int pageparamsOffset = 2;
      HashMap<String, Object> pageparamsMap;
      // The cast requires a HashMap, so any other Map implementation throws ClassCastException.
      pageparamsMap = (HashMap<String, Object>) val.get(pageparamsOffset);
      System.out.print("\t[");
      if (pageparamsMap != null) {
        for (Map.Entry<String, Object> e : pageparamsMap.entrySet()) {
          Buffer b = (Buffer) e.getValue();
          String s = b.toString("UTF8");
          // Example: {ver: "2"} prints "[ver# 2 ]".
          System.out.print(e.getKey() + "# " + s + " ");
        }
      }
      System.out.print("]");

      final int viewinfoOffset = 3;
      List<Object> viewInfoList;
      viewInfoList = (List<Object>) val.get(viewinfoOffset);
      System.out.print("\t(");
      if (viewInfoList != null) {
        for (int i = 0; i < viewInfoList.size(); i++) {
          // Each map is printed in its own brackets followed by a comma. Example: two maps print
          // "([a#1 ],[b#2 ],)".
          HashMap<String, Object> viewinfoMap = (HashMap<String, Object>) viewInfoList.get(i);
          System.out.print("[");
          for (Map.Entry<String, Object> e : viewinfoMap.entrySet()) {
            Buffer b = (Buffer) e.getValue();
            String s = b.toString("UTF8");
            System.out.print(e.getKey() + "#" + s + " ");
          }
          System.out.print("],");
        }
      }
      System.out.print(")");

      final int viewinfoTarOffset = 4;
      List<Object> targetList;
      targetList = (List<Object>) val.get(viewinfoTarOffset);
      System.out.print("\t(");
      if (targetList != null) {
        for (int i = 0; i < targetList.size(); i++) {
          Buffer b = (Buffer) targetList.get(i);
          String s = b.toString("UTF8");
          // Example: buffers "x" and "y" print "(x,y,)", and a null list prints "()".
          System.out.print(s + ",");
        }
      }
      System.out.print(")");

      //Token line break.
      System.out.println("");
    }
  }
}
