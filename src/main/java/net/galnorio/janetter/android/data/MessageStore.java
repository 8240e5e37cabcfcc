/*
 * Keeps direct messages in one SQLite table per database file, with one shared instance per file
 * path held in a static map. getInstance creates the instance and its DbHelper, which creates or
 * upgrades the table. The inherited helpers then perform the row-level work, while insertAll and
 * getLatestPerUser talk to the database directly. Messages go in through ContentValues or a
 * compiled statement with fourteen bound columns, and rows come back as Cursors or
 * DirectMessageEntry lists. Column names are repeated as string literals in the writers, queries
 * and schema, so they must be kept in step.
 */
package net.galnorio.janetter.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.util.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * メッセージのストア
 * @param <T> Message 処理対象のメッセージオブジェクト
 */
public class MessageStore<T extends Message> extends SqliteDatabaseHelper {
    private static final String TAG = "e";

    /**
     * Table name inside the database (the repository passes "messages"); initHelper passes the
     * inherited tableName field as the database name instead.
     */
    private String tableName2 = null;
    /**
     * Cache of stores keyed by database path; it is a plain HashMap, so every access goes through
     * synchronized(instances).
     */
    private static HashMap<String, MessageStore> instances = new HashMap();

    private void bindLong(SQLiteStatement statement, int index, long value) {
        statement.bindLong(index, value);
    }

    private void bindString(SQLiteStatement statement, int index, String str) {
        // Android's SQLiteStatement.bindString rejects null, so null becomes an empty string,
        // which also satisfies NOT NULL columns such as sender_screen_name. Single inserts through
        // toContentValues keep null as SQL NULL instead.
        if(str == null) {
            str = "";
        }

        statement.bindString(index, str);
    }

    /**
     * Maps every column except _id and created; insert adds created itself.
     */
    private ContentValues toContentValues(T message) {
        ContentValues values = new ContentValues();

        values.put("message_id", Long.valueOf(message.getId()));
        values.put("target_user_id", Long.valueOf(message.getTargetUserId()));
        values.put("sender_id", Long.valueOf(message.getSenderId()));
        values.put("sender_screen_name", message.getSenderScreenName());
        values.put("sender_name", message.getSenderName());
        values.put("sender_profile_image_url", message.getSenderProfileImageUrl());
        values.put("recipient_id", Long.valueOf(message.getRecipientId()));
        values.put("recipient_screen_name", message.getRecipientScreenName());
        values.put("recipient_name", message.getRecipientName());
        values.put("recipient_profile_image_url", message.getRecipientProfileImageUrl());
        values.put("text", message.getText());
        values.put("entities", message.getEntities());
        values.put("created_at", Long.valueOf(message.getCreatedAt()));

        return values;
    }

    private MessageStore(Context context, String path, String tableName) {
        super(context, path);
        this.tableName2 = tableName;
        // Runs after tableName2 is assigned, because DbHelper receives it as the table to create.
        this.initHelper();
    }

    /**
     * インスタンスを取得（パスごとのシングルトン）
     * @param context コンテキスト
     * @param path データベースのパス
     * @param tableName テーブル名
     * @return MessageStore ストアのインスタンス
     */
    public static MessageStore getInstance(Context context, String path, String tableName) {
        AppLog.info(TAG, String.format("getInstance: start %s %s", path, tableName));

        MessageStore instance;
        // First lookup under the lock; the second lookup inside the next lock re-checks, so two
        // threads that miss at once still create only one store per path.
        synchronized(instances) {
            instance = (MessageStore)instances.get(path);
        }

        // Later calls with the same path get the cached store even if they pass a different
        // context or tableName.
        if(instance == null) {
            AppLog.info(TAG, String.format("getInstance: null %s %s", path, tableName));

            synchronized(instances) {
                instance = (MessageStore)instances.get(path);

                if(instance == null) {
                    AppLog.info(TAG, String.format("getInstance: double check null %s %s", path, tableName));

                    instance = new MessageStore(context, path, tableName);
                    instances.put(path, instance);

                    AppLog.info(TAG, String.format("getInstance: put %s %s", path, tableName));
                }
            }
        }

        return instance;
    }

    /**
     * 特定のユーザーのメッセージをすべて取得
     * @param targetUserId 対象のユーザーID
     * @return Cursor カーソルオブジェクト
     */
    public Cursor getByTargetUser(long targetUserId) {
        String whereClause = String.format("%s = ?", new Object[]{"target_user_id"});
        String[] whereArgs = {
            String.valueOf(targetUserId)
        };
        // Returns every row for the conversation, oldest message_id first; the caller closes the
        // cursor.
        String orderBy = String.format("%s ASC", new Object[]{"message_id"});
        return this.queryRows(this.tableName2, whereClause, whereArgs, (String)null, (String)null, orderBy, (String)null);
    }

    /**
     * メッセージがある人の最新のメッセージをユーザーごとに一件ずつ取り出し
     * @return Cursor カーソルオブジェクト
     */
    public Cursor getLatestPerUser() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // The subquery keeps the highest message_id per target_user_id, so each conversation
        // appears once with its newest message, newest first. Example: target 5 with ids 3 and 8
        // and target 6 with id 7 yield rows 8 then 7. The table name is written literally as
        // messages rather than taken from tableName2.
        Cursor cursor = db.rawQuery("select * from messages where message_id in (select max(message_id) from messages group by target_user_id) order by message_id desc", (String[])null);

        return cursor;
    }

    /**
     * 特定のユーザーからの指定のメッセージより新しいメッセージの数を取得
     * @param senderId  特定ユーザーのID
     * @param messageId メッセージID
     * @return messageId よりも新しいメッセージの数
     */
    public int countNewerBySender(long senderId, long messageId) {
        String whereClause = String.format("%s = ? AND %s > ?", new Object[]{"sender_id", "message_id"});
        String[] whereArgs = {
            String.valueOf(senderId),
            String.valueOf(messageId)
        };
        // Counting loads every matching row as a DirectMessageEntry and returns the list size.
        List<DirectMessageEntry> entries = this.query(whereClause, whereArgs, (String)null, (String)null, (String)null, (String)null);

        return entries != null ? entries.size() : 0;
    }

    protected void initHelper() {
        // Schema version 2; DbHelper.onUpgrade adds the entities column to databases still at
        // version 1.
        this.dbHelper = new DbHelper(this.context, this.tableName, this.tableName2, 2);
    }

    /**
     * メッセージを保存する
     * @param message 保存するメッセージオブジェクト
     * @return long 自動採番されたプライマリキーID
     */
    public long insert(T message) {
        // created holds the local save time in epoch milliseconds, separate from the message's own
        // created_at.
        Date date = new Date();
        long creates = date.getTime();
        ContentValues values = this.toContentValues(message);
        values.put("created", Long.valueOf(creates));
        return this.insertRow(this.tableName2, values);
    }

    /**
     * メッセージを複数一括で保存する
     * @param messages 保存するメッセージオブジェクトのリスト
     * @return boolean 成功可否
     */
    public boolean insertAll(List<T> messages) {
        // 保存日時を設定
        long created = (new Date()).getTime();

        // Placeholders 1 to 14 follow this column order, and the bind calls below must use the
        // same indexes.
        String sql = "INSERT INTO " + this.tableName2 + "( message_id , target_user_id , sender_id , sender_screen_name , sender_name , sender_profile_image_url , recipient_id , recipient_screen_name , recipient_name , recipient_profile_image_url , text , entities , created_at , created ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        SQLiteDatabase db = this.getDatabase();
        // All inserts run in one transaction, so either every row is committed or, on any
        // exception, none are.
        db.beginTransaction();

        boolean ret = true;
        SQLiteStatement statement = null;

        try {
            try {
                // The statement is compiled once and rebound for each message, and all rows share
                // the same created time.
                statement = db.compileStatement(sql);

                // A null list throws here; the catch turns that into a false return.
                for (T message : messages) {
                    this.bindLong(statement, 1, message.getId());
                    this.bindLong(statement, 2, message.getTargetUserId());
                    this.bindLong(statement, 3, message.getSenderId());
                    this.bindString(statement, 4, message.getSenderScreenName());
                    this.bindString(statement, 5, message.getSenderName());
                    this.bindString(statement, 6, message.getSenderProfileImageUrl());
                    this.bindLong(statement, 7, message.getRecipientId());
                    this.bindString(statement, 8, message.getRecipientScreenName());
                    this.bindString(statement, 9, message.getRecipientName());
                    this.bindString(statement, 10, message.getRecipientProfileImageUrl());
                    this.bindString(statement, 11, message.getText());
                    this.bindString(statement, 12, message.getEntities());
                    this.bindLong(statement, 13, message.getCreatedAt());
                    this.bindLong(statement, 14, created);

                    // Each of the 14 indexes is rebound before every execution, so no value
                    // carries over from the previous message.
                    statement.executeInsert();
                }

                // Marks the transaction for commit; this is reached only if every insert
                // succeeded.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.error(TAG, String.format("insertBulk: error. e=%s ", new Object[]{e.toString()}));
                ret = false;
                // Returning here still runs the finally block, whose endTransaction rolls back
                // because setTransactionSuccessful was never called.
                return ret;
            }

            try {
                AppLog.debug(TAG, String.format("insertBulk: done. %d",
                        new Object[]{Integer.valueOf(messages.size())}));
            } catch (Exception e) {
                AppLog.error(TAG, String.format("insertBulk: error. e=%s ", new Object[]{e.toString()}));
            }

            return ret;
        } finally {
            // On every path the statement is closed and the transaction ended, committing only
            // when it was marked successful.
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    /**
     * 指定のメッセージを削除
     * @param messageId 削除対象のメッセージID
     * @return boolean 成功可否
     */
    public boolean deleteByMessageId(long messageId) {
        String where = String.format("%s = ?", new Object[]{"message_id"});
        String[] whereArgs = {
            String.valueOf(messageId)
        };
        // message_id is UNIQUE, so at most one row matches.
        return this.deleteRows(this.tableName2, where, whereArgs);
    }

    /**
     * 全メッセージを削除する
     * @return boolean 成功可否
     */
    public boolean deleteAll() {
        // Passes no where clause, so every row is targeted while the table itself stays.
        return this.deleteRows(this.tableName2, (String)null, (String[])null);
    }

    /**
     * クエリーを実行する
     * @param where   WHERE句に書く文
     * @param whereArgs WHERE句の引数配列
     * @param group   GROUPBY句に書く文
     * @param having  HAVING句に書く文
     * @param order   ORDERBY句に書く文
     * @param limit   LIMIT句に書く文
     * @return List<DirectMessageEntry> メッセージオブジェクトのリスト
     */
    public List<DirectMessageEntry> query(String where, String[] whereArgs, String group, String having, String order, String limit) {
        // Returns an empty list when nothing matches or the cursor is null.
        ArrayList list = new ArrayList();
        Cursor cursor = this.queryRows(this.tableName2, where, whereArgs, group, having, order, limit);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    // Each row becomes a DirectMessageEntry whatever T is, and the cursor is
                    // closed once all rows are read.
                    DirectMessageEntry entry = new DirectMessageEntry(cursor);
                    list.add(entry);
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    /**
     * ヘルパークラス
     */
    public static class DbHelper extends SQLiteOpenHelper {
        private String databaseName = null;
        private String tableName = null;

        /**
         * Opens the named database file at the given version; onCreate or onUpgrade then prepares
         * the message table inside it.
         */
        public DbHelper(Context context, String databaseName, String tableName, int version) {
            super(context, databaseName, null, version);
            this.databaseName = databaseName;
            this.tableName = tableName;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLog.info(MessageStore.TAG, "onCreate " + this.tableName);
            // message_id is UNIQUE, which rejects duplicate messages on insert. A new database
            // gets the entities column here, so onUpgrade does not run for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL UNIQUE, target_user_id INTEGER NOT NULL, sender_id INTEGER NOT NULL, sender_screen_name VARCHAR(32) NOT NULL, sender_name VARCHAR(64), sender_profile_image_url TEXT, recipient_id INTEGER NOT NULL, recipient_screen_name VARCHAR(32) NOT NULL, recipient_name VARCHAR(64), recipient_profile_image_url TEXT, text TEXT, entities TEXT, created_at INTEGER, created INTEGER ) ");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_by_target_user ON " + tableName + " (target_user_id )");
            // The indexes serve target_user_id lookups and the per-target message_id grouping used
            // by getLatestPerUser.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_by_message_on_target_user ON " + tableName + " (message_id , target_user_id )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 exists; a later schema change needs its own oldVersion
            // check so each database receives just the steps it lacks.
            if (oldVersion < 2) {
                AppLog.info(MessageStore.TAG,
                        String.format("onUpgrade: to ver2. %d->%d path:%s",Integer.valueOf(oldVersion),Integer.valueOf(newVersion), db.getPath()));
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN entities TEXT "); // DMにEntityを追加
            }
        }
    }
}
