package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a row of a Realm table (Realm is not served here, see io.realm.Realm): its string
 * values, one per column.
 */
public class Row {

    private final Table table;
    private final List<String> values = new ArrayList<>();

    Row(Table table, int columnCount) {
        this.table = table;
        for (int i = 0; i < columnCount; i++) {
            values.add("");
        }
    }

    public String getString(long columnIndex) {
        return values.get((int) columnIndex);
    }

    public void setString(long columnIndex, String value) {
        values.set((int) columnIndex, value);
    }

    public Table getTable() {
        return table;
    }

    /**
     * -1 once the row is removed.
     */
    public long getIndex() {
        return table.indexOf(this);
    }
}
