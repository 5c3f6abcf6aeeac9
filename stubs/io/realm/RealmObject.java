package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm's base class of stored objects (Realm is not served here, see Realm): a
 * managed object is a proxy bound to a row of its Realm.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    public void removeFromRealm() {
        realm.checkIfValid();
        row.getTable().removeRow(row);
    }

    public boolean isValid() {
        return row != null && row.getIndex() != -1;
    }
}
