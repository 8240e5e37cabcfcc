/*
 * Drives the navigation drawer for one account through an expandable list. Fixed entries for
 * profile, home, mentions and direct messages are inflated at construction and added to the
 * ListView as header views. Below them sit two groups: group 0 lists the user's lists, split into
 * titled sections, and group 1 lists saved searches. Every item row shows an unread count from
 * TimelineInfoStore and a bookmark toggle that reports through BookmarkListener; the bookmark
 * state is read from the pins held in bookmarks, which setBookmarks replaces.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchEntry;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.ViewUtils;

public class NavMenuAdapter extends BaseExpandableListAdapter {
    private static final String logTag = NavMenuAdapter.class.getSimpleName();
    /**
     * Group index 0 is lists and index 1 is saved searches; getChild and getChildrenCount switch
     * on these same indexes.
     */
    private List<GroupItem> groups;
    /**
     * Parallel to headerView: index i in each refers to the same fixed entry, and
     * notifyDataSetChanged relies on this pairing.
     */
    private List<MenuEntry> header;
    /**
     * List rows for group 0, with section-title entries (isHeader) placed before each section's
     * lists.
     */
    private List<MenuEntry> childItems;
    /**
     * Saved-search rows for group 1.
     */
    private List<MenuEntry> listItems;
    private List<View> headerView;
    /**
     * Pins checked by isBookmarked. A null list makes the for-each in isBookmarked throw, so it
     * must be loaded before any item row is bound.
     */
    private List<Pin> bookmarks;
    private long userId;
    private String userName;
    protected Context context = null;
    protected LayoutInflater inflater = null;
    private ListView listView;
    private BookmarkListener listener = null;

    public NavMenuAdapter(Context context, ListView listView, long uid, String uName) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userId = uid;
        this.userName = uName;
        this.listView = listView;

        // These lists must exist before the addHeader calls below, because addHeader appends to
        // header and headerView.
        this.header = new ArrayList<MenuEntry>();
        this.childItems = new ArrayList<MenuEntry>();
        this.listItems = new ArrayList<MenuEntry>();
        this.headerView = new ArrayList<View>();
        // Bookmarks are loaded before the headers are added, because addHeader binds each row and
        // binding reads bookmarks through isBookmarked.
        this.bookmarks = PinStore.getAllPins(context);

        AppLog.info(logTag, "init " + uid + " " + uName);

        Bundle profileExtras = new Bundle();
        // Only the profile entry carries extras, holding the account's user id.
        profileExtras.putLong("user_id", userId);

        addHeader(new MenuEntry(this.context.getString(R.string.profile),
                ProfileFragment.buildProfileKey(userName), profileExtras, R.drawable.profile_icon));
        addHeader(new MenuEntry(this.context.getString(R.string.home), HomeFragment.homeKey(userId),
                null, R.drawable.home_icon));
        addHeader(new MenuEntry(this.context.getString(R.string.mention),
                MentionsFragment.mentionsKey(userId), null, R.drawable.at_icon));
        addHeader(new MenuEntry(this.context.getString(R.string.direct_message),
                MessageListFragment.buildListKey(userId), null, R.drawable.dm_icon));

        this.groups = new ArrayList<GroupItem>();
        this.groups.add(new GroupItem(this.context.getString(R.string.lists), R.drawable.list_icon));
        this.groups
                .add(new GroupItem(this.context.getString(R.string.saved_search), R.drawable.search_icon));

        this.loadUserLists();
        this.addSavedSearches(SavedSearchRepository.loadAllSearches(this.context, userId));
    }

    /**
     * A section title row is added even when items is null, so an empty section still shows its
     * title. List rows get iconRes -1, which bindItemView treats as no icon. Lists flagged as the
     * user's own (mine) show their bare name; the others show the display name.
     */
    private void addListSection(String title, List<UserListEntry> items, boolean mine) {
        this.childItems.add(new MenuEntry(title));
        if (items != null) {
            for (UserListEntry item : items) {
                Bundle extras = new Bundle();
                extras.putString("list_name", item.getDisplayName());
                extras.putString("list_owner_name", item.user.getScreenName());
                MenuEntry entry = new MenuEntry(mine ? item.name : item.getDisplayName(),
                        item.getCacheKey(), extras, -1);
                this.childItems.add(entry);
            }
        }
    }

    private void addSavedSearches(List<SavedSearchEntry> items) {
        if (items != null) {
            for (SavedSearchEntry item : items) {
                MenuEntry entry = new MenuEntry(item.query, item.getSearchKey(), null, -1);
                this.listItems.add(entry);
            }
        }
    }

    /**
     * The row is inflated with the ListView as its layout parent and bound at once. The entry and
     * view are kept in parallel lists because header views never pass through getChildView, so
     * notifyDataSetChanged has to rebind them itself.
     */
    private void addHeader(MenuEntry entry) {
        View view = this.createItemView(this.listView);
        this.bindItemView(view, entry);

        this.header.add(entry);
        this.headerView.add(view);

        this.listView.addHeaderView(view);
    }

    /**
     * Profile keys get no bookmark toggle. Other keys show the checked or unchecked image
     * depending on whether a pin with the same key exists.
     */
    private void bindBookmark(final ImageView icon, MenuEntry item) {
        final String key = item.key;
        final MenuEntry entry = item;

        if (TimelineKey.getTypePart(key).equals("twitter_profile")) {
            ViewUtils.hide(icon);
        } else {
            ViewUtils.show(icon);
            if (this.isBookmarked(key)) {
                icon.setImageResource(R.drawable.check_btn_02);
            } else {
                icon.setImageResource(R.drawable.check_btn01);
            }
            icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The bookmark state is checked again at click time rather than taken from
                    // bind time, so it reflects any change made since the row was bound.
                    boolean isNewPin = !isBookmarked(key);
                    // The current bookmark count, or 0 when bookmarks is null, is passed as the
                    // last Pin argument; with 3 pins it is 3.
                    int count = bookmarks == null ? 0 : bookmarks.size();
                    Pin pin = new Pin(entry.key, userId, entry.title, count);

                    // listener must be set through setListener before a toggle is tapped.
                    listener.onToggle(pin, isNewPin, icon);
                }
            });
        }

    }

    private View createItemView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.navmenu_item_row, parent, false);
        // The ItemViewHolder tag is what bindItemView casts to and what refreshBookmarkIcons looks
        // for.
        view.setTag(new ItemViewHolder(view));
        return view;
    }

    private View createSectionView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.navmenu_section_row, parent, false);
        view.setTag(new SectionViewHolder(view));
        return view;
    }

    /**
     * No holder is attached; getChildView sets the title directly on this row.
     */
    private View createSubSectionView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.navmenu_sub_section_row, parent, false);
        return view;
    }

    private boolean isBookmarked(String key) {
        // Linear scan that matches a pin's key exactly.
        for (Pin pin : bookmarks) {
            if (pin.key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuEntry getChild(int groupPosition, int childPosition) {
        MenuEntry item = null;
        switch (groupPosition) {
        case 0:
            item = this.childItems.get(childPosition);
            break;
        case 1:
            item = this.listItems.get(childPosition);
            break;
        // Groups other than 0 and 1 yield null.
        default:
            break;
        }

        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = null;
        MenuEntry entry = this.getChild(groupPosition, childPosition);

        if (entry.isHeader) {
            // A recycled view is reused only when its id equals the layout id of the row type
            // needed; otherwise a new row is inflated.
            if (convertView == null || convertView.getId() != R.layout.navmenu_sub_section_row) {
                view = this.createSubSectionView(parent);
            } else {
                view = convertView;
            }

            TextView title = (TextView) view.findViewById(R.id.navmenu_sub_section_title);
            title.setText(entry.title);
            // Clearing the tag means refreshBookmarkIcons skips section title rows.
            view.setTag(null);
        } else {
            if (convertView == null || convertView.getId() != R.layout.navmenu_item_row) {
                view = this.createItemView(parent);
            } else {
                view = convertView;
            }

            bindItemView(view, entry);
            View itemView = view.findViewById(R.id.navmenu_item_row);
            // Only child item rows get the dropdown background; header rows keep the one from the
            // layout.
            itemView.setBackgroundResource(R.drawable.menu_ddown_stateful);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupPosition) {
        case 0:
            count = this.childItems.size();
            break;
        case 1:
            count = this.listItems.size();
            break;
        default:
            break;
        }

        return count;
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are reused whenever a view is given, and must carry the SectionViewHolder tag
        // set in createSectionView.
        View view = convertView;
        if (view == null) {
            view = this.createSectionView(parent);
        }

        SectionViewHolder holder = (SectionViewHolder) view.getTag();
        GroupItem group = this.getGroup(groupPosition);
        holder.icon.setImageResource(group.iconRes);
        holder.title.setText(group.title);

        // The arrow image follows the group's expanded state on every bind.
        if (isExpanded) {
            holder.dropdown.setImageResource(R.drawable.drop_down02);
        } else {
            holder.dropdown.setImageResource(R.drawable.drop_down);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    protected void bindItemView(View view, MenuEntry entry) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // The key is stored so refreshBookmarkIcons can find this row later among the ListView's
        // children.
        holder.key = entry.key;

        // Only a positive icon resource is shown; list and search rows carry -1 and so have their
        // icon hidden.
        if (entry.iconRes > 0) {
            ViewUtils.show(holder.typeIcon);
            holder.typeIcon.setImageResource(entry.iconRes);
        } else {
            ViewUtils.hide(holder.typeIcon);
        }
        holder.label.setText(entry.title);
        bindBookmark(holder.bookmarkIcon, entry);
        updateUnread(view, this.userId, entry.key);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        MenuEntry entry = this.getChild(groupPosition, childPosition);

        // Section title rows cannot be selected; every other child row can.
        return !entry.isHeader;
    }

    public void setUnreadCount(View itemView, int count) {
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();

        // Clamps the count to 0..999: 1200 shows "999", and a negative count becomes 0, which
        // hides the badge.
        if (count > 999) {
            count = 999;
        }
        if (count < 0) {
            count = 0;
        }

        holder.unreadCount.setText(String.valueOf(count));
        ViewUtils.setVisible(holder.unreadCount, count > 0);
    }

    public void updateUnread(View itemView, long uid, String key) {
        int count = TimelineInfoStore.getCount(key);
        setUnreadCount(itemView, count);
    }

    public void refreshBookmarkIcons(String cacheKey) {
        // Walks only the rows currently attached to the ListView, header rows included; other rows
        // pick up the new state when they are next bound. Call setBookmarks first, because
        // isBookmarked reads that list.
        for (int i = 0, l = listView.getChildCount(); i < l; i++) {
            Object o = listView.getChildAt(i).getTag();
            // Group rows and section title rows are skipped because their tag is not an
            // ItemViewHolder.
            if (o == null || !(o instanceof ItemViewHolder)) {
                continue;
            }

            ItemViewHolder holder = (ItemViewHolder) o;
            if (holder.key == null || !holder.key.equals(cacheKey)) {
                continue;
            }

            if (this.isBookmarked(cacheKey)) {
                holder.bookmarkIcon.setImageResource(R.drawable.check_btn_02);
            } else {
                holder.bookmarkIcon.setImageResource(R.drawable.check_btn01);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        final NavMenuAdapter adapter = this;
        int i = 0;
        // Header rows live outside the adapter's group and child views, so they are rebound here
        // by hand to refresh their unread counts and bookmark icons. i walks header in step with
        // headerView.
        for (View view : this.headerView) {
            adapter.bindItemView(view, adapter.header.get(i++));
        }
    }

    class ItemViewHolder {
        ImageView typeIcon;
        ImageView bookmarkIcon;
        TextView label;
        TextView unreadCount;
        String key = null;

        public ItemViewHolder(View view) {
            this.typeIcon = (ImageView) view.findViewById(R.id.navmenu_item_type_image);
            this.label = (TextView) view.findViewById(R.id.navmenu_item_type);
            this.unreadCount = (TextView) view.findViewById(R.id.navmenu_item_unread_count);
            this.bookmarkIcon = (ImageView) view.findViewById(R.id.navmenu_item_is_bookmark);
        }
    }

    class SectionViewHolder {
        ImageView icon;
        TextView title;
        ImageView dropdown;

        public SectionViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.navmenu_section_type_image);
            this.title = (TextView) view.findViewById(R.id.navmenu_section_type);
            this.dropdown = (ImageView) view.findViewById(R.id.navmenu_section_dropdown);
        }
    }

    /**
     * Either a section title (isHeader true, title only) or a navigable row with a timeline key,
     * optional extras and an icon resource, where a value of 0 or less means no icon.
     */
    public class MenuEntry {
        public String title;
        public String key;
        public Bundle extras = null;
        public int iconRes;
        public boolean isHeader = false;

        public MenuEntry(String title) {
            this.isHeader = true;
            this.title = title;
        }

        public MenuEntry(String title, String key, Bundle extras, int iconRes) {
            this.isHeader = false;
            this.title = title;
            this.key = key;
            this.extras = extras;
            this.iconRes = iconRes;
        }
    }

    class GroupItem {
        public String title;
        public int iconRes;

        public GroupItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    public interface BookmarkListener {
        public void onToggle(Pin pin, boolean isNewPin, ImageView icon);
    }

    public MenuEntry getHeaderItem(int position) {
        int size = this.header.size();
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= size) {
            return null;
        } else {
            return this.header.get(position);
        }
    }

    public void loadUserLists() {
        // Rebuilds group 0 in a fixed order: public lists, private lists, then the lists of other
        // users. Callers must notify the adapter for the ListView to show the change.
        if (this.childItems == null) {
            this.childItems = new ArrayList<MenuEntry>();
        } else {
            this.childItems.clear();
        }

        this.addListSection(context.getString(R.string.public_list),
                ListRepository.loadVisiblePublicLists(context, userId), true);
        this.addListSection(context.getString(R.string.private_list),
                ListRepository.loadHiddenPublicLists(context, userId), true);
        this.addListSection(context.getString(R.string.following_list),
                ListRepository.loadOtherUsersLists(context, userId), false);
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public void setBookmarks(List<Pin> bookmarks) {
        // Only swaps the list; rows already on screen keep their icons until refreshBookmarkIcons
        // or a rebind runs.
        this.bookmarks = bookmarks;
    }
}
