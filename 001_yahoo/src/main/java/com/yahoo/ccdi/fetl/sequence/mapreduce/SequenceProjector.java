/*
 * Reads the records of one input split from either a plain SequenceFile or an RCFile and passes
 * each record through a projector, so callers get back only the configured key and value fields.
 * initialize picks the mode. When the file's key and value classes are RCFile's buffers, rows are
 * read column-wise by an RCFile.Reader and fed to RCProjector. Otherwise raw key and value bytes
 * from a SequenceFile.Reader are streamed into Projector. Projection strings are handed to
 * ProjectionController before either projector refreshes, and an access hint is looked up at the
 * end of each initialize. nextKeyValue must run before getCurrentKey or getCurrentValue, and close
 * releases whichever readers were opened.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.filecache.DistributedCache;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.io.RCFile;
import org.apache.hadoop.hive.serde2.ColumnProjectionUtils;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

public class SequenceProjector extends RecordReader<WritableComparable, Writable> {

    private static final Log logger = LogFactory.getLog(SequenceProjector.class);
    /**
     * Older configuration key, read only when PROJECTION_ACCESS_HINT_FILE is unset.
     */
    private static final String PROJECTION_ACCESS_HINT_FILE_DEPRECATED   = "mapreduce.sequence_projector.access_hint_file";
    private static final String PROJECTION_ACCESS_HINT_FILE   = "sequence_projector.access_hint_file";
    /**
     * Name searched for in sequence-file mode when neither key is set; RCFiles never use it and
     * get a built-in hint instead.
     */
    private static final String DEFAULT_ACCESS_HINT_FILE = "_sequence_projector_access_hint";

	/**
	 * Set for plain SequenceFiles and for old RCFiles whose header a SequenceFile.Reader can read;
	 * null for files that start with the RCF magic.
	 */
	SequenceFile.Reader reader;
        /**
         * Non-null exactly when the file is read as an RCFile; isRCFile, nextKeyValue,
         * getProgress, getPos, getBytesRead and updateProjections all branch on it.
         */
        RCFile.Reader rcReader;
        RCProjector rcProjector;
        LongWritable longWritable;
        /**
         * Reused row buffer: getCurrentRow overwrites it for each record, and getBytesRead sums
         * its column lengths.
         */
        BytesRefArrayWritable cols;
        /**
         * Raw key bytes from nextRaw; emptied after each parse so the next record starts at offset
         * zero.
         */
        DataOutputBuffer key;
        SequenceFile.ValueBytes value;
	Projector projector;
	/**
	 * Wraps projector as an output stream so value bytes can be written straight into it.
	 */
	DataOutputStream projectorStream;
    /**
     * Length of the last raw record as returned by nextRaw, not a running total.
     */
    long bytesRead;
	
	/**
	 * Reader position after any sync in initialize; the base that getProgress measures from.
	 */
	private long splitStart;
	/**
	 * Split start plus length; reading stops once a sync marker is seen at or beyond it.
	 */
	private long splitEnd;
	/**
	 * Becomes false once the split is exhausted and is checked first in nextKeyValue.
	 */
	private boolean more;

        String keyProjections;
        String valueProjections;

        /**
         * When set, getCurrentKey and getCurrentValue fill and return these same instances on
         * every call instead of the projector's objects, casting them to JuteColumnarSerDe.
         */
        WritableComparable outputKeyRecord;
        Writable outputValueRecord;

	/**
	 * Starts with empty projections and no output records, so keys and values come straight from
	 * the projector.
	 */
	public SequenceProjector() {
		projector = new Projector();
                rcProjector = new RCProjector();
                longWritable = new LongWritable();
                cols = new BytesRefArrayWritable();
                rcReader = null;
                keyProjections = new String("");
                valueProjections = new String("");
	}

    /**
     * True only after initialize has chosen RCFile mode.
     */
    public boolean isRCFile() {
        return (rcReader != null);
    }
 
	/**
	 * Shared setup for the two-string and four-argument constructors; it leaves outputKeyRecord
	 * and outputValueRecord untouched, so those constructors set them themselves.
	 */
	private void _SequenceProjector(
		String keyProjections,
		String valueProjections) {
                projector = new Projector();
                rcProjector = new RCProjector();
                longWritable = new LongWritable();
                cols = new BytesRefArrayWritable();
                rcReader = null;
                this.keyProjections = new String(keyProjections);
        	this.valueProjections = new String(valueProjections);
        }

        public SequenceProjector(
		String keyProjections,
		String valueProjections) {

                outputKeyRecord = null;
                outputValueRecord = null;

                _SequenceProjector(keyProjections, valueProjections);
        }

    /**
     * A null class leaves the matching output record null, so the projector's own key or value is
     * returned. Any other class needs an accessible no-argument constructor, and reflection
     * failures surface as RuntimeException.
     */
    public SequenceProjector(
                 String keyProjections, 
                 String valueProjections,
		 Class<? extends WritableComparable> outputKeyClass,
		 Class<? extends Writable> outputValueClass ) {

                outputKeyRecord = null;
                outputValueRecord = null;

                if (outputKeyClass != null) {
                    try {
                        outputKeyRecord = outputKeyClass.newInstance();  
                    }
                    catch (InstantiationException e) {
                        throw new RuntimeException(e);
                    }
                    catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }

                if (outputValueClass != null) {
                    try {
                        outputValueRecord = outputValueClass.newInstance();
                    }
                    catch (InstantiationException e) {
                        throw new RuntimeException(e);
                    }
                    catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }

                _SequenceProjector(keyProjections, valueProjections);
	}

        public Projector getProjector() {
            return projector;
        }

	/**
	 * Framework entry point; passes the job configuration to the Configuration overload.
	 */
	@Override
    public void initialize(InputSplit split, TaskAttemptContext context)
        throws IOException, InterruptedException {

            Configuration conf = context.getConfiguration();

            initialize(split, conf);
        }

   /**
    * Chooses the reading mode and positions the reader at the first record boundary inside the
    * split. Projections are registered before the projectors refresh, and the access hint is
    * looked up last because setAccessHint depends on isRCFile.
    */
   public void initialize(InputSplit split, Configuration conf)
        throws IOException, InterruptedException {

            bytesRead = 0L;

            FileSplit fileSplit = (FileSplit)split;
            Path path = fileSplit.getPath();
            FileSystem fs = path.getFileSystem(conf);

            SequenceFile.Reader.Option fileOption = SequenceFile.Reader.file(path);

            // Opened for every SequenceFile, old RCFiles included. It is used to read the header's
            // key/value classes and metadata, which is why close() closes both readers. Current
            // RCFiles start with "RCF", which SequenceFile.Reader rejects: their header is read by
            // an RCFile.Reader.
            RCFile.Reader header = isRCF(fs, path) ? new RCFile.Reader(fs, path, conf) : null;
            reader = header == null ? new SequenceFile.Reader(conf, fileOption) : null;
            // Exclusive end of the split; for example start 1000 and length 500 give 1500.
            splitEnd = fileSplit.getStart() + fileSplit.getLength();
                
	    try {
                Class<?> keyClass = header != null ? RCFile.KeyBuffer.class : reader.getKeyClass();
                Class<?> valueClass = header != null ? RCFile.ValueBuffer.class : reader.getValueClass();
                // Compared by name so both RCFile kinds take this branch: an old RCFile read
                // through SequenceFile.Reader reports these classes, and the RCF-magic case sets
                // them directly.
                if (keyClass.getName().equals("org.apache.hadoop.hive.ql.io.RCFile$KeyBuffer") &&
                    valueClass.getName().equals("org.apache.hadoop.hive.ql.io.RCFile$ValueBuffer")) {

                    ProjectionController.setKeyValueProjections(keyProjections, valueProjections, true);
                    projector.updateProjections();
                    rcProjector.updateProjections(conf);
                    
                    // The header reader is needed only for metadata, so it is closed here; rows
                    // come from rcReader, opened below.
                    SequenceFile.Metadata metadata = header != null ? header.getMetadata() : reader.getMetadata();
                    if (header != null) {
                        header.close();
                    }
                    // SerDeClass is preferred, and valueClass is the fallback metadata key naming
                    // the SerDe to load.
                    Text serdeClassName = metadata.get(new Text("SerDeClass"));
                    if (serdeClassName == null) {	
                        serdeClassName = metadata.get(new Text("valueClass"));   
                    }
                    logger.info("SerDeClass: " + serdeClassName);
			
                    Class<?> serdeClass = Class.forName(serdeClassName.toString());
                    rcProjector.setSerDeClass(serdeClass);

                    // Non-empty column IDs are written to conf before rcReader is built, so the
                    // RCFile.Reader created below can read only those columns.
                    ArrayList<Integer> readColumnIDs = rcProjector.getFilterColumnIDs();
                    if (readColumnIDs != null && readColumnIDs.size() > 0) {
                        ColumnProjectionUtils.setReadColumnIDs(conf, readColumnIDs);
                    }

		    if (rcReader == null) {
                        rcReader = new RCFile.Reader(fs, path, conf);
                    }
            
                    // A split starting at or before the position just past the header is read from
                    // there. A later split skips forward to the first sync marker at or after its
                    // start.
                    if (fileSplit.getStart() > rcReader.getPosition()) {
                        rcReader.sync(fileSplit.getStart());  
                    }
    
                splitStart = rcReader.getPosition(); 
                // If the sync lands at or past splitEnd, the split holds no record boundary and
                // yields nothing.
                more = splitStart < splitEnd;
            }     
            else {
            
                // Plain SequenceFile mode: raw keys are parsed by projector, and value bytes are
                // streamed into it.
                ProjectionController.setKeyValueProjections(keyProjections, valueProjections, false);
                projector.updateProjections();

		if (fileSplit.getStart() > reader.getPosition()) {
			reader.sync(fileSplit.getStart());  
		}

		splitStart = reader.getPosition(); 
		more = splitStart < splitEnd;

        	key = new DataOutputBuffer();
        	// Holder sized to the file's compression, which nextRaw fills for each record.
        	value = reader.createValueBytes();
                // The projector needs the file's key and value classes to decode the raw bytes it
                // receives.
                projector.setKeyValueClasses(keyClass, valueClass);
                projectorStream = new DataOutputStream(projector);
            }

            setAccessHint(split, conf);
            
        } catch (InstantiationException e) {
                throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
        }
        
        
   }

    /**
     * Reads the first three bytes and compares them with the ASCII text RCF. A file shorter than
     * three bytes makes readFully throw EOFException.
     */
    private static boolean isRCF(FileSystem fs, Path path) throws IOException {
        byte[] magic = new byte[3];
        FSDataInputStream in = fs.open(path);
        try {
            in.readFully(magic);
        } finally {
            in.close();
        }
        return new String(magic, "US-ASCII").equals("RCF");
    }

    /**
     * Finds and registers an access hint; a hint is registered only when load returns a positive
     * count, and IOExceptions are logged and otherwise ignored.
     */
    private void setAccessHint(InputSplit split, Configuration configuration) {    
                
        try {
                String accessHintFile = configuration.get(PROJECTION_ACCESS_HINT_FILE, 
                                        configuration.get(PROJECTION_ACCESS_HINT_FILE_DEPRECATED));
                AccessHint accessHint = new AccessHint();
                FileSplit fileSplit = (FileSplit)split;
                Path accessHintPath = fileSplit.getPath();
                FileSystem fs = accessHintPath.getFileSystem(configuration);
                // Relative hint names are resolved against the directory that holds the split's
                // file.
                accessHintPath = accessHintPath.getParent();
                
                if (isRCFile()) {
                    // With no configured file, RCFiles get a fixed hint with entries for RCStruct
                    // and for *.
                    if (accessHintFile == null) {
                        accessHint.put("RCStruct", "rcstruct");
                        accessHint.put("*", "rcstruct.*");
                        ProjectionController.setAccessHint(accessHint);
                    }
                    else {
                        if (accessHint.load(fs, new Path(accessHintPath, accessHintFile)) > 0) { 
                            ProjectionController.setAccessHint(accessHint);
                        }
                    }
                }
                else {
                  
                    // Sequence-file mode always searches, falling back to the default name; the
                    // literal value null, in any letter case, turns the lookup off.
                    if (accessHintFile == null) {
                        accessHintFile = DEFAULT_ACCESS_HINT_FILE;
                    }

                    if (!accessHintFile.equalsIgnoreCase("null")) {
                        // Absolute names, those starting with hdfs: or a slash, are used as given
                        // with their own file system.
                        if (accessHintFile.startsWith("hdfs:") || accessHintFile.startsWith("/")) {
                            accessHintPath = new Path(accessHintFile);
                            fs = accessHintPath.getFileSystem(configuration);
                            logger.info(PROJECTION_ACCESS_HINT_FILE + ": " + accessHintPath.toString());
                        }
                        else {
                          
                            // Try looking in DistributedCache         
                            try {
                                Path[] cacheFiles = 
                                   DistributedCache.getLocalCacheFiles(configuration);
                          
                                if (cacheFiles != null) {      
                                    // Matching with a leading slash keeps a name such as hints
                                    // from matching a cached file called myhints.
                                    String accessHintFileCacheSuffix = "/" + accessHintFile;
                                    for (Path cacheFile : cacheFiles) {
                                        logger.info("CACHE: " + cacheFile.toString());    
                                         if (cacheFile.toString().endsWith(accessHintFileCacheSuffix)) {
                                               // Setting fs to null marks the hint as found, skips
                                               // the later searches and is passed as the file
                                               // system to load.
                                               fs = null;
                                               accessHintPath = cacheFile;
                                               logger.info(PROJECTION_ACCESS_HINT_FILE + ": " + accessHintPath.toString());
                                               break;
                                         }
                                     }
                                }
                            }  
                            catch(java.io.IOException ioe) {
                                // No cached files available
                            }
                            
                            // Next tries the name as a local file, resolved against the task's
                            // working directory.
                            if (fs != null) {
                              
                                File file = new File(accessHintFile);
                                if (file.exists()) {
                                   fs = null;
                                   accessHintPath = new Path(accessHintFile);
                                   logger.info(PROJECTION_ACCESS_HINT_FILE + ": " + accessHintFile);                                
                                }
                            }
    
                            // Last, walks from the split's directory up to the root. For a split
                            // /data/day/part-0 it checks /data/day, then /data, then /. If no
                            // level holds the file, the loop ends with accessHintPath null and
                            // nothing is loaded.
                            if (fs != null) {
                                // Search for sequence_projector access hint in current directory and all parent directories.
                              
                                if (accessHintPath == null) {
                                    accessHintPath = new Path(accessHintFile);                                
                                } else {
                            
                                    boolean found = false;
                                    while (accessHintPath != null && !found) {
			
                                        Path accessHintFilenamePath = new Path(accessHintPath, accessHintFile);
                                        if (fs.exists(accessHintFilenamePath)) {
                                            accessHintPath = accessHintFilenamePath;
                                            found = true; 
                                            logger.info(PROJECTION_ACCESS_HINT_FILE + ": " + accessHintPath.toString());
                                        } else {
                                            accessHintPath = accessHintPath.getParent();
                                        }
                                    }
                                }
                            }
                        }
                        if (accessHintPath != null) {
                            if (accessHint.load(fs, accessHintPath) > 0) {
                                ProjectionController.setAccessHint(accessHint);
                            }
                        }
                    }
                }
            }
            catch (java.io.IOException e) {
                logger.error("java.io.IOException: "+ e); 
            }
           
    }
	
    /**
     * Resets the projector before any other check, then reads one record in whichever mode
     * initialize chose.
     */
    @Override
    public boolean nextKeyValue()
        throws IOException, InterruptedException {
		
	        projector.reset();

                if (!more)  {   
                    return (false);
                }

                if (rcReader != null) {  
                  
                    if(!rcReader.next(longWritable)) {
                        more = false;
                        return (false);
                    }

		    try {
                        rcReader.getCurrentRow(cols);
                    } catch(Exception e) {
                        logger.error("OOPs...RCFile read error: "+ e); 
                        throw new IOException(e);
                    }
                
                    rcProjector.process(cols);
                       
                   // The row is already decoded, but it is reported with false once a sync marker
                   // at or past splitEnd has been seen. Example: with splitEnd 1500, a row after a
                   // marker at 1520 ends this split, and the split starting at 1500 syncs to 1520
                   // and returns it.
                   if (rcReader.lastSeenSyncPos() >= splitEnd && rcReader.syncSeen()) {  
                       more = false;
                   }
                    
                   return (more);
                } else {  
                  // Position before the read: a record that starts at or after splitEnd, after a
                  // sync marker, ends the split and is reported with false.
                  long pos = reader.getPosition();
	        
		  // nextRaw returns the record length, or -1 at end of file.
		  Integer status = reader.nextRaw(key, value);
		  if (status != -1) {	
	       	        projector.parseKey(key.getData(), key.getLength());
                        // nextRaw appends to key, so it is emptied before the next record.
                        key.reset();
		        // Decompresses if needed and streams the value bytes into projector through
		        // projectorStream.
		        value.writeUncompressedBytes(projectorStream);
                      bytesRead = status.intValue();
                      if (pos >= splitEnd && reader.syncSeen()) {  
                          more = false;
                      }
		      return (more);
                  } else {
                    more = false;
                    return (false);
                  } 
		} 
   }

   /**
    * Returns the projector's key directly, or copies it into the shared output record; in that
    * case the projector's key must be a List.
    */
   @Override
   public WritableComparable getCurrentKey() {
		
            if (outputKeyRecord == null) {
                return projector.getKey();
            }
            else {
                ((JuteColumnarSerDe)outputKeyRecord).setValues((List)projector.getKey());
                return outputKeyRecord;
            }
   }

   @Override
   public Writable getCurrentValue() {
                
            Writable value = projector.getValue();
        
            if (outputValueRecord == null) {
                return value;
            }
            else {
                ((JuteColumnarSerDe)outputValueRecord).setValues((List)value);
                return outputValueRecord;
            }
   }

   /**
    * Fraction of the split consumed, capped at 1, and 0 for an empty split. For example start
    * 1000, end 1500 and position 1250 give 0.5.
    */
   @Override
   public float getProgress() throws IOException {
                
        long position = rcReader != null ? rcReader.getPosition() : reader.getPosition();
	if (splitEnd == splitStart) {
			return 0f;
	}
		return Math.min(1.0f, (position - splitStart) / (float)(splitEnd - splitStart));
   }

    public long getPos() throws IOException {
             return rcReader != null ? rcReader.getPosition() : reader.getPosition();
    }

    /**
     * RCFile mode sums the lengths of the current row's non-null columns; sequence mode returns
     * the length of the last record.
     */
    public long getBytesRead() {

        if( rcReader != null) {
            // Compute the total bytes read in this block.
            long size = 0;

            for(int i=0; i < cols.size(); i++ ) {
                size += (cols.get(i) != null ? cols.get(i).getLength() : 0);
            }

            return (size);
        }
        else {
            return (bytesRead);
        }
    }

    /**
     * In RCFile mode this also closes the SequenceFile reader when an old RCFile header was read
     * through it.
     */
    @Override
    public synchronized void close() throws IOException {
            if (reader != null){
                 reader.close();
            }
            if (rcReader != null){
                 rcReader.close();
            }

     }

   
    /**
     * Replaces the projections on an open reader. The mode chosen in initialize decides whether
     * they are registered as RCFile projections and which projector is refreshed.
     */
    public void updateProjections(Configuration conf, String keyProjections, String valueProjections) {
    
    	this.keyProjections = new String(keyProjections);
    	this.valueProjections = new String(valueProjections);
                
    	if (rcReader != null) {
     	    ProjectionController.setKeyValueProjections(keyProjections, valueProjections, true);
            rcProjector.updateProjections(conf);
        }
        else {
    	    ProjectionController.setKeyValueProjections(keyProjections, valueProjections, false);
            projector.updateProjections();
        }            
        
    }
}
