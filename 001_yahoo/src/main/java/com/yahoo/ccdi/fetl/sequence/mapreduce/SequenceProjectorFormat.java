/*
 * Input format that hands out SequenceProjector readers and carries projection settings to them
 * through the job Configuration. The setProjections overloads store key and value field lists and
 * output class names. Field lists are given as strings or taken from a JuteColumnarSerDe class's
 * getColumnNames, and each overload also pushes the new fields into every reader already cached.
 * createRecordReader builds and initializes one reader per split from those settings and caches
 * it, so later lookups for an equal split reuse it. Static helpers pass settings through to
 * ProjectionController.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce;

import com.yahoo.uda.fetl.io.mapred.JuteColumnarSerDe;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;

public class SequenceProjectorFormat extends SequenceFileInputFormat<WritableComparable, Writable> {

    private static final Log logger = LogFactory.getLog(SequenceProjectorFormat.class);

    /**
     * Configuration keys for the projection strings; createRecordReader reads a missing value as
     * an empty string.
     */
    private static final String PROJECTION_KEY_FIELDS = "fetl.projector.key.fields";
    private static final String PROJECTION_VALUE_FIELDS = "fetl.projector.value.fields";
    /**
     * Defaults to true; setting it false keeps each file in a single split.
     */
    private static final String IS_SPLITABLE = "fetl.projector.is_splitable";

    final static String PROJECTION_KEY_CLASS = "fetl.projector.key.classname";
    final static String PROJECTION_VALUE_CLASS = "fetl.projector.value.classname";
    /**
     * Sentinel class name: when it is stored, createRecordReader passes a null class, so records
     * come from the projector unchanged.
     */
    final static String PROJECTION_DEFAULT_CLASS = "com.yahoo.uda.fetl.WritableComparableList";

    /**
     * One reader per split, shared across every format instance in the JVM. Lookup depends on the
     * split's equals and hashCode. An entry goes once nothing else holds its split.
     */
    private static Map<InputSplit, SequenceProjector> sequenceProjectorMap
        = new WeakHashMap<InputSplit, SequenceProjector>();
	
    /**
     * Stores the strings in the configuration and updates each cached reader in place, so readers
     * built before the call switch projections too.
     */
    private static void _setProjections(Configuration configuration,
            String argKeyProjections, String argValueProjections) {

        configuration.set(PROJECTION_KEY_FIELDS, argKeyProjections);
        configuration.set(PROJECTION_VALUE_FIELDS, argValueProjections);

        if (sequenceProjectorMap != null && sequenceProjectorMap.size() > 0) {
            for (Map.Entry<InputSplit, SequenceProjector> e : sequenceProjectorMap.entrySet()) {
                e.getValue().updateProjections(configuration, argKeyProjections, argValueProjections);
            }
        }
    }

    /**
     * Builds an instance with the class's no-argument constructor and calls getColumnNames on it
     * for the projection string. Any reflection failure is logged and rethrown as
     * RuntimeException.
     */
    private static String getProjectionFields(Class<? extends JuteColumnarSerDe> classVar) {

        try {
            Method m = classVar.getMethod("getColumnNames");
            return( (String)m.invoke(classVar.newInstance()));
        }
        catch(InvocationTargetException e) {
            logger.error("java.lang.reflect.InvocationTargetException: default constructor is not a method"
                         + " in the class = "+ classVar.getCanonicalName());
            throw new RuntimeException(e);
        } catch(InstantiationException e) {
            logger.error("java.lang.InstantiationException: default constructor is not a method"
                         + " in the class = "+ classVar.getCanonicalName());
            throw new RuntimeException(e);
        }
        catch(IllegalAccessException e) {
            logger.error("java.lang.IllegalAccessException: getColumnNames() is not a method"
                         + " in the class = "+ classVar.getCanonicalName());
            throw new RuntimeException(e);
        }
        catch (NoSuchMethodException e) {
            logger.error("java.lang.NoSuchMethodException: getColumnNames() is not a method"
                          + " in the class = "+ classVar.getCanonicalName());
            throw new RuntimeException(e);
        }
    }

    /**
     * String projections are paired with the default class for both key and value, replacing any
     * class names stored earlier.
     */
    public static void setProjections(JobContext context,
                 String argKeyProjections, String argValueProjections) {
		
         Configuration configuration = context.getConfiguration();

         configuration.set(PROJECTION_KEY_CLASS, PROJECTION_DEFAULT_CLASS);
         configuration.set(PROJECTION_VALUE_CLASS, PROJECTION_DEFAULT_CLASS);
         
         _setProjections(configuration, argKeyProjections, argValueProjections);
    }

    public static void setProjections(Configuration configuration,
        String argKeyProjections, String argValueProjections) {

        configuration.set(PROJECTION_KEY_CLASS, PROJECTION_DEFAULT_CLASS);
        configuration.set(PROJECTION_VALUE_CLASS, PROJECTION_DEFAULT_CLASS);

        _setProjections(configuration, argKeyProjections, argValueProjections);
    }

    /**
     * Class names and projection strings are both derived from the given classes, so they cannot
     * disagree.
     */
    public static void setProjections(Configuration configuration,
             Class<? extends JuteColumnarSerDe> keyClass,
             Class<? extends JuteColumnarSerDe> valueClass ) {
		
         // Binary names are stored and later loaded with Class.forName in createRecordReader.
         configuration.set(PROJECTION_KEY_CLASS,
             keyClass.getName());
         configuration.set(PROJECTION_VALUE_CLASS,
             valueClass.getName());

         String keyProjections = getProjectionFields(keyClass);
         String valueProjections = getProjectionFields(valueClass);

         _setProjections(configuration, keyProjections, valueProjections);
    }

    /**
     * Mixed form: key fields are given directly, and value fields are taken from the value class.
     */
    public static void setProjections(Configuration configuration,
        String keyProjections,
        Class<? extends JuteColumnarSerDe> valueClass ) {

        configuration.set(PROJECTION_KEY_CLASS, PROJECTION_DEFAULT_CLASS);
        configuration.set(PROJECTION_VALUE_CLASS,
            valueClass.getName());

        String valueProjections = getProjectionFields(valueClass);

        _setProjections(configuration, keyProjections, valueProjections);
    }

    /**
     * Mixed form: key fields are taken from the key class, and value fields are given directly.
     */
    public static void setProjections(Configuration configuration,
        Class<? extends JuteColumnarSerDe> keyClass,
        String valueProjections ) {         

        configuration.set(PROJECTION_KEY_CLASS,
            keyClass.getName());
        configuration.set(PROJECTION_VALUE_CLASS, PROJECTION_DEFAULT_CLASS);

        String keyProjections = getProjectionFields(keyClass);

        _setProjections(configuration, keyProjections, valueProjections);
    }
            
    /**
     * Reads the flag on every call, so one job-wide setting governs every file.
     */
    protected boolean isSplitable(JobContext context, Path filename) {
        return context.getConfiguration().getBoolean(IS_SPLITABLE, true);
    }	

    @Override
    public RecordReader<WritableComparable, Writable> createRecordReader(InputSplit split,
        TaskAttemptContext context) throws IOException {
        Configuration configuration = context.getConfiguration();
        return (createRecordReader(split, configuration));
    }

    /**
     * Returns the cached, already initialized reader for an equal split when one exists, otherwise
     * builds, initializes and caches a new one. Only a class name other than the default sentinel
     * is loaded, so the default yields a null class and the projector's own records.
     */
    public RecordReader<WritableComparable, Writable> createRecordReader(InputSplit split,
        Configuration configuration) throws IOException {

        SequenceProjector sequenceProjector;

        sequenceProjector = sequenceProjectorMap.get(split);
        if (sequenceProjector == null) {
          
            String keyProjectionFields = configuration.get(PROJECTION_KEY_FIELDS);
            String valueProjectionFields = configuration.get(PROJECTION_VALUE_FIELDS);
            
            // Missing fields become empty strings before reaching SequenceProjector.
            keyProjectionFields = keyProjectionFields == null ? 
                new String("") :  new String(keyProjectionFields);
                
            valueProjectionFields = valueProjectionFields == null ?
                new String("") :  new String(valueProjectionFields);

            String keyClassName = configuration.get(PROJECTION_KEY_CLASS, PROJECTION_DEFAULT_CLASS);
            String valueClassName = configuration.get(PROJECTION_VALUE_CLASS, PROJECTION_DEFAULT_CLASS);
            
            Class<? extends WritableComparable> keyClass = null;
            Class<? extends Writable> valueClass = null;
    	    
            try {
		if (!keyClassName.equals(PROJECTION_DEFAULT_CLASS)) {
                    keyClass = (Class<? extends WritableComparable>)Class.forName(keyClassName);
        	}
		if (!valueClassName.equals(PROJECTION_DEFAULT_CLASS)) {
                    valueClass = (Class<? extends Writable>)Class.forName(valueClassName);
        	}
	    } catch (ClassNotFoundException e) {
		// A class name that cannot be loaded fails with a RuntimeException before any reader is
		// built.
		throw new RuntimeException(e);
	    }

	    sequenceProjector = new SequenceProjector(keyProjectionFields, valueProjectionFields,
					      keyClass, valueClass);
            try {
	        sequenceProjector.initialize(split, configuration);
            } catch(InterruptedException e) {
		throw new RuntimeException(e);
            }
            
            // Cached only after initialize succeeds, so a failed open is attempted again on the
            // next call.
            sequenceProjectorMap.put(split, sequenceProjector);
        }

        return (sequenceProjector);
			    		
    }

    /**
		 * Returns the record reader based on the configuration and the input split.
		 * @param split Input split
		 * @param configuration job configuration
		 * @return the sequence projector for the split
		 * @throws IOException
		 * @throws InterruptedException
		 */
    public SequenceProjector getSequenceProjector(InputSplit split, Configuration configuration)
        throws IOException, InterruptedException {

        SequenceProjector sequenceProjector;

        if (sequenceProjectorMap == null) {
            sequenceProjectorMap = new WeakHashMap<InputSplit, SequenceProjector>();
        }

        sequenceProjector = sequenceProjectorMap.get(split);

        if (sequenceProjector == null) {

           // createRecordReader repeats the lookup and builds the reader when it is missing; the
           // cast holds because it only returns SequenceProjector.
           sequenceProjector = (SequenceProjector)createRecordReader(split, configuration);
        }

        return (sequenceProjector);	    		
    }

    /**
     * Static pass-throughs to ProjectionController, so nothing here keeps its own copy of these
     * settings.
     */
    static public Projection getKeyProjection() {
         return(ProjectionController.getKeyProjection());       
    }
    
    static public Projection getValueProjection() {
        return(ProjectionController.getValueProjection());
    }
    
    static public void setIgnoreCase(boolean _ignoreCase) {
        ProjectionController.setIgnoreCase(_ignoreCase);         
    }
    
    static public void setReadColumns(ArrayList<Integer> _readColumns) {
        ProjectionController.setReadColumns(_readColumns);
    }    
}
