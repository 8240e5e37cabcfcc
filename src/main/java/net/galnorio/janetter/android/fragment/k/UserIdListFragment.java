/*
 * Dialog that lists the followers of authUserId page by page. Follower ids come from
 * getFollowersIds in cursor pages; each page is kept in userIds and resolved to profiles 100 at a
 * time through lookupUsers, shown in the order the ids came back. loadState drives the flow: 0 not
 * started, 1 first load, 2 request in flight, 3 idle with more to fetch, 4 exhausted. loadMore is
 * the single entry point, called once from onActivityCreated and then from each tap on the
 * gap-line footer.
 */
package net.galnorio.janetter.android.fragment.k;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.adapter.FilterableUserAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.IdsListener;
import net.galnorio.janetter.android.api.twitter.UsersListener;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.GapLineView;

import twitter4j.IDs;

public class UserIdListFragment extends DialogFragment implements TextWatcher {

	private static final String TAG = UserIdListFragment.class.getSimpleName();

	private long authUserId = -1;
	private Handler handler = new Handler();
	private OnUserSelectedListener listener = null;

	private FilterableUserAdapter adapter = null;

	private EditText searchEdit = null;
	private ListView listView = null;

	private GapLineView gapLineView = null;
	private ProgressBar progressBar = null;

	/**
	 * Follower ids of the current id page; cursor indexes the next one to look up and is -1 once
	 * this page is used up.
	 */
	protected long[] userIds;
	protected int cursor = 0;
	/**
	 * Cursor for the next id page as returned by the API; it starts at -1 for the first request,
	 * and a value of 0 or below stops further id fetches.
	 */
	protected long nextCursor = -1;

	private int loadState = 0;

	public UserIdListFragment() {}

	public static UserIdListFragment newInstance(long authUserId) {
		Bundle args = new Bundle();
		args.putLong("PARAM_L_AUTH_USER_ID", authUserId);
		UserIdListFragment f = new UserIdListFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Size of each lookupUsers batch and of every array nextUserIdBatch returns.
	 */
	private static final int PAGE_COUNT = 100;

	private void hideProgress() {
		ViewUtils.hide(this.progressBar);
	}

	/**
	 * On the first load this hides the spinner and attaches the footer before the adapter, the
	 * order ListView before API level 19 requires. Once both the id page and the id cursor are
	 * used up it marks the list exhausted and drops the footer; otherwise it goes idle and resets
	 * the gap line for the next tap.
	 */
	private void updateFooter() {
		if (this.loadState == 1) {
			this.hideProgress();
			this.listView.addFooterView(this.gapLineView);
			this.listView.setAdapter(this.adapter);
		}

		if (this.nextCursor <= 0 && this.cursor == -1) {
			this.loadState = 4;
			this.listView.removeFooterView(gapLineView);
			return;
		}

		this.loadState = 3;
		this.gapLineView.reset();
	}

	/**
	 * States 4 and 2 ignore the call, so taps during a request send nothing. From idle it looks up
	 * the next batch while the id page has ids left, or else fetches the next id page;
	 * updateFooter only sets state 3 when one of these holds.
	 */
	private void loadMore() {
		if (this.loadState == 4) {
			return;
		}

		if (this.loadState == 2) {
			return;
		}

		if (this.loadState == 0) { // FIRST LOADING
			this.loadState = 1;
			this.loadUserIds();
			return;
		}

		this.loadState = 2;

		if (this.cursor >= 0) {
			this.loadUsersPage();
		}
		else if (this.nextCursor > 0) {
			this.loadUserIds();
		}
	}

	private void loadUserIds() {
		AsyncTwitter2 at = new AsyncTwitter2(this.getActivity(), authUserId);

		// A null result counts as no ids and no more pages, so updateFooter ends paging. Otherwise
		// cursor restarts at 0 for the new page and the first batch is requested through the
		// handler.
		at.getFollowersIds(this.authUserId, this.nextCursor, new IdsListener() {
			@Override public void onIds(IDs ids) {
				UserIdListFragment.this.cursor = 0;
				if (ids == null) {
					UserIdListFragment.this.cursor = -1;
					UserIdListFragment.this.nextCursor = 0;
					UserIdListFragment.this.handler.post(new Runnable() {
						@Override public void run() {
							UserIdListFragment.this.updateFooter();
						}
					});
					return;
				}

				UserIdListFragment.this.userIds = ids.getIDs();
				UserIdListFragment.this.nextCursor = ids.getNextCursor();
				UserIdListFragment.this.handler.post(new Runnable() {
					@Override public void run() {
						UserIdListFragment.this.loadUsersPage();
					}
				});
			}
		});
	}

	private void loadUsersPage() {
		AsyncTwitter2 at = new AsyncTwitter2(this.getActivity(), this.authUserId);
		final long[] ids = this.nextUserIdBatch();

		at.lookupUsers(ids, new UsersListener() {
			@Override public void onUsers(List<UserProfile> profiles) {
				// Runs before the profiles are added, so on the first load the footer and adapter
				// are attached before the list is filled.
				UserIdListFragment.this.updateFooter();

				if (profiles != null) {
					List<UserProfile> list = new ArrayList<UserProfile>();

					// keep the order of the requested ids
					for (long id : ids) {
						// For each requested id the first profile with that id is kept; ids with
						// no matching profile, such as the zero padding from nextUserIdBatch, add
						// nothing.
						for (UserProfile p : profiles) {
							if (id == p.getId()) {
								list.add(p);
								break;
							}
						}
					}

					UserIdListFragment.this.adapter.addAll(list);
					UserIdListFragment.this.adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void setOnUserSelectedListener(OnUserSelectedListener listener) {
		this.listener = listener;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.loadMore();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setStyle(1, 0);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		// Arguments are read here, so the fragment must be built through newInstance.
		// onActivityCreated runs after this method, so loadMore already sees the id, the views and
		// the adapter.
		this.authUserId = args.getLong("PARAM_L_AUTH_USER_ID", -1);
		View dialogView = inflater.inflate(R.layout.user_list_dialog_view, container, false);

		this.progressBar = (ProgressBar) dialogView.findViewById(R.id.user_search_progress);

		this.searchEdit = (EditText) dialogView.findViewById(R.id.user_search_edittext);
		this.searchEdit.setBackgroundResource(DrawableIds.dmTf);
		this.searchEdit.setTextColor(this.getResources().getColor(ColorIds.text));
		this.searchEdit.addTextChangedListener(this);

		this.listView = (ListView) dialogView.findViewById(R.id.user_list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				UserProfile item = (UserProfile) UserIdListFragment.this.listView.getItemAtPosition(position);
				if (UserIdListFragment.this.listener != null) {
					UserIdListFragment.this.listener.onUserSelected(item);
				}
			}
		});

		this.gapLineView = new GapLineView(this.getActivity());
		this.gapLineView.setOnClickGapLineListener(new GapLineView.OnGapLineClickListener() {
			@Override public void onGapLineClick() {
				UserIdListFragment.this.loadMore();
			}
		});

		// The adapter reaches the list only through updateFooter on the first load.
		this.adapter = new FilterableUserAdapter(this.getActivity(), this.authUserId, LayoutIds.userListRow);

		return dialogView;
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * No request is made; the typed text only goes to the adapter's filter and the list is
	 * redrawn.
	 */
	@Override public void afterTextChanged(Editable editable) {
		if (editable == null) {
			this.adapter.clearFilter();
		}
		this.adapter.setFilterText(editable.toString());
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Copies up to PAGE_COUNT ids from cursor into a new 100-slot array, leaving unused slots at
	 * 0. With 250 ids, calls return ids 0-99, then 100-199, then 200-249 plus 50 zeros, and the
	 * third call sets cursor to -1. An empty id page also sets cursor to -1 on the first call.
	 */
	protected long[] nextUserIdBatch() {
		long[] ids = new long[PAGE_COUNT];
		if (this.cursor < 0) {
			return ids;
		}
		int length = this.userIds.length;
		for (int i = 0; i < PAGE_COUNT && this.cursor < length; i++) {
			ids[i] = this.userIds[this.cursor++];
		}
		if (this.cursor >= length) {
			this.cursor = -1;
		}
		return ids;
	}
}
