/*
 * Fetches and stores new items for one timeline, either tweets or direct messages chosen by the
 * action, and records the outcome in the intent's Bundle. fetchInBackground is the single-timeline
 * path: isDuplicate guards against an update already running, prepareUpdate marks the key active
 * in TimelineInfoStore, executeUpdate fetches, filters and saves, and saveUpdateResult moves the
 * status and new count from the Bundle into TimelineInfoStore. Subclasses reuse these protected
 * steps in the same order and can switch off cache trimming through isBroadcastEnabled.
 */
package net.galnorio.janetter.android.service;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.j.MessageFilter;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.TimelineKey;

import twitter4j.TwitterException;

/**
 * タイムラインを更新するServiceクラス
 */
public class TimelineUpdateService extends TwitterApiBaseService {

    private static final String logTag = TimelineUpdateService.class.getSimpleName();

    /**
     * Trims the stored timeline to cacheSize and vacuums it, but only when no gap was marked and
     * JN_EX_I_TWEET_POS is from 0 to 349; a missing position reads as -1 and skips.
     */
    private void maybeCacheTweets(Bundle data, long accountId, String key, int cacheSize) {
        boolean hasGap = data.getBoolean("JN_EX_B_GAP", false);
        if (hasGap) {
            return;
        }

        // 表示位置が先頭付近のときだけキャッシュを整理する
        int tweetPosition = data.getInt("JN_EX_I_TWEET_POS", -1);
        if (tweetPosition < 0 || tweetPosition >= 350) {
            return;
        }

        // Trim to cacheSize first, then vacuum, for the same account and key.
        TweetTable.trimTweets(getApplicationContext(), accountId, key, cacheSize);
        TweetTable.vacuum(getApplicationContext(), accountId, key);
    }

    /**
     * 末尾のツイートがmax_idと同じなら除外する
     */
    private void removeMaxIdTweet(List<Tweet> list, Bundle data) {
        if (data == null) {
            return;
        }
        // Only the last tweet is compared: with a max id of 900 and a list ending in tweet 900,
        // that tweet is dropped, while a match earlier in the list stays.
        long maxId = data.getLong("JN_EX_L_MAX_ID", -1);
        if (maxId < 0) {
            return;
        }
        if (list == null) {
            return;
        }
        int size = list.size();
        if (size == 0) {
            return;
        }
        Tweet tweet = list.get(size - 1);

        // max_idの位置にあるツイートを除外
        if (tweet.getId() == maxId) {
            list.remove(tweet);
        }
    }

    /**
     * Builds a new list of the non-retweets, leaving the input untouched.
     */
    private List<Tweet> filterOutHidden(List<Tweet> list) {
        List<Tweet> retval = new ArrayList<Tweet> ();
        for (Tweet tweet : list) {
            if (tweet.isRetweet() == false) {
                retval.add(tweet);
            }
        }
        return retval;
    }

    private int updateTimelineTweets(Bundle data, long accountId, String key) throws Exception {
        List<Tweet> list = fetchTweetItemList(data, key, accountId);

        MessageFilter filter = new MessageFilter(getApplicationContext());
        // Retweets are ignored only on mention timelines, and the ids of all stored accounts are
        // passed as ignored user ids.
        filter.setIgnoreRetweets(TimelineKey.isMentionKey(key));
        filter.setIgnoredUserIds(AccountRepository.getAccountIds(getApplicationContext()));
        list = filter.filterStatuses(list);

        if (TimelineKey.isMentionKey(key)) {
            list = filterOutHidden(list);
        }
        // Runs before markBoundary, so a removed max-id tweet is not counted toward the gap test.
        removeMaxIdTweet(list, data);
        markBoundary(list, data);

        // saveTweets' return value becomes the new count.
        return TweetTable.saveTweets(getApplicationContext(), accountId, key, list);
    }

    private int updateMessages(Bundle data, long accountId, String key) throws Exception {
        List list = fetchMessageItemList(data, accountId);
        FileLogger.info("Chase resv msg " + list.size());

        MessageFilter filter = new MessageFilter(getApplicationContext());
        filter.setIgnoreReplies(true);
        filter.setIgnoredUserIds(AccountRepository.getAccountIds(getApplicationContext()));
        List<DirectMessageEntry> messages = filter.filterMessages(list);

        return DirectMessageRepository.saveMessages(getApplicationContext(), accountId, messages);
    }

    private void markBoundary(List<Tweet> statuses, Bundle data) {
        if (statuses == null) {
            return;
        }
        double getCount = statuses.size();
        double requestCount = getPagingCount(data);
        // If more than half the requested page came back, the first tweet gets a gap mark: with
        // 200 requested, 101 marks and 100 does not; an empty list never marks for a non-negative
        // request count.
        if (getCount > requestCount * 0.5) {
            statuses.get(0).markGap();
        }
    }

    protected void executeUpdate(String action, Bundle data, long accountId, String key) {
        // Success is set first and stays unless an exception handler overwrites the result.
        data.putBoolean("JN_EX_B_SUCCESS", true);
        try {
            int newCount = 0;
            if (action.equals("JN_ACTION_TIMELINE_UPDATE")) {
                newCount = updateTimelineTweets(data, accountId, key);

                // Subclasses that return false from isBroadcastEnabled skip the trimming.
                if (isBroadcastEnabled()) {
                    maybeCacheTweets(data, accountId, key, 500);
                }
            } else if (action.equals("JN_ACTION_MESSAGE_TIMELINE_UPDATE")) {
                newCount = updateMessages(data, accountId, key);
            } else {
                AppLog.warn(logTag, "executeService: invalid action. " + action);
                // An unknown action returns without finishUpdate, so no new count is written.
                return;
            }

            AppLog.debug(logTag, String.format("executeUpdateTimeline done. key:%s count:%d thread:%s", key, newCount, Thread.currentThread().getName()));
            finishUpdate(data, newCount);
        } catch (TwitterException ex) {
            AppLog.error(logTag, "executeUpdateTimeline twex:" + ex.toString());
            setTwitterExceptionResult(data, ex);
        } catch (Exception ex) {
            AppLog.error(logTag, "executeUpdateTimeline ex:" + ex.toString());
            setExceptionResult(data, ex);
        }
    }

    protected boolean isDuplicate(long accountId, String key) {
        boolean isActive = TimelineInfoStore.isActive(key);
        boolean isStale = TimelineInfoStore.isStale(key);
        // An active key counts as duplicate only while it is not stale.
        return isActive && isStale == false;
    }

    protected void finishUpdate(Bundle data, int count) {
        super.setSuccessResult(data);

        setNewTweetsCount(data, count);
    }

    protected void prepareUpdate(long accountId, String key) {
        TimelineInfoStore.markActive(key);
        TimelineInfoStore.touch(key);
    }

    protected void saveUpdateResult(Bundle data, long accountId, String key) {
        int newCount = getNewTweetsCount(data);

        // Status code and error message from the Bundle go into TimelineInfoStore through
        // setMaxCount and setCursor.
        TimelineInfoStore.setMaxCount(key, getStatusCode(data));
        TimelineInfoStore.setCursor(key, getErrorMessage(data));

        // The new count is added to both the pending and the total counters that notifications
        // read.
        TimelineInfoStore.addPending(key, newCount);
        TimelineInfoStore.markPending(key);
        TimelineInfoStore.addCount(key, newCount);
    }

    @Override
    protected void onFetchFinished(String action, Bundle data) {
        Intent intent = new Intent();
        intent.setAction("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
        intent.putExtras(data);
        sendBroadcast(intent);
    }

    @Override
    protected void fetchInBackground(String action, Bundle data) {
        long accountId = data.getLong("JN_EX_L_AUTH_USER_ID", -1);
        String key = data.getString("JN_EX_S_CONTENTS_KEY");

        // A duplicate writes the no-update result and skips all three steps.
        if (isDuplicate(accountId, key) == false) {
            prepareUpdate(accountId, key);

            executeUpdate(action, data, accountId, key);

            saveUpdateResult(data, accountId, key);
        } else {
            setResultNoUpdate(data);
            AppLog.debug(logTag, "executeService: update duplicate. " + key);
        }
    }

    protected boolean isBroadcastEnabled() {
        return true;
    }

}
