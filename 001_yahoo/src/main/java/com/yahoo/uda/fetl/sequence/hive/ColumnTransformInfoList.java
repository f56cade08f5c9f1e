/*
 * Reads the column_value_translation_udf table property into entries holding a column name, an
 * optional ValueTransformer instance and its argument, for lookup by column name.
 * getColumnInfoList creates the ColumnTransformInfo declared in this class, so the getters' casts
 * hold, and an unknown name makes each getter throw RuntimeException.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;

public class ColumnTransformInfoList extends ColumnInfoList {

    public ColumnTransformInfoList (Projector p) {
        super(p);
    }

    /**
     * Returns null for a column whose class token was blank.
     */
    public ValueTransformer getTransformerByColumnName(String columnName) {
        ColumnTransformInfo col = (ColumnTransformInfo) findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.transformer;
    }

    public String getTransformerArgByColumnName(String columnName) {
        ColumnTransformInfo col = (ColumnTransformInfo) findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.arg;
    }

    protected class ColumnTransformInfo extends ColumnInfoList.ColumnInfo {
        ValueTransformer transformer;
        String anchorColumn;
        String arg;

        protected ColumnTransformInfo() {
            super();
        }
    }

    @Override
    protected ArrayList<ColumnInfoList.ColumnInfo> getColumnInfoList(Projector p) {
        String columns = p.getTableProperties().getProperty("column_value_translation_udf");
        ArrayList<ColumnInfoList.ColumnInfo> columnTransformInfoList = new ArrayList<ColumnInfoList.ColumnInfo>();

        if (columns != null) {
            // E.g. "col:pkg.Cls(fmt)" yields col, pkg.Cls, fmt; entries take three tokens each,
            // and a short last group throws ArrayIndexOutOfBoundsException.
            String[] columnTokens = columns.split("[,:()]+");

            for (int i = 0; i < columnTokens.length; i++) {
                ColumnTransformInfo c = this.new ColumnTransformInfo();

                c.columnName = columnTokens[i].trim();
                // The class is loaded by name and must implement ValueTransformer with a reachable
                // no-arg constructor; failures are rethrown as RuntimeException.
                if (!columnTokens[i+1].trim().isEmpty()) {
                    try {
                        c.transformer = Class.forName(columnTokens[i+1].trim())
                                .asSubclass(ValueTransformer.class)
                                .newInstance();
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
                c.arg = columnTokens[i+2].trim();

                // With the loop's own i++ this moves to the start of the next group of three.
                i += 2;


                columnTransformInfoList.add(c);
            }
        }

        return columnTransformInfoList;
    }

}
