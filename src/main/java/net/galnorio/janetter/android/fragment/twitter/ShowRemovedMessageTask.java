/*
 * Shows the removal confirmation on the callback's fragment; SearchSaveCallback posts it to that
 * fragment's handler after the local deletion.
 */
package net.galnorio.janetter.android.fragment.twitter;

import net.galnorio.janetter.android.pro.R;

class ShowRemovedMessageTask implements Runnable {
	final SearchSaveCallback callback;
	
	ShowRemovedMessageTask(SearchSaveCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.fragment.showMessage(callback.fragment.getStringSafe(R.string.done_remove_saved_search));
	}
}
