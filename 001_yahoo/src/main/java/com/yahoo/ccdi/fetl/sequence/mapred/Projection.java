/*
 * Mapred-package Projection that hands either an expression and key flag or an existing mapreduce
 * projection to the parent constructors.
 */
package com.yahoo.ccdi.fetl.sequence.mapred;

public class Projection extends com.yahoo.ccdi.fetl.sequence.mapreduce.Projection {

  protected Projection(String expression,boolean is_key_projection) {
    super(expression,is_key_projection);
  }

  protected Projection(com.yahoo.ccdi.fetl.sequence.mapreduce.Projection mapreduceProjection) {
    super(mapreduceProjection);
  }
}
