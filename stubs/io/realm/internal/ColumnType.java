package io.realm.internal;

/**
 * Stand-in for Realm's column types (Realm is not served here, see io.realm.Realm).
 */
public enum ColumnType {
    STRING
}
