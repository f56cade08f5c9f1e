/*
 * Names the mapreduce SequenceProjectorFormat in this package, adding no behaviour.
 */
package com.yahoo.uda.fetl;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjectorFormat;

public class ProjectorFormat
        extends SequenceProjectorFormat {
}
