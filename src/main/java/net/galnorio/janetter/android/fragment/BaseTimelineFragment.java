package net.galnorio.janetter.android.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.adapter.TweetCursorAdapter;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.TwitterApiBaseService;
import net.galnorio.janetter.android.tweetmarker.TweetMarkerApi;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.TweetView;

/**
 * Tweet timeline shown from the local cache of contentsKey. Subclasses say in loadTweets how the
 * update service is asked for tweets; the result comes back through onServiceResult and the cursor
 * is queried again. The reading position is kept in TimelineInfoStore: the first visible tweet is
 * the last read one and the tweets above it count as unread. Columns that sync with TweetMarker
 * call fetchTweetsBeforeFirst from onResumeExtra and fetchNewerTweets from onPauseExtra.
 */
public abstract class BaseTimelineFragment extends PullableListFragment {

    private static final String TAG = BaseTimelineFragment.class.getSimpleName();

    /* CURSOR */
    protected Cursor cursor;

    /* FLAGS */
    protected boolean active = false;

    /* TweetMarker id newer than the cache, kept until a refresh brings its tweet; -1 for none */
    private long pendingLastReadId = -1;

    /**
     * Starts the update service for this timeline with the given extras (since id, max id, paging
     * count, gap flag). Subclasses add their own parameters, such as the target user or query.
     */
    protected abstract void loadTweets(Bundle extras);

    protected void onResumeExtra() {
        // for override
    }

    protected void onPauseExtra() {
        // for override
    }

    /**
     * TweetMarker collections of this timeline: "timeline" for home, "mentions" for mentions, the
     * key for lists and searches, none for other timelines.
     */
    protected List<String> getFilterList() {
        return new TimelineKey(contentsKey).getTargets();
    }

    /**
     * TweetMarker user names the position is written for: the signed-in account only. Columns that
     * several accounts share return every account.
     */
    protected List<String> getTwitterAccountIds() {
        List<String> ids = new ArrayList<String>();
        Account account = AccountRepository.findByServiceAndId(getAppContext(), "twitter", authUserId);
        if (account != null) {
            ids.add(account.screenName);
        }
        return ids;
    }

    /**
     * Reads the last-read tweet id from TweetMarker for the first account and collection and
     * moves the list to that tweet when it is in the cache, or after the refresh that brings a
     * newer one. Failures (-1) leave the list as is.
     */
    protected void fetchTweetsBeforeFirst() {
        final List<String> collections = getFilterList();
        final List<String> usernames = getTwitterAccountIds();
        if (collections.isEmpty() || usernames.isEmpty()) {
            return;
        }

        try {
            TweetMarkerApi api = TweetMarkerApi.create(getAppContext(), authUserId);
            api.requestLastRead(usernames.get(0), collections.get(0), new TweetMarkerApi.LastReadCallback() {
                @Override
                public void onLastRead(long id) {
                    // A result that arrives after onStop finds no cursor to search.
                    if (id <= 0 || !active) {
                        return;
                    }
                    showLastRead(id);
                }
            });
        } catch (IllegalArgumentException e) {
            AppLog.warn(TAG, "fetchTweetsBeforeFirst: " + e.toString());
        }
    }

    /**
     * Writes the first visible tweet to TweetMarker as the last-read one, for every account and
     * collection of this timeline, unless a newer marker waits for its tweet.
     */
    protected void fetchNewerTweets() {
        if (adapter == null || pendingLastReadId > 0) {
            return;
        }
        final long lastReadId = adapter.getTweetId(getFirstTweetPosition());
        final List<String> collections = getFilterList();
        if (lastReadId <= 0 || collections.isEmpty()) {
            return;
        }

        try {
            TweetMarkerApi api = TweetMarkerApi.create(getAppContext(), authUserId);
            api.postLastReadAll(getTwitterAccountIds(), collections, lastReadId);
        } catch (IllegalArgumentException e) {
            AppLog.warn(TAG, "fetchNewerTweets: " + e.toString());
        }
    }

    /**
     * Asks for the tweets newer than the newest cached one. Like the message list, no request is
     * started while the store reports this key active and not stale.
     */
    @Override
    public void refreshData(boolean showProgress) {
        if (TimelineInfoStore.isActive(contentsKey)
                && !TimelineInfoStore.isStale(contentsKey)) {
            clearLoading();
            return;
        }

        if (showProgress) {
            getBaseActivity().showProgressDialog(getStringSafe(R.string.reload_now));
        }

        Bundle extras = new Bundle();
        extras.putLong("JN_EX_L_SINCE_ID", TweetTable.getLatestTweetId(getAppContext(), authUserId, contentsKey));
        extras.putInt("JN_EX_I_PAGING_COUNT", AppSettings.getDefaultPagingCount());
        extras.putBoolean("JN_EX_B_GAP", false);
        // The service trims the cache only while the list is shown near its top.
        extras.putInt("JN_EX_I_TWEET_POS", getFirstTweetPosition());

        loadTweets(extras);
    }

    @Override
    protected ActionList createDialog() {
        ActionList actions = new ActionList();

        // Subclasses insert their own items at index 1, right after this one.
        actions.add(getStringSafe(bookmarked ? R.string.remove_bookmark : R.string.add_bookmark),
                new Runnable() {
                    @Override
                    public void run() {
                        if (bookmarked) {
                            unpinContents();
                        } else {
                            addPinnedContents();
                        }
                    }
                });

        actions.add(getStringSafe(R.string.read_all),
                new Runnable() {
                    @Override
                    public void run() {
                        markAllAsRead();
                    }
                });

        actions.add(getStringSafe(R.string.reload),
                new Runnable() {
                    @Override
                    public void run() {
                        refreshData(true);
                    }
                });

        actions.add(getStringSafe(R.string.clear_and_reload),
                new Runnable() {
                    @Override
                    public void run() {
                        clearTweetCache();
                        refreshData(true);
                    }
                });

        return actions;
    }

    /**
     * Shows the signed-in account's image in the header, making the image block visible again if
     * it was hidden.
     */
    protected void showHeaderImage() {
        ViewUtils.showById(headerView, R.id.contents_header_account_image_block);
        showHeaderBackground();
    }

    /**
     * The header post button opens the composer for the acting account.
     */
    @Override
    public void reloadContents() {
        Intent intent = new Intent(getAppContext(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, getActingAccountId());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        AppLog.info(TAG, "onStart: " + contentsKey);

        super.onStart();

        active = true;

        showLoadingCache();
        loadTimeline();
    }

    @Override
    public void onStop() {
        AppLog.info(TAG, "onStop: " + contentsKey);

        super.onStop();

        active = false;

        // onStart queries a new cursor through loadTimeline.
        closeCursor(cursor);
    }

    @Override
    public void onResume() {
        super.onResume();

        onResumeExtra();
    }

    @Override
    public void onPause() {
        AppLog.info(TAG, "onPause: " + contentsKey);

        super.onPause();

        saveReadPosition();
        onPauseExtra();
    }

    /**
     * Pages in the column pager are not paused when the user swipes away, so the reading position
     * is stored here as well.
     */
    @Override
    public void onPageLeave() {
        super.onPageLeave();

        saveReadPosition();
    }

    /**
     * Builds the adapter over a fresh cursor and moves to the stored reading position. A timeline
     * that is not bookmarked asks for new tweets the first time it is shown.
     */
    protected void loadTimeline() {
        if (!active) {
            return;
        }

        cursor = queryTweets();

        if (adapter == null) {
            adapter = new TweetCursorAdapter(getActivity(), cursor, contentsKey, authUserId);
            adapter.setTweetClickListener(this);
        } else {
            adapter.changeCursor(cursor);
        }
        listView.setAdapter(adapter);

        long lastReadId = TimelineInfoStore.getLastReadId(contentsKey);
        adapter.setLastReadTweetId(lastReadId);

        // New tweets may have arrived in the background, so the last read tweet is looked up
        // first and the stored position is only the fallback.
        int position = findTweetPosition(lastReadId);
        if (position < 0) {
            position = TimelineInfoStore.getPosition(contentsKey);
        }
        scrollToPosition(toListPosition(position));

        if (TimelineInfoStore.isPaused(contentsKey)) {
            if (TimelineInfoStore.isPending(contentsKey)) {
                clearLoading();
            }
            TimelineInfoStore.setPaused(contentsKey, false);
        }

        if (!refreshOnce && !bookmarked) {
            refreshData(true);
        } else {
            showEmptyMessage();
        }

        TimelineInfoStore.takePendingCount(contentsKey);
    }

    /**
     * Queries the cursor again and keeps the first visible tweet where it was, so tweets added
     * above it push nothing out of view.
     */
    public void refreshList() {
        // Does nothing before loadTimeline has created an adapter.
        if (adapter == null) {
            return;
        }

        final long topTweetId = adapter.getTweetId(getFirstTweetPosition());
        final View topView = listView.getChildAt(0);
        final int offset = (topView != null) ? topView.getTop() : 0;

        cursor = queryTweets();
        adapter.changeCursor(cursor);

        int position = findTweetPosition(topTweetId);
        if (position >= 0) {
            listView.setSelectionFromTop(toListPosition(position), offset);
        }
    }

    @Override
    protected void onServiceSuccess(Bundle extras) {
        AppLog.debug(TAG, "onServiceSuccess: " + contentsKey);

        // Set even when inactive, so the next loadTimeline does not ask again.
        refreshOnce = true;

        if (!active) {
            return;
        }

        TimelineInfoStore.takePendingCount(contentsKey);

        // A gap that was filled loses its mark; the service may mark a new one below it.
        if (extras.getBoolean("JN_EX_B_GAP", false)) {
            clearGap(extras.getLong("JN_EX_L_MAX_ID", -1));
        }

        refreshList();
        if (pendingLastReadId > 0) {
            showLastRead(pendingLastReadId);
        }
        clearLoading();
        getBaseActivity().dismissProgressDialog();

        showEmptyMessage();
        AppLog.debug(TAG, "new tweets: " + TwitterApiBaseService.getNewTweetsCount(extras));
    }

    @Override
    protected void onServiceFailure(Bundle extras) {
        AppLog.debug(TAG, "onServiceFailure: " + contentsKey + " " + TwitterApiBaseService.getStatusCode(extras));

        if (!active) {
            return;
        }

        clearLoading();
        getBaseActivity().dismissProgressDialog();

        showEmptyMessage();
        // Rebinding puts a gap row that was loading back to its text.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the gap below the tweet: asks for tweets older than it and newer than the next cached
     * one.
     */
    @Override
    public void onGapClick(TweetView tweetView, Tweet tweet) {
        Tweet next = TweetTable.findLatestBefore(getAppContext(), authUserId, contentsKey, tweet.getId());

        Bundle extras = new Bundle();
        extras.putLong("JN_EX_L_MAX_ID", tweet.getId());
        extras.putLong("JN_EX_L_SINCE_ID", (next != null) ? next.getId() : -1);
        extras.putInt("JN_EX_I_PAGING_COUNT", AppSettings.getDefaultPagingCount());
        extras.putBoolean("JN_EX_B_GAP", true);
        extras.putInt("JN_EX_I_TWEET_POS", getFirstTweetPosition());

        loadTweets(extras);
    }

    @Override
    public void onExpandRequest(TweetView tweetView, Tweet tweet) {
        // Only one row is expanded at a time.
        adapter.clearSelection();
        adapter.setSelectedView(tweetView);
    }

    @Override
    public void onExpandClick(TweetView tweetView, Tweet tweet) {
        // clearSelection would collapse the view again and call back here, so only forget it.
        adapter.resetSelection();
    }

    @Override
    protected void onFavoriteAdded(Tweet updated, long accountId) {
        super.onFavoriteAdded(updated, accountId);

        // The cached copy belongs to authUserId; other accounts' results leave it unchanged.
        if (updated == null || authUserId != accountId) {
            return;
        }

        updated.markFavorited();
        TweetTable.updateTweet(getAppContext(), authUserId, contentsKey, updated);
        refreshList();
    }

    @Override
    protected void onFavoriteRemoved(Tweet updated, long accountId) {
        super.onFavoriteRemoved(updated, accountId);

        if (updated == null || authUserId != accountId) {
            return;
        }

        updated.clearFavorited();
        TweetTable.updateTweet(getAppContext(), authUserId, contentsKey, updated);
        refreshList();
    }

    @Override
    protected void onRetweetAdded(Tweet updated, long accountId) {
        super.onRetweetAdded(updated, accountId);

        if (updated == null || authUserId != accountId) {
            return;
        }

        // The original tweet gets the mark and the new retweet's id as the user's own retweet.
        final Tweet retweetedTweet = updated.getRetweetedTweet();
        retweetedTweet.markRetweetedByMe();
        retweetedTweet.setMyRetweetId(updated.getId());
        TweetTable.updateRetweeted(getAppContext(), authUserId, contentsKey, retweetedTweet);
        refreshList();
    }

    @Override
    protected void onRetweetRemoved(Tweet updated, long accountId) {
        super.onRetweetRemoved(updated, accountId);

        if (updated == null || authUserId != accountId) {
            return;
        }

        // The result is the deleted retweet; the original tweet loses the mark.
        final Tweet retweetedTweet = updated.getRetweetedTweet();
        retweetedTweet.clearRetweet();
        TweetTable.updateRetweeted(getAppContext(), authUserId, contentsKey, retweetedTweet);
        refreshList();
    }

    @Override
    protected void onTweetDeleted(long accountId, long statusId) {
        super.onTweetDeleted(accountId, statusId);

        TweetTable.deleteTweet(getAppContext(), authUserId, contentsKey, statusId);
        refreshList();
    }

    protected Cursor queryTweets() {
        return TweetTable.queryTweets(getAppContext(), authUserId, contentsKey);
    }

    protected void showLoadingCache() {
        setEmptyText(getStringSafe(R.string.loading_cache));
    }

    protected void showEmptyMessage() {
        setEmptyText("");
    }

    /**
     * Position of the first visible tweet in the adapter, headers not counted. This is also the
     * number of unread tweets above it.
     */
    protected int getFirstTweetPosition() {
        if (listView == null) {
            return 0;
        }
        return Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
    }

    /**
     * Adapter position of the tweet in the current cursor, or -1 when it is not there. The cursor
     * is ordered by tweet id, newest first.
     */
    protected int findTweetPosition(long tweetId) {
        if (tweetId <= 0 || cursor == null || cursor.isClosed()) {
            return -1;
        }
        int column = cursor.getColumnIndex("tweet_id");
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i) && cursor.getLong(column) == tweetId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the first visible tweet as the last read one; the tweets above it are the unread
     * count shown by the location bar and the notifications.
     */
    protected void saveReadPosition() {
        if (adapter == null) {
            return;
        }
        final int position = getFirstTweetPosition();
        final long lastReadId = adapter.getTweetId(position);

        TimelineInfoStore.updateTimelineInfo(contentsKey, adapter.getCount(), position, lastReadId, position);
        if (position == 0) {
            ((MainActivity) getActivity()).markAsReadByKey(contentsKey);
        }
    }

    /**
     * Marks every cached tweet as read and moves to the newest one.
     */
    protected void markAllAsRead() {
        if (adapter == null) {
            return;
        }
        adapter.setLastReadTweetId(adapter.getTweetId(0));
        adapter.notifyDataSetChanged();
        scrollToTop();

        TimelineInfoStore.updateTimelineInfo(contentsKey, adapter.getCount(), 0, adapter.getTweetId(0), 0);
        ((MainActivity) getActivity()).markAsReadByKey(contentsKey);
    }

    /**
     * Removes the cached tweets and the timeline info of this key.
     */
    protected void clearTweetCache() {
        TweetTable.deleteAllTweets(getAppContext(), authUserId, contentsKey);
        TimelineInfoStore.removeInfo(contentsKey);
        if (adapter != null) {
            adapter.clearRetweeted();
        }
        refreshList();

        ((MainActivity) getActivity()).markAsReadByKey(contentsKey);
    }

    private void clearGap(long tweetId) {
        Tweet tweet = TweetTable.getTweetById(getAppContext(), authUserId, contentsKey, tweetId);
        if (tweet != null) {
            tweet.clearGap();
            TweetTable.updateTweet(getAppContext(), authUserId, contentsKey, tweet);
        }
        // The adapter remembers gap ids across rebinding until told to forget them.
        if (adapter != null) {
            adapter.removeRetweeted(tweetId);
        }
    }

    private void showLastRead(long tweetId) {
        final int position = findTweetPosition(tweetId);
        pendingLastReadId = (position < 0 && tweetId > adapter.getTweetId(0)) ? tweetId : -1;
        if (position < 0) {
            return;
        }
        adapter.setLastReadTweetId(tweetId);
        adapter.notifyDataSetChanged();
        scrollToPosition(toListPosition(position));
    }
}
