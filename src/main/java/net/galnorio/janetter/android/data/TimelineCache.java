package net.galnorio.janetter.android.data;

import android.content.Context;
import android.database.Cursor;

import net.galnorio.janetter.android.util.Digest;
import net.galnorio.janetter.android.util.TimelineKey;

import java.util.List;

/**
 * Cache for one timeline key. Each user and key pair gets its own database file, all sharing the
 * table named tweets.
 */
public class TimelineCache<T extends TweetRecord> {

  protected Context context;
  protected String dbFileName;
  protected String sourceKey;

  /**
   * コンストラクタ。
   * 
   * @param context コンテキスト
   * @param userId ユーザID
   * @param sourceKey テーブル内項目キー
   */
  public <T> TimelineCache(Context context, long userId, String sourceKey) {
    this.context = context;
    this.dbFileName = buildDbFileName("tweets", userId, sourceKey);
    this.sourceKey = sourceKey;
  }

  private TweetTable<T> getTable() {
    return TweetTable.getInstance(context, dbFileName, "tweets");
  }

  public static String getDbFileName(long userId, String key) {
    return buildDbFileName("tweets", userId, key);
  }

  /**
   * Search keys are replaced by their SHA-1 digest, giving names like
   * tweets-42-search.<digest>.sqlite. Other keys are escaped first. Either way, the user id keeps
   * different accounts in separate files.
   */
  private static String buildDbFileName(String prefix, long userId, String key) {
    if (TimelineKey.isSearchKey(key)) {
      String keyHash = Digest.digest(key, "SHA-1"); // hashコード
      return String.format("%s-%d-search.%s.sqlite", prefix, userId, keyHash);
    }
    else {
      return String.format("%s-%d-%s.sqlite", prefix, userId, TimelineKey.escape(key));
    }
  }

  /**
   * リストの内容をすべて挿入する。
   * 
   * @param tweetList ツイートデータ一覧
   * @return 挿入成功した件数
   */
  public int insertAll(List<T> tweetList) {
    if (tweetList == null) {
      return 0;
    }

    int insertedCount = tweetList.size();

    // 一括挿入に失敗した場合は１件ずつ挿入する
    if (!getTable().insertBulk(sourceKey, tweetList)) {
      insertedCount = 0;
      for (T tweet : tweetList) {
        if (this.insert(tweet)) {
          insertedCount++;
        }
      }
    }
    return insertedCount;
  }

  /**
   * レコードを挿入する。
   * 
   * @param tweet ツイートレコード
   * @return 挿入できた場合 true
   */
  public boolean insert(T tweet) {
    if (tweet == null) {
      return false;
    }

    long id = getTable().insertTweet(sourceKey, tweet);
    // An id of 0 or less means the row was not inserted.
    return (id > 0) ? true : false;
  }

  /**
   * カーソルを取得する。
   * 
   * @return Cursor
   */
  public Cursor queryCursor() {
    return getTable().queryByKey(sourceKey);
  }

  /**
   * ツイートIDに合致するレコードを取得する。
   * 
   * @param tweetId ツイートID
   * @return ツイートレコード
   */
  public TweetRecord findByTweetId(long tweetId) {
    return getTable().findByTweetId(sourceKey, tweetId);
  }

  /**
   * 端末にある最新リストを取得する。
   * 
   * @param limit リミット
   * @return ツイート一覧
   */
  public List<TweetRecord> listLatest(int limit) {
    return getTable().listByKey(sourceKey, limit);
  }

  /**
   * しおりとなっている ツイートID以降のツイート件数を取得する。
   * 
   * @param sinceTweetId しおり
   * @param source 送信元
   * @return 件数
   */
  public int countSinceBySource(long sinceTweetId, String source) {
    return getTable().countSinceBySource(sourceKey, sinceTweetId, source);

  }

  /**
   * しおりとなっている ツイートID以降のツイート件数を取得する。
   * 
   * @param sinceTweetId しおり
   * @param userId ユーザID
   * @return 件数
   */
  public int countSinceByUser(long sinceTweetId, long userId) {
    return getTable().countSinceByUser(sourceKey, sinceTweetId, userId);
  }

  /**
   * 指定した ツイートID の順位を取得する。
   * 
   * @param sinceTweetId ツイートID
   * @return 順位
   */
  public int getRank(long sinceTweetId) {
    return getTable().getRank(sourceKey, sinceTweetId);
  }

  /**
   * 指定ツイートIDより過去にあるツイートレコードを取得する。
   * 
   * @param beforeTweetId ツイートID
   * @return ツイートレコード
   */
  public TweetRecord findLatestBefore(long beforeTweetId) {
    return getTable().findLatestBefore(sourceKey, beforeTweetId);
  }

  /**
   * ツイートIDをキーにレコードを削除する。
   * 
   * @param tweetId ツイートID
   * @return 削除成否
   */
  public boolean deleteByTweetId(long tweetId) {
    return getTable().deleteByKeyAndTweetId(sourceKey, tweetId);
  }

  /**
   * キーが一致するレコードをまとめて削除する。
   * 
   * @return 削除成否
   */
  public boolean deleteAll() {
    return getTable().deleteByKey(sourceKey);
  }

  /**
   * 送信元が一致するレコードをまとめて削除する。
   * 
   * @param source システム
   * @return 削除成否
   */
  public boolean deleteBySource(String source) {
    return getTable().deleteByKeyAndSource(sourceKey, source);
  }

  /**
   * 指定ユーザのツイートを削除する。
   * 
   * @param userId ユーザID
   * @return 削除成否
   */
  public boolean deleteByUser(long userId) {
    return getTable().deleteByKeyAndUser(sourceKey, userId);
  }

  /**
   * レコード数を一定数に維持するためにレコードを削除する。
   */
  public boolean trimToCount(String key, int recordMaxCount) {
    return getTable().trimToCount(key, recordMaxCount);
  }

  /**
   * ツイートレコードを更新する。
   * 
   * @param tweet 新しいツイートレコード
   * @return 成功した場合 true
   */
  public boolean saveTweet(T tweet) {
    if (tweet == null) {
      return false;
    }

    return getTable().updateTweet(sourceKey, tweet);
  }

  /**
   * お気に入りフラグを更新する
   * 
   * @param tweet ツイートレコード
   * @return 成功した場合 true
   */
  public boolean updateFavorited(T tweet) {
    if (tweet == null) {
      return false;
    }
    return getTable().updateFavorited(sourceKey, tweet);
  }

  /**
   * リツイートフラグを更新する。
   * 
   * @param tweet ツイートレコード
   * @return 成功した場合 true
   */
  public boolean updateRetweeted(T tweet) {
    if (tweet == null) {
      return false;
    }
    return getTable().updateRetweeted(sourceKey, tweet);
  }

  /**
   * テーブルの vacuum 結果を返す。
   * 
   * @return 成功時 true
   */
  public boolean vacuum() {
    return getTable().vacuum();
  }
}
