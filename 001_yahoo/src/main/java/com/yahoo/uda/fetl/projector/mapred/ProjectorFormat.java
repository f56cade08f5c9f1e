/*
 * Names the mapred-API SequenceProjectorFormat in this package, adding no behaviour.
 */
package com.yahoo.uda.fetl.projector.mapred;

import com.yahoo.ccdi.fetl.sequence.mapred.SequenceProjectorFormat;

public class ProjectorFormat extends SequenceProjectorFormat {
}
