/*
 * Base for table classes. It holds a lazily opened writable database obtained from a
 * SQLiteOpenHelper the subclass supplies, and wraps insert, update, delete, query and raw SQL
 * calls. Each wrapper catches exceptions, logs them and returns a sentinel (false, -1 or null), so
 * callers test return values instead of catching. A subclass must set dbHelper before the first
 * database call, because openDatabase dereferences it.
 */
package net.galnorio.janetter.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

import net.galnorio.janetter.android.util.AppLog;

public abstract class SqliteDatabaseHelper {
    protected Context context = null;
    /**
     * Holds whatever name the subclass passes to the constructor; in this class it appears only in
     * log messages.
     */
    protected String  tableName = null;

    protected SQLiteOpenHelper dbHelper = null;

    /**
     * Cached handle shared by every wrapper; it is null until first use and again after
     * closeDatabase.
     */
    private SQLiteDatabase database = null;

    private static final String logTag = "a";

    protected SqliteDatabaseHelper(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    public void closeDatabase() {
        if(this.database != null) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * Returns null when the query throws; the caller must close any cursor it receives.
     */
    protected Cursor rawQuery2(String sql, String[] bindArgs) {
        Cursor cursor;
        try {
            cursor = openDatabase().rawQuery(sql, bindArgs);
        } catch(Exception e) {
            AppLog.error(logTag, String.format("execRawQuery: error. sql:%s e:%s", sql, e.toString()));
            return null;
        }

        return cursor;
    }

    /**
     * Returns false if execSQL throws; no transaction is opened.
     */
    protected boolean execSql(String sql) {
        SQLiteDatabase database = openDatabase();
        try {
            database.execSQL(sql);
            AppLog.debug(logTag, String.format("execSQL: done.", sql));
        } catch(Exception e) {
            AppLog.error(logTag, String.format("execSQL: error. %s", e.toString()));
            return false;
        }
        return true;
    }

    // SQLをトランザクションの中で実行
    protected boolean execSqlInTransaction(String sql) {
        // Returning from catch still runs finally, and because the transaction was not marked
        // successful, endTransaction rolls the statement back.
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql);
            database.setTransactionSuccessful();
            AppLog.debug(logTag, String.format("execSQLTransaction: done.", sql));
        } catch(Exception e) {
            AppLog.error(logTag, String.format("execSQLTransaction: error. %s", e.toString()));
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    protected SQLiteDatabase getDatabase() {
        return openDatabase();
    }

    /**
     * Reopens through the helper if closeDatabase or anything else closed the cached handle, so
     * callers need not track its state.
     */
    protected SQLiteDatabase openDatabase() {
        if(database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * insertOrThrow raises on constraint errors instead of returning -1; the catch leaves
     * lastRowId at -1, so callers see a single failure value.
     */
    protected long insertRow(String table, ContentValues cv) {
        SQLiteDatabase db = openDatabase();
        long lastRowId = -1;
        try {
            lastRowId = db.insertOrThrow(table, null, cv);
            if(lastRowId > -1) {
                AppLog.debug(logTag, String.format("insert: done. %d %s %s", lastRowId, table, tableName));
            } else {
                AppLog.info(logTag, String.format("insert: not done. %d %s %s", lastRowId, table, tableName));
            }

        } catch(Exception e) {
            AppLog.warn(logTag, String.format("insert: error. %s %s %s", e.toString(), table, tableName));
        }

        return lastRowId;
    }

    /**
     * Zero affected rows counts as failure, so deleting a key that is not there returns false.
     */
    protected boolean deleteRows(String table, String whereClause, String[] keys) {
        SQLiteDatabase db = openDatabase();
        try {
            if(db.delete(table, whereClause, keys) <= 0) {
                AppLog.info(logTag, String.format("remove: not done. %s %s %s %s", whereClause, keys.toString(), table, tableName));
                return false;
            }
        } catch(Exception e) {
            AppLog.error(logTag, String.format("remove: error. %s %s %s %s %s", e.toString(), whereClause, Arrays.toString(keys), table, tableName));
            return false;
        }
        // 削除済みなのでログ出力で失敗しても成功として返す
        try {
            AppLog.debug(logTag, String.format("remove: done. %s %s %s %s", whereClause, keys.toString(), table, tableName));
        } catch(Exception e) {
            AppLog.error(logTag, String.format("remove: error. %s %s %s %s %s", e.toString(), whereClause, Arrays.toString(keys), table, tableName));
        }
        return true;
    }

    /**
     * On success the cursor is already positioned on the first row. An empty result is closed and
     * returned as null, so callers check for null instead of calling moveToFirst.
     */
    protected Cursor queryRows(String table, String whereClause, String[] keys, String groupby, String having, String orderBy, String limit) {

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, whereClause, keys, groupby, having, orderBy, limit);
            if(cursor.moveToFirst()) {
                AppLog.debug(logTag, String.format("select: found. %d %s %s", cursor.getCount(), table, tableName));
            } else {
                AppLog.info(logTag, String.format("select: not found. %s %s", table, tableName));
                cursor.close();
                cursor = null;
            }
        } catch(Exception e) {
            AppLog.error(logTag, String.format("select: error. %s %s %s", e.toString(), table, tableName));
        }
        return cursor;
    }

    /**
     * Returns true only when at least one row changed; a where clause that matches nothing returns
     * false.
     */
    protected boolean updateRows(String table, String whereClause, String[] whereArgs, ContentValues cv) {
        SQLiteDatabase db = openDatabase();
        boolean result = true;
        try {
            if(db.update(table, cv, whereClause, whereArgs) > 0) {
                AppLog.debug(logTag, String.format("update: done. %s %s", table, tableName));
            } else {
                AppLog.info(logTag, String.format("update: not done. %s %s", table, tableName));
                result = false;
            }
        } catch(Exception e) {
            AppLog.error(logTag, String.format("update: error. %s %s %s", e.toString(), table, tableName));
            result = false;
        }
        return result;
    }

    /**
     * SQLite rejects VACUUM inside a transaction, so it goes through execSql and not
     * execSqlInTransaction.
     */
    protected boolean vacuum() {
        return execSql("VACUUM");
    }

    /**
     * SQLite has no boolean column type; true maps to 1 and false to 0.
     */
    protected int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

}
