/*
 * Parses the partitioned_columns table property into an ordered list of column name, default value
 * pattern and position. Callers walk it with a cursor (hasNext, the getCurrent methods, moveNext)
 * and can also look entries up by name. The list is filled once in the constructor through
 * getColumnInfoList, which subclasses override to read other properties into their own entry
 * types.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.util.ArrayList;

public class ColumnInfoList {
    protected ArrayList<ColumnInfo> columnInfoList;
    /**
     * Cursor into columnInfoList, separate from each entry's position; the getCurrent methods need
     * hasNext() true, else ArrayList.get throws.
     */
    protected int position;

    protected class ColumnInfo {
        String columnName;
        String defaultValue;
        int position;
    }

    protected class ColumnTransformInfo extends ColumnInfo {
        ValueTransformer transformClass;
        String anchorColumn;

        protected ColumnTransformInfo() {
            super();
        }
    }

    /**
     * The overridable getColumnInfoList runs here, during construction.
     */
    public ColumnInfoList(Projector p) {
        columnInfoList = getColumnInfoList(p);
        position = 0;
    }

    public boolean hasNext() {
        return (position < columnInfoList.size());
    }

    public void moveNext() {
        position++;
    }

    public String getCurrentColumnString() {
        return columnInfoList.get(position).defaultValue;
    }

    public String getCurrentColumnName() {
        return columnInfoList.get(position).columnName;
    }

    public boolean isColumnNamePresent(String columnName) {
        return (findColumnInfoByColumnName(columnName, columnInfoList) != null);
    }

    public int getColumnPositionByName(String columnName) {
        ColumnInfo col = findColumnInfoByColumnName(columnName, columnInfoList);

        if (col == null) {
            throw new RuntimeException("Column " + columnName + " not found in the partititon column list");
        }

        return col.position;
    }

    /**
     * Linear scan that returns the first entry with an equal name, or null; a null name matches
     * nothing.
     */
    protected ColumnInfo findColumnInfoByColumnName(String columnName, ArrayList<ColumnInfo> columnInfoList) {
        for (ColumnInfo el: columnInfoList) {
            if (el.columnName.equals(columnName)) {
                return el;
            }
        }

        return null;
    }

    protected ArrayList<ColumnInfo> getColumnInfoList(Projector p) {
        String columns = p.getTableProperties().getProperty("partitioned_columns");
        ArrayList<ColumnInfo> columnInfo = new ArrayList<ColumnInfo>();

        if (columns != null) {
            // E.g. "region(*),hour(0*)" yields region, *, hour, 0*, giving two entries at
            // positions 0 and 1; an unpaired last token makes the i+1 read throw.
            String[] columnTokens = columns.split("[,()]+");
            int posCounter = 0;

            for (int i = 0; i < columnTokens.length; i++) {
                ColumnInfo c = this.new ColumnInfo();

                c.columnName = columnTokens[i].trim();
                c.defaultValue = columnTokens[i+1].trim();
                // posCounter counts entries while i counts tokens, two per entry.
                c.position = posCounter;

                i++;
                posCounter++;

                columnInfo.add(c);
            }
        }

        return columnInfo;
    }
}
