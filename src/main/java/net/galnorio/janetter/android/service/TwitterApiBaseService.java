/*
 * Runs Twitter API fetches for a started (never bound) service and packs each outcome into a
 * Bundle through static getters and setters keyed by fixed extra names. onStartCommand checks the
 * Intent, then runs the subclass's fetchInBackground on a pool thread and onFetchFinished
 * afterwards on the main thread, both with the same Intent extras Bundle. Finally it calls
 * stopSelf with that start's id. The build*Query helpers turn the Bundle's paging extras into
 * PagingParams or SearchParams, and fetchTweetItemList picks a TwitterClient call from the
 * TimelineKey of the timeline name. The set*Result methods write success, status code, error
 * message and new-item count in one step.
 */
package net.galnorio.janetter.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.api.twitter.PagingParams;
import net.galnorio.janetter.android.api.twitter.SearchParams;
import net.galnorio.janetter.android.api.twitter.TwitterClient;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;

import twitter4j.RateLimitStatus;
import twitter4j.TwitterException;

public abstract class TwitterApiBaseService extends Service {

    private static final String logTag = TwitterApiBaseService.class.getSimpleName();

    private Handler handler = new Handler();

    /** 結果をトーストで表示するかどうか */
    public static boolean isShowToastResult(Bundle extras) {
        // Defaults to true when the key is absent, so toasts show unless a caller turns them off.
        return extras.getBoolean("JN_EX_B_SHOW_TOAST_RESULT", true);
    }

    /** 取得するアイテム（ツイートや受信メッセージ）の件数 */
    public static int getPagingCount(Bundle extras) {
        // Falls back to the app-wide default count from AppSettings when the caller gave none.
        return extras.getInt("JN_EX_I_PAGING_COUNT", AppSettings.getDefaultPagingCount());
    }

    public static String getErrorMessage(Bundle extras) {
        return extras.getString("JN_EX_S_ERROR_MESSAGE");
    }

    /** 新しく読み込んだアイテム（ツイートや受信メッセージ）の件数 */
    public static int getNewTweetsCount(Bundle extras) {
        return extras.getInt("JN_EX_I_NEW_TWEETS_COUNT", 0);
    }

    /** RateLimitStatus の SecondsUntilReset を返す */
    public static int getSecondsUntilReset(Bundle extras) {
        return extras.getInt("JN_EX_I_SECONDS_UNTIL_RESET", 0);
    }

    /** レスポンスの status code を返す */
    public static int  getStatusCode(Bundle extras) {
        // No default is given, so a missing key reads as 0.
        return extras.getInt("JN_EX_I_STATUS_CODE");
    }

    public static boolean isSuccess(Bundle extras) {
        // A missing key reads as false.
        return extras.getBoolean("JN_EX_B_SUCCESS");
    }

    public static void setErrorMessage(Bundle args, String message) {
        args.putString("JN_EX_S_ERROR_MESSAGE", message);
    }

    public static void setNewTweetsCount(Bundle args, int count) {
        args.putInt("JN_EX_I_NEW_TWEETS_COUNT", count);
    }

    public static void setSecondsUntilReset(Bundle args, int seconds) {
        args.putInt("JN_EX_I_SECONDS_UNTIL_RESET", seconds);
    }

    public static void setStatusCode(Bundle args, int code) {
        args.putInt("JN_EX_I_STATUS_CODE", code);
    }

    public static void setSuccess(Bundle args, boolean success) {
        args.putBoolean("JN_EX_B_SUCCESS", success);
    }

    /**
     * 受信メッセージの since_id を条件に追加して query を作成する
     */
    protected PagingParams buildSinceIdQuery(Bundle extras) {
        // Only the received-message since id is applied; the max id is passed as -1, so it is
        // never set here.
        return buildPagingQuery(getPagingCount(extras), extras.getLong("JN_EX_L_MSG_RECV_SINCE_ID", -1L), -1L);
    }

    /**
     * ページング条件を追加して query を作成する
     */
    protected PagingParams buildPagingQuery(int count, long sinceId, long maxId) {
        // Each limit is added only when positive, so the -1 that the Bundle readers return for
        // missing keys means "omit it". Example: count 20, sinceId -1, maxId 500 gives count 20
        // and maxId 500 with no since id.
        PagingParams q = new PagingParams();

        if (count > 0) {
            q.withCount(count);
        }

        if (sinceId > 0) {
            q.withSinceId(sinceId);
        }

        if (maxId > 0) {
            q.withMaxId(maxId);
        }

        return q;
    }

    /**
     * 渡された Bundle からページング情報の入った Query を生成
     */
    protected PagingParams buildSinceMaxQuery(Bundle extras) {
        // Both ids default to -1 when missing, which buildPagingQuery drops.
        return buildPagingQuery(getPagingCount(extras), extras.getLong("JN_EX_L_SINCE_ID", -1L), extras.getLong("JN_EX_L_MAX_ID", -1L));
     }

    protected SearchParams buildSearchQueryFromBundle(Bundle extras) {
        return buildSearchQuery(extras.getString("JN_EX_S_QUERY_STRING"), getPagingCount(extras), extras.getLong("JN_EX_L_SINCE_ID", -1L), extras.getLong("JN_EX_L_MAX_ID", -1L));
     }

    protected SearchParams buildSearchQuery(String queryString, int count, long sinceId, long maxId) {
        // A null or empty query string yields null rather than a params object, and callers get
        // that null.
        if (queryString == null || queryString.equals("")) {
            return null;
        }

        SearchParams q = new SearchParams(queryString);

        if (count > 0) {
            q.withCount(count);
        }

        if (sinceId > 0) {
            q.withSinceId(sinceId);
        }

        if (maxId > 0) {
            q.withMaxId(maxId);
        }

        return q;
    }

    /**
     * メッセージリストの取得
     */
    protected List<DirectMessageEntry> fetchMessageItemList(Bundle extras, long accountId) throws TwitterException {
        // A new client is built on each call for the given account.
        TwitterClient client = new TwitterClient(this.getApplicationContext(), accountId);
        List<DirectMessageEntry> entries = client.getDirectMessages(buildSinceIdQuery(extras));
        return entries;
    }

    protected List<Tweet> fetchTweetItemList(Bundle extras, String timeline, long accountId) throws TwitterException {
        TwitterClient client = new TwitterClient(this.getApplicationContext(), accountId);

        // Used only by the list, user and favorites timelines; it is -1 when absent.
        long targetUserId = extras.getLong("JN_EX_L_TARGET_USER_ID", -1L);

        AppLog.debug(logTag, "fetchTweetItemList: " + timeline + " " + accountId + " " + targetUserId);

        TimelineKey tlkey = new TimelineKey(timeline);

        // Stays null when the key matches no branch; the first check that matches wins.
        List<Tweet> tweets = null;
        if (tlkey.isHome()) {
            tweets = client.getHomeTimeline(buildSinceMaxQuery(extras));
        } else if (tlkey.isMention()) {
            tweets = client.getMentionsTimeline(buildSinceMaxQuery(extras));
        } else if (tlkey.isList()) {
            tweets = client.getUserListStatuses(targetUserId, buildSinceMaxQuery(extras));
        } else if (tlkey.isSearch()) {
            // Search takes its own params built from the query string and may therefore receive
            // null.
            tweets = client.search(buildSearchQueryFromBundle(extras));
        } else if (tlkey.isUser()) {
            tweets = client.getUserTimeline(targetUserId, buildSinceMaxQuery(extras));
        } else if (tlkey.isFav()) {
            tweets = client.getFavorites(targetUserId, buildSinceMaxQuery(extras));
        } else if (tlkey.isRtOfMe()) {
            tweets = client.getRetweetsOfMe(buildSinceMaxQuery(extras));
        } else if (tlkey.isRtOfMe()) {
            tweets = client.getRetweetsOfMe(buildSinceMaxQuery(extras));
        }

        return tweets;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.info(logTag, "onBind");
        // Returning null means clients cannot bind; the service is only started through Intents.
        return null;
    }

    /**
     * Runs on a pool thread; anything it writes into extras is visible to onFetchFinished, which
     * gets the same Bundle instance.
     */
    protected abstract void fetchInBackground(String action, Bundle extras);

    /**
     * Called on the main thread after fetchInBackground returns.
     */
    protected abstract void onFetchFinished(String action, Bundle extras);

    @Override
    public void onCreate() {
        AppLog.info(logTag, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.info(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppLog.info(logTag, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rejected intents start no task and are not followed by stopSelf.
        if (!isValidIntent(intent)) {
            return START_NOT_STICKY;
        }

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();

        // Each start gets its own task on THREAD_POOL_EXECUTOR, so several starts can fetch at
        // once instead of queueing on AsyncTask's serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fetchInBackground(action, extras);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onFetchFinished(action, extras);
                // stopSelf(startId) stops the service only if this is the most recent start, so an
                // earlier task finishing does not end a service that later work still needs.
                stopSelf(startId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The system will not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    protected void setSuccessResult(Bundle args) {
        setSuccess(args, true);
        // A success stores HTTP 200 and an empty string as the message.
        setStatusCode(args, 200);
        setErrorMessage(args, "");
    }

    protected void setExceptionResult(Bundle args, Exception e) {
        setSuccess(args, false);
        // A non-Twitter exception always gets the fixed code 666, never an HTTP status.
        setStatusCode(args, 666);
        setErrorMessage(args, e.getMessage());
        setNewTweetsCount(args, 0);

        AppLog.error(logTag, "Exception. " + e.toString());
    }

    protected void setTwitterExceptionResult(Bundle args, TwitterException e) {
        setSuccess(args, false);

        // Normalised below, so this method never stores a code under 200; for example -1 becomes
        // 400.
        int statusCode = e.getStatusCode();

        // ステータスが 200 未満なら 400 として扱う
        if (statusCode < 200) {
            statusCode = 400;
        }
        setStatusCode(args, statusCode);
        setErrorMessage(args, e.getMessage());
        setNewTweetsCount(args, 0);

        RateLimitStatus limit = e.getRateLimitStatus();

        // 429 なら RateLimitStatus も
        if (statusCode == 429 && limit != null) {
            // The seconds are written only for a 429 carrying a rate-limit status; otherwise the
            // key keeps its old value or reads as 0.
            setSecondsUntilReset(args, limit.getSecondsUntilReset());
        }

        AppLog.error(logTag, "Exception. " + e.getMessage());
    }

    protected void setResultNoUpdate(Bundle args) {
        setSuccess(args, false);
        // Stores code 601 with a null message, unlike the empty string used on success.
        setStatusCode(args, 601);
        setErrorMessage(args, null);
        setNewTweetsCount(args, 0);

        AppLog.error(logTag, "setResultNoUpdate.");
    }

    protected boolean isValidIntent(Intent intent) {
        // Returns false for a null intent, a null or empty action, or missing extras.
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        if (action == null || action.equals("")) {
            AppLog.error(logTag, "onHandleIntent: action is null");
            return false;
        }

        Bundle args = intent.getExtras();
        if (args == null) {
            AppLog.error(logTag, "onHandleIntent: args is null");
            return false;
        }

        return true;
    }
}
