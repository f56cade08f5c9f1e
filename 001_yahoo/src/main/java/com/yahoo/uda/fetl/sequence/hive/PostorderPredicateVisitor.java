/*
 * Base for predicate visitors: visit takes one ExprNodeDesc node and getState reports the result.
 * setColumnInfoList must run first, building a fresh ColumnInfoList from the projector; until then
 * getColumnInfoList returns null.
 */
package com.yahoo.uda.fetl.sequence.hive;

import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;

public abstract class PostorderPredicateVisitor<T> {
    protected ColumnInfoList columnInfoList;

    public PostorderPredicateVisitor() {}

    public void setColumnInfoList(Projector p) {
        columnInfoList = new ColumnInfoList(p);
    }

    public ColumnInfoList getColumnInfoList() {
        return columnInfoList;
    }

    public abstract T getState();
    public abstract void visit(ExprNodeDesc node);
}
