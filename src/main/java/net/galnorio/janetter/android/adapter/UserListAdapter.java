/*
 * Shows a plain list of UserListEntry rows with profile image, display name and description. It
 * uses the same row layout as SectionedUserListAdapter but has no sections or follow controls.
 * When no row is recycled, getView creates one with a tag-held UserRowHolder, then binds the item
 * at that position.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.ProfileImageView;

public class UserListAdapter extends ListAdapterBase<UserListEntry> {

	private static final String TAG = UserListAdapter.class.getSimpleName();


	public UserListAdapter(Context context) {
		super(context);
	}

	/**
	 * Reads the holder set by createRow; the image, name and description are all overwritten, so a
	 * recycled row shows nothing of the previous user.
	 */
	private void bindUser(View row, UserListEntry user) {
		UserRowHolder holder = (UserRowHolder) row.getTag();

		// プロフィール画像の設定
		holder.profileImage.setImageUrl(user.user.getProfileImageUrl());

		holder.name.setText(user.getDisplayName());
		holder.description.setText(user.description);
	}

	private View createRow() {
		View row = inflater.inflate(LayoutIds.listsListRow, null);
		UserRowHolder holder = new UserRowHolder(row);
		row.setTag(holder);
		return row;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		// Any non-null recycled row is reused as it is, so its tag must be a UserRowHolder.
		if (row == null) {
			row = createRow();
		}

		UserListEntry user = getItem(position);

		bindUser(row, user);

		return row;

	}

	/**
	 * Holds the row's child views; the cover view is handed to the profile image view when the
	 * holder is built.
	 */
	class UserRowHolder {
		ProfileImageView profileImage;
		ImageView cover;
		TextView name;
		TextView description;

		public UserRowHolder(View row) {
			// プロフィール画像
			this.profileImage = (ProfileImageView) row.findViewById(R.id.lists_user_profile_image);
			this.cover = (ImageView) row.findViewById(R.id.lists_user_profile_image_cover);
			this.profileImage.setCover(cover);

			this.name = (TextView) row.findViewById(R.id.lists_name);
			this.description = (TextView) row.findViewById(R.id.lists_description);
		}
	}

}
