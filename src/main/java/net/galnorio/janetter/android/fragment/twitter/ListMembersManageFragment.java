/*
 * Lets the signed-in account add the user given by parsedUserId to, or remove that user from, each
 * of the account's own lists. The lists are read from ListRepository in the background and shown
 * by a FollowableListAdapter. After that, the lists the user already belongs to are fetched from
 * the API and marked as followed in the adapter. Each add or remove sends one membership request
 * and marks that list id as ignored in the adapter until the reply arrives.
 */
package net.galnorio.janetter.android.fragment.twitter;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.FollowableListAdapter;
import net.galnorio.janetter.android.adapter.SectionedUserListAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.PagedUserListsListener;
import net.galnorio.janetter.android.api.twitter.UserListListener;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.CompatAsyncTask;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

public class ListMembersManageFragment extends UserListsFragment {
    private static final String TAG = ListMembersManageFragment.class.getSimpleName();

    public static String listsKey(long listId) {
        // Produces keys of the form list_management.<listId>; for example, 7 gives
        // list_management.7.
        return String.format("%s.%d", "list_management", listId);
    }

    @Override
    protected void initPaging() {
        // The adapter is created once and then reused, so its follow and ignored ids survive
        // repeated initPaging calls.
        if (adapter == null) {
            adapter = new FollowableListAdapter(getAppContext(), authUserId);
            adapter.setListener(new SectionedUserListAdapter.FollowListener() {
                @Override
                public void onRemove(final UserListEntry item) {
                    // item.id is the list's id; the user being added or removed is always
                    // parsedUserId.
                    removeMember(item.id);
                }

                @Override
                public void onAdd(UserListEntry item) {
                    addMember(item.id);
                }
            });
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void onItemSelected(int position) {
    }

    @Override
    protected void loadData() {
        // Lists come from the local cache off the UI thread, and memberships are requested only
        // after the adapter has items to mark.
        new CompatAsyncTask<Void, Void, List<UserListEntry>>() {
            @Override
            protected List<UserListEntry> doInBackground(Void... args) {
                return ListRepository.loadOwnLists(getAppContext(), authUserId);
            }

            @Override
            protected void onPostExecute(List<UserListEntry> lists) {
                adapter.buildItems(lists);
                adapter.notifyDataSetChanged();

                markLoaded();
                clearLoading();

                loadListMemberships();
            }
        }.execute();
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.manage_list_members);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).refreshNavMenuFragment();
    }

    protected void addMember(final long listId) {
        // The item is marked ignored while the request runs. The mark is cleared when the
        // callback arrives, whether or not the request succeeded.
        adapter.addIgnoredId(listId);
        adapter.notifyDataSetChanged();

        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new TweetActionFragment.ApiErrorCallback());
        twitter.createUserListMember(listId, parsedUserId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry entry) {
                // The null check on adapter guards against a callback arriving after the
                // adapter is gone.
                if (adapter != null) {
                    if (entry != null) adapter.addFollowId(entry.id);
                    adapter.removeIgnoredId(listId);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void removeMember(final long listId) {
        adapter.addIgnoredId(listId);
        adapter.notifyDataSetChanged();

        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new TweetActionFragment.ApiErrorCallback());
        // Same flow as addMember: the list is marked ignored until the reply, and a non-null entry
        // removes its id from the follow set.
        twitter.destroyUserListMember(listId, parsedUserId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry entry) {
                if (adapter != null) {
                    if (entry != null) adapter.removeFollowId(entry.id);
                    adapter.removeIgnoredId(listId);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onReloadRequested() {
        // Reloads the own lists from the cache synchronously on the calling thread, unlike
        // loadData.
        updateMemberList();

        // pendingEdit is inherited; it yields one contents-changed report per pending edit.
        if (pendingEdit) {
            pendingEdit = false;

            callback.onContentsChanged();
        }
    }

    protected void loadListMemberships() {
        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new TweetActionFragment.ApiErrorCallback());
        // Only the ids in this single response are marked; no further page is requested here.
        twitter.getUserListMemberships(parsedUserId, -1L, true, new PagedUserListsListener() {
            @Override
            public void onPagedUserLists(PagableResponseList<UserList> responseList) {
                List<Long> ids = new ArrayList<Long>();
                // A null response leaves ids empty, so an empty list is passed to setFollowIds.
                if (responseList != null) {
                    for (UserList userList : responseList) {
                        ids.add(userList.getId());
                    }
                }

                adapter.setFollowIds(ids);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateMemberList() {
        adapter.replaceUsers(ListRepository.loadOwnLists(getAppContext(), authUserId));
        adapter.notifyDataSetChanged();
    }
}
