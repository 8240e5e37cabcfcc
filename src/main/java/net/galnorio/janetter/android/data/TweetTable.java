/*
 * Keeps cached tweets in one SQLite table per database file, with each row tagged by a timeline
 * key so that one file can hold several timelines. getInstanceOrCreate hands out one shared
 * instance per database name, and DbHelper builds or upgrades the schema. Every query, update and
 * delete filters on the key column, and every insert writes it; trimToCount and getRank are the
 * exceptions. Single rows are written through toContentValues, and batches through one compiled
 * statement inside a transaction, where any failure rolls back the whole batch. Queries that
 * return records build Tweet objects from the cursor and close it, but queryByKey hands its open
 * cursor to the caller.
 */
package net.galnorio.janetter.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TweetTable<T extends TweetRecord> extends SqliteDatabaseHelper {

  private static final String TAG = "h";
  /**
   * Shared instance cache keyed by database name alone and guarded by locking the map itself, both
   * in getInstanceOrCreate and in closeAll. A later request for the same file with a different
   * table name gets the first instance, along with its table name.
   */
  private static HashMap<String, TweetTable> instances = new HashMap<String, TweetTable>();

  /**
   * Table that every statement here targets. It is set before initHelper runs, because initHelper
   * passes it to DbHelper.
   */
  protected String tableName = null;

  /**
   * SQLiteOpenHelper that creates the table at the current schema version or upgrades older files
   * step by step. It keeps the table name so that onCreate and onUpgrade can build their SQL.
   */
  public static class DbHelper extends SQLiteOpenHelper {

    private String databaseName = null;
    private String tableName = null;

    public DbHelper(Context context, String databaseName, String tableName, int version) {
      super(context, databaseName, null, version);
      this.databaseName = databaseName;
      this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      AppLog.info(TAG, "onCreate " + tableName);
      // A fresh file gets the full current schema here, so onUpgrade never runs for it. Any column
      // added in onUpgrade must also be listed here, and the reverse.
      String tableCreateSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( "
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
          + "key VARCHAR(512) NOT NULL, "
          + "tweet_id INTEGER NOT NULL, "
          + "user_id INTEGER NOT NULL, "
          + "user_screen_name VARCHAR(32) NOT NULL, "
          + "user_name VARCHAR(64), "
          + "user_profile_image_url TEXT, "
          + "user_protect INTEGER DEFAULT 0, "
          // 本文
          + "text TEXT, "
          // エンティティ
          + "entities TEXT, "
          // お気に入り済みフラグ
          + "favorited INTEGER DEFAULT 0, "
          // 送信元
          + "source TEXT, "
          // 投稿日
          + "created_at INTEGER, "
          // 位置情報
          + "geo TEXT, "
          // 返信先の元ツイートID
          + "in_reply_to_status_id INTEGER DEFAULT -1, "
          // 返信先の元ユーザID
          + "in_reply_to_user_id INTEGER DEFAULT -1, "
          // 返信先の元ユーザのスクリーン名
          + "in_reply_to_user_screen_name VARCHAR(32), "
          // リツイート回数
          + "retweet_count INTEGER DEFAULT 0, "
          // 自分がリツイート済みかどうか
          + "retweeted_by_me INTEGER DEFAULT 0, "
          // 自分がリツイートしたツイートのID
          + "my_retweet_id INTEGER DEFAULT -1, "
          // リツイートされたツイートのID
          + "retweet_id INTEGER DEFAULT -1, "
          // リツイートされたツイートのユーザID
          + "retweet_user_id INTEGER DEFAULT -1, "
          // リツイートされたツイートのスクリーン名
          + "retweet_user_screen_name VARCHAR(32), "
          // リツイートされたツイートのユーザ名
          + "retweet_user_name VARCHAR(64), "
          // リツイートされたツイートのアイコン
          + "retweet_user_profile_image_url TEXT, "
          + "retweet_user_protect INTEGER DEFAULT 0, "
          // ギャップ扱いフラグ
          + "gap INTEGER DEFAULT 0, "
          // 取得日時
          + "created INTEGER, "
          // 引用リツイートID
          + "quote_id INTEGER DEFAULT -1, "
          // 引用リツイートユーザID
          + "quote_user_id INTEGER DEFAULT -1, "
          // 引用リツイートユーザ名
          + "quote_user_name VARCHAR(64), "
          // 引用リツイートユーザスクリーン名
          + "quote_user_screen_name VARCHAR(32), "
          // 引用リツイート本文
          + "quote_body TEXT, "
          + "quote_entities TEXT "
          + ") ";
      db.execSQL(tableCreateSql);
      // The unique (key, tweet_id) index lets a tweet appear once per timeline key and again under
      // another key. A duplicate insert into the same key fails, which makes insertBulk roll back
      // its batch.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_by_unique_tweet_on_timeline ON " + tableName + " (key , tweet_id )");
      // Index on tweet_id alone, serving lookups and joins that ignore the key, such as getRank.
      db.execSQL("CREATE INDEX IF NOT EXISTS index_by_tweet_id ON " + tableName + " (tweet_id )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each step tests oldVersion with its own if rather than else-if, so an old file runs every
      // later step in order. For example, an upgrade from 3 to 6 runs the version 4, 5 and 6
      // steps.
      if (oldVersion < 2) {
        AppLog.info(TAG, String.format("onUpgrade: to ver2. %d->%d path:%s", oldVersion, newVersion, db.getPath()));
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN gap INTEGER DEFAULT 0 ");
      }
      if (oldVersion < 3) {
        AppLog.info(TAG, String.format("onUpgrade: to ver3. %d->%d path:%s", oldVersion, newVersion, db.getPath()));
        // Removes an index that onCreate does not build.
        db.execSQL("DROP INDEX IF EXISTS idx_by_timeline_sorted");
      }
      if (oldVersion < 4) {
        AppLog.info(TAG, String.format("onUpgrade: to ver4. %d->%d path:%s", oldVersion, newVersion, db.getPath()));
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN user_protect INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN retweet_user_protect INTEGER DEFAULT 0 ");
      }
      if (oldVersion < 5) {
        FileLogger.infoFormat("onUpgrade: to ver5. %d->%d path:%s", oldVersion, newVersion, db.getPath());
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_id INTEGER DEFAULT -1 ");
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_user_id INTEGER DEFAULT -1 ");
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_user_name VARCHAR(64) ");
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_user_screen_name VARCHAR(32) ");
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_body TEXT ");
      }

      // A new schema step needs its own block here, a matching column in onCreate, and a higher
      // version in initHelper.
      if (oldVersion < 6) {
        FileLogger.infoFormat("onUpgrade: to ver6. %d->%d path:%s", oldVersion, newVersion, db.getPath());
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quote_entities TEXT ");
      }
    }
  }

  /**
   * Private so that instances come only from getInstanceOrCreate and its map. tableName is
   * assigned before initHelper because the helper is built from it.
   */
  private TweetTable(Context context, String databaseName, String tableName) {
    super(context, databaseName);
    this.tableName = tableName;
    initHelper();
  }

  private void bindLong(SQLiteStatement statement, int column, long val) {
    statement.bindLong(column, val);
  }

  /**
   * Null strings are bound as empty strings. A batch insert therefore stores empty text where
   * insertTweet, going through ContentValues, would store NULL.
   */
  private void bindString(SQLiteStatement statement, int column, String val) {
    statement.bindString(column, ((val == null) ? "" : val));
  }

  /**
   * Closes each cached database and empties the map while holding its lock, so the next
   * getInstance call for any file opens a new instance.
   */
  public static void closeAll() {
    synchronized (instances) {
      Set<Map.Entry<String, TweetTable>> entrySet = instances.entrySet();
      for (Map.Entry<String, TweetTable> entry : entrySet) {
        entry.getValue().closeDatabase();
      }
      instances.clear();
    }
  }

  /**
   * ContentValues を提供する。
   *
   * @param tweet ツイートレコード
   * @return ContentValues
   */
  private ContentValues toContentValues(T tweet) {
    // Holds every column except key and created; insertTweet and updateTweet add those two before
    // writing.
    ContentValues values = new ContentValues();
    values.put("tweet_id", tweet.getId());
    values.put("user_id", tweet.getUserId());
    values.put("user_screen_name", tweet.getUserScreenName());
    values.put("user_name", tweet.getUserName());
    values.put("user_profile_image_url", tweet.getUserProfileImageUrl());
    // Flags go through booleanToInt because the schema stores them in INTEGER columns.
    values.put("user_protect", booleanToInt(tweet.isUserProtect()));
    values.put("text", tweet.getText());
    values.put("entities", tweet.getEntities());
    values.put("favorited", booleanToInt(tweet.isFavorited()));
    values.put("source", tweet.getSource());
    values.put("created_at", tweet.getCreatedAt());
    values.put("geo", tweet.getGeo());
    values.put("in_reply_to_status_id", tweet.getInReplyToStatusId());
    values.put("in_reply_to_user_id", tweet.getInReplyToUserId());
    values.put("in_reply_to_user_screen_name", tweet.getInReplyToUserScreenName());
    values.put("retweet_count", tweet.getRetweetCount());
    values.put("retweeted_by_me", booleanToInt(tweet.isRetweetedByMe()));
    values.put("my_retweet_id", tweet.getMyRetweetId());
    values.put("retweet_id", tweet.getRetweetId());
    values.put("retweet_user_id", tweet.getRetweetUserId());
    values.put("retweet_user_screen_name", tweet.getRetweetUserScreenName());
    values.put("retweet_user_name", tweet.getRetweetUserName());
    values.put("retweet_user_profile_image_url", tweet.getRetweetUserProfileImageUrl());
    values.put("retweet_user_protect", booleanToInt(tweet.isRetweetUserProtect()));
    values.put("gap", booleanToInt(tweet.isGap()));
    values.put("quote_id", tweet.getQuoteId());
    values.put("quote_user_id", tweet.getQuoteUserId());
    values.put("quote_user_name", tweet.getQuoteUserName());
    values.put("quote_user_screen_name", tweet.getQuoteUserScreenName());
    values.put("quote_body", tweet.getQuoteBody());
    values.put("quote_entities", tweet.getQuoteEntities());
    return values;
  }

  /**
   * インスタンスを取得または作成する。
   *
   * @param context コンテキスト
   * @param databaseName データベース名
   * @param tableName テーブル名
   * @return TweetTable インスタンス
   */
  public static TweetTable getInstance(Context context, String databaseName, String tableName) {
    // Creation is always allowed here, so the result is never null.
    return getInstanceOrCreate(context, databaseName, tableName, true);

  }

  /**
   * インスタンスを取得または作成する。 isCreate が false の場合は作成しません。
   *
   * @param context    コンテキスト
   * @param databaseName データベース名
   * @param tableName  テーブル名
   * @param isCreate   インスタンスを作成するか
   * @return TweetTable インスタンス シングルトン
   */
  public static TweetTable getInstanceOrCreate(Context context, String databaseName, String tableName, boolean isCreate) {

    AppLog.info(TAG, String.format("getInstance: start %s %s", databaseName, tableName));

    // The first lookup also takes the lock, since the map is a plain HashMap. The lookup is repeated
    // inside the lock so that two threads racing past this point create only one instance.
    TweetTable instance;
    synchronized (instances) {
      instance = instances.get(databaseName);
    }
    // TODO 本来はtableNameでhashmap作るべきか？
    if (instance == null && isCreate) {
      AppLog.info(TAG, String.format("getInstance: null %s %s", databaseName, tableName));

      // 生成中に他スレッドで再度のクリエイトが起こらないようロックをかける
      synchronized (instances) {
        // ロック獲得の待ち時間中に他スレッドでインスタンス化されている場合あり
        instance = instances.get(databaseName);
        if (instance == null) {
          AppLog.info(TAG, String.format("getInstance: double check null %s %s", databaseName, tableName));
          instance = new TweetTable(context, databaseName, tableName);
          instances.put(databaseName, instance);
          AppLog.info(TAG, String.format("getInstance: put %s %s", databaseName, tableName));
        }
      }
    }
    // Null only when no instance exists for the name and isCreate is false.
    return instance;
  }

  /**
   * 指定キー、送信元に一致するレコードを削除する。
   *
   * @param key    キー
   * @param source 送信元
   * @return 成功した場合 true
   */
  public boolean deleteByKeyAndSource(String key, String source) {
    // source is matched as an exact string within the given key.
    String whereClause = String.format("%s = ? AND %s = ?", "key", "source");
    String[] whereArgs = {key, source};
    return deleteRows(tableName, whereClause, whereArgs);
  }

  /**
   * 指定キー、ユーザに一致するレコードを削除する。
   *
   * @param key    キー
   * @param userId ユーザID
   * @return 成功した場合 true
   */
  public boolean deleteByKeyAndUser(String key, long userId) {
    // Matches both rows the user posted and rows whose retweet_user_id is the user, so both kinds
    // are removed. The same id string fills both placeholders.
    String whereClause = String.format("%s = ? AND (%s = ? OR %s = ?)", "key", "user_id", "retweet_user_id");
    String userIdText = String.valueOf(userId);
    String[] whereArgs = {key, userIdText, userIdText};
    return deleteRows(tableName, whereClause, whereArgs);
  }

  /**
   * レコード数を指定数に制限するためにレコードを削除する。
   *
   * @param key キー（未使用）
   * @param recordMaxCount 基準となるオフセット
   * @return 成功した場合 true
   */
  public boolean trimToCount(String key, int recordMaxCount) {
    // Finds the _id at position recordMaxCount, counting down from the highest _id, and deletes
    // every row below it across the whole table. With _id 1 to 10 and recordMaxCount 3, the
    // subquery yields 7 and rows 1 to 6 are deleted, leaving 4 rows. With 3 or fewer rows the
    // subquery returns nothing, the comparison is NULL, and nothing is deleted.
    String selectIdSql = String.format("select %s from %s order by %s desc limit 1 offset %d", "_id", tableName, "_id", recordMaxCount);
    String sql = String.format("DELETE FROM %s WHERE %s < (%s)", tableName, "_id", selectIdSql);
    return execSqlInTransaction(sql);
  }

  /**
   * 指定したキーとツイートIDに一致するツイートを取得する。 存在しない場合は null を返す。
   *
   * @param key   キー
   * @param tweetId ツイートID
   * @return ツイート
   */
  public TweetRecord findByTweetId(String key, long tweetId) {
    TweetRecord tweet = null;

    String whereClause = String.format("%s = ? AND %s = ?", "key", "tweet_id");
    String[] whereArgs = {key, String.valueOf(tweetId)};

    // Because of the unique (key, tweet_id) index, at most one row can match, so only the first
    // row is read.
    Cursor cursor = queryRows(tableName, whereClause, whereArgs, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        tweet = new Tweet(cursor);
      }
      // The cursor is closed before returning, so the returned record must not depend on it
      // staying open.
      cursor.close();
    }

    return tweet;
  }

  /**
   * 指定したキーに一致するツイート一覧を取得する。
   *
   * @param key   キー
   * @param limit リミット
   * @return ツイート一覧
   */
  public List<TweetRecord> listByKey(String key, int limit) {

    List<TweetRecord> rs = new ArrayList<TweetRecord>();

    String whereClause = String.format("%s = ?", "key");
    String[] whereArgs = {key};

    // Highest tweet_id first, so a limit keeps the rows with the largest ids.
    String orderBy = String.format("%s DESC", "tweet_id");
    // A negative limit means no LIMIT clause. A limit of 0 becomes LIMIT 0 and returns an empty
    // list.
    String limitText = (limit < 0) ? null : String.valueOf(limit);

    Cursor cursor = queryRows(tableName, whereClause, whereArgs, null, null, orderBy, limitText);

    if (cursor != null) {
      // moveToFirst guards the do-while, so an empty result adds nothing instead of reading a
      // missing row.
      if (cursor.moveToFirst()) {
        do {
          rs.add(new Tweet(cursor));
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }

    return rs;
  }

  /**
   * 指定したツイートID以降の件数を取得する。
   *
   * @param key   キー
   * @param tweetId ツイートID
   * @param source 送信元
   * @return 件数
   */
  public int countSinceBySource(String key, long tweetId, String source) {

    // The >= makes the count include the bookmark tweet itself. For example, with ids 10, 20 and
    // 30 and tweetId 20, the count is 2.
    String whereClause = String.format("%s = ? AND %s >= ? AND %s = ?", "key", "tweet_id", "source");
    String[] whereArgs = {key, String.valueOf(tweetId), source};

    Cursor cursor = queryRows(tableName, whereClause, whereArgs, null, null, null, null);

    // -1 signals that no cursor came back, which is distinct from a real count of 0.
    int count = -1;

    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }

    return count;
  }

  /**
   * 指定したツイートID以降の件数を取得する。
   *
   * @param key   キー
   * @param tweetId ツイートID
   * @param userId ユーザID
   * @return 件数
   */
  public int countSinceByUser(String key, long tweetId, long userId) {

    // Same rule as countSinceBySource, except that a row counts when the user either posted it or
    // is its retweet_user_id.
    String whereClause = String.format("%s = ? AND %s >= ? AND (%s = ? OR %s = ?)",
        "key",
        "tweet_id",
        "user_id",
        "retweet_user_id");

    String tweetIdText = String.valueOf(tweetId);
    String userIdText = String.valueOf(userId);

    String[] whereArgs = {key, tweetIdText, userIdText, userIdText};

    Cursor cursor = queryRows(tableName, whereClause, whereArgs, null, null, null, null);

    int count = -1;

    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }

    return count;
  }

  public TweetRecord findLatestBefore(String key, long beforeTweetId) {
    TweetRecord tweet = null;

    // Takes ids strictly below the given one, newest first, limit 1. With ids 10, 20 and 30,
    // beforeTweetId 30 returns the row for 20, and beforeTweetId 10 returns null.
    String whereClause = String.format("%s = ? AND %s < ?", "key", "tweet_id");
    String[] whereArgs = {key, String.valueOf(beforeTweetId)};

    String orderBy = String.format("%s DESC", "tweet_id");

    Cursor cursor = queryRows(tableName, whereClause, whereArgs, null, null, orderBy, "1");

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        tweet = new Tweet(cursor);
      }
      cursor.close();
    }

    return tweet;
  }

  /**
   * ツイートレコードを更新する。
   *
   * @param key   キー
   * @param tweet ツイートレコード
   * @return 更新成功した場合 true
   */
  public boolean updateTweet(String key, T tweet) {
    // Overwrites every column of the matching row with the record's values and refreshes created,
    // rather than merging into the stored row.
    ContentValues values = toContentValues(tweet);
    values.put("key", key);
    values.put("created", new Date().getTime());

    long tweetId = tweet.getId();

    String whereClause = String.format("%s = ? AND %s = ?", "key", "tweet_id");
    String[] whereArgs = {key, String.valueOf(tweetId)};
    return updateRows(tableName, whereClause, whereArgs, values);
  }

  /**
   * お気に入りフラグを更新する。
   *
   * @param key   キー
   * @param tweet ツイートレコード
   * @return 更新成功した場合 true
   */
  public boolean updateFavorited(String key, T tweet) {
    // Only favorited and created change; the rest of the row stays as stored.
    ContentValues values = new ContentValues();
    values.put("favorited", booleanToInt(tweet.isFavorited()));
    values.put("created", new Date().getTime());

    String tweetId = String.valueOf(tweet.getId());

    String whereClause = String.format("%s = ? AND %s = ?", "key", "tweet_id");
    String[] whereArgs = {key, tweetId};
    return updateRows(tableName, whereClause, whereArgs, values);

  }

  /**
   * Sets the retweet flag and my_retweet_id on the tweet's own row and on any row in the same key
   * whose retweet_id equals it. This keeps the original and the rows that carry it as a retweet in
   * step.
   */
  public boolean updateRetweeted(String key, T tweet) {
    ContentValues values = new ContentValues();
    values.put("retweeted_by_me", booleanToInt(tweet.isRetweetedByMe()));
    values.put("my_retweet_id", tweet.getMyRetweetId());
    values.put("created", new Date().getTime());

    String tweetId = String.valueOf(tweet.getId());

    String whereClause = String.format("%s = ? AND (%s = ? OR %s = ?)", "key", "tweet_id", "retweet_id");
    String[] whereArgs = {key, tweetId, tweetId};
    return updateRows(tableName, whereClause, whereArgs, values);

  }

  /**
   * 指定したキーに一致するレコードを取得する。
   *
   * @param key キー
   * @return Cursor
   */
  public Cursor queryByKey(String key) {
    String whereClause = String.format("%s = ?", "key");
    String[] whereArgs = {key};
    String orderBy = String.format("%s DESC", "tweet_id");

    // The open cursor goes to the caller, who must close it. Rows come highest tweet_id first.
    return queryRows(tableName, whereClause, whereArgs, null, null, orderBy, null);
  }

  /**
   * 指定したツイートIDの順位を取得する。1始まり。
   *
   * @param key   キー（未使用）
   * @param tweetId ツイートID
   * @return 順位
   */
  public int getRank(String key, long tweetId) {
    // A self-join counts rows whose tweet_id is at least the given one. It reads the table named
    // tweets without filtering by key, so the highest id has rank 1. With ids 100, 200 and 300,
    // tweetId 200 matches 200 and 300 and gives rank 2. An id absent from the table yields no row,
    // so the method returns -1.
    String sql = new StringBuilder()
        .append("select t1._id, t1.tweet_id, t1.user_name, count(t2.tweet_id) as bigger_count ")
        .append("from tweets as t1, tweets as t2 where t1.tweet_id = ? and t1.tweet_id <= t2.tweet_id group by t1.tweet_id")
        .toString();
    String tweetIdText = String.valueOf(tweetId);
    String[] selectionArgs = {tweetIdText};
    Cursor cursor = rawQuery2(sql, selectionArgs);

    int rank = -1;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int index = cursor.getColumnIndex("bigger_count");
        rank = cursor.getInt(index);
      }
      cursor.close();
    }
    return rank;

  }

  protected void initHelper() {
    // Must match the last step in DbHelper.onUpgrade. A file at a lower version is upgraded when
    // opened, and a new file is created at this version.
    int version = 6;
    dbHelper = new DbHelper(context, super.tableName, tableName, version);
  }

  /**
   * ツイートを１件挿入する。
   * 
   * @param key 項目キー
   * @param tweet ツイート
   * @return 挿入した行ID
   */
  public long insertTweet(String key, T tweet) {
    // This same time is stored in created for the row.
    long createdAt = new Date().getTime();
    ContentValues values = toContentValues(tweet);
    values.put("key", key);
    values.put("created", createdAt);
    // TimelineCache treats a returned id above 0 as success.
    return insertRow(tableName, values);
  }

  /**
   * まとめて挿入する。
   * 
   * @param key 項目キー
   * @param tweetList ツイート一覧
   * @return 成功時 true
   */
  public boolean insertBulk(String key, List<T> tweetList) {
    // One timestamp is taken before the loop, so every row of the batch gets the same created
    // value.
    long createdAt = new Date().getTime();

    String sql = "INSERT INTO " + tableName + "( key "
        + ", tweet_id "
        + ", user_id "
        + ", user_screen_name "
        + ", user_name "
        + ", user_profile_image_url "
        + ", user_protect "
        + ", text "
        + ", entities "
        + ", favorited "
        + ", source "
        + ", created_at "
        + ", geo "
        + ", in_reply_to_status_id "
        + ", in_reply_to_user_id "
        + ", in_reply_to_user_screen_name "
        + ", retweet_count "
        + ", retweeted_by_me "
        + ", my_retweet_id "
        + ", retweet_id "
        + ", retweet_user_id "
        + ", retweet_user_screen_name "
        + ", retweet_user_name "
        + ", retweet_user_profile_image_url "
        + ", retweet_user_protect "
        + ", gap "
        + ", created "
        + ", quote_id "
        + ", quote_user_id "
        + ", quote_user_name "
        + ", quote_user_screen_name "
        + ", quote_body "
        + ", quote_entities "
        + ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

    // All rows share one transaction, which commits only if setTransactionSuccessful is reached
    // before endTransaction.
    SQLiteDatabase db = openDatabase();

    // トランザクション開始
    db.beginTransaction();

    boolean rs = true;
    SQLiteStatement insert = null;

    try {
      try {
        // The statement is compiled once and reused for each tweet.
        insert = db.compileStatement(sql);

        // ツイートを１件ずつバインドする
        for (T tweet : tweetList) {
          // Parameter indexes start at 1, and the 33 binds must follow the column list order
          // exactly. Every parameter is rebound for each tweet because bindings carry over from
          // the previous row.
          int column = 1;

          bindString(insert, column++, key);
          bindLong(insert, column++, tweet.getId());
          bindLong(insert, column++, tweet.getUserId());
          bindString(insert, column++, tweet.getUserScreenName());
          bindString(insert, column++, tweet.getUserName());
          bindString(insert, column++, tweet.getUserProfileImageUrl());
          bindLong(insert, column++, booleanToInt(tweet.isUserProtect()));
          bindString(insert, column++, tweet.getText());
          bindString(insert, column++, tweet.getEntities());
          bindLong(insert, column++, booleanToInt(tweet.isFavorited()));
          bindString(insert, column++, tweet.getSource());
          bindLong(insert, column++, tweet.getCreatedAt());
          bindString(insert, column++, tweet.getGeo());
          bindLong(insert, column++, tweet.getInReplyToStatusId());
          bindLong(insert, column++, tweet.getInReplyToUserId());
          bindString(insert, column++, tweet.getInReplyToUserScreenName());
          bindLong(insert, column++, tweet.getRetweetCount());
          bindLong(insert, column++, booleanToInt(tweet.isRetweetedByMe()));
          bindLong(insert, column++, tweet.getMyRetweetId());
          bindLong(insert, column++, tweet.getRetweetId());
          bindLong(insert, column++, tweet.getRetweetUserId());
          bindString(insert, column++, tweet.getRetweetUserScreenName());
          bindString(insert, column++, tweet.getRetweetUserName());
          bindString(insert, column++, tweet.getRetweetUserProfileImageUrl());
          bindLong(insert, column++, booleanToInt(tweet.isRetweetUserProtect()));
          bindLong(insert, column++, booleanToInt(tweet.isGap()));
          bindLong(insert, column++, createdAt);
          bindLong(insert, column++, tweet.getQuoteId());
          bindLong(insert, column++, tweet.getQuoteUserId());
          bindString(insert, column++, tweet.getQuoteUserName());
          bindString(insert, column++, tweet.getQuoteUserScreenName());
          bindString(insert, column++, tweet.getQuoteBody());
          bindString(insert, column++, tweet.getQuoteEntities());

          // A constraint failure here, such as a tweet already stored under this key, throws and
          // ends the whole batch.
          insert.executeInsert();
        }

        db.setTransactionSuccessful();
      }
      catch (Exception e) {
        // Returning from the catch skips setTransactionSuccessful, so endTransaction in the
        // finally block rolls back every row already inserted in this batch. TimelineCache then
        // retries the tweets one by one.
        rs = false;
        AppLog.error(TAG, String.format("insertBulk: error. e=%s ", e.toString()));
        return rs;
      }
      try {
        AppLog.debug(TAG, String.format("insertBulk: done. %d", tweetList.size()));
      }
      catch (Exception e) {
        AppLog.error(TAG, String.format("insertBulk: error. e=%s ", e.toString()));
      }
    }
    finally {
      // insert is null when compileStatement itself threw.
      if (insert != null) {
        insert.close();
      }
      // トランザクション終了
      db.endTransaction();

    }
    // True once every tweet in the list executed without error; an empty list also gives true.
    return rs;
  }

  /**
   * 指定キーとツイートIDに一致するレコードを削除する。
   * 
   * @param key キー
   * @param tweetId ツイートID
   * @return 成功した場合 true
   */
  public boolean deleteByKeyAndTweetId(String key, long tweetId) {
    // Removes at most one row, given the unique (key, tweet_id) index.
    String whereClause = String.format("%s = ? AND %s = ?", "key", "tweet_id");
    String[] whereArgs = {key, String.valueOf(tweetId)};
    return deleteRows(tableName, whereClause, whereArgs);
  }

  /**
   * 指定したキーに一致するレコードを削除する。
   * 
   * @param key キー
   * @return 削除した場合 true
   */
  public boolean deleteByKey(String key) {
    // Clears one timeline's rows and leaves rows under other keys in the same file.
    String whereClause = String.format("%s = ?", "key");
    String[] whereArgs = {key};
    return deleteRows(tableName, whereClause, whereArgs);
  }

}
