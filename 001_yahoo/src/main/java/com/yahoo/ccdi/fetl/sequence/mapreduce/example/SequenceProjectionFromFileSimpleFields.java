package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

import java.util.List;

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
public class SequenceProjectionFromFileSimpleFields {

  /**
   * Reads one whole file and prints the row number, bcookie, timestamp and server_code for each
   * row.
   */
  public static void main(String[] args) throws Exception {
    // Set the field projections.
    SequenceProjector sequenceProjector = new SequenceProjector(
        "timestamp:Long, bcookie:String", "server_code");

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
    // One split covers the whole file from offset 0, so every record is read.
    FileSplit _fileSplit = new FileSplit(_path, 0, _status.getLen(), null);
    sequenceProjector.initialize(_fileSplit, _configuration);

    int total_rows = 0;
    while (sequenceProjector.nextKeyValue()) {
      total_rows++;
      System.out.print(total_rows);

      //Readout the map projection keys.
      List<Object> key_list = (List<Object>) sequenceProjector
          .getCurrentKey();

      // Key index 1 (bcookie) prints before index 0 (timestamp). A null key prints nothing, so
      // later columns shift left.
      if (key_list.get(1) != null) {
        System.out.print("\t" + key_list.get(1).toString());
      }

      if (key_list.get(0) != null) {
        System.out.print("\t" + key_list.get(0).toString());
      }

      //Readout the projected values.
      List<Object> val = (List<Object>) sequenceProjector
          .getCurrentValue();
      int serverCodeOffset = 0;
      String serverCode;
      // server_code has no type in the projection and is read as a Buffer. A null prints an empty
      // tab-separated column.
      if (val.get(serverCodeOffset) != null) {
        Buffer obj = (Buffer) val.get(serverCodeOffset);
        serverCode = obj.toString("UTF8");
        System.out.print("\t" + serverCode);
      } else {
        System.out.print("\t");
      }

      //Token line break.
      System.out.println("");
    }
  }
}
