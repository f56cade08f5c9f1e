/*
 * Hive-side subclass of the mapreduce Projection that passes both of its protected constructors
 * straight to the parent.
 */
package com.yahoo.uda.fetl.sequence.hive;

public class Projection extends com.yahoo.ccdi.fetl.sequence.mapreduce.Projection {

  protected Projection(String projectionFields, boolean ignoreCase) {
    super(projectionFields, ignoreCase);
  }

  protected Projection(com.yahoo.ccdi.fetl.sequence.mapreduce.Projection projection) {
    super(projection);
  }
}
