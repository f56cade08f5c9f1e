package com.yahoo.uda.fetl.sequence.hive;

/**
 * Turns a partition column value, as written in a predicate, into the form its directories use.
 * The argument comes from the table's column_value_translation_udf or column_transform property.
 */
public interface ValueTransformer {
    public String transform(String value, String arg);
}
