/*
 * Exposes SequenceProjector in this package, handing both projection strings unchanged to its
 * constructor.
 */
package com.yahoo.uda.fetl;

import com.yahoo.ccdi.fetl.sequence.mapreduce.SequenceProjector;

public class Projector
  extends SequenceProjector
{
  public Projector(String keyProjectionString,
                   String valueProjectionString)
  {
    super(keyProjectionString, valueProjectionString);
  }
}
