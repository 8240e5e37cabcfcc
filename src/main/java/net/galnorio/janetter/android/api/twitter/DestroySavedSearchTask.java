/*
 * Deletes the saved search whose id was passed as savedSearchId via the owner's Twitter client;
 * the returned SavedSearch is converted to a SavedSearchEntry for onSavedSearch.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.SavedSearch;

class DestroySavedSearchTask extends AsyncTwitter2.SavedSearchTask {
    final AsyncTwitter2 owner;
    final long searchId;

    DestroySavedSearchTask(AsyncTwitter2 owner, SavedSearchListener listener, long savedSearchId) {
        owner.super(listener);
        this.owner = owner;
        this.searchId = savedSearchId;
    }

    @Override
    protected SavedSearch callApi() throws Exception {
        return owner.twitter.destroySavedSearch(searchId);
    }
}
