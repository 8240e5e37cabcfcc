/*
 * Saves query as a saved search via the owner's Twitter client; SavedSearchTask turns the returned
 * SavedSearch into a SavedSearchEntry for onSavedSearch, null staying null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.SavedSearch;

class CreateSavedSearchTask extends AsyncTwitter2.SavedSearchTask {

    final AsyncTwitter2 owner;
    final String query;

    CreateSavedSearchTask(AsyncTwitter2 owner, SavedSearchListener listener, String query) {
        owner.super(listener);
        this.owner = owner;
        this.query = query;
    }

    @Override
    protected SavedSearch callApi() throws Exception {
        return owner.twitter.createSavedSearch(query);
    }
}
