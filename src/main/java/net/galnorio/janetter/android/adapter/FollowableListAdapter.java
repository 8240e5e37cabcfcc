/*
 * Shows private and public lists but hides the following section, and gives each row a follow
 * button whose action depends on followIds. Until setFollowIds or addFollowId supplies ids, rows
 * show a progress bar instead of the button.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;

import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.util.ViewUtils;

public class FollowableListAdapter extends SectionedUserListAdapter {

    private static final String TAG = FollowableListAdapter.class.getSimpleName();

    public FollowableListAdapter(Context context, long currentUserId) {
        super(context, currentUserId);

        sectionVisible[0] = true;
        sectionVisible[1] = true;
        sectionVisible[2] = false;
    }

    /**
     * Reads ignoredIds, which only setListener creates, so setListener must run before rows are
     * bound.
     */
    private boolean isIgnored(long userId) {
        return ignoredIds.contains(userId);
    }

    private boolean isFollowing(long userId) {
        return followIds.contains(userId);
    }

    /**
     * Ignores its arguments, so the visibility set in the constructor stays fixed.
     */
    @Override
    public void setSectionsVisible(boolean privates, boolean publics, boolean following) {

    }

    @Override
    protected void bindUserRow(View row, UserListEntry user) {

        SectionedUserRowHolder holder = (SectionedUserRowHolder) row.getTag();

        // プロフィール画像の設定
        holder.profileImage.setImageUrl(user.user.getProfileImageUrl());

        holder.name.setText(user.getDisplayName());
        holder.description.setText(user.description);

        ViewUtils.hide(holder.arrow);

        // The button appears only once follow ids are known and the user is not ignored. It offers
        // add when the user is not followed and remove when they are; otherwise the progress bar
        // shows.
        if (followIds != null && !isIgnored(user.id)) {
            ViewUtils.hide(holder.progress);
            ViewUtils.show(holder.followButton);
            bindFollowButton(holder.followButton, user, !isFollowing(user.id));
        } else {
            ViewUtils.show(holder.progress);
            ViewUtils.hide(holder.followButton);
        }
    }
}
