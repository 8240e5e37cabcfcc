/*
 * Decides which tweets and direct messages are hidden by mute filters and returns the items of a
 * batch that survive. Three MuteItem lists, loaded once from MuteRepository stores 0, 1 and 2,
 * serve as user-name, word and source filters. shouldFilterTweet and shouldFilterMessage run their
 * checks in a fixed order and stop at the first hit. The batch methods stamp lastFilterTime, which
 * drives expiry of user filters, and then keep each item that no filter hits or whose author is in
 * ignoredUserIds.
 */
package net.galnorio.janetter.android.j;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.Entities;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.util.AppLog;

public class MessageFilter {
	private static final String TAG = "a";

	private List<MuteItem> userFilters = new ArrayList();
	private List<MuteItem> wordFilters = new ArrayList();
	private List<MuteItem> sourceFilters = new ArrayList();

	private Context context;

	/**
	 * This is the start of the last batch in epoch milliseconds. It is -1 before any batch, so
	 * isExpired returns false until a batch has run.
	 */
	private long lastFilterTime = -1L;

	private boolean ignoreRetweets = false;
	private boolean ignoreReplies = false;

	/**
	 * Null means no author is exempt. The list is held as given.
	 */
	private List<Long> ignoredUserIds = null;

	public MessageFilter(Context context)
	{
		userFilters = MuteRepository.createStore(context, 0).getItems();
		wordFilters = MuteRepository.createStore(context, 1).getItems();
		sourceFilters = MuteRepository.createStore(context, 2).getItems();

		this.context = context;
	}

	private boolean isIgnoredByFlags(MuteItem filter) {
		// With ignoreRetweets set, any filter whose isForTweets is true is skipped, and with
		// ignoreReplies set, any filter whose isForUsers is true is skipped.
		if ((ignoreRetweets) && (filter.isForTweets())) {
			return true;
		}
		if ((ignoreReplies) && (filter.isForUsers())) {
			return true;
		}
		return false;
	}

	private boolean isFromIgnoredUser(DirectMessageEntry message) {
		if (ignoredUserIds == null || message == null) return false;

		return ignoredUserIds.contains(message.getSenderId());
	}

	private boolean isFromIgnoredUser(Tweet status) {
		if (ignoredUserIds == null || status == null) {
			return false;
		}
		return (ignoredUserIds.contains(Long.valueOf(status.getUserId()))) || (ignoredUserIds.contains(Long.valueOf(status.getRetweetUserId())));
	}

	// A filter without a positive expiry time never expires.
	private boolean isExpired(MuteItem filter) {
		if (filter.expireAt <= 0L) {
			return false;
		}
		// The comparison uses the batch start rather than the current clock, so every item in one
		// batch sees the same cut-off. Example: with expireAt 1000, a batch stamped 1001 expires
		// the filter, while one stamped 1000 keeps it.
		return lastFilterTime > filter.expireAt;
	}

	private boolean matchesSource(String source) {
		for (MuteItem sourceFilter : sourceFilters) {
			if (sourceFilter == null) {
				continue;
			}
			if (isIgnoredByFlags(sourceFilter)) {
				continue;
			}
			if (sourceFilter.isRegex()) {
				// Plain source filters go through equalsValue, whereas plain word filters in
				// matchesText go through containsValue.
				if (sourceFilter.matchesPattern(source)) {
					return true;
				}
			} else {
				if (sourceFilter.equalsValue(source)) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean matchesEntities(Entities.Url[] entities) {
		if (entities == null) {
			return false;
		}
		for (Entities.Url entity : entities) {
			// Expanded URLs are run through the word filters, so word mutes also apply to link
			// targets.
			if (matchesText(entity.getExpandedUrl()))
				return true;
		}
		return false;
	}

	private boolean matchesUserName(String userName) {
		for (MuteItem userFilter : userFilters) {
			if (userFilter == null) continue;

			// Only user filters are checked for expiry here. An expired one is removed from
			// MuteUserStore and skipped.
			if (isExpired(userFilter)) {
				MuteUserStore.getInstance(context).removeItem(userFilter);
				AppLog.verbose(TAG, "expired: " + userFilter.value);
				continue;
			}
			if (isIgnoredByFlags(userFilter)) {
				continue;
			}
			if (userFilter.equalsValue(userName))
				return true;
		}
		return false;
	}

	private boolean matchesText(String text) {
		for (MuteItem wordFilter : wordFilters) {
			if (wordFilter == null) {
				continue;
			}
			if (isIgnoredByFlags(wordFilter)) {
				continue;
			}
			if (wordFilter.isRegex()) {
				if (wordFilter.matchesPattern(text)) {
					return true;
				}
			} else {
				if (wordFilter.containsValue(text)) {
					return true;
				}
			}
		}

		return false;
	}

	// Keeps messages from ignored users and messages that no filter matches.
	public List<DirectMessageEntry> filterMessages(List<DirectMessageEntry> messageList)
	{
		AppLog.debug(TAG, "Matching filterMessages start");
		if (messageList == null) {
			return null;
		}
		lastFilterTime = new Date().getTime();
        List<DirectMessageEntry> filteredItems = new ArrayList();
		for (DirectMessageEntry message : messageList) {
			// A listed sender's message is kept without running shouldFilterMessage, so even a
			// matching filter cannot drop it.
			if ((isFromIgnoredUser(message)) || (!shouldFilterMessage(message))) {
				filteredItems.add(message);
			}
		}
        AppLog.debug(TAG, "Matching filterMessages end");
		return filteredItems;
	}

	public List<Tweet> filterStatuses(List<Tweet> statusList)
	{
		AppLog.debug(TAG, "Matching start");
		if (statusList == null) {
			return null;
		}
		lastFilterTime = new Date().getTime();
        List<Tweet> filteredItems = new ArrayList();
		for (Tweet status : statusList) {
			// The same rule applies to tweets: a listed author or retweeter skips every filter,
			// including the expiry removal of user filters.
			if ((isFromIgnoredUser(status)) || (!shouldFilterTweet(status))) {
                filteredItems.add(status);
			}
		}
        AppLog.debug(TAG, "Matching end");
		return filteredItems;
	}

	public boolean shouldFilterMessage(DirectMessageEntry message)
	{
		// A null entry counts as filtered, so the batch methods drop it.
		if (message == null)
			return true;
		if (matchesUserName(message.getSenderScreenName()))
			return true;
		if (matchesText(message.getText()))
			return true;
		if (matchesEntities(message.getUrlEntities())) {
			return true;
		}
		if (matchesEntities(message.getMediaEntities())) {
			return true;
		}

		return false;
	}

	public boolean shouldFilterTweet(Tweet status)
	{
		if (status == null) {
			return true;
		}
		if (matchesUserName(status.getUserScreenName())) {
			return true;
		}
		// The retweeter's name is checked only for retweets.
		if (status.isRetweet()) {
			if (matchesUserName(status.getRetweetUserScreenName())) {
				return true;
			}
		}

		if (matchesText(status.getText())) {
			return true;
		}
		if (matchesEntities(status.getMediaUrlEntities())) {
			return true;
		}
		if (matchesEntities(status.getMediaEntities())) {
			return true;
		}
		if (matchesSource(status.getSource())) {
			return true;
		}

		return false;
	}

	public void setIgnoredUserIds(List<Long> ignoredUserIds)
	{
		this.ignoredUserIds = ignoredUserIds;
	}

	public void setIgnoreRetweets(boolean ignoreRetweets)
	{
		this.ignoreRetweets = ignoreRetweets;
	}

	public void setIgnoreReplies(boolean ignoreReplies)
	{
		this.ignoreReplies = ignoreReplies;
	}
}
