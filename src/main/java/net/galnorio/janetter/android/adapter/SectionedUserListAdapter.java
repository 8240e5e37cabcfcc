/*
 * Flattens a list of UserListEntry into rows grouped under up to three headers, in a fixed order:
 * private, public, following. buildItems sorts entries into the groups and emits each visible,
 * non-empty group after its header. getView then picks a header or user layout for each row
 * through isEnabled. Follow state lives in followIds and ignoredIds, which subclasses read when
 * binding, and row buttons report clicks to a FollowListener. setListener must run before the
 * ignored-id methods, since it creates that list.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ProfileImageView;

public class SectionedUserListAdapter extends BaseAdapter {

    private static final String TAG = SectionedUserListAdapter.class.getSimpleName();
    protected Context context = null;
    protected LayoutInflater inflater = null;

    /**
     * Compared with each entry's user id in buildItems to separate public lists from those placed
     * under following.
     */
    protected long currentUserId;
    protected List<RowItem> items;
    /**
     * May be null until setFollowIds or addFollowId runs; FollowableListAdapter treats null as not
     * yet loaded.
     */
    protected List<Long> followIds;
    protected List<Long> ignoredIds;
    /**
     * Indexed 0 for private, 1 for public and 2 for following; buildItems reads it, so a change
     * takes effect on the next build.
     */
    protected boolean[] sectionVisible = {true, true, true};

    /**
     * Receives the follow button's clicks: onAdd for an add button and onRemove for a remove
     * button.
     */
    public interface FollowListener {
        public void onRemove(UserListEntry user);

        public void onAdd(UserListEntry user);
    }

    protected FollowListener listener = null;

    public SectionedUserListAdapter(Context context, long currentUserId) {
        super();

        this.context = context;

        this.currentUserId = currentUserId;

        this.items = new ArrayList<SectionedUserListAdapter.RowItem>();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindSectionHeader(View sectionRow, String sectionTitle) {
        TextView label = (TextView) sectionRow.findViewById(R.id.list_section_label);
        label.setText(sectionTitle);
        label.setTextColor(context.getResources().getColor(ColorIds.inverseText));

        sectionRow.setBackgroundResource(DrawableIds.listSectionBg);
    }

    /**
     * Non-public entries go to privates. Public ones go to publics when their user id equals
     * currentUserId and to following otherwise. A group is emitted after its header only when it
     * is visible and non-empty: with two private, no public and three following entries, all
     * visible, items holds a header, two rows, a header and three rows, seven in total.
     */
    public void buildItems(List<UserListEntry> userList) {

        List<RowItem> privates = new ArrayList<SectionedUserListAdapter.RowItem>();
        List<RowItem> publics = new ArrayList<SectionedUserListAdapter.RowItem>();
        List<RowItem> following = new ArrayList<SectionedUserListAdapter.RowItem>();

        // userList must not be null, since iterating a null list throws.
        for (UserListEntry user : userList) {
            if (!user.isPublic) {
                privates.add(new RowItem(user));
            } else {

                if (user.user.getUserId() != currentUserId) {
                    following.add(new RowItem(user));
                } else {
                    publics.add(new RowItem(user));
                }
            }
        }

        this.items.clear();

        if (sectionVisible[0] && privates.size() > 0) {
            // プライベートのリスト
            items.add(new RowItem(context.getString(R.string.private_list)));
            items.addAll(privates);
        }

        if (sectionVisible[1] && publics.size() > 0) {
            // パブリックのリスト
            items.add(new RowItem(context.getString(R.string.public_list)));
            items.addAll(publics);
        }

        if (sectionVisible[2] && following.size() > 0) {
            // 他のユーザーのリスト
            items.add(new RowItem(context.getString(R.string.following_list)));
            items.addAll(following);
        }
    }

    /**
     * The list is created on first use, so ids can be added before setFollowIds.
     */
    public void addFollowId(long userId) {
        if (followIds == null) {
            followIds = new ArrayList<Long>();
        }
        this.followIds.add(userId);
    }

    /**
     * Needs setListener to have run first, since that creates ignoredIds.
     */
    public void addIgnoredId(long userId) {
        this.ignoredIds.add(userId);
    }

    protected void bindUserRow(View row, UserListEntry user) {
        SectionedUserRowHolder holder = (SectionedUserRowHolder) row.getTag();

        // プロフィール画像の設定
        holder.profileImage.setImageUrl(user.user.getProfileImageUrl());

        holder.name.setText(user.getDisplayName());
        holder.description.setText(user.description);

        // The base row shows only a navigation arrow; the follow controls are hidden.
        ViewUtils.show(holder.arrow);

        ViewUtils.hide(holder.progress);
        ViewUtils.hide(holder.followButton);
    }

    /**
     * Also clears items, so the list has no rows until buildItems runs again.
     */
    public void clearIds() {
        this.items.clear();

        if (followIds != null) {
            this.followIds.clear();
        }
        if (ignoredIds != null) {
            this.ignoredIds.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * isEnabled chooses the row type: a user row gets the user layout and bindUserRow, and a
     * header gets the section layout and bindSectionHeader.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        RowItem rowItem = getItem(position);

        if (isEnabled(position)) {
            row = getUserView(position, row, parent);
            bindUserRow(row, rowItem.user);
        } else {
            row = getSectionView(position, row, parent);
            bindSectionHeader(row, rowItem.title);
        }

        return row;

    }

    protected View getSectionView(int position, View row, ViewGroup parent) {
        // A recycled row is reused only when its view id equals the section layout id; otherwise a
        // new header row is inflated.
        if (row == null || row.getId() != R.layout.list_section) {
            row = inflater.inflate(R.layout.list_section, null);
        }

        return row;
    }

    protected View getUserView(int position, View row, ViewGroup parent) {
        // Applies the same check to user rows; a freshly inflated row gets a
        // SectionedUserRowHolder as its tag, which bindUserRow reads.
        if (row == null || row.getId() != LayoutIds.listsListRow) {
            row = inflater.inflate(LayoutIds.listsListRow, null);
            row.setTag(new SectionedUserRowHolder(row));
        }

        return row;
    }

    @Override
    public long getItemId(int item) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Unlike ListAdapterBase, an out-of-range position throws here rather than returning null.
     */
    public RowItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Header rows are disabled, so a list view treats them as not clickable.
     */
    public boolean isEnabled(int position) {
        RowItem rowItem = getItem(position);
        return !rowItem.isSection;
    }

    /**
     * Returns null for a header row.
     */
    public UserListEntry getUser(int position) {
        RowItem rowItem = getItem(position);
        return rowItem.user;
    }

    public void removeFollowId(long userId) {
        if (followIds == null) {
            return;
        }
        // The long argument is boxed to Long, so List.remove(Object) removes the id by value, not
        // by index; the same holds in removeIgnoredId.
        this.followIds.remove(userId);
    }

    public void removeIgnoredId(long userId) {
        this.ignoredIds.remove(userId);
    }

    /**
     * Rebuilds every row from userList using the current section visibility.
     */
    public void replaceUsers(List<UserListEntry> userList) {
        this.items.clear();
        buildItems(userList);
    }

    /**
     * Keeps the caller's list, so later addFollowId and removeFollowId calls change it; passing
     * null returns FollowableListAdapter rows to the progress state.
     */
    public void setFollowIds(List<Long> followIds) {
        this.followIds = followIds;
    }

    /**
     * Also replaces ignoredIds with a new empty list, dropping any ignored ids added earlier.
     */
    public void setListener(FollowListener listener) {
        this.listener = listener;
        this.ignoredIds = new ArrayList<Long>();
    }

    public void setSectionsVisible(boolean privates, boolean publics, boolean following) {
        sectionVisible[0] = privates;
        sectionVisible[1] = publics;
        sectionVisible[2] = following;
    }

    class SectionedUserRowHolder {
        ProfileImageView profileImage;
        ImageView cover;
        TextView name;
        TextView description;
        ImageView arrow;
        ProgressBar progress;
        Button followButton;

        public SectionedUserRowHolder(View row) {
            // プロフィール画像
            this.profileImage = (ProfileImageView) row.findViewById(R.id.lists_user_profile_image);
            this.cover = (ImageView) row.findViewById(R.id.lists_user_profile_image_cover);
            this.profileImage.setCover(cover);

            this.name = (TextView) row.findViewById(R.id.lists_name);
            this.description = (TextView) row.findViewById(R.id.lists_description);
            this.arrow = (ImageView) row.findViewById(R.id.lists_arrow);
            this.progress = (ProgressBar) row.findViewById(R.id.lists_progress);
            this.followButton = (Button) row.findViewById(R.id.lists_add_remove_btn);
        }

    }

    /**
     * A true followAction makes an add button that calls onAdd; false makes a remove button that
     * calls onRemove.
     */
    protected void bindFollowButton(Button button, final UserListEntry user, final boolean followAction) {
        ViewUtils.show(button);

        ViewUtils
                .setTextFromResource(context, button, followAction ? R.string.add : R.string.remove);
        // Add buttons use ColorIds.accentAlt and remove buttons use orange.
        ViewUtils.setTextColorFromResource(context, button,
                followAction ? ColorIds.accentAlt : R.color.orange);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // click; with none set, the click is dropped.
                FollowListener l = listener;
                if (l == null) {
                    return;
                }
                if (followAction) {
                    l.onAdd(user);
                } else {
                    l.onRemove(user);
                }
            }
        });
    }

    /**
     * A row is either a user entry or a section header; the String constructor marks it as a
     * header and leaves user null.
     */
    class RowItem {
        UserListEntry user = null;
        boolean isSection = false;
        String title = "";

        public RowItem(UserListEntry user) {
            this.user = user;
        }

        public RowItem(String title) {
            this.isSection = true;
            this.title = title;
        }
    }

}
