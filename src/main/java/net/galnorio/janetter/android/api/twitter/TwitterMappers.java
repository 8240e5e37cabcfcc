/*
 * Static converters from twitter4j response types to app models. Each list converter builds a new
 * list and drops, without logging, any element whose model constructor throws, so the result can
 * be shorter than the input but never holds a failed entry. toStatusModels is the only one that
 * reverses the order.
 */
package net.galnorio.janetter.android.api.twitter;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.model.profile.SavedSearchEntry;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.model.profile.UserProfile;

import twitter4j.ResponseList;
import twitter4j.SavedSearch;
import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserList;

public class TwitterMappers {

    public static UserListEntry toUserListModel(UserList list) {
        return new UserListEntry(list);
    }

    public static List<UserListEntry> toUserListModels(ResponseList<UserList> lists) {
        List<UserListEntry> res = new ArrayList<UserListEntry>();

        // Keeps input order; an entry that fails to convert is left out.
        for (UserList list : lists) {
            try {
                res.add(TwitterMappers.toUserListModel(list));
            }
            catch (Exception e) {
            }
        }

        return res;
    }

    public static List<SavedSearchEntry> toSavedSearchModels(ResponseList<SavedSearch> searches) {
        List<SavedSearchEntry> res = new ArrayList<SavedSearchEntry>();

        for (SavedSearch search : searches) {
            try {
                res.add(new SavedSearchEntry(search));
            }
            catch (Exception e) {
            }
        }

        return res;
    }

    public static List<Tweet> toStatusModels(List<Status> statuses) {
        List<Tweet> res = new ArrayList<Tweet>();

        // Reverses the order. Example: input [A, B, C] gives [Tweet(C), Tweet(B), Tweet(A)].
        for (int i = statuses.size() - 1; i >= 0; i--) {
            try {
                res.add(new Tweet(statuses.get(i)));
            }
            catch (Exception e) {
            }
        }

        return res;
    }

    public static List<UserProfile> toUserModels(ResponseList<User> users) {
        // Size is read once, and the index loop keeps the input order.
        int count = users.size();
        List<UserProfile> res = new ArrayList<UserProfile>();

        for (int i = 0; i < count; i++) {
            try {
                res.add(new UserProfile(users.get(i)));
            }
            catch (Exception e) {
            }
        }

        return res;
    }

}
