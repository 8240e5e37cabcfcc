/*
 * Runs Twitter API calls for one account and reports each outcome through listener interfaces.
 * Each public method builds a new task object that keeps its arguments, and run() starts that
 * task's worker, whose doInBackground calls fetch(). Most tasks wrap a callApi() from a subclass
 * in another file and convert the library object into an app model before a typed worker hands it
 * to the per-call listener in onPostExecute. Failures never reach the per-call listener as errors:
 * they are posted through the shared Handler to the one listener set with setListener, while
 * doInBackground returns null. The Twitter client, the Handler and that error listener are shared
 * by every task started from one instance.
 */
package net.galnorio.janetter.android.api.twitter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.SavedSearchEntry;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import twitter4j.AccountSettings;
import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.PagableResponseList;
import twitter4j.Relationship;
import twitter4j.ResponseList;
import twitter4j.SavedSearch;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

public class AsyncTwitter2 {

    private static final String TAG = "v";

    /**
     * Package-private so the task classes in other files can call owner.twitter; built once per
     * instance for the account passed to the constructor.
     */
    Twitter twitter = null;
    /**
     * Single receiver for the failures of every task started from this instance; separate from the
     * per-call listeners, which only ever get results.
     */
    private MediaUploadErrorListener listener = null;
    /**
     * A no-argument Handler attaches to the Looper of the thread that constructs this object, so
     * error callbacks run on that thread; that thread needs a Looper or construction fails.
     */
    private Handler handler = new Handler();
    private long userId = -1;

    public AsyncTwitter2(Context context, long userId) {
        this.twitter = TwitterProvider.createTwitterForAccount(context, userId);
        this.userId = userId;
    }

    /**
     * Each public call below creates a fresh task holding its arguments and starts it at once;
     * nothing is returned, and the outcome arrives only through the given listener or, for
     * failures, through the listener from setListener.
     */
    public void createFriendship(long userId, UserListener listener) {
        new CreateFriendshipTask(this, listener, userId).run();
    }

    public void destroyFriendship(long userId, UserListener listener) {
        new DestroyFriendshipTask(this, listener, userId).run();
    }

    public void updateFriendship(long userId, boolean device, boolean retweets, RelationshipListener listener) {
        new UpdateFriendshipTask(this, listener, userId, device, retweets).run();
    }

    public void createUserList(String listName, boolean isPublic, String description, UserListListener listener) {
        new CreateUserListTask(this, listener, listName, isPublic, description).run();
    }

    public void destroyUserList(long list_id, UserListListener listener) {
        new DestroyUserListTask(this, listener, list_id).run();
    }

    public void createUserListMember(long list_id, long user_id, UserListListener listener) {
        new CreateUserListMemberTask(this, listener, list_id, user_id).run();
    }

    public void destroyUserListMember(long list_id, long user_id, UserListListener listener) {
        new DestroyUserListMemberTask(this, listener, list_id, user_id).run();
    }

    public void createUserListSubscription(long list_id, UserListListener listener) {
        new CreateUserListSubscriptionTask(this, listener, list_id).run();
    }

    public void destroyUserListSubscription(long list_id, UserListListener listener) {
        new DestroyUserListSubscriptionTask(this, listener, list_id).run();
    }

    public void updateUserList(long list_id, String name, boolean is_public, String description, UserListListener listener) {
        new UpdateUserListTask(this, listener, list_id, name, is_public, description).run();
    }

    public void reportSpam(long user_id, UserListener listener) {
        new ReportSpamTask(this, listener, user_id).run();
    }

    public void createSavedSearch(String query, SavedSearchListener listener) {
        new CreateSavedSearchTask(this, listener, query).run();
    }

    public void destroySavedSearch(long id, SavedSearchListener listener) {
        new DestroySavedSearchTask(this, listener, id).run();
    }

    public void destroyStatus(long statusId, StatusListener listener) {
        new DestroyStatusTask(this, listener, statusId).run();
    }

    public void retweetStatus(long statusId, StatusListener listener) {
        new RetweetStatusTask(this, listener, statusId).run();
    }

    public void updateStatus(StatusUpdate status, StatusListener listener) {
        new UpdateStatusTask(this, listener, status).run();
    }

    /**
     * Replaces the shared error listener for all tasks, including ones already started, because
     * the posted error Runnables read this field only when they run; setting null makes later
     * errors be dropped.
     */
    public void setListener(MediaUploadErrorListener listener) {
        this.listener = listener;
    }

    public void getAccountSettings(AccountSettingsListener listener) {
        new GetAccountSettingsTask(this, listener).run();
    }

    public void getFollowersIds(long userId, long cursor, IdsListener listener) {
        new GetFollowersIdsTask(this, listener, userId, cursor).run();
    }

    public void getFriendsIds(long userId, long cursor, IdsListener listener) {
        new GetFriendsIdsTask(this, listener, userId, cursor).run();
    }

    public void showFriendship(String sourceUserName, String targetUserName, RelationshipListener listener) {
        new ShowFriendshipTask(this, listener, sourceUserName, targetUserName).run();
    }

    public void getUserLists(long userId, UserListsListener listener) {
        new GetUserListsTask(this, listener, userId).run();
    }

    /**
     * Uses the CallbackTask path: the raw PagableResponseList goes to the Callback unmapped, and
     * errors with no positive HTTP status reach the error listener through onErrorWithMessage
     * instead of onTwitterError.
     */
    public void getUserListMembers(long listId, long cursor, Callback<PagableResponseList<User>> listener) {
        new GetUserListMembersTask(this, listener, listId, cursor).run();
    }

    /**
     * This form also passes filterToOwnedLists; both overloads deliver the unmapped page through
     * onPagedUserLists.
     */
    public void getUserListMemberships(long listMemberId, long cursor, boolean filterToOwnedLists, PagedUserListsListener listener) {
        new GetUserListMembershipsPageTask(this, listener, listMemberId, cursor, filterToOwnedLists).run();
    }

    public void getUserListMemberships(long listMemberId, long cursor, PagedUserListsListener listener) {
        new GetUserListMembershipsTask(this, listener, listMemberId, cursor).run();
    }

    /**
     * The argument is forwarded to ShowUserListTask as the list id and sent to showUserList.
     */
    public void showUserList(long userId, UserListListener listener) {
        new ShowUserListTask(this, listener, userId).run();
    }

    /**
     * Same CallbackTask path as getUserListMembers, so subscribers come back as the raw library
     * page.
     */
    public void getUserListSubscribers(long listId, long cursor, Callback<PagableResponseList<User>> listener) {
        new GetUserListSubscribersTask(this, listener, listId, cursor).run();
    }

    public void showStatus(long statusId, StatusListener listener) {
        new ShowStatusTask(this, listener, statusId).run();
    }

    public void getPlaceTrends(int id, TrendsListener listener) {
        new GetPlaceTrendsTask(this, listener, id).run();
    }

    /**
     * The whole id array goes to one lookupUsers call; UsersTask converts the reply into
     * UserProfile objects.
     */
    public void lookupUsers(long[] userIds, UsersListener listener) {
        new LookupUsersTask(this, listener, userIds).run();
    }

    public void searchUsers(String query, int page, UsersListener listener) {
        new SearchUsersTask(this, listener, query, page).run();
    }

    public void showUser(long userId, UserListener listener) {
        new ShowUserTask(this, listener, userId).run();
    }

    public void showUser(String screenName, UserListener listener) {
        new ShowUserByScreenNameTask(this, listener, screenName).run();
    }

    public void createBlock(long userId, UserListener listener) {
        new CreateBlockTask(this, listener, userId).run();
    }

    public void destroyBlock(long userId, UserListener listener) {
        new DestroyBlockTask(this, listener, userId).run();
    }

    /**
     * Both direct-message calls report completion with a null DirectMessageEntry, since
     * DirectMessageTask drops the API reply.
     */
    public void destroyDirectMessage(long messageId, DirectMessagesListener listener) {
        new DestroyDirectMessageTask(this, listener, messageId).run();
    }

    public void sendDirectMessage(long userId, String text, DirectMessagesListener listener) {
        new SendDirectMessageTask(this, listener, userId, text).run();
    }

    public void createFavorite(long statusId, StatusListener listener) {
        new CreateFavoriteTask(this, listener, statusId).run();
    }

    public void destroyFavorite(long statusId, StatusListener listener) {
        new DestroyFavoriteTask(this, listener, statusId).run();
    }

    /**
     * Base for tasks whose fetch() returns the library result as is and whose success goes to a
     * generic Callback; subclasses implement fetch() directly rather than a callApi() hook.
     */
    abstract class CallbackTask<T> implements Runnable {
        protected CompatAsyncTask<Void, Void, T> worker;
        protected Callback<T> callback;

        public CallbackTask(Callback<T> callback) {
            // CallbackWorker is an inner class, so creating it here binds it to this task and its
            // doInBackground calls this task's fetch().
            worker = new CallbackWorker();
            this.callback = callback;
        }

        @Override
        public void run() {
            // Only starts the worker; the result is handled later by CallbackWorker and is not
            // returned here.
            worker.executeParallel();
        }

        class CallbackWorker extends CompatAsyncTask<Void, Void, T> {
            @Override
            protected T doInBackground(Void... params) {
                AppLog.verbose(TAG, "doInBackground");

                T result = null;

                try {
                    // The only step that talks to the network; any exception it throws becomes a
                    // posted error callback and result stays null.
                    result = fetch();
                } catch (final TwitterException te) {
                    // Read on the worker thread before posting, so the Runnable carries the code
                    // as a captured value.
                    final int statusCode = te.getStatusCode();
                    // Posting moves the error callback onto the Handler's thread, away from the
                    // background thread that caught it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This name resolves to AsyncTwitter2.listener; with none set, the
                            // error is dropped and only the null result goes on.
                            if (listener == null) {
                                return;
                            }
                            // A positive code means an HTTP status came back, e.g. 404 gives
                            // onTwitterError(404, message); zero or a negative code goes to
                            // onErrorWithMessage with the exception itself. Unlike ErrorWorker, a
                            // 429 gets no special handling here.
                            if (statusCode > 0) {
                                listener.onTwitterError(statusCode, te.getMessage());
                            } else {
                                listener.onErrorWithMessage(te, te.getMessage());
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // Any other exception, runtime ones from fetch() included, is passed whole to
                    // onException.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }

                            listener.onException(ex);
                        }
                    });
                }

                AppLog.verbose(TAG, "doInBackground return");

                // Null whenever fetch() threw, so a failure is returned the same way as a success,
                // only with null.
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback == null) {
                    return;
                }
                // Also reached with null after a failed fetch, so a Callback must accept null.
                callback.onResult(result);
            }
        }

        protected abstract T fetch() throws Exception;
    }

    /**
     * Base for the typed tasks below: a subclass supplies fetch(), replaces worker with a typed
     * ErrorWorker subclass that delivers the result to its own listener, and shares this class's
     * error reporting.
     */
    abstract class ErrorAwareTask<T> implements Runnable {
        protected CompatAsyncTask<Void, Void, T> worker;

        public ErrorAwareTask() {
            // Placeholder only; each subclass constructor in this file overwrites it after super()
            // returns, and this plain ErrorWorker would deliver nothing because its onPostExecute
            // only calls super.
            worker = new ErrorWorker();
        }

        @Override
        public void run() {
            worker.executeParallel();
        }

        class ErrorWorker extends CompatAsyncTask<Void, Void, T> {
            @Override
            protected T doInBackground(Void... params) {
                AppLog.verbose(TAG, "doInBackground");

                T result = null;

                try {
                    // fetch() is the subclass's conversion of callApi(); its exceptions are
                    // reported here rather than thrown on.
                    result = fetch();
                } catch (final TwitterException te) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            int statusCode = te.getStatusCode();
                            // 429 is the HTTP rate-limit status: the seconds until the limit
                            // resets go to onProgress instead, e.g. a reset 90 seconds away gives
                            // onProgress(429, 90).
                            if (statusCode == 429) {
                                int seconds = te.getRateLimitStatus().getSecondsUntilReset();
                                listener.onProgress(statusCode, seconds);
                            } else {
                                // Every other code, zero and negative ones included, goes to
                                // onTwitterError as is, unlike CallbackWorker, which sends those
                                // to onErrorWithMessage.
                                listener.onTwitterError(statusCode, te.getMessage());
                            }
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            listener.onException(ex);
                        }
                    });
                }

                AppLog.verbose(TAG, "doInBackground return");

                // Null after any caught exception, so the typed worker's listener is then called
                // with null.
                return result;
            }

            @Override
            protected void onPostExecute(T t) {
                // Adds nothing to the parent; the typed workers override this to call their task's
                // listener.
                super.onPostExecute(t);
            }

        }

        protected abstract T fetch() throws Exception;
    }

    /**
     * Task for the account-settings call: fetch() returns callApi() unchanged and
     * AccountSettingsWorker passes it to onAccountSettings.
     */
    abstract class AccountSettingsTask extends ErrorAwareTask<AccountSettings> {
        /**
         * Receives results only. ErrorWorker's code names listener from inside ErrorAwareTask,
         * where it resolves to AsyncTwitter2.listener and not to this field, so errors never
         * arrive here; the same holds for the listener field of every typed task below.
         */
        AccountSettingsListener listener;

        public AccountSettingsTask(AccountSettingsListener listener) {
            super();
            this.listener = listener;
            // Must follow super(), which has just stored a plain ErrorWorker; this swaps in the
            // worker that calls the listener above.
            this.worker = new AccountSettingsWorker(this);
        }

        @Override
        protected AccountSettings fetch() throws Exception {
            return callApi();
        }

        protected abstract AccountSettings callApi() throws Exception;
    }

    /**
     * Declared at AsyncTwitter2 level but extends an inner class of ErrorAwareTask, so it needs an
     * explicit enclosing task.
     */
    class AccountSettingsWorker extends ErrorAwareTask<AccountSettings>.ErrorWorker {
        AccountSettingsTask task;

        AccountSettingsWorker(AccountSettingsTask task) {
            // The qualified super call makes task the enclosing instance, so the inherited
            // doInBackground calls that task's fetch().
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(AccountSettings account) {
            super.onPostExecute(account);
            // A null listener means the result is simply discarded.
            if (task.listener == null)
                return;
            task.listener.onAccountSettings(account);
        }
    }

    /**
     * Same wiring as AccountSettingsTask for the trends call; the Trends object is passed on
     * unconverted.
     */
    abstract class TrendsTask extends ErrorAwareTask<Trends> {
        TrendsListener listener;

        public TrendsTask(TrendsListener listener) {
            super();
            this.listener = listener;
            this.worker = new TrendsWorker(this);
        }

        @Override
        protected Trends fetch() throws Exception {
            return callApi();
        }

        protected abstract Trends callApi() throws Exception;
    }

    class TrendsWorker extends ErrorAwareTask<Trends>.ErrorWorker {
        TrendsTask task;

        TrendsWorker(TrendsTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(Trends trends) {
            super.onPostExecute(trends);
            if (task.listener == null)
                return;
            task.listener.onTrends(trends);
        }
    }

    /**
     * Same wiring for pages of follower and friend ids; the IDs object is passed on unconverted.
     */
    abstract class IdsTask extends ErrorAwareTask<IDs> {
        IdsListener listener;

        public IdsTask(IdsListener listener) {
            super();
            this.listener = listener;
            this.worker = new IdsWorker(this);
        }

        @Override
        protected IDs fetch() throws Exception {
            return callApi();
        }

        protected abstract IDs callApi() throws Exception;
    }

    class IdsWorker extends ErrorAwareTask<IDs>.ErrorWorker {
        IdsTask task;

        IdsWorker(IdsTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(IDs ids) {
            super.onPostExecute(ids);
            if (task.listener == null)
                return;
            task.listener.onIds(ids);
        }
    }

    /**
     * Same wiring for friendship queries and updates; the Relationship is passed on unconverted.
     */
    abstract class RelationshipTask extends ErrorAwareTask<Relationship> {
        RelationshipListener listener;

        public RelationshipTask(RelationshipListener listener) {
            super();
            this.listener = listener;
            this.worker = new RelationshipWorker(this);
        }

        @Override
        protected Relationship fetch() throws Exception {
            return callApi();
        }

        protected abstract Relationship callApi() throws Exception;
    }

    class RelationshipWorker extends ErrorAwareTask<Relationship>.ErrorWorker {
        RelationshipTask task;

        RelationshipWorker(RelationshipTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(Relationship relationship) {
            super.onPostExecute(relationship);
            if (task.listener == null)
                return;
            task.listener.onRelationship(relationship);
        }
    }

    /**
     * Wraps each User of the reply in a UserProfile for onUsers.
     */
    abstract class UsersTask extends ErrorAwareTask<List<UserProfile>> {
        UsersListener listener;

        public UsersTask(UsersListener listener) {
            super();
            this.listener = listener;
            this.worker = new UsersWorker(this);
        }

        @Override
        protected List<UserProfile> fetch() throws Exception {
            ResponseList<User> usersList = callApi();
            List<UserProfile> users = new ArrayList<UserProfile>();
            // A null reply gives an empty list rather than null; a reply of three users gives
            // three profiles in the same order.
            if (usersList != null) {
                for (User user : usersList) {
                    users.add(new UserProfile(user));
                }
            }
            return users;
        }

        protected abstract ResponseList<User> callApi() throws Exception;
    }

    class UsersWorker extends ErrorAwareTask<List<UserProfile>>.ErrorWorker {
        UsersTask task;

        UsersWorker(UsersTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(List<UserProfile> users) {
            super.onPostExecute(users);
            if (task.listener == null)
                return;
            task.listener.onUsers(users);
        }
    }

    /**
     * Converts the single User of the reply into a UserProfile for onUser.
     */
    abstract class UserTask extends ErrorAwareTask<UserProfile> {
        UserListener listener;

        public UserTask(UserListener listener) {
            super();
            this.listener = listener;
            this.worker = new UserWorker(this);
        }

        @Override
        protected UserProfile fetch() throws Exception {
            User user = callApi();
            // A null User stays null instead of being wrapped.
            return null == user ? null : new UserProfile(user);
        }

        protected abstract User callApi() throws Exception;
    }

    class UserWorker extends ErrorAwareTask<UserProfile>.ErrorWorker {
        UserTask task;

        UserWorker(UserTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(UserProfile user) {
            super.onPostExecute(user);
            if (task.listener == null)
                return;
            task.listener.onUser(user);
        }
    }

    /**
     * Converts a SavedSearch into a SavedSearchEntry; used both to create and to delete saved
     * searches.
     */
    abstract class SavedSearchTask extends ErrorAwareTask<SavedSearchEntry> {
        SavedSearchListener listener;

        public SavedSearchTask(SavedSearchListener listener) {
            super();
            this.listener = listener;
            this.worker = new SavedSearchWorker(this);
        }

        @Override
        protected SavedSearchEntry fetch() throws Exception {
            SavedSearch savedSearch = callApi();
            return null == savedSearch ? null : new SavedSearchEntry(savedSearch);
        }

        protected abstract SavedSearch callApi() throws Exception;
    }

    class SavedSearchWorker extends ErrorAwareTask<SavedSearchEntry>.ErrorWorker {
        SavedSearchTask task;

        SavedSearchWorker(SavedSearchTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(SavedSearchEntry savedSearch) {
            super.onPostExecute(savedSearch);
            if (task.listener == null)
                return;
            task.listener.onSavedSearch(savedSearch);
        }
    }

    /**
     * Passes a page of UserList objects to onPagedUserLists without converting them, unlike
     * UserListsTask.
     */
    abstract class UserListPageTask extends ErrorAwareTask<PagableResponseList<UserList>> {
        PagedUserListsListener listener;

        public UserListPageTask(PagedUserListsListener listener) {
            super();
            this.listener = listener;
            this.worker = new UserListPageWorker(this);
        }

        @Override
        protected PagableResponseList<UserList> fetch() throws Exception {
            return callApi();
        }

        protected abstract PagableResponseList<UserList> callApi() throws Exception;
    }

    class UserListPageWorker extends ErrorAwareTask<PagableResponseList<UserList>>.ErrorWorker {
        UserListPageTask task;

        UserListPageWorker(UserListPageTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(PagableResponseList<UserList> userLists) {
            super.onPostExecute(userLists);
            if (task.listener == null)
                return;
            task.listener.onPagedUserLists(userLists);
        }
    }

    /**
     * Maps a single UserList through TwitterMappers.toUserListModel for onUserList; null stays
     * null.
     */
    abstract class UserListTask extends ErrorAwareTask<UserListEntry> {
        UserListListener listener;

        public UserListTask(UserListListener listener) {
            super();
            this.listener = listener;
            this.worker = new UserListWorker(this);
        }

        @Override
            protected UserListEntry fetch() throws Exception {
            UserList userList = callApi();
            return null == userList ? null : TwitterMappers.toUserListModel(userList);
        }

        protected abstract UserList callApi() throws Exception;
    }

    class UserListWorker extends ErrorAwareTask<UserListEntry>.ErrorWorker {
        UserListTask task;

        UserListWorker(UserListTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(UserListEntry userList) {
            super.onPostExecute(userList);
            if (task.listener == null)
                return;
            task.listener.onUserList(userList);
        }
    }

    /**
     * Maps a list of UserList replies through TwitterMappers.toUserListModels for onUserLists.
     */
    abstract class UserListsTask extends ErrorAwareTask<List<UserListEntry>> {
        UserListsListener listener;

        public UserListsTask(UserListsListener listener) {
            super();
            this.listener = listener;
            this.worker = new UserListsWorker(this);
        }

        @Override
        protected List<UserListEntry> fetch() throws Exception {
            // Used only when the reply is null, so a successful call never hands onUserLists a
            // null list.
            List<UserListEntry> userLists = new ArrayList<UserListEntry>();
            ResponseList<UserList> l = callApi();
            return l != null ? TwitterMappers.toUserListModels(l) : userLists;
        }

        protected abstract ResponseList<UserList> callApi() throws Exception;
    }

    class UserListsWorker extends ErrorAwareTask<List<UserListEntry>>.ErrorWorker {
        UserListsTask task;

        UserListsWorker(UserListsTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(List<UserListEntry> userLists) {
            super.onPostExecute(userLists);
            if (task.listener == null)
                return;
            task.listener.onUserLists(userLists);
        }
    }

    /**
     * Wraps a Status reply in a Tweet for onStatus; shared by the favorite, unfavorite, retweet,
     * post, show and delete calls.
     */
    abstract class StatusTask extends ErrorAwareTask<Tweet> {
        StatusListener listener;

        public StatusTask(StatusListener listener) {
            super();
            this.listener = listener;
            this.worker = new StatusWorker(this);
        }

        @Override
        protected Tweet fetch() throws Exception {
            Status status = callApi();
            return null == status ? null : new Tweet(status);
        }

        protected abstract Status callApi() throws Exception;
    }

    class StatusWorker extends ErrorAwareTask<Tweet>.ErrorWorker {
        StatusTask task;

        StatusWorker(StatusTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(Tweet status) {
            super.onPostExecute(status);
            if (task.listener == null)
                return;
            task.listener.onStatus(status);
        }
    }

    /**
     * Shared by the send and delete direct-message calls; the API call still runs and still throws
     * into ErrorWorker on failure.
     */
    abstract class DirectMessageTask extends ErrorAwareTask<DirectMessageEntry> {
        DirectMessagesListener listener;

        public DirectMessageTask(DirectMessagesListener listener) {
            super();
            this.listener = listener;
            this.worker = new DirectMessageWorker(this);
        }

        @Override
        protected DirectMessageEntry fetch() throws Exception {
            AppLog.verbose(TAG, "executeApi");
            // the API result is not passed on; listeners always receive null
            callApi();
            return null;
        }

        protected abstract DirectMessage callApi() throws Exception;
    }

    class DirectMessageWorker extends ErrorAwareTask<DirectMessageEntry>.ErrorWorker {
        DirectMessageTask task;

        DirectMessageWorker(DirectMessageTask task) {
            task.super();
            this.task = task;
        }

        @Override
        protected void onPostExecute(DirectMessageEntry directMessage) {
            super.onPostExecute(directMessage);
            if (task.listener == null)
                return;
            task.listener.onDirectMessage(directMessage);
        }
    }

}
