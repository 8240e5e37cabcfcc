/*
 * Binds tweet rows from a database cursor into TweetView rows, tracking one selected tweet, a
 * last-read tweet id and a set of ids drawn as gaps. bindView builds a Tweet from the current
 * cursor row and then applies expansion state, content, last-read coloring, gap marking and top
 * padding, in that order. Selection, last-read id and gap set are plain fields that callers change
 * through the public methods. bindView reads them on each bind, so a change shows on the next
 * bind.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.view.TweetView;

public class TweetCursorAdapter extends CursorInflaterAdapter {

    private static final String logTag = TweetCursorAdapter.class.getSimpleName();

    /**
     * Top padding for the first row: 10 dp converted to pixels, for example 20 at a density of 2.
     */
    private static final int firstItemPaddingTop = (int) (10f * JanetterApplication.density);

    private TweetView.OnTweetClickListener tweetClickListener;
    private TweetView selectedView = null;
    /**
     * -1 means no selection, because bindView only expands a row when this id is positive.
     */
    private long selectedTweetId = -1;
    /**
     * At -1, every positive tweet id is above it, so no row gets the read color until a value is
     * set.
     */
    private long lastReadTweetId = -1;

    private String userId3;

    private Set<Long> retweetedIds; // ids of tweets shown as a gap

    public TweetCursorAdapter(final Context context, final Cursor cursor, final String userId3, final long authUserId) {
        super(context, cursor, authUserId);
        this.userId3 = userId3;
        retweetedIds = new HashSet<Long>();

    }

    @Override
    public void bindView(final View view, final Context context, final Cursor c) {
        Tweet tweet = new Tweet(c);

        TweetView tweetView = (TweetView) view;

        tweetView.setAuthUserId(userId);

        tweetView.setOnTweetClickListener(tweetClickListener);
        // A recycled view may still be expanded for another tweet, so each bind sets the state one
        // way or the other.
        if (selectedTweetId > 0 && selectedTweetId == tweet.getId()) {
            tweetView.expand();

        } else {
            tweetView.collapse();
        }

        tweetView.setTweet(tweet, AppSettings.isThumbnailEnabled());

        // A row whose refresh throws is hidden, and the rest of the binding is skipped for it.
        try {
            tweetView.refresh();
            tweetView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            tweetView.setVisibility(View.GONE);
            return;
        }

        // tweets up to the last read one get another color
        if (tweet.getId() <= lastReadTweetId) {
            tweetView.setCreatedAtColor(ColorIds.subText);

        } else {
            tweetView.setCreatedAtColor(ColorIds.contentText);
        }

        final long tweetId = tweet.getId();

        // Once an id has been seen as a gap it is remembered. A later bind of the same id shows
        // the gap even if that cursor row no longer carries the flag, and markGap also flags this
        // Tweet object.
        if (tweet.isGap()) {
            retweetedIds.add(tweetId);
            tweetView.showGap();

        } else {
            if (retweetedIds.contains(tweetId)) {
                tweet.markGap();
                tweetView.showGap();

            } else {
                tweetView.hideGap();
            }
        }

        // make sure to be 0 in other case than first item
        tweetView.setPadding(0, 0, 0, 0);

        // the first item have larger space.
        if (c.getPosition() == 0) {
            tweetView.setPadding(0, firstItemPaddingTop, 0, 0);
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return new TweetView(this.mContext);
    }

    public void setTweetClickListener(final TweetView.OnTweetClickListener onTweetClickListener) {
        this.tweetClickListener = onTweetClickListener;
    }

    /**
     * Forgets the selection without touching any view. clearSelection collapses the shown view
     * first and then calls this.
     */
    public void resetSelection() {
        selectedView = null;
        selectedTweetId = -1;
    }

    public void clearSelection() {
        if (selectedView != null) {
            selectedView.showCollapsed();
        }
        resetSelection();
    }

    public long getLastReadTweetId() {
        return lastReadTweetId;
    }

    /**
     * Reads the row at position as a Tweet, and returns null if any exception is thrown while
     * reading.
     */
    public Tweet getTweet(final int position) {
        Tweet obj;

        try {
            obj = new Tweet((Cursor) getItem(position));

        } catch (Exception e) {
            return null;
        }

        return obj;
    }

    /**
     * -1 when the row can't be read.
     */
    public long getTweetId(final int position) {
        Tweet obj = getTweet(position);

        if (obj == null) {
            return -1;
        }

        return obj.getId();
    }

    public boolean isRetweeted(final long tweetId) {
        return retweetedIds.contains(tweetId);
    }

    public void clearRetweeted() {
        retweetedIds.clear();
    }

    public void removeRetweeted(final long tweetId) {
        retweetedIds.remove(tweetId);
    }

    /**
     * The selected id is taken from the view's tweet, so the view must already hold one.
     */
    public void setSelectedView(final TweetView selectedView) {
        this.selectedView = selectedView;
        this.selectedTweetId = selectedView.getTweet().getId();
    }

    public void setLastReadTweetId(final long lastReadTweetId) {
        this.lastReadTweetId = lastReadTweetId;
    }

    /**
     * Reads the tweet_id column of the row at position. A null row is ignored, and an
     * IndexOutOfBoundsException is logged with the old id left in place.
     */
    public void setLastReadTweetIdByPos(final int position) {
        Cursor cursor = (Cursor) getItem(position);

        if (cursor == null) {
            return;
        }

        try {
            this.lastReadTweetId = cursor.getLong(cursor.getColumnIndex("tweet_id"));

        } catch (IndexOutOfBoundsException e) {
            AppLog.warn(logTag, "setLastReadTweetIdByPos: error:" + e.toString());
        }
    }
}
