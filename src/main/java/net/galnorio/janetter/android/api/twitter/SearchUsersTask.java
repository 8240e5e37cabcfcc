/*
 * Searches users matching query and asks for the page numbered page via the owner's Twitter
 * client; UsersTask converts each result to a UserProfile and turns a null reply into an empty
 * list.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.ResponseList;
import twitter4j.User;

class SearchUsersTask extends AsyncTwitter2.UsersTask {

    final AsyncTwitter2 owner;
    final String query;
    final int page;
    SearchUsersTask(AsyncTwitter2 owner, UsersListener listener, String query, int page) {
        owner.super(listener);
        this.owner = owner;
        this.query = query;
        this.page = page;
    }

    @Override
    protected ResponseList<User> callApi() throws Exception {
        return owner.twitter.searchUsers(query, page);
    }
}
