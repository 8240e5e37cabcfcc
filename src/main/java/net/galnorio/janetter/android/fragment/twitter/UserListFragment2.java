/*
 * Tweet timeline of a single list. When the arguments are restored, the list id is taken from the
 * parsed id, and the name and owner come from the arguments. A stored entry from ListRepository,
 * when one exists, overrides the name and owner and decides whether the auth user owns the list.
 * Ownership then selects the header style, whether the header is skipped, the title form and the
 * account id that getUserId reports. Loads pass the list id to the activity's timeline update, and
 * the action dialog gains an entry that opens the list description.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;

public class UserListFragment2 extends BaseTimelineFragment {
    private static final String logTag = UserListFragment2.class.getSimpleName();

    /**
     * Builds keys of the form "list.<listId>"; for example, 42 gives "list.42".
     */
    public static String listKey(long listId) {
        return String.format("%s.%d", "list", listId);
    }

    /**
     * Stays false when no stored entry is found, so such a list is treated as someone else's.
     */
    private boolean isOwnList = false;
    // List ID
    private long listId;
    private String listName;
    private String ownerName;

    @Override
    protected void updateHeaderImage() {
        // Own lists show the header image, and other lists only the header background.
        if (isOwnList) {
            showHeaderImage();
        }
        else {
            showHeaderBackground();
        }
    }

    @Override
    protected void loadTweets(Bundle extras) {
        // List ID
        extras.putLong("JN_EX_L_TARGET_USER_ID", parsedUserId);
        getBaseActivity().startTimelineUpdate(contentsKey, authUserId, extras);
    }

    @Override
    protected void onResumeExtra() {
        fetchTweetsBeforeFirst();
    }

    @Override
    protected void onPauseExtra() {
        fetchNewerTweets();
    }

    @Override
    protected ActionList createDialog() {
        final ActionList actions = super.createDialog();
        // Inserted at index 1, so the description entry appears second, after the first action of
        // the base dialog.
        actions.insert(1, getString(R.string.list_description), new Runnable() {
            @Override
            public void run() {
                openListDetail();
            }
        });
        return actions;
    }

    protected void openListDetail() {
        final Bundle extras = new Bundle();
        // Only the list id is passed, not a serialized entry as the list screens pass.
        extras.putLong("CPKEY_L_AUTH_USER_ID", authUserId);
        extras.putLong("CPKEY_L_LIST_ID", listId);
        final MainActivity activity = (MainActivity) getActivity();
        activity.openContents(ListDescriptionFragment.getDescriptionKey(listId), authUserId, extras);
    }

    @Override
    public String getDefaultTitle() {
        if (isOwnList) {
            return  listName;
        } else {
            // For example, name "News" and owner "owner" give "News @owner"; when a stored entry
            // exists, the owner is its display name.
            return String.format("%s @%s", listName, ownerName);
        }
    }

    @Override
    protected long getUserId() {
        // Other users' lists use the first account's id
        return isOwnList ? super.getUserId() : AccountRepository.getFirstAccountId(getAppContext());
    }

    @Override
    protected void restoreParsedUserId(Bundle args) {
        super.restoreParsedUserId(args);
        // For this screen the parsed id is the list id.
        listId = parsedUserId;
        listName = args.getString("list_name");
        ownerName = args.getString("list_owner_name");
        // The repository entry is looked up by auth user and list id; the values from the
        // arguments remain whenever it returns null.
        final UserListEntry list = ListRepository.loadList(getAppContext(), authUserId, listId);
        if (list != null) {
            // The list counts as its own when the list owner's user id equals the auth user id.
            isOwnList = authUserId == list.user.getUserId();
            listName = list.name;
            ownerName = list.user.getDisplayName();
        }

    }

    @Override
    protected boolean isHeaderSkipped() {
        // The header is skipped only for other users' lists.
        return !isOwnList;
    }

    @Override
    protected List<String> getTwitterAccountIds() {
        // Returns screen names, not numeric ids, one for each account in the repository.
        final List<String> ids = new ArrayList<>();
        for (Account a : AccountRepository.getAccounts(getAppContext())) {
            // Collects the screen name of every account, regardless of which one owns the list.
            ids.add(a.screenName);
        }
        return ids;
    }
}
