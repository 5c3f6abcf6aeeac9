package io.realm;

import io.realm.internal.Table;

/**
 * Stand-in for Realm's query (Realm is not served here, see Realm): one string condition.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private String fieldName;
    private String value;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
        return this;
    }

    /**
     * The first object whose field holds the value, or null.
     */
    public E findFirst() {
        Table table = realm.getTable(clazz);
        long rowIndex = table.findFirstString(table.getColumnIndex(fieldName), value);
        return rowIndex == -1 ? null : realm.bind(clazz, table.getRow(rowIndex));
    }
}
