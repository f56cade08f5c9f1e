/*
 * Decides whether a record, given as a slash-separated path, satisfies a Hive predicate by
 * evaluating the predicate tree in postorder over a single value stack. setTargetRecord parses the
 * path into column values and clears the stack, the traversal then visits each node, and getState
 * pops the Boolean result. Columns push their record value in quotes, and constants push their
 * text or a Boolean. Comparisons turn two strings into a Boolean, and AND and OR combine two
 * Booleans. Anything it cannot evaluate becomes true, so an unsupported condition keeps the record
 * rather than excluding it.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.hadoop.hive.ql.plan.ExprNodeColumnDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeConstantDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;
import org.apache.hadoop.hive.ql.plan.ExprNodeGenericFuncDesc;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPAnd;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqual;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqualOrGreaterThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPEqualOrLessThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPGreaterThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPLessThan;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPNotEqual;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFOPOr;

public class PredicateEvaluationVisitor extends PostorderPredicateVisitor<Boolean> {

  private final String PATH_SEPARATOR = "/";
  /**
   * Path segments in order; a column's position from columnInfoList is an index into this array.
   */
  private String[] record;

  /**
   * Shared tag for comparison and logical operators; the helper it is passed to decides which
   * values it acts on.
   */
  enum BinaryOp {

    AND, OR, GREATER_THAN, LESS_THAN, EQUAL, NOT_EQUAL, GREATER_EQ, LESS_EQ
  }
  private Stack valueStack = new Stack();

  public void setTargetRecord(String path) {
    // Empty segments from a leading or doubled slash are dropped, so "/a//b/" gives the record [a,
    // b].
    String[] rawRecord = path.split(PATH_SEPARATOR);
    ArrayList<String> filteredRecord = new ArrayList<String>();
    for (int i = 0; i < rawRecord.length; i++) {
      if (rawRecord[i].equals("")) {
      } else {
        filteredRecord.add(rawRecord[i]);
      }
    }
    record = new String[0];
    record = filteredRecord.toArray(record);
    // Clearing here means setTargetRecord must be called before each evaluation, and anything left
    // from the previous one is discarded.
    valueStack.clear();
  }

  @Override
  public void visit(ExprNodeDesc predicate) {
    if (predicate instanceof ExprNodeGenericFuncDesc) {
      processPredicateSelector(predicate);
    } else if (predicate instanceof ExprNodeConstantDesc) {
      processConstant(predicate);
    } else if (predicate instanceof ExprNodeColumnDesc) {
      processColumn(predicate);
    }
  }

  @Override
  public Boolean getState() {
    // The root node's result is on top; a non-Boolean there throws ClassCastException.
    return (Boolean) valueStack.pop();
  }

  private boolean processPredicateSelector(ExprNodeDesc predicate) {
    if (predicate instanceof ExprNodeGenericFuncDesc) {
      GenericUDF udf = ((ExprNodeGenericFuncDesc) predicate).getGenericUDF();
      if (udf instanceof GenericUDFOPGreaterThan) {
        processComparisonOp(BinaryOp.GREATER_THAN);
      } else if (udf instanceof GenericUDFOPLessThan) {
        processComparisonOp(BinaryOp.LESS_THAN);
      } else if (udf instanceof GenericUDFOPEqualOrLessThan) {
        processComparisonOp(BinaryOp.LESS_EQ);
      } else if (udf instanceof GenericUDFOPEqualOrGreaterThan) {
        processComparisonOp(BinaryOp.GREATER_EQ);
      } else if (udf instanceof GenericUDFOPEqual) {
        processComparisonOp(BinaryOp.EQUAL);
      } else if (udf instanceof GenericUDFOPNotEqual) {
        processComparisonOp(BinaryOp.NOT_EQUAL);
      } else if (udf instanceof GenericUDFOPAnd) {
        processBinaryOp(BinaryOp.AND);
      } else if (udf instanceof GenericUDFOPOr) {
        processBinaryOp(BinaryOp.OR);
      } else {
        //unsupported udf: pop its arguments and
        //set the return value to true, next level uses the 
        //top element from this pop function.
        for (int i = 0; i < predicate.getChildren().size(); i++) {
          valueStack.pop();
        }
        valueStack.push(new Boolean(true));
      }
    }
    // The result is always true, and visit ignores it.
    return true;
  }

  private void processComparisonOp(BinaryOp op) throws RuntimeException {
    // Postorder pushes the left operand first, so the right operand is popped first.
    Object rightOperand = valueStack.empty() ? null : valueStack.pop();
    Object leftOperand = valueStack.empty() ? null : valueStack.pop();
    boolean result = true;
    // If either side is missing or is not a string, such as a null column value, the comparison
    // counts as true.
    if (rightOperand != null
        && rightOperand instanceof String
        && leftOperand != null
        && leftOperand instanceof String) {
      String rValue = (String) rightOperand;
      String lValue = (String) leftOperand;
      if (op == BinaryOp.EQUAL) {
        result = rValue.equals(lValue);
      } else if (op == BinaryOp.NOT_EQUAL) {
        result = !rValue.equals(lValue);
      } else if (op == BinaryOp.GREATER_THAN) {
        // The comparisons call compareTo on the right operand, so the signs are flipped: for left
        // 'b' and right 'a', 'a'.compareTo('b') < 0 makes GREATER_THAN true. The ordering is by
        // characters, so '10' sorts before '9'.
        result = rValue.compareTo(lValue) < 0;
      } else if (op == BinaryOp.GREATER_EQ) {
        result = rValue.compareTo(lValue) <= 0;
      } else if (op == BinaryOp.LESS_THAN) {
        result = rValue.compareTo(lValue) > 0;
      } else if (op == BinaryOp.LESS_EQ) {
        result = rValue.compareTo(lValue) >= 0;
      }
    }
    valueStack.push(result);
  }

  private boolean processBinaryOp(BinaryOp op) throws RuntimeException {
    boolean returnValue = true;
    // A missing operand makes the result true, and a string in either place throws
    // ClassCastException.
    Boolean rValue = valueStack.empty() ? null : (Boolean) valueStack.pop();
    Boolean lValue = valueStack.empty() ? null : (Boolean) valueStack.pop();
    if (rValue != null && lValue != null) {
      if (op == BinaryOp.AND) {
        returnValue = rValue && lValue;
      } else if (op == BinaryOp.OR) {
        returnValue = rValue || lValue;
      }
    }
    valueStack.push(new Boolean(returnValue));
    return returnValue;
  }

  private void processConstant(ExprNodeDesc node) {
    Object result;
    String rValue = node.getExprString();
    // Boolean literals become Booleans so they can feed AND and OR; every other constant is
    // compared as its expression text.
    if (rValue.equals("true") || rValue.equals("false")) {
      result = new Boolean(rValue);
    } else {
      result = rValue;
    }
    valueStack.push(result);
  }

  private void processColumn(ExprNodeDesc node) {
    String columnName = node.getExprString();
    String recordValue = null;
    if (columnInfoList.isColumnNamePresent(columnName)) {
      int pos = columnInfoList.getColumnPositionByName(columnName);
      // A column past the end of the record, such as position 3 in a three-segment path, pushes
      // null, which later makes its comparison true.
      if (pos < record.length) {
        // Puts the segment in single quotes, the form in which it is compared with a constant's
        // expression text.
        recordValue = "'" + record[pos] + "'";
      }
    }

    valueStack.push(recordValue);
  }
}
