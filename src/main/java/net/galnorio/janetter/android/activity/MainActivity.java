/*
 * Runs the main screen, where bookmarked columns sit in a horizontal pager and other contents
 * (single tweets, reply chains, message threads, searches) are pushed onto a fragment back stack
 * shown over it. layerMode switches between the pager and the stack, and that choice drives the
 * header icon, the location bar and the banner. currentContentsKey is the shared state that ties
 * everything together: paging, opening stacked contents and going back all set it, header buttons
 * use it to find their fragment, and onPause persists it. The navigation menu and right panel
 * appear when the contents layout is slid sideways by a Timer task that posts margin changes to
 * the handler. onCreate syncs accounts and configuration, schedules refresh and cache cleaning,
 * backs up accounts and then feeds the launch intent through onNewIntent.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.CacheExpiry;
import net.galnorio.janetter.android.ContentsCallback;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.adapter.ColumnPagerAdapter;
import net.galnorio.janetter.android.api.HttpConnectionFactory;
import net.galnorio.janetter.android.api.twitter.TwitterClient;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.ThemeManager;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.common.StatusUrlPatterns;
import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.fragment.PullableListFragment;
import net.galnorio.janetter.android.fragment.k.OnUserSelectedListener;
import net.galnorio.janetter.android.fragment.k.UserIdListFragment;
import net.galnorio.janetter.android.fragment.k.UserSearchFragment;
import net.galnorio.janetter.android.fragment.menu.NavigationMenuFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageThreadFragment;
import net.galnorio.janetter.android.fragment.twitter.OneTweetFragment;
import net.galnorio.janetter.android.fragment.twitter.ReplyChainFragment;
import net.galnorio.janetter.android.fragment.twitter.SearchFragment;
import net.galnorio.janetter.android.image.cache.BitmapCache;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.image.pref.BackupAccountStore;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.receiver.MultiTimelineUpdateReceiver;
import net.galnorio.janetter.android.receiver.TimelineUpdateReceiver;
import net.galnorio.janetter.android.service.CacheCleanService;
import net.galnorio.janetter.android.service.ScheduledTimelineRefreshService;
import net.galnorio.janetter.android.service.TweetCacheCleanService;
import net.galnorio.janetter.android.service.TwitterApiBaseService;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.StringIdMap;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.BannerView;
import net.galnorio.janetter.android.view.LocationBarView;

import twitter4j.TwitterAPIConfiguration;
import twitter4j.TwitterException;

public class MainActivity extends BaseFragmentActivity
  implements  NavigationMenuFragment.NavigationMenuCallback, ContentsCallback {

  /**
   * Log tag passed to AppLog.
   */
  private static final String TAG = MainActivity.class.getSimpleName();

  private BannerView bannerView;
  private ViewPager contentsPager;
  private ColumnPagerAdapter pagerAdapter;
  private ImageButton addBookmarkButton;
  private ImageButton utilButton;
  private ImageButton postButton;

  private View menuButton;
  private View contextMenuButton;

  /**
   * Registered in registerReceivers during initialize and unregistered in onDestroy.
   */
  private BroadcastReceiver timelineReceiver;
  private BroadcastReceiver multiTimelineReceiver;

  /**
   * Set in initialize; the reload notification is posted under id -1, and handleWakeReload and
   * onDestroy cancel it.
   */
  private NotificationManager notificationManager;
  /**
   * Created in onCreate before backupAccounts runs, because backupAccounts calls dataChanged on
   * it.
   */
  private BackupManager backupManager;

  /**
   * Pixel distance used by SlideTask.computeStepSize: the step per 10 ms tick is distance /
   * SLIDE_UNIT * 10, so a 300 px slide moves 20 px per tick.
   */
  private final int SLIDE_UNIT = 150;
  private final int SLIDE_DURATION = 100;
  /**
   * Layout that is slid sideways by changing its margins; it stays null until initialize runs, and
   * onBackPressed checks for that.
   */
  private RelativeLayout contentsLayout = null;
  /**
   * Covers the contents while the navigation menu is open; tapping it closes the menu.
   */
  private View coverView = null;

  /**
   * Index of the selected pager column; it is kept even while stacked contents are shown, so
   * closing the stack can return to it.
   */
  private int currentPosition = 0;
  /**
   * Key of the contents on screen, which is either the selected column or the top back stack
   * entry; fragments are tagged with this key.
   */
  private String currentContentsKey;
  /**
   * Run from onStart when it is set.
   */
  private Runnable onStartRunnable = null;

  /**
   * 0 while the column pager is shown, 1 while stacked contents are shown.
   */
  private int layerMode = 0;
  /**
   * Timer of the running slide; slideView cancels it before starting a new one, so only one slide
   * animates at a time.
   */
  private Timer slideTimer = null;
  /**
   * Extras from a notification intent, saved by onNewIntent and consumed in onResume.
   */
  private Bundle pendingBundle = null;

  private int STATE_CLOSED = 0;
  private int STATE_OPEN_NAV = 1;
  private int STATE_OPEN_RIGHT = 2;
  /**
   * slideState is STATE_CLOSED at margin 0, STATE_OPEN_NAV when the contents are slid to show the
   * menu, and STATE_OPEN_RIGHT when they are slid a full screen width.
   */
  private int slideState = STATE_CLOSED;
  /**
   * Set when a contents bundle asks not to refresh the stack on open; read through
   * isNotRefreshStack and cleared by resetNotRefreshStack.
   */
  private boolean notRefreshStackOnOpen = false;

  /**
   * One tab per pager column; each tab shows a current/not-current state and a read/unread state.
   */
  private LocationBarView locationBar;
  /**
   * True from delayAdRefresh until adRefreshRunnable runs or onListContentsPaused cancels it.
   */
  private boolean adRefreshPending = false;
  /**
   * Debounced task that invalidates the current list 800 ms after the last page change.
   */
  private Runnable adRefreshRunnable = new Runnable() {

    @Override
    public void run() {
      adRefreshPending = false;

      // When the current contents is not a PullableListFragment the cast throws
      // ClassCastException, and a null fragment throws NullPointerException; both are swallowed.
      try {
        ((PullableListFragment) getCurrentContents()).invalidateList();

      } catch (Exception e) {
        // スタックだった場合は何もしない
      }
    }
  };

  private void setAddBookmarkVisible(boolean visible) {
    ViewUtils.setVisible(addBookmarkButton, visible);
  }

  private void showAd() {
    // Does nothing until the banner exists and is initialized, so calls made before initialize
    // finds the banner are ignored.
    if (bannerView == null || !bannerView.isInitialized()) return;

    FileLogger.info("Chase showAd.");
    bannerView.setVisibility(View.VISIBLE);
  }

  private void hideView(final View view) {
    ViewUtils.hide(view);
  }

  /**
   * Posted so that the cover is shown on the handler's thread after the current callback finishes.
   */
  private void showCoverLater() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        showView(coverView);
      }
    });
  }

  private void hideAd() {
    if (bannerView == null || !bannerView.isInitialized()) return;

    FileLogger.info("Chase hideAd.");
    bannerView.setVisibility(View.GONE);
  }

  /**
   * Called again whenever the adapter or its columns change (reorder, add, remove, reload) so the
   * pager rebinds; each call also installs a fresh page listener.
   */
  private void setupPager() {
    contentsPager = (ViewPager) findViewById(R.id.main_contents_pager);
    contentsPager.setAdapter(pagerAdapter);

    contentsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int pos) {
        // The ad delay restarts even when the same page is reselected.
        AppLog.info(TAG, String.format("onPageSelected %d %d", currentPosition, pos));
        delayAdRefresh();
        if (pos == currentPosition) return;
        // Tells the page being left; if that page is not a PullableListFragment the listener
        // returns here, and the key, the position and the location bar are left unchanged.
        try {
          ((PullableListFragment) pagerAdapter.getItem(currentPosition)).onPageLeave();
        } catch (Exception e) {
          return;
        }
        // locationBar is still null while initialize is first setting up the pager.
        if (locationBar != null) {
          locationBar.setStateNotCurrent(currentPosition);
          locationBar.setStateCurrent(pos);
        }

        setCurrentKey(pos, false);
        setCurrentPosition(pos);
      }
    });
  }

  /**
   * Order matters here: the adapter must exist before setupPager, the location bar is looked up
   * only after the first setPagerPosition so refreshLocationBar follows it, and applyHeaderStyle
   * needs the buttons and the location bar already resolved.
   */
  private void initialize() {

    AppLog.verbose(TAG, "initialize");

    registerReceivers();

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    contentsLayout = (RelativeLayout) findViewById(R.id.main_contents);

    pagerAdapter = new ColumnPagerAdapter(this, getSupportFragmentManager());

    coverView = initCoverView();

    initButtons();

    updateMetrics();

    setupPager();

    // Restores the key saved in onPause; a null or empty key falls back to the first column, and
    // when there are no columns it stays as it is.
    String key = AppPreferences.getCurrentContents(getApplicationContext());
    if ((key == null || key.equals("")) && pagerAdapter.getCount() > 0) {
      key = pagerAdapter.getKey(0);
    }

    setCurrentContentsKey(key);
    // A saved key that is not a column, such as a stacked contents key, gives -1 and opens page 0.
    int index = pagerAdapter.indexOfKey(currentContentsKey);
    index = (index < 0) ? 0 : index;

    setPagerPosition(index);
    locationBar = (LocationBarView) findViewById(R.id.main_contents_pager_navigation);
    refreshLocationBar();

    // Back stack entries restored by the fragment manager mean stacked contents are still on top,
    // so the stack layer is shown with the top entry's key.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      setLayerStack(getTopStackKey());
    } else {
      setLayerPager();
    }

    bannerView = (BannerView) findViewById(R.id.banner);
    // The banner is set up only in the non-Pro build; tapping it opens the market page of the Pro
    // app.
    if (!AppInfo.isPro()) {
      bannerView.show(new View.OnClickListener() {
        public void onClick(View v) {
          openProMarketApp();
        }
      });
    }

    applyHeaderStyle();

    AppLog.verbose(TAG, "initialize done.");
  }

  /**
   * All five header buttons must be resolved here before applyHeaderStyle styles them.
   */
  private void initButtons() {
    menuButton = initMenuButton();
    contextMenuButton = initContextMenuButton();
    utilButton = initUtilButton();
    postButton = initPostButton();
    addBookmarkButton = initAddBookmarkButton();
  }

  /**
   * Shown only when CacheExpiry reports expiry. "Yes" clears the expiry and opens the market,
   * "later" extends it, and "no" clears it so the prompt is not shown again.
   */
  private void showReviewDialog() {

    final Context context = getApplicationContext();

    if (!CacheExpiry.isExpired(context)) return;

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.please_review));
    builder.setPositiveButton(R.string.yes,
        new AlertDialog.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            CacheExpiry.clearExpiry(context);
            try {
              openMarketApp();
            } catch (ActivityNotFoundException e) {
              showToast(getString(R.string.not_install_google_play));
            }
          }
        });
    builder.setNeutralButton(R.string.later,
        new AlertDialog.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            CacheExpiry.extendExpiry(context);
          }
        });
    builder.setNegativeButton(R.string.no,
        new AlertDialog.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            CacheExpiry.clearExpiry(context);
          }
        });

    builder.show();
  }

  /**
   * Listens for the single-timeline and multi-timeline update broadcasts; each receiver is handed
   * this activity.
   */
  private void registerReceivers() {
    IntentFilter timelineFilter = new IntentFilter();

    timelineFilter.addAction("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
    timelineReceiver = new TimelineUpdateReceiver(this);
    registerReceiver(timelineReceiver,
        timelineFilter);

    IntentFilter multiTimelineFilter = new IntentFilter();
    multiTimelineFilter.addAction("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE");
    multiTimelineReceiver = new MultiTimelineUpdateReceiver(this);
    registerReceiver(multiTimelineReceiver, multiTimelineFilter);
  }

  private void showView(final View view) {
    ViewUtils.show(view);
  }

  /**
   * A null list and an empty list both count as having no account.
   */
  private boolean hasNoAccount() {
    List<Account> accounts = AccountRepository.getAccounts(getApplicationContext());
    return (accounts == null || accounts.size() == 0);
  }

  /**
   * Animates the view's RelativeLayout leftMargin from its present value to nextPosition, so the
   * layout params must be RelativeLayout.LayoutParams. A slide already running is cancelled, and
   * the new one starts from whatever margin it had reached.
   */
  private void slideView(ViewGroup view, int nextPosition, Runnable callback) {

    if (view == null) return;

    ViewGroup.LayoutParams lp1 = view.getLayoutParams();
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lp1;

    // Shadows the field of the same name; it is the margin in pixels, not a pager index.
    int currentPosition = lp.leftMargin;
    boolean slideRight = true;

    // スライド方向を決定する
    if (nextPosition > currentPosition) {
      slideRight = true;
    } else {
      slideRight = false;
    }

    AppLog.verbose(TAG, String.format("slideView %d %d", currentPosition, nextPosition));

    if (slideTimer != null) slideTimer.cancel();
    // Daemon timer so it cannot keep the process alive; it ticks every 10 ms, starting
    // immediately.
    slideTimer = new Timer(true);
    slideTimer.schedule(new SlideTask(view, currentPosition, nextPosition, slideRight, callback), 0, 10);
  }

  /**
   * Runs on the timer thread; all view changes and the finish callback are posted to the handler
   * instead of touching views directly.
   */
  class SlideTask extends TimerTask {

    private int currentPosition;
    private final int targetPosition;
    private final int stepSize;
    private final boolean slideRight;
    private final ViewGroup slidingView;

    private Runnable finishCallback = null;


    public SlideTask(ViewGroup view, int currentPosition, int targetPosition, boolean slideRight, Runnable finishCallback) {

      this.slidingView = view;
      this.currentPosition = currentPosition;
      this.targetPosition = targetPosition;
      this.stepSize = computeStepSize(currentPosition, targetPosition);
      this.slideRight = slideRight;
      this.finishCallback = finishCallback;
    }

    /**
     * Example: moving 300 px gives (300 / 150) * 10 = 20 px per tick; moving 10 px gives 0.66,
     * truncated to 0, which is raised to 1.
     */
    private int computeStepSize(int currentPosition, int targetPosition) {
      // 1サイクルの移動量を移動距離から決める（最低1）
      int size = (int) (Math.abs(currentPosition - targetPosition) / (float) SLIDE_UNIT * 10);
      return (size <= 0) ? 1 : size;
    }

    /**
     * Posted so the callback runs on the handler's thread, not on the timer thread.
     */
    private void notifyFinished() {
      if (finishCallback != null) {
        handler.post(finishCallback);
      }
    }

    /**
     * The layout params are read when the posted runnable executes, not when it is queued.
     */
    public void applyMargins(final int l, final int r) {

      handler.post(new Runnable() {
        @Override
        public void run() {
          RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
          lp.leftMargin = l;
          lp.rightMargin = r;
          slidingView.setLayoutParams(lp);
        }
      });
    }

    @Override
    public void run() {

      int nextMargin = 0;

      // Landing exactly on the target does not finish the slide; the next step overshoots, is
      // clamped and then finishes. For 0 to 300 with step 20, tick 15 reaches 300 and tick 16
      // computes 320, which is clamped to 300 before the timer is cancelled and the callback is
      // posted once.
      if (slideRight) {
        nextMargin = currentPosition + stepSize;

        if (nextMargin > targetPosition) {
          nextMargin = targetPosition;
          slideTimer.cancel();
          notifyFinished();
        }
      } else {
        nextMargin = currentPosition - stepSize;

        if (nextMargin < targetPosition) {
          nextMargin = targetPosition;
          slideTimer.cancel();
          notifyFinished();
        }
      }

      // The right margin is the negative of the left one, so the layout shifts sideways while
      // keeping its width.
      applyMargins(nextMargin, 0 - nextMargin);

      currentPosition = nextMargin;
    }
  }

  /**
   * Showing slides to the menu offset width; hiding slides back to margin 0.
   */
  private void slideViewToggle(ViewGroup view, boolean isShow, Runnable callback) {

    int nextPosition = (isShow) ? getSlideOffsetWidth() : 0;
    slideView(view, nextPosition, callback);
  }

  /**
   * Shows a progress dialog and, in the background, gives the pins sort orders 0..n-1 in list
   * order and reloads the adapter. Afterwards the UI work is posted to rebind the pager, find the
   * current key's new index, refresh the bar and menu, and dismiss the dialog.
   */
  private void saveBookmarkOrder(final List<Pin> pins) {

    showCancelableProgressDialog(getString(R.string.waiting), false);

    CompatAsyncTask.createWithHooks(new Runnable() {
      @Override
      public void run() {
        int sortOrder = 0;
        for (Pin pin : pins) {
          pin.sortOrder = sortOrder;
          PinStore.savePin(getApplicationContext(), pin);
          ++sortOrder;
        }

        pagerAdapter.reload();

      }
    }, null, new Runnable() {
      @Override
      public void run() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            setupPager();
            int index = pagerAdapter.indexOfKey(currentContentsKey);
            setPagerPosition(index);
            refreshLocationBar();
            refreshNavMenuIcons();
            dismissProgressDialog();
          }
        });
      }
    }).execute();
  }

  /**
   * Inexact hourly wake-up alarm starting now. Request code 1 with FLAG_UPDATE_CURRENT yields the
   * same PendingIntent on every call, so each onCreate replaces the alarm instead of adding
   * another one.
   */
  private void scheduleCacheClean() {
    final Context context = getApplicationContext();
    Intent intent = new Intent(context, CacheCleanService.class);
    PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
  }

  /**
   * Fetches a number in the background and stores it as the ad type; a null result is stored as 0.
   */
  private void checkVersion() {

    CompatAsyncTask<Void, Void, Integer> task = new CompatAsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        return fetchLatestVersion();
      }

      @Override
      protected void onPostExecute(Integer result) {
        AppPreferences.setAdType(result == null ? 0 : result);
      }

      @Override
      protected void onCancelled() {
      }
    };

    task.executeParallel();
  }

  /**
   * Ongoing notification shown while all bookmarks reload; tapping it opens this activity.
   */
  private void showReloadNotification() {

    Notification notification = buildNotification(R.drawable.push_icon,
        getString(R.string.reloading_all_bookmark),
        getString(R.string.app_name),
        getString(R.string.refresh_all_bookmarks),
        PendingIntent.getActivity(this, -1, new Intent(this, MainActivity.class), 0));

    notificationManager.notify(-1, notification);
  }

  /**
   * Debounce: each call drops the pending runnable and restarts the 800 ms wait, so three swipes
   * within 800 ms lead to a single invalidate 800 ms after the last one.
   */
  private void delayAdRefresh() {
    adRefreshPending = true;
    handler.removeCallbacks(adRefreshRunnable);
    handler.postDelayed(adRefreshRunnable, 800);
  }

  private void startTweetCacheClean() {
    final Context context = getApplicationContext();
    startService(new Intent(context, TweetCacheCleanService.class));
  }

  /**
   * Builds a fresh adapter from the stored pins and keeps the page index, clamped to the last
   * column: if page 5 was selected and 3 columns remain, page 2 is selected.
   */
  public void reloadContents() {
    pagerAdapter = new ColumnPagerAdapter(this, getSupportFragmentManager());
    setupPager();
    refreshLocationBar();
    int pos = currentPosition;
    if (pos >= pagerAdapter.getCount()) {
      pos = pagerAdapter.getCount() - 1;
    }
    setPagerPosition(pos);
    setCurrentKey(pos, true);
    reloadNavMenu();
    refreshLocationBar();
  }

  private void startWelcome() {
    Intent intent = new Intent(this, WelcomeActivity.class);
    startActivity(intent);
  }

  /**
   * Clears the stack first; a key that is a pager column jumps to that page, and any other key is
   * pushed onto the stack.
   */
  public void openContents(String key, long authId, Bundle bundle) {
    removeAllStackContents();

    if (pagerAdapter.containsKey(key)) {
      int pos = pagerAdapter.indexOfKey(key);
      setCurrentKey(pos, true);
      setPagerPosition(pos);
      refreshLocationBar();
      setLayerPager();
    } else {
      openContentsInStack(key, authId, bundle);
    }
  }

  /**
   * The key is restored from the pager position without an immediate refresh.
   */
  private void closeStackToPager() {
    removeAllStackContents();

    setCurrentKey(currentPosition, false /*refresh*/);
    setLayerPager();
  }

  /**
   * Each account is synced independently; a null or empty account list does nothing.
   */
  private void syncAllAccounts() {

    List<Account> accounts = AccountRepository.getAccounts(this);
    if (accounts == null || accounts.size() == 0) return;

    for (Account account : accounts) {
      syncAccount(account.accountId);
    }
  }

  /**
   * Account info is refreshed on the calling thread, while lists, saved searches and the profile
   * image are fetched in the background; the menu's account buttons are rebuilt afterwards.
   */
  private void syncAccount(final long userId) {

    AccountRepository.refreshAccountInfo(this, "twitter", userId);

    CompatAsyncTask.createWithHooks(new Runnable() {
      @Override
      public void run() {
        // リスト
        ListRepository.refreshLists(MainActivity.this, userId);

        // 保存された検索
        SavedSearchRepository.refreshSearches(MainActivity.this, userId);

        Account account = AccountRepository.findByServiceAndId(getApplicationContext(), "twitter", userId);
        saveProfileImage(account.httpProfileImageUrl, account.accountId);

        AppLog.info(TAG, "syncAllService done. " + userId);
      }
    }, null, new Runnable() {
      @Override
      public void run() {

        NavigationMenuFragment fragment = getNavigationMenu();
        if (fragment != null) {
          fragment.rebuildAccountButtons();
        }
      }
    }).execute();
  }

  /**
   * Returns the index of the new column. With immediateFocus it jumps to that column on the pager
   * layer; otherwise it stays on the current page and only refreshes the key.
   */
  synchronized private int addBookmarkContents(final Pin pin, boolean immediateFocus) {

    int pos = pagerAdapter.addColumn(pin);
    setupPager();

    if (immediateFocus) {
      setCurrentKey(pos, true);
      setPagerPosition(pos);
      setLayerPager();
    } else {
      setPagerPosition(currentPosition);
      setCurrentKey(currentPosition, true);
    }
    refreshLocationBar();
    refreshNavMenuFragment();
    refreshNavMenuIcons();

    return pos;
  }

  /**
   * Skipped with no accounts, or when the last update is newer than 1000*60*60*24 ms (one day).
   * The first account's client is used.
   */
  private void syncHelpConfiguration() {

    final Context context = getApplicationContext();

    // アカウントが無ければ取得しない
    if (AccountRepository.getAccountCount(context) == 0) return;

    // まだ更新するときじゃない
    if (!AppPreferences.isHelpConfExpired(context, 1000 * 60 * 60 * 24)) return;

    final Account account = AccountRepository.getFirstAccount(context);

    CompatAsyncTask<Void, Void, Void> task = CompatAsyncTask.createSimple(new Runnable() {
      @Override
      public void run() {

        TwitterClient client = new TwitterClient(context, account.accountId);
        try {
          TwitterAPIConfiguration config = client.getApiConfiguration();
          if (config == null) return;

          // 結果の書き出し
          AppPreferences.setLastHelpConfUpdate(context);
          AppPreferences.setHelpConfUrlLen(context, config.getShortURLLength());
          AppPreferences.setHelpConfUrlLenHttps(context, config.getShortURLLengthHttps());

          AppLog.info(TAG, "syncHelpConfiguration done");
        } catch (TwitterException e) {
          // Do nothing.
        }
      }
    });
    task.executeParallel();
  }

  /**
   * Rewrites the backup store from scratch with the accounts in reversed order and then requests a
   * backup. It is skipped when backup is disabled, when restore is disallowed, or when there are
   * no accounts.
   */
  private void backupAccounts() {

    AppLog.info(TAG, "backupAccountToPreference");

    if (JanetterApplication.isBackupDisabled() || JanetterApplication.isRestoreDisallowed()) return;

    List<Account> accounts = AccountRepository.getAccounts(getApplicationContext());

    if (accounts == null || accounts.size() == 0) {
      AppLog.warn(TAG, "backupAccountToPreference: account is not exist.");
      return;
    }

    BackupAccountStore store = new BackupAccountStore(getApplicationContext());
    store.clear();

    // Reverses the list the repository returned, in place.
    Collections.reverse(accounts);

    for (Account account : accounts) {
      store.save(account);
    }

    try {
      // Exceptions from requesting the backup are ignored.
      backupManager.dataChanged();
      AppLog.info(TAG, "backupAccountToPreference: backup req done.");
    } catch (Exception e) {
    }
  }

  private void setNotRefreshStackOnOpen() {
    notRefreshStackOnOpen = true;
  }

  /**
   * Does nothing unless the menu is fully closed. slideState is set before the slide finishes, so
   * isMenuOpen is already true while the contents are moving.
   */
  synchronized private void openNavMenu() {
    if (!isNavMenuClosed()) return;

    getNavigationMenu().showMenu();
    showCoverLater();

    slideViewToggle(contentsLayout, true, null);
    slideState = STATE_OPEN_NAV;

    getNavigationMenu().refreshBadges();
  }

  /**
   * Works from either open state and slides the contents back to margin 0; the menu layout is
   * updated only after the slide has finished.
   */
  synchronized private void closeNavMenu() {
    if (isNavMenuClosed()) return;

    hideCoverLater();

    slideViewToggle(contentsLayout, false, new Runnable() {

      @Override
      public void run() {
        try {
          getNavigationMenu().updateLayout();
        } catch (Exception e) {
          AppLog.error(TAG, "closeNavMenu e:" + e.toString());
        }
      }
    });
    slideState = STATE_CLOSED;

    getNavigationMenu().onBookmarkRefreshProgress();
  }

  /**
   * Slides back to the menu's total width, so the navigation menu stays open.
   */
  synchronized private void closeRightPanel() {
    if (!isRightPanelOpen()) return;

    getNavigationMenu().refreshPins();
    slideView(contentsLayout, getNavigationMenu().getTotalWidth(), null);
    slideState = STATE_OPEN_NAV;

    getNavigationMenu().onTimelineRefreshStart();
  }

  /**
   * Quits at once when the confirmation setting is off. Because the dialog appears only when that
   * setting is on, the "don't ask" box starts unchecked.
   */
  private void confirmQuit() {

    final Context context = getApplicationContext();

    boolean isDialogEnabled = AppSettings.isQuitCheckShown();

    if (!isDialogEnabled) {
      quitApp();
      return;
    }


    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(R.string.quit_check);

    LayoutInflater inflater = LayoutInflater.from(this);
    View v = inflater.inflate(R.layout.quit_check_parts, null);
    builder.setView(v);

    CheckBox dontAsk = (CheckBox) v.findViewById(R.id.check_dont_ask);
    dontAsk.setChecked(!isDialogEnabled);
    dontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The preference stores the inverse of the box, so checking "don't ask" turns the
        // confirmation off.
        editor.putBoolean(getString(R.string.pref_check_quit_app_key), !isChecked);
        editor.commit();

        AppSettings.reloadSettings(context);
      }
    });

    builder.setPositiveButton(R.string.yes,
        new AlertDialog.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            quitApp();
          }
        });
    builder.setNegativeButton(R.string.no, null);
    builder.show();
  }

  /**
   * Scans back stack entry names for the key, checking indices 0..count-2, so the topmost entry is
   * not compared; with a single entry nothing is compared.
   */
  private boolean hasStackEntry(String key) {
    androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
    int count = fm.getBackStackEntryCount();

    for (int i = 0; i < count - 1; ++i) {
      androidx.fragment.app.FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
      if (entry != null) {
        if (entry.getName().equals(key)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Pins the current contents as a bookmark; any exception is shown as a toast.
   */
  private ImageButton initAddBookmarkButton() {
    ImageButton button = (ImageButton) findViewById(R.id.main_contents_addbm_btn);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (currentContentsKey == null) return;

        try {
          ContentsFragment fragment = findContentsFragment(currentContentsKey);
          if (fragment != null) {
            fragment.pinContents();
          }

        } catch (Exception e) {
          showToast(e.toString());
        }
      }
    });

    return button;
  }

  /**
   * Stacked contents whose key starts with one of these prefixes hide the banner, and every other
   * key shows it; for example, a key beginning with "one_tweet" hides it.
   */
  private void redrawAdOnStack(String key) {

    FileLogger.info("Chase redrawAdOnStack. " + key);

    if (key.startsWith("message_thread")
        || key.startsWith("list_members")
        || key.startsWith("list_subscribers")
        || key.startsWith("one_tweet")
        || key.startsWith("lists")
        || key.startsWith("list_management")
        || key.startsWith("list_description")
        || key.startsWith("friends")
        || key.startsWith("followers")
      ) {

      hideAd();

    } else {
      showAd();
    }
  }

  /**
   * Tapping the cover hides it and toggles the menu, which closes it because the cover is shown
   * only while the menu is open.
   */
  private View initCoverView() {
    View cover = findViewById(R.id.main_contents_cover);
    cover.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideCoverLater();
        toggleNavMenu();
      }
    });

    return cover;
  }

  /**
   * Pager mode shows the menu icon and stack mode shows the close icon; any other value leaves the
   * icon unchanged.
   */
  private void updateLayerIcon() {
    switch (layerMode) {
      case 0:
        utilButton.setImageResource(DrawableIds.menuBtnHStateful);
        break;
      case 1:
        utilButton.setImageResource(DrawableIds.headerCloseBtnStateful);
        break;
    }
  }

  private View initContextMenuButton() {
    View v = findViewById(R.id.main_contents_contextmenu_btn);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (currentContentsKey == null) return;

        ContentsFragment fragment = findContentsFragment(currentContentsKey);
        if (fragment != null) {
          fragment.showOptionsMenu();
        }
      }
    });
    return v;
  }

  private View initMenuButton() {
    View v = findViewById(R.id.main_contents_menu_btn);
    v.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggleNavMenu();
      }
    });
    return v;
  }

  /**
   * The click reloads the current contents fragment; a null key does nothing, and exceptions are
   * shown as toasts.
   */
  private View.OnClickListener createPostClickListener() {
    return new View.OnClickListener() {

      public void onClick(View v) {

        try {
          if (currentContentsKey == null) return;

          ContentsFragment fragment = findContentsFragment(currentContentsKey);
          if (fragment != null) {
            fragment.reloadContents();
          }
        } catch (Exception e) {
          showToast(e.toString());
        }
      }
    };
  }

  private ImageButton initPostButton() {
    ImageButton button = (ImageButton) findViewById(R.id.main_contents_post_btn);
    button.setOnClickListener(createPostClickListener());
    return button;
  }

  /**
   * Hidden on the stack layer. Rebuilds one tab per column and then sets each tab's current and
   * unread state.
   */
  private void refreshLocationBar() {
    LocationBarView view = locationBar;
    ViewUtils.setVisible(view, layerMode == 0);

    locationBar.clearTabs();
    int count = pagerAdapter.getCount();
    locationBar.addTabs(count);
    for (int i = 0; i < count; i++) {
      refreshLocationState(i);
    }

    AppLog.debug(TAG, "refreshLocationBar: done.");
  }

  /**
   * In pager mode it toggles the menu; in stack mode it clears the whole stack and returns to the
   * pager.
   */
  private ImageButton initUtilButton() {
    ImageButton btn = (ImageButton) findViewById(R.id.main_contents_util_btn);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // IMEがある場合に隠す
        hideInputMethodEditor(v);

        if (layerMode == 0) {
          toggleNavMenu();
        } else {
          closeStackToPager();
        }
      }
    });
    return btn;
  }

  /**
   * Marks the tab as current or not, then as unread when the TimelineInfoStore count for its
   * column is above 0. If there is no column at that index, only the current state is set.
   */
  synchronized private void refreshLocationState(int i) {
    if (i == currentPosition) {
      locationBar.setStateCurrent(i);
    } else {
      locationBar.setStateNotCurrent(i);
    }

    Pin pin = pagerAdapter.getColumn(i);
    if (pin == null) return;

    int count = TimelineInfoStore.getCount(pin.key);
    if (count > 0) {
      locationBar.setStateUnread(i);
    } else {
      locationBar.setStateRead(i);
    }
  }

  /**
   * Deletes each per-account database file. For account 42 it matches files starting with
   * "tweets-42-" plus "messages-42.sqlite", "lists-42.sqlite" and "searches-42.sqlite"; the
   * trailing dash keeps account 4 from matching "tweets-42-".
   */
  private void deleteAccountDatabases(final long[] accountIds) {

    new CompatAsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {

        String[] files = databaseList();

        for (String file : files) {
          for (long accountId : accountIds) {
            if (file.startsWith(String.format("tweets-%d-", accountId))
                || file.equals(String.format("messages-%d.sqlite", accountId))
                || file.equals(String.format("lists-%d.sqlite", accountId))
                || file.equals(String.format("searches-%d.sqlite", accountId))) {

              deleteDatabase(file);
              AppLog.info(TAG, "delete database file. " + file);
              // Once a file is deleted, the remaining ids are not checked against it.
              break;
            }
          }
        }

        return null;
      }
    }.executeParallel();
  }

  private void refreshLocationStateByKey(String key) {

    // A null or empty key leaves the location bar unchanged.
    if (key == null || key.equals("")) return;

    refreshLocationState(pagerAdapter.indexOfKey(key));
  }

  /**
   * Works only from the nav-open state; it slides the contents a full screen width.
   */
  synchronized private void openRightPanel() {
    if (!isMenuOpen()) return;
    if (isRightPanelOpen()) return;

    slideView(contentsLayout, getScreenWidth(), null);
    slideState = STATE_OPEN_RIGHT;

    getNavigationMenu().onTimelineRefreshEnd();
  }

  /**
   * Returns the integer on the first line of the response. A null connection, a non-200 status, an
   * empty body or a parse error all give 0.
   */
  private int fetchLatestVersion() {

    HttpURLConnection conn = HttpConnectionFactory.createConnection(TwitterProvider.getServiceUrl("http://c.sample-app.example/android.php"));
    if (conn == null) return 0;

    BufferedReader in = null;

    try {
      conn.connect();
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return 0;
      }

      in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      return Integer.valueOf(in.readLine().trim());

    } catch (Exception e) {
      AppLog.error(TAG, "fetch " + e.toString());
      return 0;
    } finally {
      conn.disconnect();
      try {
        in.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Cancels the scheduled refresh alarm when that feature is on and clears the bitmap cache before
   * finishing.
   */
  private void quitApp() {

    if (AppSettings.isScheduledRefreshEnabled()) {
      ScheduledTimelineRefreshService.cancelAlarm();
    }

    BitmapCache.clearCache();
    finish();
  }

  /**
   * Pops back to and including the first entry, which clears the whole stack. On an empty stack
   * the lookup throws, and that is only logged. popBackStack is queued rather than run
   * immediately.
   */
  private void removeAllStackContents() {
    androidx.fragment.app.FragmentManager fmanager = getSupportFragmentManager();
    if (fmanager != null) {
      androidx.fragment.app.FragmentManager.BackStackEntry entry = null;
      try {
        entry = fmanager.getBackStackEntryAt(0);
      } catch (Exception e) {
        AppLog.warn(TAG, "removeAllStackContentsFragment " + e.toString());
      }
      if (entry != null) {
        // 1: 指定したエントリも含めて取り除く
        fmanager.popBackStack(entry.getId(), 1);
      }
    }

  }

  /**
   * Ongoing, so the user cannot swipe it away; it is removed by cancel(-1).
   */
  private Notification buildNotification(int iconResource, CharSequence ticker, CharSequence title, CharSequence message, PendingIntent pendingIntent) {

    return new androidx.core.app.NotificationCompat.Builder(getApplicationContext())
        .setSmallIcon(iconResource)
        .setTicker(ticker)
        .setContentTitle(title)
        .setContentText(message)
        .setOngoing(true)
        .setContentIntent(pendingIntent)
        .build();
  }

  /**
   * A negative position is ignored. The fragment and key are captured before the pager is rebound
   * so that immediateNewContents can reopen the removed column on the stack.
   */
  synchronized private void removeBookmark(int position, boolean immediateNewContents) {
    if (position < 0) return;

    pagerAdapter.removeColumn(position);
    ContentsFragment contents = getCurrentContents();
    String currentContentsKey = this.currentContentsKey;

    refreshNavMenuFragment();

    setupPager();

    // When the removed column was current, the previous column is chosen (removing column 0 gives
    // -1, which is clamped to 0); otherwise the current key's new index is used, so if column 3
    // was current and column 1 is removed, column 2 is chosen.
    int newPos = (currentPosition == position) ? position - 1 : pagerAdapter.indexOfKey(this.currentContentsKey);

    newPos = (newPos < 0) ? 0 : newPos;

    setPagerPosition(newPos);
    setCurrentKey(newPos, true);

    if (immediateNewContents) {
      long accountId = contents.getAuthUserId();
      Bundle bundle = contents.getArguments();
      // Marks the reopened copy as not bookmarked and asks for one refresh.
      bundle.putBoolean("CONTENTS_PARAM_B_BOOKMARK", false);
      bundle.putBoolean("CONTENTS_PARAM_B_ONCE_REFRESH", true);
      openContentsInStack(currentContentsKey, accountId, bundle);
    }

    refreshLocationBar();
    refreshNavMenuIcons();
  }

  /**
   * Negative positions are clamped to 0 before the pager and the field are updated.
   */
  private void setPagerPosition(int pos) {
    pos = (pos < 0) ? 0 : pos;

    contentsPager.setCurrentItem(pos);
    setCurrentPosition(pos);
  }

  /**
   * Stores the current display metrics in the application; it is run again on configuration
   * changes.
   */
  private void updateMetrics() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = getWindowManager();
    Display d = wm.getDefaultDisplay();

    d.getMetrics(metrics);
    getJanetterApplication().setDisplayMetrics(metrics);
  }

  /**
   * Returns null when the back stack is empty.
   */
  private String getTopStackKey() {
    androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
    if (fm.getBackStackEntryCount() <= 0) return null;
    return getStackKeyAt(fm.getBackStackEntryCount() - 1);
  }

  /**
   * A null key leaves the state unchanged; otherwise the key is set and the navigation menu is
   * told about it.
   */
  private void setCurrentKey(int pos, boolean immediateRefresh) {
    String currentContentsKey = pagerAdapter.getKey(pos);

    if (currentContentsKey == null || currentContentsKey == "null") {
      return;
    }

    AppLog.debug(TAG, "setCurrentBookmarkContentsKey: " + pos + " " + currentContentsKey);

    setCurrentContentsKey(currentContentsKey);

    NavigationMenuFragment fragment = getNavigationMenu();
    if (fragment != null) {
      fragment.onBookmarkStatus(this.currentContentsKey, immediateRefresh);
    }
  }

  /**
   * Returns null while the menu fragment is not attached, so callers that may run early check for
   * null.
   */
  private NavigationMenuFragment getNavigationMenu() {
    return (NavigationMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_menu_area);
  }

  private void setCurrentPosition(int pos) {
    currentPosition = pos;
  }

  private String getStackKeyAt(int index) {
    androidx.fragment.app.FragmentManager.BackStackEntry e = getSupportFragmentManager().getBackStackEntryAt(index);
    if (e == null) return null;
    return e.getName();
  }

  /**
   * Pager layer: mode 0, location bar and banner shown, add-bookmark button hidden, stack
   * container hidden.
   */
  private void setLayerPager() {

    FileLogger.debug("Chase setLayerPager");
    layerMode = 0;
    updateLayerIcon();
    showView(locationBar);
    setAddBookmarkVisible(false);
    showAd();

    ViewUtils.show(findViewById(R.id.main_contents_pager));
    ViewUtils.hide(findViewById(R.id.main_contents_stack));
  }

  /**
   * Width of the default display in pixels, used for slide offsets.
   */
  private int getScreenWidth() {
    return ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
  }

  /**
   * Stack layer: mode 1, banner chosen by key prefix, location bar and pager hidden.
   */
  private void setLayerStack(String key) {

    FileLogger.debug("Chase setLayerStack " + key);
    layerMode = 1;
    updateLayerIcon();

    redrawAdOnStack(key);
    hideView(locationBar);

    ViewUtils.show(findViewById(R.id.main_contents_stack));
    ViewUtils.hide(findViewById(R.id.main_contents_pager));
  }

  private void hideCoverLater() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        hideView(coverView);
      }
    });
  }

  public void hideContextButton() {
    hideView(contextMenuButton);
  }

  /**
   * API level 8 and lower use a single header background for both sides. Run at initialize and
   * again after a theme change.
   */
  private void applyHeaderStyle() {

    if (JanetterApplication.sdkVersion <= 8) {
      findViewById(R.id.main_contents_header_left).setBackgroundResource(DrawableIds.naviBg01);
      findViewById(R.id.main_contents_header_right).setBackgroundResource(DrawableIds.naviBg01);
    } else {
      findViewById(R.id.main_contents_header_left).setBackgroundResource(DrawableIds.naviLeft);
      findViewById(R.id.main_contents_header_right).setBackgroundResource(DrawableIds.naviRight);
    }

    // Look & Feel
    findViewById(R.id.main_contents).setBackgroundResource(DrawableIds.contentsBg);

    locationBar.setBackgroundResource(DrawableIds.locationBg);

    menuButton.setBackgroundResource(DrawableIds.menuBtnStateful);
    addBookmarkButton.setImageResource(DrawableIds.addBtn01Stateful);
    addBookmarkButton.setBackgroundResource(DrawableIds.addBtnStateful);
    contextMenuButton.setBackgroundResource(DrawableIds.menuBtn02Stateful);
    updateLayerIcon();

    postButton.setImageResource(DrawableIds.tweetBtnStateful);

    findViewById(R.id.main_contents_header_area).setBackgroundResource(DrawableIds.naviBg01);
  }

  public void hideTopButtons() {
    hideView(menuButton);
    hideView(contextMenuButton);
  }

  public void hidePostButton() {
    hideView(postButton);
  }

  public void showContextButton() {
    showView(contextMenuButton);
  }

  public void showHeaderButtons() {
    showView(menuButton);
    showView(contextMenuButton);
  }

  public void showPostButton() {
    showView(postButton);
  }

  public void showHeaderBar() {
    showView(findViewById(R.id.main_contents_header_area));
  }

  public void hideHeaderBar() {
    hideView(findViewById(R.id.main_contents_header_area));
  }

  /**
   * Only the banner is shown; the location bar is left as it is.
   */
  public void showFooterBar() {
    showAd();
  }

  public void hideFooterBar() {
    // The location bar is already hidden on the stack, so only the banner is left below the
    // contents.
    hideAd();
  }

  public void lockMenu() {
    menuButton.setEnabled(false);
  }

  public void unlockMenu() {
    menuButton.setEnabled(true);
  }

  public void lockToolbar() {
    // The context menu and post buttons stay visible but do nothing until unlockToolbar.
    contextMenuButton.setEnabled(false);
    postButton.setEnabled(false);
  }

  public void unlockToolbar() {
    contextMenuButton.setEnabled(true);
    postButton.setEnabled(true);
  }

  public void enterMessageThreadMode() {
    // A message thread has no options menu; its input box takes the place of the menu actions.
    hideContextButton();
  }

  public void exitMessageThreadMode() {
    showContextButton();
  }

  public void setContentsBackground(int resId) {
    findViewById(R.id.main_contents).setBackgroundResource(resId);
  }

  public void onListContentsResumed() {
    // Restarts the ad delay, as a page change does, for list pages opened on the stack.
    delayAdRefresh();
  }

  /**
   * Cancels any pending list invalidate.
   */
  public void onListContentsPaused() {
    handler.removeCallbacks(adRefreshRunnable);
    adRefreshPending = false;
  }

  /**
   * True until the window first gets focus, that is while the first layout of the pager, which
   * creates its pages, is still running.
   */
  public boolean isLaunching() {
    // Based only on window focus, so it also returns true whenever the window loses focus later.
    return !hasWindowFocus();
  }

  /**
   * True only in STATE_CLOSED; a right panel counts as an open menu.
   */
  synchronized public boolean isNavMenuClosed() {
    return !isMenuOpen();
  }

  synchronized public boolean isRightPanelOpen() {
    return (STATE_OPEN_RIGHT == slideState);
  }

  synchronized public boolean isMenuOpen() {
    return (STATE_OPEN_NAV == slideState || STATE_OPEN_RIGHT == slideState);
  }

  public void openAccounts() {
    Intent intent = new Intent(this, AccountsActivity.class);
    startActivity(intent);
  }

  public boolean isNotRefreshStack() {
    return notRefreshStackOnOpen;
  }

  public boolean isAdRefreshPending() {
    return adRefreshPending;
  }

  public void openMuteSettings() {
    Intent intent = new Intent(this, MuteSettingActivity.class);
    startActivity(intent);
  }

  public void openSettings() {
    Intent intent = new Intent(this, JnPreferenceActivity.class);
    startActivity(intent);
  }

  /**
   * Ignores updates from contents that are not the current ones.
   */
  public void updateAddBookmarkVisibility(String key, boolean isVisible) {
    if (currentContentsKey != null && currentContentsKey.equals(key)) {
      setAddBookmarkVisible(isVisible);
    }
  }

  /**
   * Clears the ongoing reload notification and tells the menu the bookmark refresh has ended.
   */
  @Override
  public void handleWakeReload(Bundle ex) {
    if (notificationManager != null) {
      notificationManager.cancel(-1);
    }

    NavigationMenuFragment menu = getNavigationMenu();

    if (menu != null) {
      menu.onFinishRefreshBookmarkTimelines();
    }
  }

  public void openContentsWithoutBundle(String contentsKey, long accountId) {
    openContentsInStack(contentsKey, accountId, null);
  }

  /**
   * When the update carries new tweets, the account's menu badge and the column's location tab are
   * refreshed.
   */
  @Override
  public void handleTimelineUpdate(String type, Bundle extra) {
    super.handleTimelineUpdate(type, extra);

    // 新着があればメニューの未読バッジとロケーションバーの表示を更新する
    if (TwitterApiBaseService.getNewTweetsCount(extra) > 0) {

      long accountId = extra.getLong("JN_EX_L_AUTH_USER_ID");
      String contentsKey = extra.getString("JN_EX_S_CONTENTS_KEY");
      NavigationMenuFragment frag = getNavigationMenu();
      if (frag != null) {
        frag.onNewTweet(accountId);
      }
      refreshLocationStateByKey(contentsKey);
    }
  }

  /**
   * Clears the stack first so the new column is shown on the pager layer.
   */
  public void addBookmarkAndOpen(Pin pin) {

    removeAllStackContents();
    int pos = addBookmarkContents(pin, true);
    AppLog.verbose(TAG, "addBookmarkContents: " + pin.key + " pos:" + String.valueOf(pos));
  }

  /**
   * Reuses the fragment tagged with this key when one exists and its entry sits below the top of
   * the back stack; otherwise a new stack instance is built from the bundle.
   */
  public void openContentsInStack(String key, long authUserId, Bundle bundle) {

    ContentsFragment fragment = findContentsFragment(key);

    // コンテンツが無いか、スタックが無い場合に対して
    if (fragment == null || !hasStackEntry(key)) {
      fragment = ContentsFragment.newStackInstance(key, authUserId, bundle);
    }

    if(bundle != null &&
        bundle.getBoolean("JN_EX_B_NOT_REFRESH_STACK_ON_OPEN",false)) {
      setNotRefreshStackOnOpen();
    }

    addFragmentToStack(fragment, key);
  }

  /**
   * The fragment is tagged and its entry named with the key, which is what findContentsFragment
   * and getStackKeyAt look up by. A null fragment is ignored.
   */
  public void addFragmentToStack(ContentsFragment fragment, String key) {
    if (fragment == null) return;

    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
    tx.replace(R.id.main_contents_stack, fragment, key);
    tx.addToBackStack(key);
    tx.commit();

    setCurrentContentsKey(key);
    setLayerStack(key);
  }

  /**
   * With no stack entries it confirms quitting; with one entry it returns to the pager. Otherwise
   * the entry at count-2 becomes current, and its key, banner and add-bookmark state are set
   * before the default back handling pops the top entry.
   */
  public void handleBack() {

    int count = getSupportFragmentManager().getBackStackEntryCount();

    if (count == 0) {
      confirmQuit();
      return;
    }

    // 隠す可能性のあるインスタンスに対しフックを通しておく
    ContentsFragment from = findContentsFragment(currentContentsKey);
    if (from != null) {
      from.onHidden();
    }

    // スタックが1つのみの場合は、カラムviewPager状態に戻す
    if (count == 1) {
      closeStackToPager();
      return;
    }

    // スタックが2個以上の場合は、下のスタックを表示状態にする
    String nextKey = getStackKeyAt(count - 2);

    redrawAdOnStack(nextKey);

    setCurrentContentsKey(nextKey);

    ContentsFragment to = findContentsFragment(nextKey);
    if (to != null) {
      setAddBookmarkVisible(to.isUnpinned());
    }

    // Back.
    super.onBackPressed();
  }

  /**
   * Any dialog already shown under the "dialog" tag is removed, and the transaction is put on the
   * back stack so back dismisses the new one. On selection the dialog is popped first and the
   * user's message thread is then opened.
   */
  public void showAccountDialog(final long accountId, final String contentsKey) {
    // ダイアログ処理
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // ダイアログ表示
    UserIdListFragment dialogFragment = UserIdListFragment.newInstance(accountId);
    dialogFragment.show(ft, "dialog");

    dialogFragment.setOnUserSelectedListener(new OnUserSelectedListener() {
      @Override
      public void onUserSelected(UserProfile user) {
        callSuperBackPressed();
        openUserTimeline(accountId, user, contentsKey);
      }
    });
  }

  /**
   * When the right panel is open the contents slide straight back to 0, closing everything.
   */
  public void toggleNavMenu() {

    if (isRightPanelOpen()) {
      getNavigationMenu().onTimelineRefreshStart();
      closeNavMenu();
      return;
    }

    if (isNavMenuClosed()) {
      openNavMenu();
    } else {
      closeNavMenu();
    }
  }

  public void resetNotRefreshStack() {
    notRefreshStackOnOpen = false;
  }

  public void openUserTimeline(long accountId, final UserProfile user, String contentsKey) {
    String tag = MessageThreadFragment.buildThreadKey(user.getId(), accountId);

    Bundle ex = new Bundle();
    ex.putString("target_user_name", AppSettings.isUseDisplayName() ? user.getName() : user.getScreenNameWithAt());
    ex.putString("parent_contents_key", contentsKey);

    openContentsInStack(tag, accountId, ex);
  }

  /**
   * Bypasses this class's onBackPressed, so the menus and the stack logic are skipped.
   */
  public void callSuperBackPressed() {
    super.onBackPressed();
  }

  public void openOneTweet(long id, long accountId) {
    FileLogger.info("openOneTweetContents " + id + " " + accountId);
    openContentsWithoutBundle(OneTweetFragment.makeTag(id), accountId);
  }

  public void openTweetContents(long id, String contentsKey, long accountId, String targetTweet) {
    String tag = ReplyChainFragment.makeReplyChainKey(id);

    Bundle ex = new Bundle();
    ex.putString("parent_contents_key", contentsKey);
    ex.putString("target_tweet", targetTweet);

    openContentsInStack(tag, accountId, ex);
  }

  public void openSearchContents(String query, long accountId) {

    FileLogger.info("openSearchTimelineContents " + query);
    openContentsWithoutBundle(SearchFragment.makeSearchKey(query), accountId);
  }

  /**
   * Opens a mail composer prefilled with the device model, OS release, app version and build
   * number above a prompt for the bug details.
   */
  @Override
  public void onClickHome() {

    String model = "MODEL: " + Build.MODEL + "\n";
    String os = "OS: " + Build.VERSION.RELEASE + "\n";
    String version = "VERSION: " + AppInfo.getDisplayVersion() + "\n";
    String build = "BUILD: " + AppInfo.getVersionCode() + "\n";
    String msg = getString(R.string.please_describe_detail_bug) + "\n";
    String note = "\n";

    String body = model + os + version + build + note + msg + note;
    Uri receiver = Uri.parse("mailto:support+android@sample-vendor.example");
    Intent email = new Intent(Intent.ACTION_SENDTO, receiver);
    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_report_bug));
    email.putExtra(Intent.EXTRA_TEXT, body);
    startActivity(email);
  }

  /**
   * Same flow as showAccountDialog, with a user search dialog instead.
   */
  public void showUserDialog(final long accountId, final String contentsKey) {

    // ダイアログ処理
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // ダイアログ表示
    UserSearchFragment dialogFragment = UserSearchFragment.newInstance(accountId);
    dialogFragment.show(ft, "dialog");

    dialogFragment.setOnUserSelectedListener(new OnUserSelectedListener() {
      @Override
      public void onUserSelected(UserProfile user) {
        callSuperBackPressed();
        openUserTimeline(accountId, user, contentsKey);
      }
    });
  }

  /**
   * Opens the right panel.
   */
  @Override
  public void onClickMentions() {
    openRightPanel();
  }

  public void refreshAd() {

    if (bannerView == null || !bannerView.isInitialized()) return;
    bannerView.loadAd();
  }

  /**
   * Closes both panels before opening the accounts screen.
   */
  @Override
  public void onClickProfile() {
    closeRightPanel();
    closeNavMenu();

    openAccounts();
  }

  synchronized public void refreshNavMenuFragment() {

    NavigationMenuFragment f = getNavigationMenu();
    if (f != null) {
      f.refreshBookmarkCheckbox(currentContentsKey);
    }
  }

  @Override
  public void onClickFavorites() {
    openMarketApp();
  }

  @Override
  public void onClickLists() {
    closeRightPanel();
    closeNavMenu();
    openSettings();
  }

  /**
   * Shows the ongoing reload notification and refreshes every pin; handleWakeReload clears the
   * notification.
   */
  @Override
  public void onClickDirectMessages() {
    getNavigationMenu().onStartRefreshBookmarkTimelines();
    showReloadNotification();
    startMultiTimelineUpdateWithNotify(PinStore.getAllPins(getApplicationContext()));
  }

  synchronized public void reloadNavMenu() {
    NavigationMenuFragment f = getNavigationMenu();

    if (f != null) {
      f.rebuildAccountButtons();
      f.refreshPinList();
    }
  }

  @Override
  public void onClickSearch() {
    closeRightPanel();
    closeNavMenu();
    openMuteSettings();
  }

  synchronized public void refreshNavMenuIcons() {
    NavigationMenuFragment f = getNavigationMenu();

    if (f != null) {
      f.refreshPinList();
    }
  }

  /**
   * Removes the current column and reopens its contents on the stack; the log records the position
   * and key after the removal.
   */
  public void removeBookmarkFromPager() {
    removeBookmark(currentPosition, true);
    AppLog.verbose(TAG, String.format("removeBookmarkFromPager: pos=%d key=%s", currentPosition, currentContentsKey));
  }

  /**
   * Before initialize, the default handling is used. After that, back closes the right panel
   * first, then the menu, and only then goes back through the contents.
   */
  @Override
  public void onBackPressed() {
    if (contentsLayout == null) {
      super.onBackPressed();
    } else if (isRightPanelOpen()) {
      closeRightPanel();
    } else if (isMenuOpen()) {
      closeNavMenu();
    } else {
      handleBack();
    }
  }

  /**
   * Slide offsets depend on screen width, so any open panel is closed after the metrics are
   * refreshed.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    AppLog.verbose(TAG, "onConfigurationChanged start.");
    super.onConfigurationChanged(newConfig);
    updateMetrics();

    if (isRightPanelOpen()) {
      closeRightPanel();
      closeNavMenu();
    } else if (isMenuOpen()) {
      closeNavMenu();
    }
  }

  /**
   * The backup manager exists before backupAccounts runs. With no accounts the welcome screen
   * starts; otherwise the review prompt may show. The launch intent is finally handled like any
   * later intent.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppLog.verbose(TAG, "onCreate: start.");
    super.onCreate(savedInstanceState);

    backupManager = new BackupManager(this);

    if (hasNoAccount()) {
      startWelcome();
    } else {
      showReviewDialog();
    }

    // Created before initialize, because slides, the cover and the ad refresh post to it.
    handler = new Handler();
    setContentView(R.layout.main_view);

    initialize();
    syncAllAccounts();
    checkVersion();
    syncHelpConfiguration();
    startWakeTimelineUpdate();
    scheduleCacheClean();
    startTweetCacheClean();

    if (AppSettings.isScheduledRefreshEnabled()) {
      ScheduledTimelineRefreshService.scheduleRepeating(AppSettings.getRefreshInterval());
    }

    backupAccounts();

    onNewIntent(getIntent());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.hardmenu, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    AppLog.verbose(TAG, "onDestroy start.");
    super.onDestroy();

    if (notificationManager != null) {
      notificationManager.cancel(-1);
    }

    // Both receivers registered in initialize are released here.
    unregisterReceiver(timelineReceiver);
    unregisterReceiver(multiTimelineReceiver);
  }

  /**
   * Dispatches on the intent action; a null or empty action only runs the no-account check.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    AppLog.verbose(TAG, "onNewIntent start.");
    super.onNewIntent(intent);

    if (hasNoAccount()) {
      startWelcome();
    }

    String action = intent.getAction();
    if (action == null || action.equals("")) return;

    Bundle extras = intent.getExtras();
    AppLog.debug(TAG, "onNewIntent intent=" + action);

    // After registration the contents are reloaded and the first column becomes current; if no
    // user id came in (-1) the method returns before refreshing that user's pins.
    if (action.equals("JN_ACTION_WELCOME")) {
      reloadContents();

      long userId = intent.getLongExtra("JN_EX_L_REGISTERED_USER_ID", -1L);
      setCurrentKey(0, true);

      List<Pin> pins = PinStore.findPinsByUser(getApplicationContext(), userId);
      AppLog.verbose(TAG, "onNewIntent Welcome: " + userId + " " + pins.size());
      if (userId < 0L) return;

      startMultiTimelineUpdateWithNotify(pins);
      CacheExpiry.extendExpiry(getApplicationContext());
      backupAccounts();

    } else if (action.equals("JN_ACTION_ACCOUNT")) {
      long[] registeredIds = extras.getLongArray("JN_EX_LA_REGISTERED_USER_ID");
      boolean registered = registeredIds != null && registeredIds.length > 0;

      long[] deletedIds = extras.getLongArray("JN_EX_LA_DELETEED_USER_ID");
      boolean deleted = deletedIds != null && deletedIds.length > 0;

      boolean sortChanged = extras.getBoolean("JN_EX_B_SORT_CHANGED", false);

      AppLog.verbose(TAG, "onNewIntent ACCOUNT " + Arrays.toString(registeredIds) + " "
          + Arrays.toString(deletedIds) + " " + sortChanged);

      if (!registered && !deleted && !sortChanged) return;

      reloadContents();

      if (registered) {
        for (long userId : registeredIds) {
          startMultiTimelineUpdateWithNotify(PinStore.findPinsByUser(getApplicationContext(), userId));
        }
      }

      if (deleted) {
        deleteAccountDatabases(deletedIds);
      }

      backupAccounts();

    } else if (action.equals("JN_ACTION_FROM_NOTIFY")) {
      // Kept until onResume, which opens the notified contents.
      pendingBundle = extras;

    } else if (action.equals("android.intent.action.VIEW")) {
      Uri data = intent.getData();
      if (data == null) return;

      if (data.getPath().equals("/search")) {
        long searchAccountId = AccountRepository.getFirstAccountId(getApplicationContext());
        if (searchAccountId == -1L) return;

        openSearchContents(data.getQueryParameter("q"), searchAccountId);
        return;
      }

      Account firstAccount = AccountRepository.getFirstAccount(this);
      if (firstAccount == null) return;
      long accountId = firstAccount.accountId;
      Matcher matcher = StatusUrlPatterns.STATUS_URL_PATTERN.matcher(data.getPath());
      if (!matcher.matches()) {
        showToast(getString(R.string.invalid_url));
        return;
      }

      openOneTweet(Long.parseLong(matcher.group(2)), accountId);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.hardmenu_accounts) {
      openAccounts();
    } else if (item.getItemId() == R.id.hardmenu_settings) {
      openSettings();
    }
    return true;
  }

  @Override
  protected void onPause() {
    AppLog.verbose(TAG, "onPause");
    super.onPause();

    bannerView.pause();
    // Saved so that initialize can restore the same contents on the next launch.
    AppPreferences.setCurrentContents(getApplicationContext(), currentContentsKey);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    AppLog.verbose(TAG, "onRestart");

    // Settings and the theme are reloaded because they may have been changed in another activity.
    AppSettings.reloadSettings(getApplicationContext());

    ThemeManager themeManager = getJanetterApplication().getThemeManager();
    themeManager.loadTheme();

    // テーマが変わっていれば表示中のコンテンツとヘッダーに反映する
    if (themeManager.hasThemeChanged()) {
      ContentsFragment fragment = findContentsFragment(currentContentsKey);
      AppLog.info(TAG, "onRestart: next contents:" + currentContentsKey + " " + fragment);
      if (fragment != null) {
        fragment.onThemeChanged();
      }
      applyHeaderStyle();
    }
  }

  @Override
  public void onResume() {
    AppLog.verbose(TAG, "onResume");
    super.onResume();

    bannerView.loadAd();
    startWakeTimelineUpdate();

    // Opens the notified contents with the flag that keeps the stack from refreshing on open,
    // after closing any open panel.
    if (pendingBundle != null) {
      long accountId = pendingBundle.getLong("JN_EX_L_AUTH_USER_ID");
      String contentsKey = pendingBundle.getString("JN_EX_S_CONTENTS_KEY");
      pendingBundle = null;

      closeRightPanel();
      closeNavMenu();

      Bundle bundle = new Bundle();
      bundle.putBoolean("JN_EX_B_NOT_REFRESH_STACK_ON_OPEN", true);
      openContents(contentsKey, accountId, bundle);
    } else if (currentContentsKey != null && !currentContentsKey.equals("")) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(StringIdMap.idFor(currentContentsKey));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    AppLog.verbose(TAG, "onStart");

    if (onStartRunnable != null) {
      onStartRunnable.run();
    }
  }

  @Override
  protected void onStop() {
    AppLog.verbose(TAG, "onStop");
    super.onStop();
  }

  @Override
  public void onClickPreferences() {
    openProMarketApp();
  }

  @Override
  public void openTimeline(String tag, long accountId, Bundle bundle) {
    // Ignored unless the menu is open. The contents are opened only when the key differs, and the
    // menu then closes either way.
    if (tag == null || tag == "" || !isMenuOpen()) return;

    if (!tag.equals(currentContentsKey)) {
      openContents(tag, accountId, bundle);
    }

    toggleNavMenu();
  }

  /**
   * Screen width minus the left and right header widths; for example 720 - 96 - 96 = 528.
   */
  public int getContentsHeaderTextWidth() {
    int len = getScreenWidth() -
        ((RelativeLayout.LayoutParams) findViewById(R.id.main_contents_header_left).getLayoutParams()).width -
        ((RelativeLayout.LayoutParams) findViewById(R.id.main_contents_header_right).getLayoutParams()).width;
    AppLog.info(TAG, "getContentsHeaderTextWidth done. " + String.valueOf(len));
    return len;
  }

  public void setStackIcon(int resId) {
    postButton.setImageResource(resId);
  }

  public ContentsFragment getCurrentContents() {
    return (ContentsFragment) getSupportFragmentManager().findFragmentByTag(currentContentsKey);
  }

  @Override
  public void onClickLogout() {
    cancelMultiTimelineUpdate();
  }

  public String getCurrentContentsKey() {
    return currentContentsKey;
  }

  /**
   * Screen width minus 50 dp; at density 2.0 on a 720 px screen that is 720 - 100 = 620.
   */
  public int getSlideOffsetWidth() {
    return getScreenWidth() - (int) (JanetterApplication.density * 50.0F);
  }

  /**
   * Also cancels the notification whose id StringIdMap derives from the key.
   */
  synchronized public void setCurrentContentsKey(String tag) {
    currentContentsKey = tag;
    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(StringIdMap.idFor(tag));
  }

  @Override
  public void onBookmarksLoaded(List<Pin> pins) {
    saveBookmarkOrder(pins);
  }

  @Override
  public void reload() {
    NavigationMenuFragment f = getNavigationMenu();
    if (f == null) return;

    f.reload();
  }

  @Override
  public void onContentsChanged() {
    // The menu reads the lists from ListRepository again.
    reload();
  }

  @Override
  public void onListsChanged() {
    reload();
  }

  /**
   * Adds the column without moving focus and refreshes only this pin, without a notification.
   */
  @Override
  public void onBookmarkAdded(Pin pin) {

    addBookmarkContents(pin, false);
    showToast(getString(R.string.done_add_bookmark));

    List<Pin> pins = new ArrayList<Pin>();
    pins.add(pin);
    startMultiTimelineUpdateSilently(pins);

    AppLog.verbose(TAG, "OnAddBookmark: " + pin.key);
  }

  @Override
  public void onClickSearchBlock() {
    closeRightPanel();
  }

  /**
   * Keys that are not pager columns are ignored.
   */
  public void markAsReadByKey(String key) {
    LocationBarView view = locationBar;
    int pos = pagerAdapter.indexOfKey(key);
    if (pos > -1) {
      view.setStateRead(pos);
    }
  }

  /**
   * A pin that is not in the pager gives -1, which removeBookmark ignores.
   */
  @Override
  public void onBookmarkRemoved(Pin pin) {
    int pos = pagerAdapter.indexOfKey(pin.key);

    removeBookmark(pos, false);
    showToast(getString(R.string.done_remove_bookmark));
    AppLog.verbose(TAG, String.format("OnRemoveBookmark: pos=%d key=%s", pos, pin.key));
  }
}
