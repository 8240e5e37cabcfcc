/*
 * Shows a list of user profiles, narrowed by a text filter, as rows with a profile image, a name
 * and an @-prefixed screen name. The full list lives in the inherited items, and filteredUsers is
 * the list that getCount, getItem and getView read. setFilterText and clearFilter only store the
 * text. filteredUsers is rebuilt from items only when notifyDataSetChanged runs, so callers change
 * the filter and then call it.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.view.ProfileImageView;

public class FilterableUserAdapter extends ListAdapterBase<UserProfile> {

    private static final String logTag = FilterableUserAdapter.class.getSimpleName();

    private final long authUserId;
    private int layoutResId;

    /**
     * Rows the list actually shows. Each notifyDataSetChanged replaces the whole list rather than
     * editing it in place.
     */
    protected List<UserProfile> filteredUsers;
    protected String filterText = "";

    public FilterableUserAdapter(final Context context, final long authUserId, final int layoutResId) {
        super(context);

        this.authUserId = authUserId;
        this.layoutResId = layoutResId;

        filteredUsers = new ArrayList<UserProfile>();
    }

    /**
     * Fills a row through the ViewHolder kept in its tag, so the view must come from createView,
     * either new or recycled.
     */
    private void bindUser(final View view, final UserProfile user) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.profileImage.setImageUrl(user.getProfileImageUrl());

        holder.nameView.setText(user.getName());

        holder.screenNameView.setText("@" + user.getScreenName());
    }

    private View createView() {
        View view = inflater.inflate(layoutResId, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * Keeps users whose screen name or name contains filterText, in their original order.
     * String.contains is case-sensitive, so the filter "ab" matches "tabby" but not "Abe".
     */
    private List<UserProfile> filterUsers() {
        List<UserProfile> matchedUsers = new ArrayList<UserProfile>();

        for (UserProfile user : items) {
            if (user.getScreenName().contains(filterText) || user.getName().contains(filterText)) {
                matchedUsers.add(user);
            }
        }

        return matchedUsers;
    }

    public void clearFilter() {
        filterText = "";
    }

    @Override
    public int getCount() {
        return filteredUsers.size();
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

    public void setFilterText(final String filterText) {
        this.filterText = filterText;
    }

    @Override
    public UserProfile getItem(final int position) {
        // Out-of-range positions, negatives included, give null instead of throwing.
        if (position >= filteredUsers.size() || position < 0) {
            return null;
        }
        return filteredUsers.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // An empty filter shows every item. The items are copied into a new list, so later changes
        // to items only appear after the next call.
        if (Utils2.isEmpty(filterText)) {
            filteredUsers = new ArrayList<UserProfile>(items);

        } else {
            filteredUsers = filterUsers();
        }

        super.notifyDataSetChanged();
    }

    class ViewHolder {
        ProfileImageView profileImage;
        ImageView profileCover;
        TextView nameView;
        TextView screenNameView;

        public ViewHolder(final View view) {
            // Looks up the child views once per inflated row and links the cover image to the
            // profile image.
            profileImage = (ProfileImageView) view.findViewById(R.id.user_profile_image);

            profileCover = (ImageView) view.findViewById(R.id.user_profile_image_cover);
            profileImage.setCover(profileCover);

            nameView = (TextView) view.findViewById(R.id.user_name);

            screenNameView = (TextView) view.findViewById(R.id.user_screen_name);

        }
    }
}
