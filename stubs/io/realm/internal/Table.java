/*
 * Keeps columns and rows in Java lists, so nothing outlives the process, unlike Realm, whose
 * tables live in its database file.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Realm table (Realm is not served here, see io.realm.Realm): named columns, an
 * optional primary key and search indices, and rows kept in memory.
 */
public class Table {

    public static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<ColumnType> columnTypes = new ArrayList<>();
    private final List<Long> searchIndices = new ArrayList<>();
    private final List<Row> rows = new CopyOnWriteArrayList<>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName) {
        columnNames.add(columnName);
        columnTypes.add(type);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * -1 when there is no column of that name.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    /**
     * The index is only recorded here; findFirstString still scans every row, whereas Realm
     * searches through it.
     */
    public void addSearchIndex(long columnIndex) {
        searchIndices.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public Row addEmptyRow() {
        Row row = new Row(this, columnNames.size());
        rows.add(row);
        return row;
    }

    public Row getRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }

    public void removeRow(Row row) {
        rows.remove(row);
    }

    long indexOf(Row row) {
        return rows.indexOf(row);
    }

    /**
     * The index of the first row whose column holds the value, or -1.
     */
    public long findFirstString(long columnIndex, String value) {
        int index = 0;
        for (Row row : rows) {
            if (value.equals(row.getString(columnIndex))) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
