package io.realm.exceptions;

/**
 * Stand-in for Realm's exception (Realm is not served here, see io.realm.Realm): a table does not
 * match its class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
