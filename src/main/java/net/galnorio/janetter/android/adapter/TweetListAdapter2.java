/*
 * Shows Tweet objects as TweetView rows, wiring each view to the authenticated user id and a click
 * listener. One tweet can be selected by id: bindTweetView expands that tweet's view and collapses
 * all others, so the choice survives view recycling. The id lookups let callers change a tweet's
 * favorited or retweeted state in place; the new state shows once the rows are bound again.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.view.TweetView;

public class TweetListAdapter2 extends BaseAdapter {
    private static final String logTag = TweetListAdapter2.class.getSimpleName();
    protected List<Tweet> tweets;
    private TweetView.OnTweetClickListener listener;
    protected long authUserId;

    private TweetView selectedView = null;
    /**
     * -1 means nothing is selected; bindTweetView treats only positive ids as a selection.
     */
    private long selectedId = -1;
    private Context context;
    /**
     * A 10-density-unit top padding in pixels, computed once when the class loads; at density 2.0
     * it is 20.
     */
    private static final int paddingPx = (int)(JanetterApplication.density * 10);

    public TweetListAdapter2(Context context, long authUserId) {
        this.context = context;
        this.authUserId = authUserId;

        tweets = new ArrayList<Tweet>();
    }

    public void setListener(TweetView.OnTweetClickListener listener) {
        this.listener = listener;
    }

    public void addTweet(Tweet tweet) {
        this.tweets.add(tweet);
    }

    protected void bindTweetView(TweetView view, Tweet tweet, boolean fullInfo) {
        view.setAuthUserId(authUserId);
        view.setOnTweetClickListener(listener);
        // Expand or collapse is set on every bind, so a recycled view never keeps another tweet's
        // expanded state.
        if (selectedId > 0 && selectedId == tweet.getId()) {
            view.expand();
        } else {
            view.collapse();
        }
        view.setTweet(tweet, AppSettings.isThumbnailEnabled());
        view.update(fullInfo);
        view.hideGap();
        // Padding is reset first, then only the tweet at index 0 gets the top gap; indexOfTweet
        // scans the whole list on each bind.
        view.setPadding(0, 0, 0, 0);
        if (indexOfTweet(tweet.getId()) == 0) {
        	view.setPadding(0, paddingPx, 0, 0);
        }
    }

    public void clearSelection() {
        this.selectedView = null;
        this.selectedId = -1;
    }

    public void releaseView() {
        // The remembered view is collapsed on screen before the selection is dropped;
        // clearSelection alone changes no view.
        if (this.selectedView != null) {
            this.selectedView.showCollapsed();
        }

        this.clearSelection();
    }

    protected TweetView createTweetView() {
        return new TweetView(this.context);
    }

    @Override
    public Tweet getItem(int position) {
        return this.tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return this.tweets.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TweetView view = null;
        if (convertView == null) {
            view = this.createTweetView();
        } else {
            // Recycled views are cast straight to TweetView, so this adapter's list must only
            // receive views made by createTweetView.
            view = (TweetView)convertView;
        }

        Tweet tweet = getItem(position);
        this.bindTweetView(view, tweet, true);

        return view;
    }

    public Tweet findTweet(long cursor) {
        // Linear scan that returns the first tweet with a matching id, or null.
        for (int i = 0, l = this.tweets.size(); i < l; i++) {
            Tweet tweet = this.tweets.get(i);
            if (tweet.getId() == cursor) {
                return tweet;
            }
        }

        return null;
    }

    public int indexOfTweet(long cursor) {
        for (int i = 0, l = this.tweets.size(); i < l; i++) {
            Tweet tweet = this.tweets.get(i);
            if (tweet.getId() == cursor) {
                return i;
            }
        }

        // -1 when no tweet has that id.
        return -1;
    }

    public void selectView(TweetView view) {
        this.selectedView = view;
        // The id is kept as well as the view, so bindTweetView can keep the tweet expanded after
        // its view is recycled.
        this.selectedId = view.getTweet().getId();
    }

    public void refreshTweet(long cursor) {
        // Sets the favorited mark on the tweet in the list; visible rows show it after the next
        // bind.
        Tweet tweet = findTweet(cursor);
        if (tweet != null) {
            tweet.markFavorited();
        }
    }

    public void updateTweetState(long cursor, long myRetweetId) {
        Tweet tweet = this.findTweet(cursor);
        if (tweet != null) {
            // Records both the retweeted-by-me mark and the id of the user's own retweet on the
            // tweet.
            tweet.markRetweetedByMe();
            tweet.setMyRetweetId(myRetweetId);
        }
    }

    public void resetTweet(long cursor) {
        Tweet tweet = findTweet(cursor);
        if (tweet != null) {
            // Clears the favorited mark; unknown ids are ignored.
            tweet.clearFavorited();
        }
    }
}
