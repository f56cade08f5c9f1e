/*
 * A map-only Hadoop job reads sequence files through SequenceProjectorFormat, which gives the
 * mapper a key list and a value list holding the fields named in the projection strings set in
 * run. The mapper turns each record into one text line keyed by spaceid, with the list and map
 * fields flattened into bracketed strings. The value indexes used in the mapper follow the order
 * of fields in the value projection string, so the two must be changed together.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.record.Buffer;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class ProjectionETLKeyValueFieldTest extends Configured implements Tool {

  public static class ProjectionExampleMapper extends
  Mapper<List<Object>, List<Object>, Text, Text> {
    public void map(List<Object> key, List<Object> value, Context context)
        throws IOException, InterruptedException {

      String View_info_target;
      // Handling key which is the map projections.
      String spaceid = (String) key.get(0);
      // A missing spaceid is written as an empty key.
      spaceid = (spaceid == null) ? "" : spaceid;
      // Handling values which are the projected values.

      //Retrieve "filterTag" field to make sure it is cast into "Integer". 
      Integer filterTag = (Integer) value.get(0);

      //Retrieve "referrer" field to make sure it is cast into "String".
      String referrer = (String) value.get(1);
      // Without this, a null referrer would appear as the text "null" after string concatenation;
      // the same holds for carrier below.
      referrer = (referrer == null) ? "" : referrer;

      //Retrieve "carrier" field to make sure it is cast into "String".
      String carrier = (String) value.get(2);
      carrier = (carrier == null) ? "" : carrier;

      //Retrieve "viewinfo.tar" which is the "VIEW INFO.TARGET" list of buffers.
      final int viewinfoTarOffset = 3;
      // Example: a target list of buffers "a" and "b" gives "[VIEW INFO . TARGET: a;b;]". A null
      // list gives "[VIEW INFO . TARGET: ]".
      View_info_target = new String("[VIEW INFO . TARGET: ");
      List<Object> target = (List<Object>) value.get(viewinfoTarOffset);
      if (target != null) {
        for (int k = 0; k < target.size(); k++) {
          // Each element is cast to Buffer and decoded as UTF-8, so any other element type throws
          // ClassCastException.
          Buffer obj = (Buffer) target.get(k);
          View_info_target += obj.toString("UTF8") + ";";
        }
      }
      View_info_target += "]";

      //Retrieve "pageparams" which is the "PAGE PARAM" map.
      String page_param;
      final int pageparamsOffset = 4;
      page_param = new String("[PAGE PARAM: ");
      // Entries come out in the map's own iteration order, so {ver: "2"} gives "[PAGE PARAM:
      // ver#2;]".
      Map<String, Object> pageparams = (Map<String, Object>) value.get(pageparamsOffset);
      if (pageparams != null) {
        for (Map.Entry<String, Object> e : pageparams.entrySet()) {
          Buffer obj = (Buffer) e.getValue();
          page_param += e.getKey() + "#" + obj.toString("UTF8") + ";";
        }
      }
      page_param += "]";

      //Retrieve "viewinfo" which is the "VIEW INFO" list of maps.
      String View_info;
      final int viewinfoOffset = 5;
      View_info = new String("[VIEW INFO: ");
      List<Object> viewinfo = (List<Object>) value.get(viewinfoOffset);
      if (viewinfo != null) {
        for (int i = 0; i < viewinfo.size(); i++) {
          // The entries of every map are joined with no marker between maps, so the boundaries
          // between the maps are lost in the output.
          HashMap<String, Object> hm = (HashMap<String, Object>) viewinfo.get(i);
          for (Map.Entry<String, Object> e : hm.entrySet()) {
            Buffer obj = (Buffer) e.getValue();
            View_info += e.getKey() + "#" + obj.toString("UTF8") + ";";
          }
        }
      }
      View_info += "]";

      //Output the composite key and value.
      context.write(new Text(spaceid),
          new Text(referrer + "\t" + carrier + "\t" + View_info_target
              + "\t" + page_param + "\t" + View_info));
    }
  }




  /**
   * args[0] is the input path and args[1] the output path; with fewer than two arguments this
   * throws ArrayIndexOutOfBoundsException. The method returns 0 on success and 1 on failure.
   */
  public int run(String[] args) throws Exception {
    Job job = new Job(getConf());
    job.setJarByClass(ProjectionETLKeyValueFieldTest.class);
    job.setJobName("SequenceFileProjectorExample");

    // spaceid is the only key field, and the six value fields take indexes 0 to 5 in the order
    // written here.
    SequenceProjectorFormat.setProjections(job,
        "spaceid:String",
        "filterTag:Integer, referrer:String, "
        + "carrier:String, viewinfo.tar:List, pageparams:Map, viewinfo:List");

    job.setInputFormatClass(SequenceProjectorFormat.class);
    job.setMapperClass(ProjectionExampleMapper.class);

    job.setOutputKeyClass(Text.class);
    job.setOutputValueClass(Text.class);
    job.setOutputFormatClass(TextOutputFormat.class);
    // With no reducers, the mapper output goes straight to TextOutputFormat as key, tab, value
    // lines.
    job.setNumReduceTasks(0);

    FileInputFormat.setInputPaths(job, new Path(args[0]));
    FileOutputFormat.setOutputPath(job, new Path(args[1]));

    boolean success = job.waitForCompletion(true);
    return success ? 0 : 1;
  }

  public static void main(String[] args) throws Exception {
    // ToolRunner applies the generic Hadoop options to the configuration before calling run with
    // the remaining arguments.
    int ret = ToolRunner.run(new ProjectionETLKeyValueFieldTest(), args);
    System.exit(ret);
  }
}
