/*
 * Dialog that searches users by keyword through searchUsers, one page per request, and appends the
 * results to a filterable list. Nothing loads until the search button is tapped; a tap discards
 * any earlier results, restarts at page 1 and calls search, and later pages come from taps on the
 * gap-line footer. loadState uses the same steps as the follower list: 0 not started, 1 first page
 * in flight with the spinner shown, 2 later page in flight, 3 idle, 4 no more results.
 */
package net.galnorio.janetter.android.fragment.k;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import net.galnorio.janetter.android.adapter.FilterableUserAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.UsersListener;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.GapLineView;

public class UserSearchFragment extends DialogFragment {

	private static final String TAG = UserSearchFragment.class.getSimpleName();

	private long authUserId = -1;
	private String keyword = "";
	private OnUserSelectedListener listener = null;

	private FilterableUserAdapter adapter = null;

	private EditText searchEdit = null;
	private Button searchButton = null;
	private ListView listView = null;

	private GapLineView gapLineView = null;
	private ProgressBar progressBar = null;

	/**
	 * Next page to request; the button sets it to 1 and search post-increments it, so requests go
	 * 1, 2, 3 and so on.
	 */
	protected int pageNumber = 0;

	private int loadState = 0;

	public UserSearchFragment() {}

	public static UserSearchFragment newInstance(long authUserId) {
		Bundle args = new Bundle();
		args.putLong("PARAM_L_AUTH_USER_ID", authUserId);
		UserSearchFragment f = new UserSearchFragment();
		f.setArguments(args);
		return f;
	}

	private void showSearchProgress() {
		ViewUtils.show(this.progressBar);
	}

	private void hideSearchProgress() {
		ViewUtils.hide(this.progressBar);
	}

	/**
	 * On the first page only the spinner is hidden, because no footer has been added yet; on later
	 * pages the footer is removed. Either way state 4 blocks search until the button resets it.
	 */
	private void finishLoading() {
		if (this.loadState == 1) {
			this.hideSearchProgress();
		}
		else {
			this.gapLineView.reset();
			this.listView.removeFooterView(gapLineView);
		}

		this.loadState = 4;
	}

	/**
	 * The first page hides the spinner and attaches the footer before the adapter; every page ends
	 * in state 3 so the gap line can fetch the next one.
	 */
	private void showResults() {
		if (this.loadState == 1) {
			this.hideSearchProgress();
			this.listView.addFooterView(this.gapLineView);
			this.listView.setAdapter(this.adapter);
		}

		this.loadState = 3;
		this.gapLineView.reset();
	}

	/**
	 * Ignores calls while a later page is in flight or results are exhausted. The first call shows
	 * the spinner and takes state 1 instead of 2.
	 */
	private void search() {
		if (this.loadState == 4) {
			return;
		}

		if (this.loadState == 2) {
			return;
		}

		if (this.loadState == 0) { // FIRST LOADING
			this.loadState = 1;
			this.showSearchProgress();
		}
		else {
			this.loadState = 2;
		}

		this.loadUsers(this.keyword, this.pageNumber++);
	}

	private void loadUsers(String query, int pageNumber) {
		AsyncTwitter2 at = new AsyncTwitter2(this.getActivity(), this.authUserId);
		at.searchUsers(query, pageNumber, new UsersListener() {
			@Override public void onUsers(List<UserProfile> profiles) {
				// An empty or null page is taken as the end of the results.
				if (profiles == null || profiles.size() == 0) {
					UserSearchFragment.this.finishLoading();
					return;
				}
				UserSearchFragment.this.adapter.addAll(profiles);
				UserSearchFragment.this.adapter.notifyDataSetChanged();
				UserSearchFragment.this.showResults();
			}
		});
	}

	public void setOnUserSelectedListener(OnUserSelectedListener listener) {
		this.listener = listener;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setStyle(1, 0);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		this.authUserId = args.getLong("PARAM_L_AUTH_USER_ID", -1);
		View dialogView = inflater.inflate(R.layout.user_list_dialog_view, container, false);

		this.progressBar = (ProgressBar) dialogView.findViewById(R.id.user_search_progress);
		// Starts hidden because nothing loads until a search is made.
		this.hideSearchProgress();

		this.searchEdit = (EditText) dialogView.findViewById(R.id.user_search_edittext);
		this.searchEdit.setBackgroundResource(DrawableIds.dmTf);
		this.searchEdit.setTextColor(this.getResources().getColor(net.galnorio.janetter.android.colors.ColorIds.text));

		// search button
		this.searchButton = (Button) dialogView.findViewById(R.id.user_search_btn);
		ViewUtils.show(this.searchButton);
		this.searchButton.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// reset
				if (UserSearchFragment.this.pageNumber > 0) {
					UserSearchFragment.this.loadState = 0;
					UserSearchFragment.this.adapter.clear();
					UserSearchFragment.this.adapter.notifyDataSetChanged();
					UserSearchFragment.this.listView.removeFooterView(gapLineView);
				}

				UserSearchFragment.this.pageNumber = 1;
				UserSearchFragment.this.keyword = UserSearchFragment.this.searchEdit.getText().toString();
				// An empty keyword stops here after the reset, leaving an empty list in state 0.
				if (Utils2.isEmpty(UserSearchFragment.this.keyword)) {
					return;
				}

				UserSearchFragment.this.search();
			}
		});

		this.listView = (ListView) dialogView.findViewById(R.id.user_list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				UserProfile item = (UserProfile) UserSearchFragment.this.listView.getItemAtPosition(position);
				if (UserSearchFragment.this.listener != null) {
					UserSearchFragment.this.listener.onUserSelected(item);
				}
			}
		});

		this.gapLineView = new GapLineView(this.getActivity());
		this.gapLineView.setOnClickGapLineListener(new GapLineView.OnGapLineClickListener() {
			@Override public void onGapLineClick() {
				UserSearchFragment.this.search();
			}
		});

		// Attached to the list only by showResults on the first page of a search.
		this.adapter = new FilterableUserAdapter(this.getActivity(), this.authUserId, net.galnorio.janetter.android.colors.LayoutIds.userListRow);

		return dialogView;
	}
}
