/*
 * Completion listener for removing a saved search. It holds the fragment, account and query, runs
 * DeleteSavedSearchTask to drop the local record, then posts ShowRemovedMessageTask to the
 * fragment's handler.
 */
package net.galnorio.janetter.android.fragment.twitter;

import net.galnorio.janetter.android.api.twitter.SavedSearchListener;
import net.galnorio.janetter.android.model.profile.SavedSearchEntry;

class SearchSaveCallback implements SavedSearchListener{
	final SearchFragment fragment;
	final long accountId;
	final String query;
	
	SearchSaveCallback(SearchFragment fragment, long accountId, String query){
		this.fragment = fragment;
		this.accountId = accountId;
		this.query = query;
	}

	@Override
	public void onSavedSearch(SavedSearchEntry result) {

		// run() executes the deletion on the calling thread, so it finishes before the message is
		// posted.
		Thread thread = new Thread(new DeleteSavedSearchTask(this));
		thread.run();

		fragment.handler.post(new ShowRemovedMessageTask(this));
	}
}
