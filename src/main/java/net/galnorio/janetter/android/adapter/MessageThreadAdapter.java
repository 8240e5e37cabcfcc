/*
 * Builds each row of a direct message thread in code rather than from a layout and binds one
 * DirectMessageEntry to it per cursor row. newView makes a single shape of row that holds both
 * possible profile images, and bindView decides per row which side it belongs to by comparing the
 * sender with the signed-in account. Taps and long presses on images and text go back to the
 * owning MessageThreadFragment. Calling displayMode rebinds every visible row with clickable
 * links.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.ThemeStyles;
import net.galnorio.janetter.android.fragment.twitter.MessageThreadFragment;
import net.galnorio.janetter.android.k.FontSize;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ProfileImageView;

/**
 * The messages of one thread, oldest first (MessageStore.getByTargetUser). Each row is a balloon
 * with the sender's image beside it: the account's own messages on the right in the blue balloon,
 * the other user's on the left in the gray one.
 */
public class MessageThreadAdapter extends CursorInflaterAdapter {

	/**
	 * Pixel sizes worked out once, when the class loads, from the density at that moment; density
	 * 2.0 gives a 80px image and 12px spacing.
	 */
	private static final int iconSize = (int) (40 * JanetterApplication.density);
	private static final int spacing = (int) (6 * JanetterApplication.density);

	/**
	 * Receives user clicks, user long clicks and message long clicks from the rows.
	 */
	private final MessageThreadFragment fragment;
	/** Until displayMode is called, the text is shown without clickable links. */
	private LinkSpanRenderer.LinkListener linkListener;

	/**
	 * authUserId becomes userId in the base class and is what marks a message as the account's
	 * own.
	 */
	public MessageThreadAdapter(MessageThreadFragment fragment, Cursor cursor, long authUserId) {
		super(fragment.getActivity(), cursor, authUserId);
		this.fragment = fragment;
	}

	/**
	 * Shows links, mentions and hashtags as clickable spans that report to listener.
	 */
	public void displayMode(LinkSpanRenderer.LinkListener listener) {
		this.linkListener = listener;
		// Rebinds the visible rows so they pick up the new listener.
		notifyDataSetChanged();
	}

	/**
	 * Shows the rows of cursor; the previous cursor is closed.
	 */
	public void setCursor(Cursor cursor) {
		changeCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Children go in a fixed order (other image, balloon, own image), so hiding one image puts
		// the balloon on the correct side.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(spacing, spacing, spacing, spacing);

		ViewHolder holder = new ViewHolder();
		holder.otherImage = new ProfileImageView(context, null);
		row.addView(holder.otherImage, new LinearLayout.LayoutParams(iconSize, iconSize));

		holder.balloon = new LinearLayout(context);
		holder.balloon.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams balloonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		balloonParams.setMargins(spacing, 0, spacing, 0);
		row.addView(holder.balloon, balloonParams);

		holder.textView = new TextView(context);
		// The balloon leaves room for the image and the margins on both sides.
		holder.textView.setMaxWidth(parent.getResources().getDisplayMetrics().widthPixels - 2 * (iconSize + 3 * spacing));
		// With a 1080px wide display, 80px images and 12px spacing, the text is capped at 1080 - 2
		// * (80 + 36) = 848px.
		holder.balloon.addView(holder.textView);

		holder.createdAtView = new TextView(context);
		holder.balloon.addView(holder.createdAtView);

		// Both images exist in every row so that a recycled row can show a message from either
		// side.
		holder.ownImage = new ProfileImageView(context, null);
		row.addView(holder.ownImage, new LinearLayout.LayoutParams(iconSize, iconSize));

		row.setTag(holder);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final DirectMessageEntry entry = new DirectMessageEntry(cursor);
		final UserInfo sender = entry.getSender();
		// A message counts as the account's own only when its sender id equals the signed-in
		// user's id.
		boolean own = (entry.getSenderId() == userId);
		ViewHolder holder = (ViewHolder) view.getTag();

		((LinearLayout) view).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		holder.balloon.setBackgroundResource(own ? DrawableIds.balloonBlue : DrawableIds.balloonGray);

		// Only the image on the sender's side is shown.
		ProfileImageView image = own ? holder.ownImage : holder.otherImage;
		ViewUtils.setVisible(holder.ownImage, own);
		ViewUtils.setVisible(holder.otherImage, !own);
		// The listeners below are set again on each bind, because rows are reused for other
		// messages.
		image.setImageUrl(sender.getProfileImageUrl());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onUserClick(sender.getAtScreenName(), sender.getUserId());
			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fragment.onUserSelected(sender.getAtScreenName(), sender.getUserId());
				return true;
			}
		});

		// Sizes and colors are applied on each bind, so changed settings show on the next rebind.
		FontSize fontSize = AppSettings.getFontSize();
		holder.textView.setTextSize(fontSize.getHeaderSize());
		holder.textView.setTextColor(context.getResources().getColor(ColorIds.text));
		// The spanned text needs LinkMovementMethod, otherwise its link spans would not receive
		// taps.
		if (linkListener != null) {
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.textView.setText(entry.buildText(linkListener, context, ThemeStyles.clickableStyle), TextView.BufferType.SPANNABLE);
		} else {
			holder.textView.setText(entry.getText());
		}
		holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fragment.onMessageLongClick(entry);
				return true;
			}
		});

		long createdAt = entry.getCreatedAt();
		holder.createdAtView.setTextSize(fontSize.getCaptionSize());
		holder.createdAtView.setTextColor(context.getResources().getColor(ColorIds.subText));
		// Follows the same relative or simple time setting as the other message lists.
		if (AppSettings.isRelativeTime()) {
			holder.createdAtView.setText(DateFormatter.formatRelative(createdAt));
		} else {
			holder.createdAtView.setText(DateFormatter.formatSimple(createdAt));
		}
	}

	class ViewHolder {
		ProfileImageView otherImage;
		ProfileImageView ownImage;
		LinearLayout balloon;
		TextView textView;
		TextView createdAtView;
	}
}
