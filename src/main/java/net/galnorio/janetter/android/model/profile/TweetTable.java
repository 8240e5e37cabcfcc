/*
 * Static entry points for one profile's named tweet table. Each call opens a new TimelineCache
 * from the context, profile id and table name and forwards a single operation to it, so this class
 * keeps no state between calls. Callers choose the table by name and pass Tweet objects in.
 * Results that come back as TweetRecord are cast to Tweet.
 */
package net.galnorio.janetter.android.model.profile;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.galnorio.janetter.android.data.TimelineCache;
import net.galnorio.janetter.android.data.TweetRecord;

public class TweetTable {
    public static int saveTweets(Context context, long profileId, String table, List<Tweet> tweets) {
        return openTweetTable(context, profileId, table).insertAll(tweets);
    }

    public static boolean updateTweet(Context context, long profileId, String table, Tweet tweet) {
        return (openTweetTable(context, profileId, table).saveTweet(tweet));
    }

    public static boolean updateFavorited(Context context, long profileId, String table, Tweet tweet) {
        return (openTweetTable(context, profileId, table).updateFavorited(tweet));
    }

    public static boolean updateRetweeted(Context context, long profileId, String table, Tweet tweet) {
        return (openTweetTable(context, profileId, table).updateRetweeted(tweet));
    }

    public static int getRank(Context context, long profileId, String table, long id) {
        return (openTweetTable(context, profileId, table).getRank(id));
    }

    public static Cursor queryTweets(Context context, long profileId, String table) {
        return openTweetTable(context, profileId, table).queryCursor();
    }

    /**
     * Asks for at most one latest record; a null or empty list gives null, otherwise the record is
     * cast to Tweet.
     */
    public static Tweet getLatestTweet(Context context, long profileId, String table) {
        List<TweetRecord> tweets = openTweetTable(context, profileId, table).listLatest(1);

        return (tweets == null) ? null : (tweets.size() > 0 ? (Tweet) tweets.get(0) : null);
    }

    /**
     * Reports -1 both for a null list and for an empty one.
     */
    public static long getLatestTweetId(Context context, long profileId, String table) {
        List<TweetRecord> tweets = openTweetTable(context, profileId, table).listLatest(1);
        if (tweets == null) return -1L;
        if (tweets.size() <= 0) return -1;
        return tweets.get(0).getId();
    }

    /**
     * The record found is cast to Tweet.
     */
    public static Tweet getTweetById(Context context, long profileId, String table, long id) {
        return (Tweet) openTweetTable(context, profileId, table).findByTweetId(id);
    }

    public static Tweet findLatestBefore(Context context, long profileId, String table, long key) {
        return (Tweet) openTweetTable(context, profileId, table).findLatestBefore(key);
    }

    public static int countSinceBySource(Context context, long profileId, String table, long id, String val) {
        return (openTweetTable(context, profileId, table).countSinceBySource(id, val));
    }

    public static int countSinceByUser(Context context, long profileId, String table, long id, long val) {
        return (openTweetTable(context, profileId, table).countSinceByUser(id, val));
    }

    public static boolean deleteTweet(Context context, long profileId, String table, long id) {
        return (openTweetTable(context, profileId, table).deleteByTweetId(id));
    }

    /**
     * A new cache object is built for every call; nothing is cached or shared across calls.
     */
    private static TimelineCache<Tweet> openTweetTable(Context context, long profileId, String table) {
        return new TimelineCache<Tweet>(context, profileId, table);
    }

    public static boolean deleteAllTweets(Context context, long profileId, String table) {
        return (openTweetTable(context, profileId, table).deleteAll());
    }

    public static boolean deleteTweetsBySource(Context context, long profileId, String table, String userScreenName) {
        return (openTweetTable(context, profileId, table).deleteBySource(userScreenName));
    }

    public static boolean deleteTweetsByUser(Context context, long profileId, String table, long userId) {
        return (openTweetTable(context, profileId, table).deleteByUser(userId));
    }

    public static boolean trimTweets(Context context, long profileId, String table, int rowCount) {
        // The table name is passed to trimToCount again as well as to the constructor.
        return (openTweetTable(context, profileId, table).trimToCount(table, rowCount));
    }

    public static boolean vacuum(Context context, long profileId, String table) {
        return (openTweetTable(context, profileId, table).vacuum());
    }
}
