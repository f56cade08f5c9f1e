/*
 * Reads the column_transform table property into per-column entries, each naming a chained source
 * column, an optional ValueTransformer instance and its argument, and answers lookups by column
 * name. The list is built inside the ColumnInfoList constructor through the overridden
 * getColumnInfoList, so every entry is a ColumnChainInfo and the getters' casts hold. An unknown
 * name makes each getter throw RuntimeException.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;

public class ColumnChainInfoList extends ColumnInfoList {

    public ColumnChainInfoList (Projector p) {
        super(p);
    }

    /**
     * Returns null for a column whose class token was blank.
     */
    public ValueTransformer getTransformerByColumnName(String columnName) {
        ColumnChainInfo col = (ColumnChainInfo) findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.transformer;
    }

    public String getTransformerArgByColumnName(String columnName) {
        ColumnChainInfo col = (ColumnChainInfo) findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.arg;
    }

    protected class ColumnChainInfo extends ColumnInfoList.ColumnInfo {
        ValueTransformer transformer;
        String arg;
        String chainedColumn;

        protected ColumnChainInfo() {
            super();
        }
    }

    public String getChainedColumnByColumnName(String columnName) {
        ColumnChainInfo col = (ColumnChainInfo) findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.chainedColumn;
    }

    @Override
    protected ArrayList<ColumnInfoList.ColumnInfo> getColumnInfoList(Projector p) {
        String columns = p.getTableProperties().getProperty("column_transform");
        ArrayList<ColumnInfoList.ColumnInfo> columnTransformInfoList = new ArrayList<ColumnInfoList.ColumnInfo>();

        if (columns != null) {
            // E.g. "col>src:pkg.Cls(fmt)" splits on runs of >,:() into col, src, pkg.Cls, fmt; the
            // trailing ) leaves no empty token.
            String[] columnTokens = columns.split("[>,:()]+");

            for (int i = 0; i < columnTokens.length; i++) {
                ColumnChainInfo c = this.new ColumnChainInfo();

                c.columnName = columnTokens[i].trim();
                // Entries come in groups of four tokens; a shorter last group throws
                // ArrayIndexOutOfBoundsException here or below.
                c.chainedColumn = columnTokens[i+1].trim();
                // A whitespace-only class token leaves transformer null; otherwise the class must
                // implement ValueTransformer and have a reachable no-arg constructor, and any
                // failure is rethrown as RuntimeException.
                if (!columnTokens[i+2].trim().isEmpty()) {
                    try {
                        c.transformer = Class.forName(columnTokens[i+2].trim())
                                .asSubclass(ValueTransformer.class)
                                .newInstance();
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
                c.arg = columnTokens[i+3].trim();

                // With the loop's own i++ this moves to the start of the next group of four.
                i += 3;


                columnTransformInfoList.add(c);
            }
        }

        return columnTransformInfoList;
    }

}
