/*
 * Shows the saved pins (bookmarks) as navigation menu rows. Each row gets a label built from the
 * owning account and the timeline key type, an icon from iconForKey, and an unread count. In edit
 * mode each row shows a delete icon instead of the unread count, and tapping that icon goes
 * through BookmarkFragment's confirmRemoveBookmark. Pins come from PinStore through reload(), and
 * accounts come from AccountRepository through reloadAccounts().
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.galnorio.janetter.android.fragment.menu.BookmarkFragment;
import net.galnorio.janetter.android.fragment.twitter.FavoritesFragment;
import net.galnorio.janetter.android.fragment.twitter.RetweetTimelineFragment;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.ViewUtils;

public class EditableMenuAdapter extends MenuItemAdapter<Pin> {
    private static final String logTag = EditableMenuAdapter.class.getSimpleName();
    private BookmarkFragment listener;
    private boolean editMode = false;
    private List<Account> accounts = null;
    private String selectedKey = null;

    public EditableMenuAdapter(final Context context, BookmarkFragment listener) {
        super(context);
        this.listener = listener;
        // reload() only touches the adapter's items, so it is safe to call before accounts is set
        // on the next line; findAccount needs accounts to be non-null before any row is bound.
        this.reload();
        accounts = AccountRepository.getAccounts(context);
    }

    private String getItemLabel(final Pin item) {
        final UserInfo user = findAccount(item.userId);
        if (user == null) {
            return item.key;
        }

        String label = user.getAtScreenName();
        String type = TimelineKey.getTypePart(item.key);

        if (type == null || type.equals("")) {
            // 無し

        } else if (type.equals("list")) {
            label = item.text;
        } else if (type.equals("search")) {
            label = item.text;
        } else if (type.equals("fav")) {
            label = FavoritesFragment.mentionName(item.key);
        } else if (type.equals("rt_by_me")) {
            label = RetweetTimelineFragment.toMentionName(item.key);
        } else if (type.equals("user")) {
            label = UserTimelineFragment.toMentionName(item.key);
        }

        return label;
    }

    /**
     * Linear scan that compares each account's accountId with the pin's userId passed in here;
     * returns null when nothing matches.
     */
    private UserInfo findAccount(long statusId) {
        synchronized (accounts) {
            for (Account account : accounts) {
                if (account.accountId == statusId) {
                    return account.getUser();
                }
            }
            return null;
        }
    }

    public void setUnreadCount(final View convertView, final int count) {
        RowHolder holder = (RowHolder) convertView.getTag();

        // Clamps the count to 0..999: 1500 shows "999", and -3 becomes 0, which hides the badge.
        int localCount = count > 999 ? 999 : count;
        localCount = localCount > 0 ? localCount : 0;
        holder.unreadCount.setText(String.valueOf(localCount));
        ViewUtils.setVisible(holder.unreadCount, localCount > 0);
    }

    public void bindUnread(final View convertView, final Pin item) {
        int count = TimelineInfoStore.getCount(item.key);
        setUnreadCount(convertView, count);
    }

    @Override
    protected void bindView(final View view, final Pin item) {
        final RowHolder holder = (RowHolder) view.getTag();

        ViewUtils.setVisible(holder.deleteIcon, editMode);
        if (editMode) {
            // A new listener is attached on each bind so the click always refers to this row's
            // current pin.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.confirmRemoveBookmark(item);
                }
            });
        }

        int iconRes = iconForKey(item.key);

        holder.typeIcon.setImageResource(iconRes);
        holder.title.setText(this.getItemLabel(item));
        ViewUtils.hide(holder.bookmarkIcon);
        if (editMode) {
            ViewUtils.hide(holder.unreadCount);
        } else {
            bindUnread(view, item);
        }
        // The default background is reset first so a recycled row that was once selected does not
        // keep the active background.
        view.setBackgroundResource(R.drawable.menu_stateful);

        if (item.key.equals(this.selectedKey)) {
            view.setBackgroundResource(R.drawable.menu_active_stateful);
        }
    }

    public List<Pin> getItems() {
        return items;
    }

    public void disableEditMode() {
        // Only the flag changes here; rows show the new mode the next time they are bound.
        this.editMode = false;
    }

    public void enableEditMode() {
        this.editMode = true;
    }

    public void reloadAccounts() {
        // Replaces the list with a fresh one from AccountRepository, so later labels use the
        // current accounts.
        synchronized (accounts) {
            accounts = AccountRepository.getAccounts(context);
        }
    }

    public void reload() {
        final List<Pin> items = PinStore.getAllPins(context);
        // When PinStore returns null the current items are left as they are, not cleared.
        if (items != null) {
            clear();
            addAll(items);
        }
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }
}
