/*
 * Same pass-through as the top-level Projector: both projection strings go unchanged to
 * SequenceProjector's constructor.
 */
package com.yahoo.uda.fetl.projector.mapred;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

public class Projector
        extends SequenceProjector {
    public Projector(String keyProjectionString,
                     String valueProjectionString) {
        super(keyProjectionString, valueProjectionString);
    }
}
