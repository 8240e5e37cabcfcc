/*
 * Settings screen built from an XML preference resource, adding behaviour for scheduled timeline
 * refresh, cache clearing and version display. Changes to the refresh switch, interval or targets
 * reach onPreferenceChange. It greys or enables the detail screen and starts, reschedules or
 * cancels the repeating refresh, with the interval in milliseconds. Clearing images deletes three
 * cache directories through an async task, and clearing tweets starts a service. A receiver
 * registered in onCreate and removed in onDestroy shows a completion toast when its action is
 * broadcast.
 */
package net.galnorio.janetter.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.File;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.image.PreferenceStore;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.ScheduledTimelineRefreshService;
import net.galnorio.janetter.android.service.TweetCacheCleanService;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.FileUtils;

public class JnPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String TAG = JnPreferenceActivity.class.getSimpleName();

    /**
     * Its checked state decides whether the refresh detail screen can be opened.
     */
    private CheckBoxPreference refreshEnablePref;
    private PreferenceScreen refreshDetailPref;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * Android reports a leaked receiver.
     */
    private CacheClearReceiver cacheClearReceiver;

    /**
     * Stored intervals are whole seconds as strings, so "300" gives 300000; a non-numeric string
     * throws NumberFormatException.
     */
    private int toMillis(String secs) {
        return Integer.valueOf(secs) * 1000;
    }

    private void deleteImageCache() {
        // The application context is captured so the completion toast does not hold on to this
        // activity.
        final Context context = getApplicationContext();

        CompatAsyncTask.createWithHooks(
                new Runnable() {
                    @Override
                    public void run() {
                        // All three deletions share one try, so an exception in one skips the
                        // directories after it, and the error is only logged.
                        try {
                            FileUtils.deleteRecursively(new File(AppSettings.getProfileImageCacheDirPath()));
                            FileUtils.deleteRecursively(new File(AppSettings.getImageCacheDirectory()));
                            FileUtils.deleteRecursively(new File(AppSettings.getMediaCacheDirectory()));
                        } catch (final Exception e) {
                            AppLog.error(TAG, "deleteImageCacheAll: error " + e.toString());
                        }
                    }
                },
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // new Handler binds to the thread running this hook, which needs a
                            // Looper there.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.complete, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).execute();
    }

    /**
     * Any intent with the filtered action simply shows the completion toast.
     */
    class CacheClearReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showCompleteToast();
        }
    }

    private void showCompleteToast() {
        // Posting defers the toast to a later pass of this thread's message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JnPreferenceActivity.this, R.string.complete, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setRefreshDetailEnabled(boolean enabled) {
        // Both calls are made so the entry appears greyed out and also ignores taps.
        refreshDetailPref.setSelectable(enabled);
        refreshDetailPref.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.settings_preference);
        addPreferencesFromResource(R.xml.preference_def);

        // On platform levels up to Froyo, the upload service list gets its own entries and values.
        if (JanetterApplication.sdkVersion <= Build.VERSION_CODES.FROYO) {
            final ListPreference pref = (ListPreference) findPreference(getString(R.string.pref_image_upload_service_key));
            pref.setEntries(R.array.pref_image_upload_service_froyo_dialog_list_entries);
            pref.setEntryValues(R.array.pref_image_upload_service_froyo_dialog_list_entryvalues);
        }

        // The summary shows the display version followed by the version code in parentheses.
        String versionName = String.format("%s (%d)",
                AppInfo.getDisplayVersion(), AppInfo.getVersionCode());
        findPreference(getString(R.string.pref_version_info_key)).setSummary(versionName);

        refreshEnablePref = (CheckBoxPreference) findPreference(getString(R.string.pref_schedule_refresh_enable_key));
        refreshDetailPref = (PreferenceScreen) findPreference(getString(R.string.pref_schedule_refresh_detail_key));
        // The detail screen starts out matching the stored switch state.
        setRefreshDetailEnabled(refreshEnablePref.isChecked());

        bindPreferenceListeners();

        IntentFilter iFilter = new IntentFilter();
        // Only this action reaches the receiver.
        iFilter.addAction("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE");

        cacheClearReceiver = new CacheClearReceiver();
        registerReceiver(cacheClearReceiver, iFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cacheClearReceiver);
    }

    private int getRefreshIntervalMillis() {
        // Uses the five-minute value when nothing is stored, then converts the seconds to
        // milliseconds.
        return toMillis(PreferenceStore.getStringValue(null,
                getString(R.string.pref_schedule_refresh_interval_key),
                getString(R.string.pref_schedule_refresh_interval_5mins)));
    }

    private void bindPreferenceListeners() {
        // This activity listens for changes to the switch, the interval and the three targets, and
        // onPreferenceChange tells them apart by key.
        refreshEnablePref.setOnPreferenceChangeListener(this);
        final Preference refreshIntervalPreference = findPreference(getString(R.string.pref_schedule_refresh_interval_key));
        refreshIntervalPreference.setOnPreferenceChangeListener(this);

        final Preference homePreference = findPreference(getString(R.string.pref_schedule_refresh_target_home_key));
        final Preference mentionPreference = findPreference(getString(R.string.pref_schedule_refresh_target_mention_key));
        final Preference messagePreference = findPreference(getString(R.string.pref_schedule_refresh_target_message_key));
        homePreference.setOnPreferenceChangeListener(this);
        mentionPreference.setOnPreferenceChangeListener(this);
        messagePreference.setOnPreferenceChangeListener(this);

        final Preference imageDownloadPref = findPreference(getString(R.string.pref_image_cache_delete_key));
        imageDownloadPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                deleteImageCache();
                // Returning false leaves the click unhandled, so the preference's default click
                // handling still runs.
                return false;
            }
        });

        final Preference tweetCachePref = findPreference(getString(R.string.pref_tweet_cache_delete_key));
        tweetCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearTweetCache();
                return false;
            }
        });
    }

    /**
     * Tweet cache deletion runs in TweetCacheCleanService rather than here, and the screen shows
     * its toast only if the receiver's action is broadcast.
     */
    protected void clearTweetCache() {
        final Intent service = new Intent(this, TweetCacheCleanService.class);
        service.putExtra("JN_EX_B_NOTIFY", true);
        this.startService(service);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLog.verbose(TAG, "onPreferenceChange " + preference.getKey() + " " + newValue.toString());
        // Returning true lets Android store the new value and false rejects it; a non-Boolean
        // value for the switch falls through and is rejected.
        if (preference.getKey().equals(getString(R.string.pref_schedule_refresh_enable_key))) {
            if (newValue instanceof Boolean) {
                boolean enabled = (Boolean) newValue;
                setRefreshDetailEnabled(enabled);
                if (enabled) {
                    ScheduledTimelineRefreshService.scheduleRepeating(getRefreshIntervalMillis());
                } else {
                    ScheduledTimelineRefreshService.cancelAlarm();
                }
                return true;
            }
        } else if (preference.getKey().equals(getString(R.string.pref_schedule_refresh_interval_key))) {
            // The stored value is not updated yet while this listener runs, so the new string is
            // used directly; for example, "600" reschedules every 600000 ms.
            ScheduledTimelineRefreshService.scheduleRepeating(toMillis((String) newValue));
            return true;
        } else if (preference.getKey().equals(getString(R.string.pref_schedule_refresh_target_home_key)) ||
                preference.getKey().equals(getString(R.string.pref_schedule_refresh_target_mention_key)) ||
                preference.getKey().equals(getString(R.string.pref_schedule_refresh_target_message_key))) {
            // Changing a target keeps the stored interval but reschedules the refresh with it.
            ScheduledTimelineRefreshService.scheduleRepeating(getRefreshIntervalMillis());
            return true;
        }
        // Changes to any other key are rejected.
        return false;
    }
}
