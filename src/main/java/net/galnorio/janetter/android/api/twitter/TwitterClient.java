/*
 * Wraps one account's twitter4j Twitter and turns its responses into app models. Timelines,
 * favorites, list statuses and search results go through TwitterMappers.toStatusModels, and list
 * subscriptions go through toUserListModel. Direct messages are built here, with a lookup of each
 * sender and recipient. A null response becomes an empty list. A TwitterException from an API call
 * reaches the caller, except for per-message lookup errors that getDirectMessages absorbs.
 */
package net.galnorio.janetter.android.api.twitter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.util.FileLogger;

import twitter4j.DirectMessage;
import twitter4j.Location;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterAPIConfiguration;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * A wrapper for Twitter.
 */
public class TwitterClient {

    /**
     * Comes from createTwitterForAccount, which returns null when no account matches; every method
     * here then fails with NullPointerException.
     */
    private Twitter twitter = null;
    /**
     * The account's own id, stored in each DirectMessageEntry. The userId parameters of
     * getFavorites and getUserTimeline hide this field and name the user being read.
     */
    private long userId = -1;


    public TwitterClient(Context context, long userId) {
        twitter = TwitterProvider.createTwitterForAccount(context, userId);
        this.userId = userId;
    }

    /**
     * Returns a new mutable list on each call, so a caller can add to it.
     */
    public static List<DirectMessageEntry> emptyDirectMessages() {
        return new ArrayList<DirectMessageEntry>();
    }

    public static List<Tweet> emptyStatuses() {
        return new ArrayList<Tweet>();
    }

    /**
     * Reads one batch with a fixed count, then builds each entry with sender and recipient
     * profiles fetched by id.
     */
    public List<DirectMessageEntry> getDirectMessages(PagingParams paging) throws TwitterException {
        final List<DirectMessage> directMessages = twitter.getDirectMessages(50);
        if (directMessages == null) {
            return TwitterClient.emptyDirectMessages();
        }

        List<DirectMessageEntry> ret = new ArrayList<DirectMessageEntry>();

        // Caches users by id for this call only. Example: ten messages between the account and one
        // other person cost two showUser calls instead of twenty.
        Map<Long, User> userMap = new HashMap<Long, User>();

        // Walks from last to first, so ret is in the reverse of the API order, as toStatusModels
        // also produces.
        for (int i = directMessages.size() - 1; i >= 0; i--) {
            try {
                DirectMessage dm = directMessages.get(i);

                long senderId = dm.getSenderId();
                User sender;
                if (userMap.containsKey(new Long(senderId))) {
                    sender = userMap.get(new Long(senderId));
                }
                else {
                    sender = twitter.showUser(dm.getSenderId());
                    userMap.put(new Long(senderId), sender);
                }

                long recipientId = dm.getRecipientId();
                User recipient;
                if (userMap.containsKey(new Long(recipientId))) {
                    recipient = userMap.get(new Long(recipientId));
                }
                else {
                    recipient = twitter.showUser(dm.getRecipientId());
                    userMap.put(new Long(recipientId), recipient);
                }

                ret.add(new DirectMessageEntry(directMessages.get(i), sender, recipient, userId));
            }
            catch (TwitterException e) {
                // A network error or rate limit fails the whole read; a user that can't be looked
                // up (e.g. deleted) only skips its message.
                if (e.isCausedByNetworkIssue() || e.exceededRateLimitation()) throw e;
                FileLogger.warn("Chase e " + e);
            }
            catch (Exception e) {
                // Any other exception skips only the current message.
                FileLogger.warn("Chase e " + e);
            }
        }

        // Can be shorter than the response when messages were skipped.
        return ret;
    }

    public List<Tweet> getFavorites(long userId, PagingParams paging) throws TwitterException {
        // The Paging carries whatever count, maxId and sinceId were set on PagingParams.
        final ResponseList<Status> results = twitter.getFavorites(userId, paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public TwitterAPIConfiguration getApiConfiguration() throws TwitterException {
        // Returned as is, with no null check, unlike the list methods.
        final TwitterAPIConfiguration results = twitter.getAPIConfiguration();

        return results;
    }

    public List<Tweet> getUserListStatuses(long userListId, PagingParams paging) throws TwitterException {
        final ResponseList<Status> results = twitter.getUserListStatuses(userListId,
                paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public List<Tweet> search(SearchParams params) throws TwitterException {
        // The Query already holds the text plus any count, maxId and sinceId set on SearchParams.
        final QueryResult results = twitter.search(params.getQuery());
        if (results == null) {
            return emptyStatuses();
        }

        // Only the tweets of this one result page are mapped, in reverse order.
        return TwitterMappers.toStatusModels(results.getTweets());
    }

    public List<Tweet> getHomeTimeline(PagingParams paging) throws TwitterException {
        final ResponseList<Status> results = twitter.getHomeTimeline(paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public List<Tweet> getMentionsTimeline(PagingParams paging) throws TwitterException {
        final ResponseList<Status> results = twitter.getMentionsTimeline(paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public List<Tweet> getRetweetsOfMe(PagingParams paging) throws TwitterException {
        final ResponseList<Status> results = twitter.getRetweetsOfMe(paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public List<Tweet> getUserTimeline(long userId, PagingParams paging) throws TwitterException {
        final ResponseList<Status> results = twitter.getUserTimeline(userId, paging.getPaging());
        if (results == null) {
            return emptyStatuses();
        }

        return TwitterMappers.toStatusModels(results);
    }

    public List<Location> getAvailableTrends() throws TwitterException {
        // Returned as raw twitter4j Locations, not mapped to app models.
        return twitter.getAvailableTrends();
    }

    public UserListEntry subscribeUserList(long listId) throws TwitterException {
        // Wraps the list that the subscription call returns; a failing call throws before any
        // mapping.
        return TwitterMappers.toUserListModel(twitter.createUserListSubscription(listId));
    }

    public UserListEntry unsubscribeUserList(long listId) throws TwitterException {
        return TwitterMappers.toUserListModel(twitter.destroyUserListSubscription(listId));
    }

}
