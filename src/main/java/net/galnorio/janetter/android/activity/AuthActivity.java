/*
 * Adds a Twitter account through the three-legged OAuth flow, and subclasses supply only the
 * callback URL. executeAddAccount picks a key type, gets a request token in the background, stores
 * the key type and token pair in AppPreferences and opens the authorization page in a browser.
 * When the browser returns to the callback URL, onNewIntent hands the intent to
 * handleCallbackIntent, which extracts the verifier and calls registerNewAccount to trade the
 * stored request token for an access token and then fetch and save the user. On success a dialog
 * may follow a fixed account before finishAccountAdd creates default columns; failures fill
 * errorMessage and show an error dialog.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.api.HttpConnectionFactory;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;

import twitter4j.AccountSettings;
import twitter4j.AsyncTwitter;
import twitter4j.Location;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 認証処理のベースクラス
 *
 */
public abstract class AuthActivity extends BaseFragmentActivity {

    private static final String TAG = AuthActivity.class.getSimpleName();

    /** ユーザ情報 */
    protected UserInfo account;
    /** エラーメッセージ */
    protected String errorMessage = "";

    /**
     * Used twice with the same value expected: as the OAuth callback when requesting the token,
     * and as the prefix that handleCallbackIntent matches against the returning URI. If the two
     * disagree, the redirect is ignored and registration never starts.
     */
    protected abstract String getCallbackUrl();

    /**
     * Twitterの認証処理を実行する
     */
    protected void executeAddAccount() {
        AppLog.info(TAG, "executeAddAccount start.");

        showProgressDialog(getText(R.string.waiting).toString());
        // Network work runs off the UI thread; the progress dialog shown just above is dismissed
        // in both onPostExecute and onCancelled, so it cannot stay on screen after the task ends.
        new CompatAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AppLog.info(TAG, "executeAddAccount: Start to get authorization url.");
                String authUrl = null;
                try {
                    // リクエストトークンを取得し、認証URLを取得する。
                    // アプリ種別を取得
                    // アプリ種別に応じた認証情報を元にTwitterインスタンスを取得する
                    int keyType = fetchServerCount();
                    // The same key type must be used again in registerNewAccount, because the
                    // access-token exchange only succeeds with the configuration that issued the
                    // request token.
                    OAuthAuthorization auth = buildAuthorization(keyType);
                    RequestToken requestToken = auth.getOAuthRequestToken(getCallbackUrl());
                    // Stored only after getOAuthRequestToken has returned, so a failed request
                    // leaves no key type behind for a later callback to pick up.
                    AppPreferences.setKeyType(keyType);
                    authUrl = TwitterProvider.getServiceUrl(requestToken.getAuthorizationURL());
                    // Persisting the token pair is what lets registerNewAccount rebuild the
                    // RequestToken after the browser round trip, when this task and its locals are
                    // gone.
                    saveRequestTokenPair(requestToken);
                } catch (TwitterException e) {
                    AppLog.error(TAG, "executeAddAccount Failed to get authorization url. e:" + e.toString());
                }
                return authUrl;
            }

            @Override
            protected void onPostExecute(String authUrl) {
                dismissProgressDialog();
                // A null URL means the TwitterException branch ran, since a successful request
                // always assigns authUrl; the user sees the request-token error instead of a
                // browser.
                if (authUrl == null) {
                    showErrorResource(R.string.error_613_req_token_null);
                } else {
                    AppLog.info(TAG, "executeAddAccount: Start to open browser. " + authUrl);
                    // Parsing the URI or launching a browser can fail, for example when no
                    // activity handles ACTION_VIEW; that is reported as a connection error rather
                    // than crashing.
                    try {
                        Uri uri = Uri.parse(authUrl);
                        Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        showErrorResource(R.string.twitter_connection_error);
                    }
                }
            }

            @Override protected void onCancelled() {
                AppLog.info(TAG, "executeAddAccount: cancel. ");
                dismissProgressDialog();
            }
        }.executeParallel();
    }

    /**
     * コールバック処理を行う
     * @param intent
     */
    protected void handleCallbackIntent(Intent intent) {
        // The URI must start with the callback URL and carry a non-empty oauth_verifier; any other
        // intent, including a denied authorization without a verifier, is silently ignored and no
        // dialog appears.
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();

        if (uri != null && uri.toString().startsWith(this.getCallbackUrl())) {
            String verifier = uri.getQueryParameter("oauth_verifier");

            AppLog.verbose(TAG, String.format("verifier=%s", verifier));
            if (!"".equals(verifier) && verifier != null) {
                // 認証実行表示
                showProgressDialog(getString(R.string.waiting));
                // 認証情報登録
                registerNewAccount(verifier);
            }
        }
    }

    /**
     * リクエストトークンを読み込む
     * @return
     */
    protected RequestToken loadRequestToken() {
        // Both parts are read from AppPreferences; if either is missing the method returns null
        // rather than a half-filled token.
        PreferenceManager.getDefaultSharedPreferences(this);
        String token = AppPreferences.getRequestToken(getApplicationContext());
        String tokenSecret = AppPreferences.getRequestSecret(getApplicationContext());
        if (token != null && tokenSecret != null) {
            return new RequestToken(token, tokenSecret);
        }
        return null;
    }

    /**
     * アカウント追加に失敗した旨のメッセージを表示する
     */
    protected void showAccountAddError() {
        String message = getString(R.string.error_account_add);
        showShortToast(message);
    }

    /**
     * アカウントの登録後処理
     */
    protected void finishAccountAdd() {
        // Relies on the account field that registerNewAccount set during a successful run; calling
        // this before that has happened would fail on a null account.
        final long userId = account.getUserId();

        // デフォルトカラム登録
        List<Pin> pinList = createDefaultColumns(userId);
        PinStore.addPins(getApplicationContext(), pinList);

        // リストをまとめて取得しローカルに保存しておく
        final Context appContext = getApplicationContext();
        // Lists and saved searches are refreshed in the background with the application context,
        // so the work is not tied to this activity's lifetime; the toast below is shown at once
        // without waiting for it.
        CompatAsyncTask.createWithHooks(
                new Runnable() {
                    public void run() {
                        ListRepository.refreshLists(appContext, userId);
                        SavedSearchRepository.refreshSearches(appContext, userId);
                    }
                }, null, null).execute();

        // 通知
        String message = getString(R.string.done_account_add);
        showShortToast(message);
    }

    /**
     * 新しいアカウントを登録する
     * @param verifier
     */
    protected void registerNewAccount(final String verifier) {
        AppLog.verbose(TAG, "registNewAccount");

        // Steps run in a fixed order, and each failure stops the chain with its own message in
        // errorMessage: access token (610), user lookup (611), database save (612). Profile image
        // and settings are saved afterwards without affecting the result.
        new CompatAsyncTask<Void, Void, Boolean>() {
            protected AccessToken accessToken = null;
            protected int keyType = 0;

            @Override
            protected Boolean doInBackground(Void... params) {
                AppLog.verbose(TAG, "AsyncTask.doInBackground");

                // アプリ種別に応じた認証情報を元にTwitterインスタンスを取得する
                keyType = AppPreferences.getKeyType();

                // The key type is cleared before the exchange is even tried, so it is consumed
                // whether the exchange succeeds or fails.
                AppPreferences.clearKeyType();

                // アクセストークンの取得に失敗した場合、処理を終了する
                try {
                    OAuthAuthorization auth = buildAuthorization(keyType);
                    // If loadRequestToken returns null or the exchange throws, the exception is
                    // caught and logged and accessToken stays null, which leads to the 610 error
                    // below.
                    accessToken = auth.getOAuthAccessToken(loadRequestToken(), verifier);

                    // アクセストークン取得処理で使用したリクエストトークンをクリア
                    AppPreferences.clearRequestCredentials();
                } catch (Exception e) {
                    AppLog.error(TAG, "registNewAccount: Failed to get access token. e:" + e.toString() + " verifier:" + verifier);
                }
                if (accessToken == null) {
                    AppLog.error(TAG, "registNewAccount: Failed to get access token. verifier:" + verifier);
                    // errorMessage is a field written here on the background thread and read in
                    // onPostExecute, which is how the failure reason reaches the dialog.
                    errorMessage = getString(R.string.error_610_token_null, verifier);
                    return false;
                }

                // twitterユーザデータを取得する
                User twitterUser = getTwitterUser(keyType, accessToken);
                if (twitterUser == null) {
                    errorMessage = getString(R.string.error_611_user_null);
                    return false;
                }
                // Must be set before saveNewAccount, which attaches this UserInfo to the database
                // record, and before the success path, where finishAccountAdd reads its user ID.
                account = new UserInfo(twitterUser);

                // DBに取得したアカウントを保存する
                Account dbAccount = saveNewAccount(twitterUser, keyType, accessToken);
                if (dbAccount == null) {
                    errorMessage = getString(R.string.error_612_user_save);
                    return false;
                }

                // プロファイル画像を保存する
                saveProfileImage(account.getProfileImageUrl(), account.getUserId());

                // WOEIDを登録する
                saveAccountSettings(dbAccount, accessToken);

                AppLog.verbose(TAG, "AsyncTask.doInBackground. end");
                return true;
            }

            @Override protected void onPostExecute(Boolean success) {
                AppLog.verbose(TAG, "AsyncTask.onPostExecute");
                dismissProgressDialog();

                // 処理に成功した場合
                if (success) {
                    // 完了ダイアログ表示
                    showRegisterDoneDialog(keyType, accessToken);
                } else {
                    // アプリ側にアラート表示をする
                    showErrorMessage(errorMessage);
                }
            }
        }.executeParallel();
    }

    /**
     * 使用するキー種別をサーバから取得する
     * @return キー種別(取得できない場合は1)
     */
    private int fetchServerCount() {
        // Returns 1 whenever no valid number can be read: no connection object, a non-200
        // response, an empty body (readLine returns null and the trim throws) or a non-numeric
        // line. For example, a body of " 3" yields 3, while "abc" yields 1.
        int defaultServerCount = 1;
        int serverCount = defaultServerCount;

        HttpURLConnection con = HttpConnectionFactory.createConnection(TwitterProvider.getServiceUrl(String.format("http://appserver.example/cnt/%s", getString(R.string.app_type))));
        if (con == null) return defaultServerCount;

        BufferedReader reader = null;
        try {
            con.connect();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return defaultServerCount;

            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            serverCount = Integer.valueOf(reader.readLine().trim());

        } catch (Exception e) {
            AppLog.error(TAG, "fetch " + e.toString());
            serverCount = defaultServerCount;
        } finally {
            // The connection is disconnected and the reader closed on every path, including the
            // early return on a non-OK status, because both sit in the finally block.
            con.disconnect();
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // クローズ時のエラーは無視する
            }
        }

        return serverCount;
    }

    /**
     * 認証オブジェクトを作成する
     * @param keyType キーの種類
     * @return 認証オブジェクト
     */
    private OAuthAuthorization buildAuthorization(int keyType) {
        ConfigurationBuilder config = TwitterProvider.createConfigurationBuilder(keyType);
        OAuthAuthorization auth = new OAuthAuthorization(config.build());
        // Clearing the access token makes the authorization start from the bare consumer
        // configuration, which both the request-token and access-token steps expect.
        auth.setOAuthAccessToken(null);
        return auth;
    }

    /**
     * 認証完了時の処理
     * @param keyType アプリ種別
     * @param accessToken アクセストークン
     */
    private void showRegisterDoneDialog(final int keyType, final AccessToken accessToken) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_account_done);
        builder.setMessage(R.string.follow_official);
        // Both buttons end in finishAccountAdd, so default columns are always created; only Yes
        // also starts the follow request.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 公式アカウントのフォローと、初期カラムの登録を行う
                followOfficialAccount(keyType, accessToken);
                finishAccountAdd();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAccountAdd();
            }
        });
        // If the dialog cannot be shown, the follow step is skipped but finishAccountAdd still
        // runs, so registration is completed without the question.
        try {
            builder.show();
        } catch (Exception e) {
            finishAccountAdd();
        }
    }

    /**
     * アプリ種別、アクセストークンを元に公式アカウントをフォローする
     * @param keyType アプリ種別
     * @param accessToken アクセストークン
     */
    private void followOfficialAccount(int keyType, AccessToken accessToken) {

        AsyncTwitter twitter = TwitterProvider.getAsyncTwitter(keyType);
        twitter.setOAuthAccessToken(accessToken);
        // The follow is asynchronous and the listener only logs a matching result;
        // finishAccountAdd runs right after the request is queued without waiting for it.
        twitter.addListener(new TwitterAdapter() {
            public void createdFriendship(User user) {
                // 公式アカウントのユーザID
                if (user != null && user.getId() == 191728700L) {
                    AppLog.verbose(TAG, "createdFriendship");
                }
            }
        });
        twitter.createFriendship(191728700L);
    }

    /**
     * リソースIDを元にエラーダイアログを表示する
     * @param resId
     */
    private void showErrorResource(int resId) {
        String message = getString(resId);
        showErrorMessage(message);
    }

    /**
     * アカウント登録時のエラーダイアログを表示する
     * @param message
     */
    private void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the error dialog with OK adds a short toast saying the account could not
                // be added, so both messages appear in turn.
                showAccountAddError();
            }
        });
        builder.show();
    }

    /**
     * 新規に登録するアカウントの初期カラムを生成する
     * @param userId
     * @return カラムリスト
     */
    protected List<Pin> createDefaultColumns(long userId) {
        List<Pin> pinList = new ArrayList<Pin>();
        // New columns are numbered after the highest existing sort order. For example, a last
        // order of 5 gives Home 6, Mentions 7 and Direct messages 8.
        int sortNum = PinStore.getLastSortOrder(getApplicationContext());
        sortNum++;

        // ホーム
        pinList.add(new Pin(HomeFragment.homeKey(userId), userId, getString(R.string.home), sortNum));
        sortNum++;

        // メンション
        pinList.add(new Pin(MentionsFragment.mentionsKey(userId), userId, getString(R.string.mention), sortNum));
        sortNum++;

        // ダイレクトメッセージ受信
        pinList.add(new Pin(MessageListFragment.buildListKey(userId), userId, getString(R.string.direct_message), sortNum));

        return pinList;
    }

    /**
     * リクエストトークンをローカルに保存する
     * @param rt リクエストトークンインスタンス
     */
    protected void saveRequestTokenPair(RequestToken rt) {
        // A null token writes nothing, so values from an earlier request stay in AppPreferences.
        if (rt == null) return;

        AppPreferences.setRequestToken(getApplicationContext(), rt.getToken());
        AppPreferences.setRequestSecret(getApplicationContext(), rt.getTokenSecret());
    }

    /**
     * Twitterユーザ情報を取得する
     * @param keyType アプリ種別
     * @param accessToken アクセストークン
     * @return Twitterユーザ情報
     */
    private User getTwitterUser(int keyType, AccessToken accessToken) {
        AppLog.verbose(TAG, "getTwitterUser");
        Twitter twitter = TwitterProvider.getTwitter(keyType);
        twitter.setOAuthAccessToken(accessToken);

        User twitterUser = null;
        try {
            // Looks up the authenticated user's own profile; any exception is logged and null is
            // returned, which registerNewAccount reports as the 611 error.
            twitterUser = twitter.showUser(twitter.getId());
        } catch (IllegalStateException e) {
            AppLog.error(TAG, e.toString());
        } catch (TwitterException e) {
            AppLog.error(TAG, e.toString());
        } catch (Exception e) {
            AppLog.error(TAG, e.toString());
        }
        return twitterUser;
    }

    /**
     * アカウント固有の設定をDBに保存する
     * @param accessToken アクセストークン
     * @param account DBのアカウント
     * @return DBのアカウント
     */
    private Account saveAccountSettings(Account account, AccessToken accessToken) {
        AppLog.verbose(TAG, "saveAccountSettings");
        // fetchCount was set to the key type in saveNewAccount, so settings are read with the same
        // credentials used for registration.
        Twitter twitter = TwitterProvider.getTwitter(account.fetchCount);
        twitter.setOAuthAccessToken(accessToken);

        try {
            AccountSettings settings = twitter.getAccountSettings();
            Location[] locations = settings.getTrendLocations();

            // WOEIDをTwitterから取得し、リポジトリに保存する
            if (locations.length > 0) {
                Location location = locations[0];
                account.woeid = location.getWoeid();
                AppLog.verbose(TAG, String.format("woeid is updated. woeid=%d", account.woeid));
            }

            // 位置情報の使用設定をセットする
            account.geoEnabled = settings.isGeoEnabled();
            // Any exception before this call skips the save, so the account keeps the values
            // written by saveNewAccount.
            AccountRepository.saveAccount(getApplicationContext(), account);

        } catch (IllegalStateException e) {
            AppLog.error(TAG, e.toString());
        } catch (TwitterException e) {
            AppLog.error(TAG, e.toString());
        } catch (Exception e) {
            AppLog.error(TAG, e.toString());
        }
        return account;
    }

    /**
     * 新規アカウント情報をDBに保存する
     * @param twitterUser Twitterユーザ情報
     * @param keyType アプリ種別
     * @param accessToken アクセストークン
     * @return DBアカウント情報
     */
    private Account saveNewAccount(User twitterUser, int keyType, AccessToken accessToken) {
        AppLog.verbose(TAG, "saveNewAccount");

        Account dbAccount = new Account(twitterUser.getId());
        dbAccount.screenName = twitterUser.getScreenName();
        dbAccount.apiSecret = twitterUser.getName();
        dbAccount.accessToken = accessToken.getToken();
        dbAccount.accessTokenSecret = accessToken.getTokenSecret();
        dbAccount.unreadCount = twitterUser.getUtcOffset();
        dbAccount.httpProfileImageUrl = twitterUser.getBiggerProfileImageURL().toString();
        dbAccount.profileImageUrl = twitterUser.getBiggerProfileImageURLHttps().toString();
        // The sort order is the repository's current last value taken as is, read before
        // addAccount inserts the new row.
        dbAccount.sortOrder = AccountRepository.getLastSortOrder(getApplicationContext());
        dbAccount.fetchCount = keyType;
        // Uses the account field set just before this call in registerNewAccount.
        dbAccount.setUser(account);

        AccountRepository.addAccount(getApplicationContext(), dbAccount);

        return dbAccount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.verbose(TAG, "onCreate start.");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.info(TAG, "onNewIntent start.");
        super.onNewIntent(intent);
        // Redirects from the browser that reach an existing instance arrive here, and only those
        // matching the callback URL start registration.
        handleCallbackIntent(intent);
    }

    @Override
    protected void onResume() {
        AppLog.verbose(TAG, "onResume start.");
        // Does nothing beyond logging; the callback is handled only through onNewIntent.
        super.onResume();
    }
}
