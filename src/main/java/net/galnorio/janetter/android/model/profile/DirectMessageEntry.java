/*
 * Represents one direct message, built either from twitter4j objects or from a database Cursor
 * row, with Gson names on its fields. Mentions, media, hashtags and URLs are copied into one
 * Entities object. getEntities exposes that object as JSON, and the two text builders pass it with
 * the message text to a renderer. The outgoing flag decides which user id getTargetUserId returns
 * and which UserInfo getCounterpart returns. updateDirection sets the flag for API messages, while
 * cursor rows derive it by comparing target_user_id with the recipient id.
 */
package net.galnorio.janetter.android.model.profile;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.data.Message;
import net.galnorio.janetter.android.model.profile.text.DisplayTextRenderer;
import net.galnorio.janetter.android.model.profile.text.EntityText;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;

public class DirectMessageEntry implements Message {
	@SuppressWarnings("unused")
	private static final String TAG = DirectMessageEntry.class.getSimpleName();

	@SerializedName("b")
	private long messageId = -1;

	/** メッセージ送信者 */
	@SerializedName("d")
	private UserInfo sender;

	/** メッセージ受信者 */
	@SerializedName("e")
	private UserInfo recipient;

	@SerializedName("c")
	private boolean outgoing;

	@SerializedName("f")
	private String text = "";

	@SerializedName("g")
	private Entities entities = new Entities();

	@SerializedName("h")
	private long createdAt = 0;

	/**
	 * Builds the entry from API objects. sender comes from senderUser and recipient always comes
	 * from accountUser. outgoing stays false unless the four-argument constructor calls
	 * updateDirection.
	 */
	public DirectMessageEntry(DirectMessage directMessage, User senderUser,
			User accountUser) {
		// convert
		this.messageId = directMessage.getId();
		this.sender = new UserInfo(senderUser);
		this.recipient = new UserInfo(accountUser);

		this.text = directMessage.getText();
		this.createdAt = directMessage.getCreatedAt().getTime();

		this.storeMentions(directMessage.getUserMentionEntities());
		this.storeMedia(directMessage.getMediaEntities());
		this.storeHashtags(directMessage.getHashtagEntities());
		this.storeUrls(directMessage.getURLEntities());
	}

	/**
	 * In each of the four store methods, a null array leaves the matching slot of entities at its
	 * default. Otherwise each entity is copied with indices {start, end}, so a hashtag spanning
	 * characters 5 to 12 stores {5, 12}.
	 */
	private void storeHashtags(HashtagEntity[] entities) {
		if (entities == null) {
			return;
		}

		Entities.Hashtag[] result = new Entities.Hashtag[entities.length];
		for (int i = 0; i < entities.length; i++) {
			HashtagEntity entity = entities[i];

			Entities.Hashtag item = new Entities.Hashtag();
			item.indices = new int[] { entity.getStart(), entity.getEnd() };
			item.text = entity.getText();

			result[i] = item;
		}

		this.entities.setHashtags(result);
	}

	private void storeMedia(MediaEntity[] entities) {
		if (entities == null) {
			return;
		}

		Entities.Media[] result = new Entities.Media[entities.length];
		for (int i = 0; i < entities.length; i++) {
			MediaEntity entity = entities[i];

			Entities.Media item = new Entities.Media();
			item.indices = new int[] { entity.getStart(), entity.getEnd() };
			item.url = entity.getURL().toString();
			item.displayUrl = entity.getDisplayURL();
			item.expandedUrl = entity.getExpandedURL().toString();
			item.mediaUrl = entity.getMediaURL().toString();

			result[i] = item;
		}

		this.entities.setMedia(result);

	}

	private void storeUrls(URLEntity[] entities) {
		if (entities == null) {
			return;
		}

		Entities.Url[] result = new Entities.Url[entities.length];
		for (int i = 0; i < entities.length; i++) {
			URLEntity entity = entities[i];

			Entities.Url item = new Entities.Url();
			item.indices = new int[] { entity.getStart(), entity.getEnd() };
			item.url = entity.getURL().toString();
			item.displayUrl = entity.getDisplayURL();
			item.expandedUrl = entity.getExpandedURL().toString();

			result[i] = item;
		}

		this.entities.setUrls(result);

	}

	private void storeMentions(UserMentionEntity[] entities) {
		if (entities == null) {
			return;
		}

		Entities.UserMention[] result = new Entities.UserMention[entities.length];
		for (int i = 0; i < entities.length; i++) {
			UserMentionEntity entity = entities[i];

			Entities.UserMention item = new Entities.UserMention();
			item.indices = new int[] { entity.getStart(), entity.getEnd() };
			item.userId = entity.getId();
			item.screenName = entity.getScreenName();
			item.displayName = entity.getName();

			result[i] = item;
		}

		this.entities.setUserMentions(result);
	}

	@Override
	public String getEntities() {
		// This is the same JSON form that the cursor constructor parses back from the entities
		// column.
		return JsonHelper.toJson(this.entities);
	}

	@Override
	public String getSenderName() {
		return this.sender.getDisplayName();
	}

	@Override
	public String getSenderProfileImageUrl() {
		return this.sender.getProfileImageUrl();
	}

	@Override
	public String getRecipientProfileImageUrl() {
		return this.recipient.getProfileImageUrl();
	}

	@Override
	public String getRecipientName() {
		return this.recipient.getDisplayName();
	}

	/**
	 * Renders the text with the stored entities through DisplayTextRenderer. Unlike buildText, it
	 * has no fallback if rendering throws.
	 */
	public CharSequence buildLinkedText() {
		EntityText text = new DisplayTextRenderer(this.text);

		text.setEntities(this.entities);

		return text.buildText(true, true, false, false);
	}

	public CharSequence buildText(LinkSpanRenderer.LinkListener listener, Context context,
			int linkResId) {
		LinkSpanRenderer textObj = new LinkSpanRenderer(this.text, context, linkResId);

		textObj.setEntities(this.entities);
		textObj.setListener(listener);

		// Any exception during rendering returns the raw text without link spans, so the caller
		// still gets something to display.
		try {
			return textObj.getDisplayText();
		} catch (Exception e) {
			return this.text;
		}
	}

	@Override
	public long getCreatedAt() {
		return this.createdAt;
	}

	@Override
	public long getId() {
		return this.messageId;
	}

	@Override
	public long getRecipientId() {
		return this.recipient.getUserId();
	}

	@Override
	public String getRecipientScreenName() {
		return this.recipient.getScreenName();
	}

	@Override
	public long getSenderId() {
		return this.sender.getUserId();
	}

	@Override
	public String getSenderScreenName() {
		return this.sender.getScreenName();
	}

	/**
	 * Returns the sender id when outgoing and the recipient id otherwise. getCounterpart picks the
	 * UserInfo on the same condition.
	 */
	@Override
	public long getTargetUserId() {
		if (this.outgoing) {
			return this.getSenderId();
		}
		return this.getRecipientId();
	}

	@Override
	public String getText() {
		return this.text;
	}

	public Entities.Url[] getMediaEntities() {
		if (this.entities == null) {
			return null;
		}
		return this.entities.getMedia();
	}

	public UserInfo getRecipient() {
		return this.recipient;
	}

	public UserInfo getSender() {
		return this.sender;
	}

	public UserInfo getCounterpart() {
		if (this.outgoing) {
			return this.sender;
		}

		return this.recipient;
	}

	public Entities.Url[] getUrlEntities() {
		if (this.entities == null) {
			return null;
		}
		return this.entities.getUrls();
	}

	public boolean isOutgoing() {
		return this.outgoing;
	}

	/**
	 * Example: with sender id 10 and accountUserId 10, outgoing becomes false, so getTargetUserId
	 * then returns the recipient id. Any other account id sets outgoing to true.
	 */
	public void updateDirection(long accountUserId) {
		if (accountUserId == this.sender.getUserId()) {
			this.outgoing = false;
		} else {
			this.outgoing = true;
		}
	}

	/**
	 * Sets the direction from currentUserId after the main constructor runs; accountUser still
	 * becomes the recipient whatever the direction.
	 */
	public DirectMessageEntry(DirectMessage directMessage, User senderUser,
			User accountUser, long currentUserId) {
		this(directMessage, senderUser, accountUser);

		this.updateDirection(currentUserId);
	}

	/**
	 * Rebuilds an entry from a message table row, reading each column by name. Sender and
	 * recipient are rebuilt from their stored id, screen name, name and profile image URL, with
	 * false passed as the last UserInfo argument.
	 */
	public DirectMessageEntry(Cursor cursor) {
		this.messageId = cursor.getLong(cursor
				.getColumnIndex("message_id"));

		this.sender = new UserInfo(cursor.getLong(cursor
				.getColumnIndex("sender_id")),
				cursor.getString(cursor
						.getColumnIndex("sender_screen_name")),
				cursor.getString(cursor
						.getColumnIndex("sender_name")),
				cursor.getString(cursor
						.getColumnIndex("sender_profile_image_url")),
				false);

		this.recipient = new UserInfo(
				cursor.getLong(cursor
						.getColumnIndex("recipient_id")),
				cursor.getString(cursor
						.getColumnIndex("recipient_screen_name")),
				cursor.getString(cursor
						.getColumnIndex("recipient_name")),
				cursor.getString(cursor
						.getColumnIndex("recipient_profile_image_url")),
				false);

		long targetUserId = cursor.getLong(cursor
				.getColumnIndex("target_user_id"));

		// A row whose target_user_id equals the recipient id is read with outgoing false. Any
		// other target id sets outgoing to true.
		if (targetUserId == this.recipient.getUserId()) {
			this.outgoing = false;
		} else {
			this.outgoing = true;
		}

		this.text = cursor.getString(cursor
				.getColumnIndex("text"));

		this.createdAt = cursor.getLong(cursor
				.getColumnIndex("created_at"));

		String entityStr = cursor.getString(cursor
				.getColumnIndex("entities"));

		// On a parse failure, the error is logged with the message id, and entities keeps the
		// empty Entities from its field initializer, which ran before this constructor body.
		try {
			this.entities = JsonHelper.fromJson(entityStr, Entities.class);
		} catch (Exception e) {
			AppLog.error(TAG, "entity deserialize failed. "
					+ String.valueOf(this.messageId));
		}
	}
}
