/*
 * Stores key/value rows in one SQLite table on top of the SqliteDatabaseHelper primitives, with
 * one shared instance per database file name. getInstance caches instances in a static map, and
 * the constructor installs an open helper that creates the table and its indexes the first time
 * the file is opened. The insert, update, delete and read methods all go through the base class's
 * lazily opened writable database. The unique index on key makes an insert with an existing key
 * fail.
 */
package net.galnorio.janetter.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.galnorio.janetter.android.util.AppLog;

public class KeyValueTable<T extends KeyValueEntry> extends SqliteDatabaseHelper {
    protected String table = null;

    private static final String logTag = "b";

    /**
     * Keyed by database file name only, so a later getInstance for the same file with another
     * table name gets the cached instance and its original table.
     */
    private static HashMap<String, KeyValueTable> instances = new HashMap<String, KeyValueTable>();

    /**
     * super stores dbName in the inherited tableName field, and openHelper later passes that field
     * as the file name.
     */
    public KeyValueTable(Context context, String dbName, String tableName) {
        super(context, dbName);

        this.table = tableName;

        openHelper();
    }

    /**
     * The whole lookup-and-create runs under the class lock, so concurrent callers for one file
     * receive the same instance.
     */
    public static synchronized KeyValueTable getInstance(Context context, String dbName, String tableName) {
        AppLog.info(logTag, String.format("getInstance: start %s %s", dbName, tableName));
        KeyValueTable instance = instances.get(dbName);
        if (instance == null) {
            AppLog.info(logTag, String.format("getInstance: null %s %s", dbName, tableName));
            synchronized (instances) {
                instance = instances.get(dbName);
                if (instance == null) {
                    AppLog.info(logTag, String.format("getInstance: double check null %s %s", dbName, tableName));
                    instance = new KeyValueTable(context, dbName, tableName);
                    instances.put(dbName, instance);
                    AppLog.info(logTag, String.format("getInstance: put %s %s", dbName, tableName));
                }
            }
        }
        return instance;
    }

    public static class KeyValueOpenHelper extends SQLiteOpenHelper {
        private String dbName = null;
        private String tableName = null;

        public KeyValueOpenHelper(Context context, String dbName, String tableName, int version) {
            super(context, dbName, null, version);
            this.dbName = dbName;
            this.tableName = tableName;
        }

        /**
         * SQLiteOpenHelper calls this when the database is first created. Columns are an
         * autoincrement _id, a non-null key up to 512 chars, value text, sort defaulting to 0, and
         * created/updated in epoch milliseconds. The unique index rejects a second row with the
         * same key, and the sort index serves the ORDER BY in getValues and getKeys.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLog.info(logTag, "onCreate " + tableName);

            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ");
            sql.append("(");
            sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append("key").append(" VARCHAR(512) NOT NULL,");
            sql.append("value").append(" TEXT,");
            sql.append("sort").append(" INTEGER DEFAULT 0,");
            sql.append("created").append(" INTEGER,");
            sql.append("updated").append(" INTEGER");
            sql.append(")");
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_by_key").append(" ON ").append(tableName).append(" ");
            sql.append("(key").append(" )");
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ").append("idx_by_sort").append(" ON ").append(tableName).append(" ");
            sql.append("(sort").append(" )");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    protected void openHelper() {
        // Here this.tableName holds the file name from the constructor and this.table holds the
        // table name; with the version fixed at 1, onUpgrade is not reached.
        dbHelper = new KeyValueOpenHelper(this.context, this.tableName, this.table, 1);
    }

    /**
     * created and updated share one timestamp; returns the new row id, or -1 when insertRow
     * catches an error such as a duplicate key.
     */
    public long insert(T obj) {
        long created = new Date().getTime();
        ContentValues cv = new ContentValues();
        cv.put("key", obj.getKey());
        cv.put("value", obj.getValue());
        cv.put("sort", obj.getSort());
        cv.put("created", created);
        cv.put("updated", created);

        return insertRow(this.table, cv);
    }

    /**
     * All rows use one compiled statement inside one transaction; a null value is bound as an
     * empty string, while a null key or a duplicate key throws and fails the batch.
     */
    public boolean insertBulk(List<T> objects) {
        long created = new Date().getTime();
        String sql = "INSERT INTO " + this.table + "( key, value, sort, created, updated) VALUES ( ?, ?, ?, ?, ? ) ";
        SQLiteDatabase db = this.openDatabase();
        boolean result = true;
        db.beginTransaction();
        SQLiteStatement s = null;
        try {
            s = db.compileStatement(sql);
            for (T obj : objects) {
                s.bindString(1, obj.getKey());
                String sortValue = obj.getValue();
                if (sortValue == null) {
                    sortValue = "";
                }
                s.bindString(2, sortValue);
                s.bindLong(3, obj.getSort());
                s.bindLong(4, created);
                s.bindLong(5, created);
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            AppLog.error(logTag, String.format("insertBulk: error. e=%s ", e.toString()));
            return result;
        } finally {
            if (s != null) {
                s.close();
            }
            db.endTransaction();
        }
        AppLog.verbose(logTag, String.format("insertBulk: done. %d", objects.size()));
        return result;
    }

    /**
     * Returns false when no row matched the key or when the delete threw.
     */
    public boolean deleteByKey(String key) {
        String whereClause = String.format("%s = ?", "key");
        String[] keys = { key };
        return deleteRows(this.table, whereClause, keys);
    }

    /**
     * Empties the table but keeps it; returns true even when the table was already empty.
     */
    public boolean deleteAll() {
        String query = String.format("DELETE FROM %s", this.table);

        return execSqlInTransaction(query);
    }

    /**
     * queryRows returns null when nothing matches, so an absent key yields null.
     */
    public String getValue(String key) {
        String whereClause = String.format("%s = ?", "key");
        String[] keys = { key };
        Cursor cursor = queryRows(this.table, whereClause, keys, null, null, null, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        final String query = String.format("%s ASC", new Object[] { "sort" });
        Cursor cursor = queryRows(this.table, null, null, null, null, query, null);
        if (cursor != null) {
            int count = cursor.getCount();
            // queryRows has already moved the cursor to the first row, so the loop reads before
            // advancing; with 3 rows it reads rows 1, 2 and 3 and then stops on the count.
            for (int i = 0; i < count; ++i) {
                values.add(cursor.getString(cursor.getColumnIndex("value")));
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
            cursor = null;
        }
        return values;
    }

    /**
     * Walks the key column the same way getValues walks value, so both lists follow sort order;
     * rows with equal sort have no guaranteed relative order.
     */
    public List<String> getKeys() {
        List<String> values = new ArrayList<String>();
        final String query = String.format("%s ASC", new Object[] { "sort" });
        Cursor cursor = queryRows(this.table, null, null, null, null, query, null);
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; ++i) {
                values.add(cursor.getString(cursor.getColumnIndex("key")));
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
            cursor = null;
        }
        return values;
    }

    /**
     * Changes value, sort and updated but leaves created; returns false when no row has the key,
     * since nothing is inserted.
     */
    public boolean update(String key, String value, long sort) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("sort", sort);
        cv.put("updated", new Date().getTime());
        String whereClause = String.format("%s = ?", "key");
        String[] keys = { key };
        return updateRows(this.table, whereClause, keys, cv);
    }
}
