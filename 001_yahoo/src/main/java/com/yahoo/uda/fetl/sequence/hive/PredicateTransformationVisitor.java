package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.hadoop.hive.ql.plan.ExprNodeColumnDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeFieldDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeGenericFuncDesc;

/**
 * Rewrites constants compared with listed columns into their transformed values and leaves the
 * shape of the predicate unchanged.
 */
public class PredicateTransformationVisitor extends PostorderPredicateVisitor<ExprNodeDesc> {

  private Stack valueStack = new Stack();

  @Override
  public void setColumnInfoList(Projector projector) {
    // Replaces the inherited column list so each column's transformer and its argument can be
    // looked up.
    columnInfoList = new ColumnTransformInfoList(projector);
  }

  /**
   * Convert the right side value that represent the original constant
   * include in the predicate into transformed value.
   * 
   *
   *           origin constant predicate:	column = 'arg'
   *           postorder traversal:		    column, arg, =
   *
   *           so for a expr is constant, check if the column to its left is 
   *           represent a original column. If it is, transform this constant.
   */
  @Override
  public void visit(ExprNodeDesc node) {
    if (node instanceof ExprNodeColumnDesc) {
      valueStack.push(node);
    } else if (node instanceof ExprNodeFieldDesc) {
      valueStack.push(node);
    } else if (node instanceof ExprNodeConstantDesc) {
      // Peek keeps the column on the stack for the enclosing comparison. Constants already pushed
      // after the column, as in an IN list, are passed over. A constant written before the column
      // is not transformed.
      int below = valueStack.size() - 1;
      while (below > 0 && valueStack.get(below) instanceof ExprNodeConstantDesc) {
        below--;
      }
      ExprNodeDesc lValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.get(below);
      if (lValue != null && lValue instanceof ExprNodeColumnDesc) {
        String columnName = lValue.getExprString();
        if (columnInfoList.isColumnNamePresent(columnName)) {
          ValueTransformer transformer = ((ColumnTransformInfoList) columnInfoList).getTransformerByColumnName(columnName);
          String transformerArg = ((ColumnTransformInfoList) columnInfoList).getTransformerArgByColumnName(columnName);
          // The transformer receives the constant's expression text, and its output becomes a new
          // constant.
          valueStack.push(new ExprNodeConstantDesc(transformer.transform(node.getExprString(), transformerArg)));
        } else {
          valueStack.push(node);
        }
      } else {
        valueStack.push(node);
      }
    } else if (node instanceof ExprNodeGenericFuncDesc) {
      if (node.getChildren().size() == 2) {
        // The right child is popped first. Re-adding in reverse restores the original order.
        ExprNodeDesc lValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        ExprNodeDesc rValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        // If an operand is missing, the function pushes nothing.
        if (rValue != null && lValue != null) {
          node.getChildren().clear();
          node.getChildren().add(rValue);
          node.getChildren().add(lValue);
          valueStack.push(node);
        }
      } else {
        try {
          //expr with other than two arguments
          int numChildren = node.getChildren().size();
          ArrayList<ExprNodeDesc> newChildren = new ArrayList<ExprNodeDesc>();

          for (int i = 0; i < numChildren; i++) {
            // Operands are prepended, so they end up in their original order.
            ExprNodeDesc value = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
            if (value != null) {
              newChildren.add(0, value);
            }
          }
          ExprNodeDesc func = ExprNodeGenericFuncDesc.newInstance(
              ((ExprNodeGenericFuncDesc) node).getGenericUDF(), newChildren);
          valueStack.push(func);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public ExprNodeDesc getState() {
    // Throws EmptyStackException if nothing was left on the stack.
    return (ExprNodeDesc) valueStack.pop();
  }
}
