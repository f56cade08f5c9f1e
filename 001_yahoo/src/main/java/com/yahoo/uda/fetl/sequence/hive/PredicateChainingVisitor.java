/*
 * Rewrites a Hive predicate tree, visited in postorder, so that a comparison between a column
 * known to a ColumnChainInfoList and a constant is joined by AND with the same comparison on that
 * column's chained column. Columns, fields and constants go onto valueStack, and each function
 * node pops its operands and pushes its rebuilt self. A constant that matches also leaves a
 * constant-then-column pair on chainedPredicateStack for the next two-operand function to use.
 * setColumnInfoList must run before visiting, and getState pops the finished tree once traversal
 * ends.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.hadoop.hive.ql.plan.ExprNodeColumnDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeFieldDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeGenericFuncDesc;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPAnd;

public class PredicateChainingVisitor extends PostorderPredicateVisitor<ExprNodeDesc> {

  /**
   * Rebuilt sub-expressions waiting for their parent function; the top is the most recently
   * finished subtree.
   */
  private Stack valueStack = new Stack();
  /**
   * Holds the chained constant and column for a pending comparison, constant below and column on
   * top, so the first pop yields the column and the second the constant.
   */
  private Stack chainedPredicateStack = new Stack();

  @Override
  public void setColumnInfoList(com.yahoo.uda.fetl.sequence.hive.Projector projector) {
    // Chaining needs this subclass, since visit casts columnInfoList to ColumnChainInfoList to
    // look up chained names.
    columnInfoList = new ColumnChainInfoList(projector);
  }

  @Override
  public void visit(ExprNodeDesc node) {
    if (node instanceof ExprNodeColumnDesc) {
      valueStack.push(node);
    } else if (node instanceof ExprNodeFieldDesc) {
      valueStack.push(node);
    } else if (node instanceof ExprNodeConstantDesc) {
      // Peek, not pop, so the column stays for the enclosing comparison; chaining happens only
      // when a column sits directly below the constant, so 'x' = col is left unchained.
      ExprNodeDesc lValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.peek();
      if (lValue != null && lValue instanceof ExprNodeColumnDesc) {
        String columnName = lValue.getExprString();
        if (columnInfoList.isColumnNamePresent(columnName)) {
          // A new constant with the same value is built, so the chained comparison does not share
          // the node used in the original one.
          ExprNodeDesc chainedLValue = new ExprNodeConstantDesc(((ExprNodeConstantDesc) node).getValue());
          chainedPredicateStack.push(chainedLValue);
          String chainedColumnName = ((ColumnChainInfoList) columnInfoList).getChainedColumnByColumnName(columnName);
          ExprNodeColumnDesc chainedColumn = new ExprNodeColumnDesc();
          chainedColumn.setColumn(chainedColumnName);
          chainedPredicateStack.push(chainedColumn);
          valueStack.push(node);
        } else {
          valueStack.push(node);
        }
      } else {
        valueStack.push(node);
      }
    } else if (node instanceof ExprNodeGenericFuncDesc) {
      if (node.getChildren().size() == 2) {
        // The first pop is the right operand because postorder pushes it last: for col = 'x',
        // lValue is 'x' and rValue is col.
        ExprNodeDesc lValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        ExprNodeDesc rValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        if (rValue != null && lValue != null) {
          // The clone is taken while node has no operands, and re-adding rValue then lValue
          // restores the original left-to-right order on node.
          node.getChildren().clear();
          ExprNodeGenericFuncDesc chainedFuncDesc =
              (ExprNodeGenericFuncDesc) node.clone();
          node.getChildren().add(rValue);
          node.getChildren().add(lValue);
          //add the chained column expr.
          ExprNodeDesc chainedPredicateLValue = chainedPredicateStack.empty() ? null : (ExprNodeDesc) chainedPredicateStack.pop();
          ExprNodeDesc chainedPredicateRValue = chainedPredicateStack.empty() ? null : (ExprNodeDesc) chainedPredicateStack.pop();
          ExprNodeDesc result;
          if (chainedPredicateLValue != null && chainedPredicateRValue != null) {
            chainedFuncDesc.getChildren().add(chainedPredicateLValue);
            chainedFuncDesc.getChildren().add(chainedPredicateRValue);
            try {
              ArrayList<ExprNodeDesc> children = new ArrayList<ExprNodeDesc>();
              children.add(node);
              children.add(chainedFuncDesc);
              result = ExprNodeGenericFuncDesc.newInstance(new GenericUDFOPAnd(), children);
            } catch (Exception ex) {
              ex.printStackTrace();
              result = node;
            }
          } else {
            result = node;
          }
          valueStack.push(result);
        }
      } else {
        try {
          //expr with other than two arguments
          int numChildren = node.getChildren().size();
          ArrayList<ExprNodeDesc> newChildren = new ArrayList<ExprNodeDesc>();

          for (int i = 0; i < numChildren; i++) {
            ExprNodeDesc value = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
            if (value != null) {
              // Inserting at index 0 undoes the reversed order of the pops, so f(a, b, c) is
              // rebuilt with its arguments in the same order.
              newChildren.add(0, value);
            }
          }
          valueStack.push(ExprNodeGenericFuncDesc.newInstance(
              ((ExprNodeGenericFuncDesc) node).getGenericUDF(), newChildren));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public ExprNodeDesc getState() {
    ExprNodeDesc result = (ExprNodeDesc) valueStack.pop();
    // Pops the rewritten root and prints its expression string to standard output; an empty stack
    // throws EmptyStackException.
    System.out.println(result.getExprString());
    return result;
  }
}
