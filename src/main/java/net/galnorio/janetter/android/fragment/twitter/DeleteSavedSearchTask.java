/*
 * Removes the local saved-search record for the callback's account and query, using the callback
 * fragment's app context. SearchSaveCallback runs it once the server reports the removal.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.content.Context;

import net.galnorio.janetter.android.model.profile.SavedSearchRepository;

class DeleteSavedSearchTask implements Runnable {
	
	final SearchSaveCallback callback;
	
	DeleteSavedSearchTask(SearchSaveCallback callback){
		this.callback = callback;
	}
	@Override
	public void run() {
		Context context = callback.fragment.getAppContext();
		SavedSearchRepository.deleteSearch(context,
				callback.accountId, callback.query);
	}
}
