package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.hadoop.hive.ql.plan.ExprNodeColumnDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeGenericFuncDesc;

/**
 * Removes from a predicate every comparison on a listed column and keeps the remaining conditions.
 * If nothing remains, the result is the constant true.
 */
public class PredicateFilteringVisitor extends PostorderPredicateVisitor<ExprNodeDesc> {

  private Stack valueStack = new Stack();

  @Override
  public void visit(ExprNodeDesc node) {

    if (node instanceof ExprNodeColumnDesc) {
      String columnName = node.getExprString();
      if (columnInfoList.isColumnNamePresent(columnName)) {
        // Null marks an operand whose comparison must be dropped.
        valueStack.push(null);
      } else {
        valueStack.push(node);
      }
    } else if (node instanceof ExprNodeConstantDesc) {
      valueStack.push(node);
    } else if (node instanceof ExprNodeGenericFuncDesc) {
      if (node.getChildren().size() == 2) {
        ExprNodeDesc lValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        // An empty stack counts as a dropped operand, which is how a vanished subtree is
        // tolerated.
        ExprNodeDesc rValue = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
        // When one side is null, the other side survives only if it is itself a function. A
        // constant left from "col = 'x'" therefore disappears, and a null is pushed in its place
        // so that the parent still pops one operand for it, while AND keeps its surviving branch.
        if (rValue != null && lValue != null) {
          node.getChildren().clear();
          node.getChildren().add(rValue);
          node.getChildren().add(lValue);
          valueStack.push(node);
        } else if (lValue == null) {
          valueStack.push(rValue instanceof ExprNodeGenericFuncDesc ? rValue : null);
        } else if (rValue == null) {
          valueStack.push(lValue instanceof ExprNodeGenericFuncDesc ? lValue : null);
        }
      } else {
        try {
          //expr with other than two arguments
          int numChildren = node.getChildren().size();
          ArrayList<ExprNodeDesc> newChildren = new ArrayList<ExprNodeDesc>();

          for (int i = 0; i < numChildren; i++) {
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
    // An empty stack or a dropped root means no condition is left, so the result is true.
    ExprNodeDesc state = valueStack.empty() ? null : (ExprNodeDesc) valueStack.pop();
    if (state == null) {
      state = new ExprNodeConstantDesc(new Boolean(true));
    }
    return state;
  }
}
