/*
 * Paged user search. The query is section 1 of a "user_search.<query>" key, and each fetch
 * requests the next page from the API and appends the results to one adapter kept for the
 * fragment's lifetime. Both loadNextPage and onAllLoaded request another page, and a page shorter
 * than 20 users marks the list loaded. Tapping a user opens that user's profile in the main
 * activity.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.UserListAdapter2;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.UsersListener;
import net.galnorio.janetter.android.fragment.EndlessListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;

public class UserSearchFragment extends EndlessListFragment {
	
	private static final String TAG = UserSearchFragment.class.getSimpleName();
    
    protected String userQuery = "";
    protected UserListAdapter2 userAdapter = null;


	/**
	 * "cats" gives "user_search.cats".
	 */
	public static String makeUserSearchKey(String query) {
		return String.format("%s.%s", "user_search", query);
	}
	
    public UserSearchFragment(){
    }
	
	@Override
	public String getDefaultTitle() {
		return getStringFormatted(R.string.user_search_contents, this.userQuery);
	}

	
	private void openMention(String sname) {
    	// Null names and names under two characters are ignored.
    	if(sname == null || sname.length() < 2){
    		return;
    	}
    	String userTimelineKey = ProfileFragment.buildProfileKey(sname);
    	((MainActivity) this.getActivity()).openContentsWithoutBundle(userTimelineKey, authUserId);
    }
	
	@Override
	protected void onItemSelected(int position) {
		UserProfile user = (UserProfile) listView.getItemAtPosition(position);

		if(user != null){
			openMention(user.getScreenName());
		}
    }
	
	@Override
	protected void initPaging() {
		// Created once and reused, so results survive view recreation; the list is rebound every
		// time.
		if(this.userAdapter == null){
			this.userAdapter = new UserListAdapter2(this.getAppContext(), authUserId);
		}
		
		listView.setAdapter(this.userAdapter);
	}


	@Override
	protected void restoreParsedUserId(Bundle savedInstanceState) {
		super.restoreParsedUserId(savedInstanceState);
		this.userQuery = TimelineKey.extractSection(contentsKey, 1);
	}
	
	@Override
	protected void initializeView() {
		super.initializeView();
		setEmptyText(this.getStringSafe(R.string.empty_user));
	}
	
	@Override
	protected void loadNextPage() {
		fetchUsers();
	}

	@Override
	protected void onAllLoaded() {
		fetchUsers();
	}


	@Override
	public void reloadContents() {
		//何もしない
	}

	@Override
	protected ActionList createDialog() {
		return null;
	}

	@Override
	public boolean isUnpinned() {
 		return false;
	}

	/**
	 * The adapter is rebound to the list before the base theme handling runs.
	 */
	@Override
	public void onThemeChanged() {
		listView.setAdapter(this.userAdapter);
		super.onThemeChanged();
	}
	
	protected void fetchUsers() {
		AppLog.debug(TAG, "fetchUserItemList");
		AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), authUserId);
		api.setListener(new TweetActionFragment.ApiErrorCallback());
		// The pre-increment makes the first request ask for page 1, and page advances even if the
		// request then fails.
		api.searchUsers(this.userQuery, ++this.page, new UsersListener() {
			
			@Override
			public void onUsers(List<UserProfile> users) {
				// The loading footer is removed only while the list is not yet complete.
				if(isCompleted() == false) {
					removeLoadingFooter();
				}

				if (users != null) {
					// Fewer than 20 users is treated as the last page. A null list leaves the
					// paging state unchanged but still clears the loading flag.
					if(users.size() < 20){
						markLoaded();
					}
					userAdapter.addUsers(users);
					userAdapter.notifyDataSetChanged();
				}
				clearLoading();
			}
		});
	}	
	
	/**
	 * Starts at 0; only fetchUsers changes it.
	 */
	private int page = 0;

}
