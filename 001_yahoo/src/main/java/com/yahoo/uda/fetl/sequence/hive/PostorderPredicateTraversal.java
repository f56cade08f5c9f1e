package com.yahoo.uda.fetl.sequence.hive;

import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;

/**
 * Walks a predicate tree in postorder: each node's children first, left to right, then the node.
 */
public class PostorderPredicateTraversal {

    public static void traverse(ExprNodeDesc node, PostorderPredicateVisitor<?> visitor) {
        if (node.getChildren() != null) {
            for (ExprNodeDesc child : node.getChildren()) {
                traverse(child, visitor);
            }
        }
        visitor.visit(node);
    }
}
