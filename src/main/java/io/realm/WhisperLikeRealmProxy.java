/*
 * Binds the WhisperLike model to a Realm table with a single string column, whisperId, which is
 * both the table's primary key and search-indexed. initTable creates the table if it is absent.
 * validateTable checks an existing table against that shape and fills the static column index that
 * every getter and setter reads. So validateTable must run before any proxy field is accessed. The
 * static factories (JSON object, JSON stream, copyOrUpdate) all end with an object backed by a
 * row. Where the caller asks for an update, they look up the row by whisperId first so that no
 * duplicate key is created.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.toboche.pl.whisper.likes.WhisperLike;

public class WhisperLikeRealmProxy extends WhisperLike
    implements RealmObjectProxy {

    
    /**
     * Holds the column position of whisperId; it stays 0 until validateTable assigns it.
     */
    private static long INDEX_WHISPERID;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("whisperId");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Stays null until validateTable runs; it maps each name in FIELD_NAMES to its column
     * position.
     */
    private static Map<String, Long> columnIndices;
    @Override
    public String getWhisperId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_WHISPERID);
    }

    @Override
    public void setWhisperId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_WHISPERID, (String) value);
    }
    
    /**
     * Creates the column, its search index and the primary key only when the table does not exist
     * yet. An existing table is returned without any check; validateTable does the checking.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_WhisperLike")) {
            Table table = transaction.getTable("class_WhisperLike");
            table.addColumn(ColumnType.STRING, "whisperId");
            table.addSearchIndex(table.getColumnIndex("whisperId"));
            table.setPrimaryKey("whisperId");
            return table;
        }
        return transaction.getTable("class_WhisperLike");
    }

    /**
     * The checks run in a fixed order: table present, exactly one column, every field name
     * resolves, then string type, primary key and search index. The first failure throws
     * RealmMigrationNeededException carrying the Realm path.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_WhisperLike")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The WhisperLike class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_WhisperLike");
        if(table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // One pass is enough here because the count check above guarantees exactly one column.
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type WhisperLike");
            }
            columnIndices.put(fieldName, index);
        }

        // This is assigned before the type checks below, so the static index is already set even
        // if a later check throws.
        INDEX_WHISPERID = table.getColumnIndex("whisperId");
        if (!columnTypes.containsKey("whisperId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'whisperId'");
        }
        if (columnTypes.get("whisperId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'whisperId'");
        }
        if (table.getPrimaryKey() != table.getColumnIndex("whisperId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'whisperId'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("whisperId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'whisperId'");
        }
    }

    public static String getTableName() {
        return "class_WhisperLike";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null whisperId, an existing row with that key is reused;
     * otherwise a new row is created. JSONObject.isNull also returns true for a missing key, so an
     * absent whisperId behaves like null and leaves the field unset.
     */
    public static WhisperLike createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        WhisperLike obj = null;
        if (update) {
            Table table = realm.getTable(WhisperLike.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("whisperId")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("whisperId"));
                if (rowIndex != -1) {
                    obj = new WhisperLikeRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(WhisperLike.class);
        }
        if (!json.isNull("whisperId")) {
            obj.setWhisperId((String) json.getString("whisperId"));
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static WhisperLike createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A new row is always created here, with no primary-key lookup. Keys other than whisperId,
        // and a null whisperId, are consumed with skipValue so the reader stays positioned
        // correctly.
        WhisperLike obj = realm.createObject(WhisperLike.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("whisperId") && reader.peek() != JsonToken.NULL) {
                obj.setWhisperId((String) reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static WhisperLike copyOrUpdate(Realm realm, WhisperLike object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object that already belongs to a Realm with the same path is returned as is, with no
        // copy and no cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        WhisperLike realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(WhisperLike.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Only the update path requires a key, because the lookup below needs one; copy
            // accepts a null key.
            if (object.getWhisperId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getWhisperId());
            if (rowIndex != -1) {
                realmObject = new WhisperLikeRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getRow(rowIndex);
                cache.put(object, (RealmObjectProxy)realmObject);
            } else {
                // When no row has this key, the code falls back to inserting a new row.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static WhisperLike copy(Realm realm, WhisperLike newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with its primary key. A null key is then stored as "" by the setter
        // below.
        WhisperLike realmObject = realm.createObject(WhisperLike.class, newObject.getWhisperId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setWhisperId(newObject.getWhisperId() != null ? newObject.getWhisperId() : "");
        return realmObject;
    }

    /**
     * whisperId is the only field and it already matched the found row, so there is nothing to
     * write.
     */
    static WhisperLike update(Realm realm, WhisperLike realmObject, WhisperLike newObject, Map<RealmObject, RealmObjectProxy> cache) {
        return realmObject;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        // For example, a valid object with key "abc" prints WhisperLike = [{whisperId:abc}].
        StringBuilder stringBuilder = new StringBuilder("WhisperLike = [");
        stringBuilder.append("{whisperId:");
        stringBuilder.append(getWhisperId());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Combines the Realm path, the table name and the row index, which are the same three
        // values equals compares. The long index is folded to 32 bits by XOR-ing its high and low
        // halves.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two proxies are equal only when they point at the same row index of the same table in
        // the same Realm path; field values are not compared.
        if (o == null || getClass() != o.getClass()) return false;

        WhisperLikeRealmProxy aWhisperLike = (WhisperLikeRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aWhisperLike.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aWhisperLike.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aWhisperLike.row.getIndex()) return false;

        return true;
    }

}
