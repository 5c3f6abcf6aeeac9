package io.realm.internal;

/**
 * Stand-in for Realm's marker of the generated proxies (Realm is not served here, see
 * io.realm.Realm).
 */
public interface RealmObjectProxy {
}
