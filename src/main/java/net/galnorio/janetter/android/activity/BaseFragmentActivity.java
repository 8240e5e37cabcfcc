/*
 * A base activity for the app's screens that gathers shared UI helpers and the requests that start
 * timeline updates. Update requests travel as Intents with Bundle extras to TimelineUpdateService
 * or MultiTimelineUpdateService. Results come back through handleTimelineUpdate and
 * handleWakeReload, which toast the outcome and pass the Bundle to the fragment tagged with its
 * contents key. Toasts are posted from a short-lived thread onto the handler created in onCreate,
 * so they need onCreate to have run first. One progress dialog is tracked at a time, and the
 * wakeUpdateRunning flag keeps a second wake reload from starting until the first is cleared.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.api.twitter.HttpErrorMapper;
import net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.fragment.twitter.SearchFragment;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.j.FilterObserver;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.MultiTimelineUpdateService;
import net.galnorio.janetter.android.service.TimelineUpdateService;
import net.galnorio.janetter.android.service.TwitterApiBaseService;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.view.ChangeAccountButton;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String logTag = BaseFragmentActivity.class.getSimpleName();
    /**
     * The one progress dialog this activity tracks. showCancelableProgressDialog replaces it and
     * dismissProgressDialog clears it, so at most one is referenced here at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate. postOnMainThread and every toast helper post through it, so calling
     * them before onCreate finds it null.
     */
    protected Handler handler = null;
    /**
     * Set by startWakeTimelineUpdate once its checks pass, and cleared by handleWakeReload when a
     * result marked as a wake reload arrives. While it is set, further wake reloads return early.
     */
    private boolean wakeUpdateRunning = false;

    /**
     * Builds the extras for one account's timeline in a wake reload. The target user id is parsed
     * from the contents key itself, so the key must carry an id part that TimelineKey.parseIdPart
     * can read.
     */
    private Bundle buildTimelineArgs(String contentsKey, long authUserId, long sinceId) {
        Bundle twitterArgs = new Bundle();
        twitterArgs.putString("JN_EX_S_CONTENTS_KEY", contentsKey);
        twitterArgs.putLong("JN_EX_L_AUTH_USER_ID", authUserId);
        twitterArgs.putLong("JN_EX_L_SINCE_ID", sinceId);
        twitterArgs.putLong("JN_EX_L_TARGET_USER_ID", TimelineKey.parseIdPart(contentsKey));
        return twitterArgs;
    }

    private void showNewTweetCount(Bundle result) {
        // Picks the message by count: 0 uses none_new_tweet, 1 uses one_new_tweet, and any other
        // value, for example 5, is filled into new_tweet_format.
        int newCount = TwitterApiBaseService.getNewTweetsCount(result);
        if (newCount == 0) {
            showToast(getString(R.string.none_new_tweet));
        } else if (newCount == 1) {
            showToast(getString(R.string.one_new_tweet));
        } else {
            showToast(getString(R.string.new_tweet_format, new Object[]{Integer.valueOf(newCount)}));
        }
    }

    /**
     * Shows the given accounts as a list and reports the tapped one's accountId. The row index
     * maps straight back into accounts, so the labels from Utils2.toMentionArray must keep the
     * list's order. A null list shows nothing, and a null listener still shows the dialog but
     * ignores the tap.
     */
    private void showAccountPicker(final List<Account> accounts, String title, final ChangeAccountButton.OnAccountSelectedListener listener) {
        if (accounts == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(Utils2.toMentionArray(accounts), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog2, int which) {
                if (listener != null) {
                    listener.onAccountSelected(((Account) accounts.get(which)).accountId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends one request to MultiTimelineUpdateService that covers every pin. notFirst picks the
     * action: true asks for the notifying update and false for the NO_NOTIFY one. Each pin becomes
     * its own Bundle with its key, its account and the id parsed from the key, and all of them
     * travel together under JN_EX_BL_TIMELINE_ARGS.
     */
    private void startMultiTimelineService(List<Pin> pinList, boolean notFirst) {
        Intent intent = new Intent(this, MultiTimelineUpdateService.class);
        if (notFirst) {
            intent.setAction("JN_ACTION_MULTI_TIMELINE_UPDATE");
        } else {
            intent.setAction("JN_ACTION_MULTI_TIMELINE_UPDATE_NO_NOTIFY");
        }
        Bundle options = new Bundle();
        ArrayList<Bundle> argsList = new ArrayList<>();
        for (Pin pin : pinList) {
            Bundle args = new Bundle();
            String contentsKey = pin.key;
            args.putString("JN_EX_S_CONTENTS_KEY", contentsKey);
            args.putLong("JN_EX_L_AUTH_USER_ID", pin.userId);
            args.putLong("JN_EX_L_TARGET_USER_ID", TimelineKey.parseIdPart(contentsKey));
            // Search pins also carry their query, which is the key with its search prefix removed
            // by SearchFragment.stripSearchPrefix.
            if (TimelineKey.isSearchKey(contentsKey)) {
                args.putString("JN_EX_S_QUERY_STRING", SearchFragment.stripSearchPrefix(contentsKey));
            }
            argsList.add(args);
        }
        options.putParcelableArrayList("JN_EX_BL_TIMELINE_ARGS", argsList);
        intent.putExtras(options);
        startService(intent);
    }

    /**
     * Asks MultiTimelineUpdateService to stop its multi-timeline update by sending the cancel
     * action with no arguments.
     */
    protected void cancelMultiTimelineUpdate() {
        Intent intent = new Intent(this, MultiTimelineUpdateService.class);
        intent.setAction("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE");
        intent.putExtras(new Bundle());
        startService(intent);
    }

    /**
     * Builds an action menu with a null title but does not show it. Callers call show() on the
     * returned dialog, as DraftListActivity does.
     */
    public synchronized AlertDialog showActionMenu(ActionList actions) {
        return showTitledActionMenu(actions, null);
    }

    public synchronized AlertDialog showTitledActionMenu(final ActionList actions, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty title is replaced by the submenu label. Null and any other string are passed to
        // setTitle as given.
        if (title == null || !title.equals("")) {
            builder.setTitle(title);
        } else {
            builder.setTitle(getString(R.string.submenu));
        }
        // Tapping row index runs the action at the same index, so the labels and actions in the
        // ActionList must line up.
        builder.setItems(actions.getLabels(), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int index) {
                actions.getAction(index).run();
            }
        });
        return builder.create();
    }

    /**
     * Does nothing when no dialog is tracked. Otherwise it dismisses the dialog and drops the
     * reference, so a repeated call is a no-op.
     */
    public synchronized void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Fetches an image with a blocking GET and decodes it. Any response other than 200, a
     * malformed URL or an I/O failure returns null. The finally block disconnects the connection
     * in every case. The call blocks until the download ends.
     */
    protected Bitmap downloadProfileImage(URL url) {
        AppLog.verbose(logTag, "downloadProfileImage");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            int response = connection.getResponseCode();
            if (response != 200) {
                AppLog.error(logTag, "Http error");
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            // BitmapFactory.decodeStream returns null for data it cannot decode, so a 200 response
            // can still yield null.
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return image;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only a result flagged JN_EX_B_RELOAD_ON_WAKE clears the running flag. Other results leave it
     * unchanged, so an ordinary update result does not end a wake reload early.
     */
    public void handleWakeReload(Bundle result) {
        boolean forWake = result.getBoolean("JN_EX_B_RELOAD_ON_WAKE", false);
        if (forWake) {
            this.wakeUpdateRunning = false;
        }
    }

    /**
     * Handles a result Bundle from an update service. A toast appears only when the result asks
     * for one: the new-tweet count on success and the error message otherwise. The Bundle is then
     * passed to the fragment whose tag equals its contents key. If no such fragment is attached,
     * the result goes no further.
     */
    public void handleTimelineUpdate(String serviceAction, Bundle result) {
        if (TwitterApiBaseService.isShowToastResult(result)) {
            if (TwitterApiBaseService.isSuccess(result)) {
                showNewTweetCount(result);
            } else {
                showUpdateError(result);
            }
        }
        String contentsKey = result.getString("JN_EX_S_CONTENTS_KEY");
        // The cast assumes the fragment under that tag is a TweetActionFragment. A
        // ContentsFragment of another type would throw ClassCastException here.
        TweetActionFragment fragment = (TweetActionFragment) findContentsFragment(contentsKey);
        if (fragment != null) {
            fragment.onServiceResult(result);
        }
    }

    /**
     * Fragments are looked up by tag, so each contents fragment must be added with its contents
     * key as its tag. An unknown key returns null.
     */
    public ContentsFragment findContentsFragment(String contentsKey) {
        return (ContentsFragment) getSupportFragmentManager().findFragmentByTag(contentsKey);
    }

    public JanetterApplication getJanetterApplication() {
        return (JanetterApplication) getApplication();
    }

    /**
     * Opens the store page from market_url. If startActivity throws, for example because no
     * activity can open the link, a toast reports that the market app is missing.
     */
    public void openMarketApp() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.market_url))));
        } catch (Exception e) {
            showToast(getString(R.string.error_not_install_market_app));
        }
    }

    /**
     * Works like openMarketApp but uses the market_url_pro link.
     */
    public void openProMarketApp() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.market_url_pro))));
        } catch (Exception e) {
            showToast(getString(R.string.error_not_install_market_app));
        }
    }

    /**
     * Hands the runnable to the handler from a new thread. The handler runs it on the thread that
     * created it in onCreate, whichever thread called this method.
     */
    protected void postOnMainThread(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BaseFragmentActivity.this.handler.post(runnable);
            }
        }).start();
    }

    /**
     * Parses the URL, then downloads and stores the image. A malformed URL is only logged, and
     * nothing is written.
     */
    protected void saveProfileImage(String url, long userId) {
        AppLog.verbose(logTag, "saveProfileImage: url " + url);
        try {
            URL urlObj = new URL(url);
            writeProfileImage(urlObj, userId);
        } catch (MalformedURLException e) {
            AppLog.warn(logTag, "saveProfileImage: invalid url " + url);
        }
    }

    /**
     * Downloads the image and writes it as a PNG file in the app's private storage. A failed
     * download writes nothing, and file errors are only logged.
     */
    protected void writeProfileImage(URL url, long userId) {
        Bitmap bitmap = downloadProfileImage(url);
        if (bitmap == null) {
            return;
        }
        // The file name is the user id, for example 12345 becomes "12345.png". MODE_PRIVATE
        // keeps it to the app and overwrites an earlier image for the same user.
        String filename = String.format("%d.png", Long.valueOf(userId));
        try {
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            // For the lossless PNG format, Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            AppLog.warn(logTag, "error " + e.toString());
        } catch (IOException e2) {
            AppLog.warn(logTag, "error " + e2.toString());
        }
    }

    public void showToastResource(int R_string_id) {
        showToast(getString(R_string_id));
    }

    /**
     * Shows a long toast (duration 1 is Toast.LENGTH_LONG) from any thread through
     * postOnMainThread, using the application context.
     */
    public void showToast(final String message) {
        postOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Toast.makeText(BaseFragmentActivity.this.getApplicationContext(), message, 1).show();
            }
        });
    }

    public synchronized void showConfirmDialog(String body, Runnable runnable) {
        showTitledConfirmDialog(null, body, runnable);
    }

    /**
     * Shows an OK/Cancel dialog. OK runs onOk when it is not null, and Cancel only closes the
     * dialog. A null or empty title leaves the dialog untitled.
     */
    public synchronized void showTitledConfirmDialog(String title, String body, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(body);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int button) {
                if (onOk != null) {
                    onOk.run();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int button) {
            }
        });
        builder.show();
    }

    /**
     * Shows a message with a single OK button that only closes the dialog.
     */
    public synchronized void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int button) {
            }
        });
        builder.show();
    }

    /**
     * Shows a progress dialog that the user can cancel with the back key.
     */
    public synchronized void showProgressDialog(String message) {
        showCancelableProgressDialog(message, true);
    }

    /**
     * Hides the soft keyboard for the window that view is attached to.
     */
    public void hideInputMethodEditor(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dismisses any tracked dialog first, so repeated calls replace the dialog instead of stacking
     * new ones. A cancelable value of false stops the back key from closing it. onPause also
     * dismisses it.
     */
    public synchronized void showCancelableProgressDialog(String message, boolean cancelable) {
        dismissProgressDialog();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.show();
    }

    /**
     * Turns a failed result into a toast chosen by status code. A status of 601 shows nothing, and
     * -1 shows the offline message. Codes from 200 to 599 show the code with text from
     * HttpErrorMapper, and any other value shows the unknown-error text.
     */
    public void showUpdateError(Bundle resultBundle) {
        int statusCode = TwitterApiBaseService.getStatusCode(resultBundle);
        if (statusCode == 601) {
            return;
        }
        if (statusCode == -1) {
            showToast(getString(R.string.network_offline));
        } else if (statusCode >= 200 && statusCode < 600) {
            // A 429 with a positive reset time shows how many minutes to wait instead, computed as
            // seconds / 60 + 1. For example, 90 seconds gives 2 and 30 seconds gives 1. A reset
            // time of 0 or less falls through to the generic message.
            if (statusCode == 429) {
                int secondsUntilReset = TwitterApiBaseService.getSecondsUntilReset(resultBundle);
                if (secondsUntilReset > 0) {
                    int minute = (secondsUntilReset / 60) + 1;
                    showToast(getString(R.string.http_error_title, new Object[]{Integer.valueOf(statusCode)}) + "\n\n" + getResources().getQuantityString(R.plurals.http_error_429_format, minute, new Object[]{Integer.valueOf(minute)}));
                    return;
                }
            }
            showToast(getString(R.string.http_error_title, new Object[]{Integer.valueOf(statusCode)}) + "\n\n" + getString(HttpErrorMapper.getErrorMessageResId(statusCode)));
        } else {
            showToast(getString(R.string.unknown_error));
        }
    }

    /**
     * Opens the account picker with the default select_account title.
     */
    public synchronized void showAccountSelector(ChangeAccountButton.OnAccountSelectedListener listener) {
        showTitledAccountSelector(listener, getString(R.string.select_account));
    }

    /**
     * Lists every account, but only when there are at least two. With zero or one account nothing
     * is shown and the listener is never called.
     */
    public synchronized void showTitledAccountSelector(ChangeAccountButton.OnAccountSelectedListener listener, String title) {
        List<Account> accountList = AccountRepository.getAccounts(getApplicationContext());
        if (accountList == null || accountList.size() < 2) {
            return;
        }
        showAccountPicker(accountList, title, listener);
    }

    /**
     * Lists every account except excludeId, with no minimum count. A null list from the repository
     * shows nothing.
     */
    public synchronized void showUserAccountSelector(ChangeAccountButton.OnAccountSelectedListener listener, long excludeId, String title) {
        List<Account> accountList = AccountRepository.getOtherAccounts(getApplicationContext(), excludeId);
        showAccountPicker(accountList, title, listener);
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.info(logTag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no arguments binds to the looper of the thread running onCreate,
        // which is the main thread.
        this.handler = new Handler();
        AppLog.verbose(logTag, "onCreate");
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        AppLog.verbose(logTag, "onDestroy");
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        AppLog.info(logTag, "onNewIntent");
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        // Dismissing here means no tracked progress dialog stays up once the activity leaves the
        // foreground.
        dismissProgressDialog();
        AppLog.verbose(logTag, "onPause");
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        AppLog.verbose(logTag, "onRestart");
    }

    @Override // android.app.Activity
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.verbose(logTag, "onRestoreInstanceState");
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        AppLog.verbose(logTag, "onResume");
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.verbose(logTag, "onSaveInstanceState");
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        AppLog.verbose(logTag, "onStart");
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        AppLog.verbose(logTag, "onStop");
    }

    /**
     * Error listener for media uploads. Every callback first dismisses the progress dialog and
     * then reports through a toast. HTTP and Twitter errors get text for their code, an exception
     * gets unknown_error, and an exception with a message gets network_error.
     */
    public class ApiErrorHandler implements MediaUploadErrorListener {
        public ApiErrorHandler() {
        }

        @Override // net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener
        public void onProgress(int code, int retryAfter) {
            BaseFragmentActivity.this.dismissProgressDialog();
            // A positive retryAfter gives a wait in minutes computed as retryAfter / 60 + 1, so
            // 150 seconds gives 3. Otherwise the code's mapped message is shown.
            if (retryAfter > 0) {
                int minute = (retryAfter / 60) + 1;
                BaseFragmentActivity.this.showToast(BaseFragmentActivity.this.getString(R.string.http_error_title, new Object[]{Integer.valueOf(code)}) + "\n\n" + BaseFragmentActivity.this.getResources().getQuantityString(R.plurals.http_error_429_format, minute, new Object[]{Integer.valueOf(minute)}));
                return;
            }
            BaseFragmentActivity.this.showToast(BaseFragmentActivity.this.getString(R.string.http_error_title, new Object[]{Integer.valueOf(code)}) + "\n\n" + BaseFragmentActivity.this.getString(HttpErrorMapper.getErrorMessageResId(code)));
        }

        @Override // net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener
        public void onException(Exception e) {
            BaseFragmentActivity.this.dismissProgressDialog();
            BaseFragmentActivity.this.showToast(BaseFragmentActivity.this.getString(R.string.unknown_error));
        }

        @Override // net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener
        public void onTwitterError(int code, String message) {
            BaseFragmentActivity.this.dismissProgressDialog();
            BaseFragmentActivity.this.showToast(BaseFragmentActivity.this.getString(R.string.http_error_title, new Object[]{Integer.valueOf(code)}) + "\n\n" + BaseFragmentActivity.this.getString(HttpErrorMapper.getErrorMessageResId(code)));
        }

        @Override // net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener
        public void onErrorWithMessage(Exception e, String message) {
            BaseFragmentActivity.this.dismissProgressDialog();
            BaseFragmentActivity.this.showToast(BaseFragmentActivity.this.getString(R.string.network_error));
        }
    }

    /**
     * Offers expiry choices from three resource arrays read by the same index, so the keys, labels
     * and values arrays must have the same length and order. Tapping a row passes that row's key,
     * label and value to the observer. A null observer ignores the tap.
     */
    public synchronized void showExpireMinSelector(final FilterObserver observer) {
        final String[] keys = getResources().getStringArray(R.array.expire_min_select_keys);
        final String[] labels = getResources().getStringArray(R.array.expire_min_select_labels);
        final int[] values = getResources().getIntArray(R.array.expire_min_select_values);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.expire_select));
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int index) {
                if (observer == null) {
                    return;
                }
                observer.onFilterMatch(keys[index], labels[index], values[index]);
            }
        });
        builder.show();
    }

    /**
     * Works like showToast but uses duration 0, which is Toast.LENGTH_SHORT.
     */
    public void showShortToast(final String message) {
        postOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Toast.makeText(BaseFragmentActivity.this.getApplicationContext(), message, 0).show();
            }
        });
    }

    /**
     * Starts a single-timeline update with the message timeline action. See startTimelineService
     * for how the arguments are filled.
     */
    public void startMessageTimelineUpdate(String contentsKey, long selectedAccountId, Bundle twitterArgs) {
        startTimelineService("JN_ACTION_MESSAGE_TIMELINE_UPDATE", contentsKey, selectedAccountId, twitterArgs);
    }

    /**
     * Starts the reload that runs when the app wakes. It is skipped when there are no accounts,
     * when one is already running, or when the last reload was recent. If pin updates on wake are
     * enabled, it also starts a notifying update of every pin. It then sends one request that
     * covers each account's own user timeline.
     */
    protected synchronized void startWakeTimelineUpdate() {
        if (AccountRepository.getAccountCount(getApplicationContext()) == 0) {
            return;
        }
        if (this.wakeUpdateRunning) {
            return;
        }
        long lastReloadDate = AppPreferences.getLastReloadDate(getJanetterApplication());
        long now = new Date().getTime();
        // Skip when the last reload was less than ten minutes ago
        if (now - lastReloadDate < 600000) {
            return;
        }
        // The flag is set before any request is sent, so a second call that arrives before the
        // flag is cleared returns at the check above.
        this.wakeUpdateRunning = true;
        if (AppSettings.isPinUpdateOnWakeEnabled()) {
            List<Pin> pins = PinStore.getAllPins(getApplicationContext());
            startMultiTimelineUpdateWithNotify(pins);
        }
        Intent intent = new Intent(this, MultiTimelineUpdateService.class);
        intent.setAction("JN_ACTION_MULTI_TIMELINE_UPDATE_ON_WAKE");
        List<Account> accounts = AccountRepository.getAccounts(getJanetterApplication());
        if (accounts == null) {
            return;
        }
        ArrayList<Bundle> twitterArgsList = new ArrayList<>();
        for (Account account : accounts) {
            long authUserId = account.accountId;
            String contentsKey = UserTimelineFragment.makeUserKey(authUserId, account.screenName);
            // sinceId is the newest tweet id stored for that account and key, and it is passed on
            // as JN_EX_L_SINCE_ID.
            long sinceId = TweetTable.getLatestTweetId(getApplicationContext(), authUserId, contentsKey);
            Bundle twitterArgs = buildTimelineArgs(contentsKey, authUserId, sinceId);
            twitterArgsList.add(twitterArgs);
        }
        Bundle options = new Bundle();
        options.putParcelableArrayList("JN_EX_BL_TIMELINE_ARGS", twitterArgsList);
        // handleWakeReload clears wakeUpdateRunning only for results that carry this flag set to
        // true.
        options.putBoolean("JN_EX_B_RELOAD_ON_WAKE", true);
        intent.putExtras(options);
        startService(intent);
    }

    public void showInputMethodEditor(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 2);
    }

    /**
     * Passing true selects the notifying multi-timeline action. startMultiTimelineUpdateSilently
     * below passes false.
     */
    protected void startMultiTimelineUpdateWithNotify(List<Pin> pinList) {
        startMultiTimelineService(pinList, true);
    }

    protected void startMultiTimelineUpdateSilently(List<Pin> pinList) {
        startMultiTimelineService(pinList, false);
    }

    public void startTimelineUpdate(String contentsKey, long selectedAccountId, Bundle twitterArgs) {
        startTimelineService("JN_ACTION_TIMELINE_UPDATE", contentsKey, selectedAccountId, twitterArgs);
    }

    /**
     * Sends one timeline request to TimelineUpdateService. A null twitterArgs becomes a new
     * Bundle. Otherwise the caller's Bundle is changed in place, and any auth user id or contents
     * key already in it is overwritten by the parameters.
     */
    protected void startTimelineService(String action, String contentsKey, long selectedAccountId, Bundle twitterArgs) {
        Intent intent = new Intent(this, TimelineUpdateService.class);
        intent.setAction(action);
        if (twitterArgs == null) {
            twitterArgs = new Bundle();
        }
        twitterArgs.putLong("JN_EX_L_AUTH_USER_ID", selectedAccountId);
        twitterArgs.putString("JN_EX_S_CONTENTS_KEY", contentsKey);
        intent.putExtras(twitterArgs);
        startService(intent);
    }
}
