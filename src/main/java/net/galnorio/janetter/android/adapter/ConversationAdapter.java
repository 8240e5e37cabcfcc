package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.view.ProfileImageView;

/**
 * One row per conversation: the latest message with each user (MessageStore.getLatestPerUser).
 * The last read message id of each conversation is kept in TimelineInfoStore under the list's
 * contents key, mapped by the other user's id; a conversation whose latest message came in after it
 * is unread.
 */
public class ConversationAdapter extends CursorInflaterAdapter {

	private final MessageListFragment fragment;
	private final String contentsKey;

	public ConversationAdapter(MessageListFragment fragment, Cursor cursor, long authUserId, String contentsKey) {
		super(fragment.getActivity(), cursor, authUserId);
		this.fragment = fragment;
		this.contentsKey = contentsKey;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(LayoutIds.messageUserListRow, parent, false);
		view.setTag(new ViewHolder(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final DirectMessageEntry entry = new DirectMessageEntry(cursor);
		final UserInfo target = entry.getCounterpart();
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.profileImage.setImageUrl(target.getProfileImageUrl());
		holder.profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onTargetClick(target.getAtScreenName(), target.getUserId());
			}
		});
		holder.profileImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fragment.onTargetSelected(target.getAtScreenName(), target.getUserId());
				return true;
			}
		});

		holder.nameView.setText(target.getDisplayName());
		holder.screenNameView.setText(target.getAtScreenName());
		holder.textView.setText(entry.getText());

		long createdAt = entry.getCreatedAt();
		if (AppSettings.isRelativeTime()) {
			holder.createdAtView.setText(DateFormatter.formatRelative(createdAt));
		} else {
			holder.createdAtView.setText(DateFormatter.formatSimple(createdAt));
		}
		// Like the tweet rows, read conversations show their time in the sub text color.
		holder.createdAtView.setTextColor(context.getResources().getColor(
				isUnread(entry) ? ColorIds.contentText : ColorIds.subText));
	}

	/**
	 * Messages the account sent itself never count as unread.
	 */
	private boolean isUnread(DirectMessageEntry entry) {
		if (entry.getSenderId() == userId) {
			return false;
		}
		return entry.getId() > TimelineInfoStore.getMappedValue(contentsKey, entry.getTargetUserId());
	}

	/**
	 * Returns null when the position has no row.
	 */
	public DirectMessageEntry getConversationAt(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
			return null;
		}
		return new DirectMessageEntry(cursor);
	}

	/**
	 * Marks the conversation with targetUserId read up to messageId. The messages received since
	 * the previous mark are taken off the list's unread count.
	 */
	public void updateReadState(long targetUserId, long messageId) {
		long lastReadId = TimelineInfoStore.getMappedValue(contentsKey, targetUserId);
		if (messageId <= lastReadId) {
			return;
		}
		int unread = DirectMessageRepository.countUnread(mContext, userId, targetUserId, lastReadId);
		TimelineInfoStore.subtractCount(contentsKey, unread);
		TimelineInfoStore.putMappedValue(contentsKey, targetUserId, messageId);
	}

	/**
	 * Marks every listed conversation read up to its latest message.
	 */
	public void markAllAsRead() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
			return;
		}
		do {
			DirectMessageEntry entry = new DirectMessageEntry(cursor);
			updateReadState(entry.getTargetUserId(), entry.getId());
		} while (cursor.moveToNext());
	}

	/**
	 * Shows the rows of cursor; the previous cursor is closed.
	 */
	public void replaceCursor(Cursor cursor) {
		changeCursor(cursor);
	}

	class ViewHolder {
		ProfileImageView profileImage;
		TextView nameView;
		TextView screenNameView;
		TextView createdAtView;
		TextView textView;

		ViewHolder(View view) {
			profileImage = (ProfileImageView) view.findViewById(R.id.user_profile_image);
			profileImage.setCover((ImageView) view.findViewById(R.id.user_profile_image_cover));
			nameView = (TextView) view.findViewById(R.id.user_name);
			screenNameView = (TextView) view.findViewById(R.id.user_screen_name);
			createdAtView = (TextView) view.findViewById(R.id.tweet_created_at);
			textView = (TextView) view.findViewById(R.id.tweet_text);
		}
	}
}
