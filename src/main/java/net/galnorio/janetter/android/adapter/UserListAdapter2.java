/*
 * Shows a growing list of user profiles as rows with a profile image, a name and an @-prefixed
 * screen name, inflated from LayoutIds.userListRow. addUsers appends without notifying, so callers
 * call notifyDataSetChanged themselves afterwards. getView reuses recycled rows and fills them
 * through the ViewHolder that createView keeps in each row's tag.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.ProfileImageView;

public class UserListAdapter2 extends BaseAdapter {

    private static final String logTag = UserListAdapter2.class.getSimpleName();

    protected long authUserId;
    protected List<UserProfile> users;
    private LayoutInflater inflater;
    private Context context;

    public UserListAdapter2(final Context context, final long authUserId) {
        this.context = context;

        this.authUserId = authUserId;

        users = new ArrayList<UserProfile>();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Depends on the tag set by createView.
     */
    private void bindUser(final View view, final UserProfile user) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.profileImage.setImageUrl(user.getProfileImageUrl());

        holder.nameView.setText(user.getName());

        holder.screenNameView.setText("@" + user.getScreenName());
    }

    private View createView() {
        View view = inflater.inflate(LayoutIds.userListRow, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    public void addUsers(final List<UserProfile> users) {
        this.users.addAll(users);
    }

    @Override
    public UserProfile getItem(final int index) {
        // There is no range check, so a bad index throws IndexOutOfBoundsException from List.get.
        return users.get(index);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = createView();
        }

        bindUser(view, getItem(position));

        return view;
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    class ViewHolder {
        ProfileImageView profileImage;
        ImageView profileCover;
        TextView nameView;
        TextView screenNameView;

        /**
         * Looks up the child views once per row and links the cover image to the profile image.
         */
        public ViewHolder(final View view) {
            profileImage = (ProfileImageView) view.findViewById(R.id.user_profile_image);

            profileCover = (ImageView) view.findViewById(R.id.user_profile_image_cover);
            profileImage.setCover(profileCover);

            nameView = (TextView) view.findViewById(R.id.user_name);

            screenNameView = (TextView) view.findViewById(R.id.user_screen_name);
        }
    }
}
