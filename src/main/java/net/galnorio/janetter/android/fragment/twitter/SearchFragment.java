/*
 * Search results timeline whose query is the contents key without its "search." prefix; loading
 * passes that query to the base activity. Its action menu manages saved searches: with several
 * accounts, a checklist shows which accounts have the query saved; with one account, a single add
 * or remove item appears. Adding and removing call the API first, update the local
 * SavedSearchRepository only from the API callback, and then post a confirmation on the handler.
 * Saved-search ids also feed the filter list, and the reload action opens a post screen prefilled
 * with the query when it is a single hashtag.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.twittertext.Extractor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.SavedSearchListener;
import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchEntry;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;

public class SearchFragment extends BaseTimelineFragment {
	
	private static final String TAG = SearchFragment.class.getSimpleName();
	
	private String query;
	
	private void addSavedSearchMenu(ActionList action){
		// Inserted at position 1 of the base action list. Account labels and saved flags are
		// filled in the background task, because each needs a repository lookup. The picker opens
		// only in the post-run step, after both arrays are complete.
		action.insert(1, getStringSafe(R.string.saved_search), new Runnable() {
			
			@Override
			public void run() {
				final List<Account> accounts = AccountRepository.getAccounts(getAppContext());
				final int length = accounts.size();
				final String[] items = new String[length];
				final boolean[] items_checked = new boolean[length];
				
				CompatAsyncTask.createWithPostRun(new Runnable() {
					
					@Override
					public void run() {
						for(int i = 0; i < length; i++){
							items[i]= "@" + accounts.get(i).screenName;
							SavedSearchEntry search = SavedSearchRepository.loadSearch(getAppContext(), accounts.get(i).accountId, query);
							items_checked[i] = search != null;
						}
					}
				}, new Runnable() {
					
					@Override
					public void run() {
						showAccountPicker(accounts, items, items_checked);
					}
				}).executeParallel();
			}
		});
	}
	private void addSavedSearchToggle(ActionList action){
		// Looked up once while the menu is built, so the item's label and the action it runs
		// reflect the state at that moment.
		final SavedSearchEntry savedSearchEntry = SavedSearchRepository.loadSearch(getAppContext(), authUserId, query);
		
		// The entry must also hold exactly this query text to count as saved.
		final boolean saved = savedSearchEntry != null && savedSearchEntry.query.equals(query) ?true:false;
		action.insert(1, getStringSafe(saved?R.string.remove_saved_search:R.string.add_saved_search), new Runnable() {
			
			@Override
			public void run() {
				if(saved){
					removeSavedSearch(authUserId, savedSearchEntry);
				}
				else{
					addSavedSearch(authUserId, query);
				}
			}
		});
	}
	
	public static String makeSearchKey(String query) {
		return "search." + query;
	}

	/**
	 * Drops everything up to and including the first dot: "search.a.b" gives "a.b". A string
	 * without a dot comes back unchanged.
	 */
	public static String stripSearchPrefix(String query) {
		return query.replaceAll("^[^\\.]+\\.", "");
	}

	/**
	 * True only when the trimmed text is exactly one hashtag. "#abc" passes; "#a #b" fails because
	 * two tags are extracted, and "#abc def" fails because "#abc" differs from the whole text.
	 * Null or empty text is false.
	 */
	public static boolean isSingleHashtag(String text){
		if(text == null || text.length() == 0){
			return false;
		}
		text = text.trim();
		final Extractor extractor = new Extractor();
		List<String> tags = extractor.extractHashtags(text);
		if(tags.size() == 1){
			return ("#" + tags.get(0)).equals(text);
		}
		else{
			return false;
		}
		
	}
	
	private void showAccountPicker(final List<Account> accounts, final String[] items, final boolean[] items_checked){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		//アカウントを選択
		builder.setTitle(getStringSafe(R.string.select_account));
		builder.setMultiChoiceItems(items, items_checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				// Keeps the shared array in step with the dialog's last choice.
				items_checked[which] = isChecked;
				
				final long targetId = accounts.get(which).accountId;
				
				// Checking saves the query for that account through the API. Unchecking needs the
				// stored entry's server id, so the entry is reloaded, and nothing happens if that
				// account has no local entry.
				if(isChecked){
					addSavedSearch(targetId, query);
				}
				else{
					SavedSearchEntry savedSearchEntry = SavedSearchRepository.loadSearch(getAppContext(), targetId, query);
					if(savedSearchEntry == null){
						return;
					}
					
					removeSavedSearch(targetId, savedSearchEntry);
				}
			}
		}).setPositiveButton(getStringSafe(R.string.ok), null);
		builder.show();
	}
	
	@Override
	protected void updateHeaderImage() {
		hideHeaderImage();
	}
	
	@Override
	public void onMentionClick(String screenName) {
		// A mention equal to the current query is ignored; any other mention goes to the base
		// handler.
		if(screenName != null && screenName.equals(this.query)){
			return;
		}
		else{
			super.onMentionClick(screenName);
		}
	}

	@Override
	protected void loadTweets(Bundle data) {
		data.putString("JN_EX_S_QUERY_STRING", this.query);
		getBaseActivity().startTimelineUpdate(contentsKey, authUserId, data);
	}
	
	/**
	 * On resume, fetches tweets older than the first one shown; on pause, fetches newer ones.
	 */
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
		ActionList action = super.createDialog();
		if(AccountRepository.hasMultipleAccounts(getAppContext())){
			//全アカウントの保存済み検索内容をまとめて表示
			addSavedSearchMenu(action);
		}
		else{
			//選択しているアカウントの保存済み検索ステータスを図示
			addSavedSearchToggle(action);
		}
		return action;
	}

	@Override
	public String getDefaultTitle() {
		// The title is the bare query.
		return query;
	}

	@Override
	protected long getUserId() {
		return AccountRepository.getFirstAccountId(this.getAppContext());
	}

	@Override
	protected void restoreParsedUserId(Bundle savedInstanceState) {
		super.restoreParsedUserId(savedInstanceState);
		this.query = stripSearchPrefix(contentsKey);
	}
	
	/**
	 * The new entry is stored under the account that made the request, not necessarily the
	 * signed-in one.
	 */
	protected void addSavedSearch(final long accountId, final String query){
		AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), accountId);
		api.setListener(new TweetActionFragment.ApiErrorCallback());
		api.createSavedSearch(query, new SavedSearchListener() {
			
			@Override
			public void onSavedSearch(final SavedSearchEntry result) {
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// Only a non-null result is written to the repository. A null result is
						// just logged, yet the confirmation below is still posted.
						if(result != null){
							SavedSearchRepository.saveSearch(getAppContext(),
									accountId, result);
						}
						else{
							AppLog.warn(TAG, "addSavedSearchQuery: result is null. " + query);
						}
					}
				});
				
				// run() rather than start(), so the save executes on the callback's thread before
				// the message is posted.
				thread.run();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						showMessage(getStringSafe(R.string.done_add_saved_search));
					}
				});
				
			}
		});
	}
	
	protected void removeSavedSearch(final long accountId, final SavedSearchEntry savedSearchEntry){
		AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), accountId);
		api.setListener(new TweetActionFragment.ApiErrorCallback());
		// Removal goes by server id. SearchSaveCallback then deletes the local entry by account
		// and query and shows the message.
		api.destroySavedSearch(savedSearchEntry.id, new SearchSaveCallback(this, accountId, savedSearchEntry.query));
	}
	
	@Override
	public void reloadContents() {
		Intent intent = new Intent(getAppContext(), PostActivity.class);
		final long accountId = getActingAccountId();
		intent.putExtra(PostActivity.extraAuthUserId, accountId);

		// A single-hashtag query prefills the post with a leading space and the trimmed tag, so
		// "#abc " gives " #abc". Other queries open an empty post for the acting account.
		if(isSingleHashtag(query)){
			intent.putExtra(PostActivity.extraEditText, String.format(" %s", query.trim()));
		}
		
		startActivity(intent);
	}
	@Override
	protected List<String> getFilterList() {
		List<String> filterList = new ArrayList<String>();
		try {
			// URL-encoded, so the query "a b" yields "searches_q.a+b". A saved search for the
			// signed-in account adds "searches.<id>". If encoding throws, the list returns with
			// whatever was added before the exception.
			filterList.add("searches_q." + URLEncoder.encode(query, "utf-8"));
			
			SavedSearchEntry savedSearch = SavedSearchRepository.loadSearch(getAppContext(), authUserId, query);
			if(savedSearch != null){
				filterList.add("searches." + savedSearch.id);
			}
		} catch (UnsupportedEncodingException e) {
			AppLog.error(TAG, e.toString());
		}
		return filterList;
	}
	@Override
	protected List<String> getTwitterAccountIds() {
		// Holds each stored account's screen name.
		List<String> twitterAccountIds = new ArrayList<String>();
		List<Account> accounts = AccountRepository.getAccounts(this.getAppContext());
		for(Account account : accounts){
			twitterAccountIds.add(account.screenName);
		}
		return twitterAccountIds;
	}
	@Override
	protected boolean isHeaderSkipped() {
		return true;
	}

}
