/*
 * Refreshes the enabled timelines of every account on an alarm and posts a notification for those
 * that gained items. The static schedule methods set one repeating RTC_WAKEUP alarm through the
 * shared refreshIntent, and cancelAlarm removes it. When the service runs, fetchInBackground walks
 * the accounts and the keys from buildRefreshKeys, and refreshAccountTimeline fills a since-id
 * Bundle, runs the inherited prepareUpdate, executeUpdate and saveUpdateResult steps, then
 * notifies and broadcasts. The batch and cancel handling of MultiTimelineUpdateService is
 * bypassed, since both fetchInBackground and onFetchFinished are replaced.
 */
package net.galnorio.janetter.android.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.StringIdMap;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.pro.R;

public class ScheduledTimelineRefreshService extends MultiTimelineUpdateService {

    private static final String logTag = ScheduledTimelineRefreshService.class.getSimpleName();

    /**
     * Cached so cancelAlarm can cancel the same PendingIntent. It is null until the first schedule
     * in this process, and then cancelAlarm looks up any existing one.
     */
    private static PendingIntent refreshIntent = null;

    /**
     * Uses request code 2, which cancelAlarm must repeat to find the same PendingIntent;
     * FLAG_CANCEL_CURRENT cancels any existing one before creating the new one.
     */
    public static PendingIntent getRefreshPendingIntent(Context context, Intent intent) {
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getService(context, 2, intent, flags);
    }

    private String getFirstCountText(String key, int count) {
        int qstrId = TimelineKey.getNewCountPlural(key);
        // The count serves both as the plural quantity and as the format argument, so a count of 3
        // picks the resource's form for 3 and prints 3.
        return getResources().getQuantityString(qstrId, count, count);
    }

    private String getSecondCountText(String key, int count) {
        int qstrId = TimelineKey.getUnreadCountPlural(key);
        return getResources().getQuantityString(qstrId, count, count);
    }

    private String buildTitle(String key, String accountName, int count) {
        int formatId = TimelineKey.getNotifyBarTitleFormat(key);
        // -1 means the key has no title format, and the title is then empty.
        if (formatId == -1) {
            return "";
        }
        return getString(formatId, accountName, getFirstCountText(key, count));
    }

    private String buildBody(String key, int newCount, int totalCount) {
        int formatId = TimelineKey.getNotifyTextFormat(key);
        if (formatId == -1) {
            return "";
        }
        return getString(formatId, getFirstCountText(key, newCount), getSecondCountText(key, totalCount));
    }

    private String buildSubText(String key, String accountName) {
        int formatId = TimelineKey.getNotifyTitleFormat(key);
        return (formatId != -1) ? getString(formatId, accountName) : "";
    }

    private void buildNotification(Account account, String key, Bundle statusData) {
        // Reads the counters that saveUpdateResult has just raised, so this must run after it.
        int newCount = TimelineInfoStore.getPendingCount(key);
        int totalCount = TimelineInfoStore.getCount(key);
        String notifyTitle = buildTitle(key, account.screenName, newCount);
        String notifyText = buildBody(key, newCount, totalCount);
        String notifySubText = buildSubText(key, account.screenName);
        // The per-key id is both the notification id and the request code, so each timeline has
        // one notification that later refreshes replace, and its own PendingIntent whose extras
        // FLAG_UPDATE_CURRENT overwrites.
        int notifyId = StringIdMap.idFor(key);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("JN_ACTION_FROM_NOTIFY");
        intent.putExtra("JN_EX_S_CONTENTS_KEY", key);
        intent.putExtra("JN_EX_L_AUTH_USER_ID", account.accountId);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending = PendingIntent.getActivity(this, notifyId, intent, flags);


        NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext());
        nb.setContentIntent(pending);
        nb.setSmallIcon(R.drawable.push_icon);
        // The ticker shows the built title, while the content title shows the account line from
        // buildSubText.
        nb.setTicker(notifyTitle);
        nb.setContentTitle(notifySubText);
        nb.setContentText(notifyText);
        nb.setWhen(System.currentTimeMillis());
        nb.setAutoCancel(true);

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(notifyId, nb.build());
    }

    private void refreshAccountTimeline(Account account, String key) {
        long accountId = account.accountId;

        Bundle pendingData = new Bundle();
        pendingData.putLong("JN_EX_L_AUTH_USER_ID", accountId);
        pendingData.putString("JN_EX_S_CONTENTS_KEY", key);

        if (TimelineKey.isMessageKey(key)) {
            // Sent and received messages get separate since ids from the two repository lookups.
            long sendSinceId = DirectMessageRepository.loadLatestMessageIdAlt(getApplicationContext(), accountId);
            long recvSinceId = DirectMessageRepository.loadLatestMessageId(getApplicationContext(), accountId);
            pendingData.putLong("JN_EX_L_MSG_SEND_SINCE_ID", sendSinceId);
            pendingData.putLong("JN_EX_L_MSG_RECV_SINCE_ID", recvSinceId);
        } else {
            long lastId = TweetTable.getLatestTweetId(getApplicationContext(), accountId, key);
            pendingData.putLong("JN_EX_L_SINCE_ID", lastId);
        }
        pendingData.putBoolean("JN_EX_B_SHOW_TOAST_RESULT", false);

        // The since-id Bundle is built before this check, so a duplicate still costs those
        // lookups.
        if (isDuplicate(accountId, key)) {
            return;
        }

        prepareUpdate(accountId, key);
        executeUpdate(getUpdateAction(key), pendingData, accountId, key);
        saveUpdateResult(pendingData, accountId, key);

        // No notification or broadcast when no new items were counted.
        if (getNewTweetsCount(pendingData) < 1) {
            return;
        }

        buildNotification(account, key, pendingData);
        broadcastTimelineUpdate(pendingData);

        AppLog.debug(logTag, "scheduleRefresh: done. " + key + " " + getNewTweetsCount(pendingData));
    }

    public static void scheduleAlarm(int interval, int delay) {
        Context context = JanetterApplication.appContext;

        Intent intent = new Intent(context, ScheduledTimelineRefreshService.class);
        intent.setAction("JN_ACTION_SCHEDULE_TIMELINE_UPDATE");
        // isValidIntent turns away an intent without extras, though the refresh reads none.
        intent.putExtras(new Bundle());

        // Created once per process and reused, so later calls pass the same PendingIntent and
        // setRepeating replaces the earlier alarm instead of adding a second one.
        if (refreshIntent == null) {
            refreshIntent = getRefreshPendingIntent(context, intent);
        }
        AlarmManager alm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // delay and interval are in milliseconds; a delay of 0 starts at once.
        long startTime = System.currentTimeMillis() + delay;

        // startTime経過後に間隔intervalで実行
        alm.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, refreshIntent);
    }

    public static void scheduleRepeating(int interval) {
        // Example: an interval of 900000 first fires 900000 ms from now and then every 900000 ms.
        scheduleAlarm(interval, interval);
    }

    public static void scheduleImmediate(int interval) {
        scheduleAlarm(interval, 0);
    }

    public static void cancelAlarm() {
        if (refreshIntent == null) {
            Context context = JanetterApplication.appContext;
            Intent intent = new Intent(context, ScheduledTimelineRefreshService.class);
            intent.setAction("JN_ACTION_SCHEDULE_TIMELINE_UPDATE");
            // PendingIntent lookup ignores extras, so this finds the scheduled one; FLAG_NO_CREATE
            // returns null when none exists, and the method then returns.
            refreshIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (refreshIntent == null) {
            return;
        }
        AlarmManager alm = (AlarmManager)JanetterApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        alm.cancel(refreshIntent);
    }

    /**
     * Keys are added in the order home, mentions, messages, and the list is empty when all three
     * notify settings are off.
     */
    private List<String> buildRefreshKeys(long accountId) {
        List<String> keys = new ArrayList<String> ();
        if (AppSettings.isHomeNotifyEnabled()) {
            keys.add(HomeFragment.homeKey(accountId));
        }
        if (AppSettings.isMentionNotifyEnabled()) {
            keys.add(MentionsFragment.mentionsKey(accountId));
        }
        if (AppSettings.isMessageNotifyEnabled()) {
            keys.add(MessageListFragment.buildListKey(accountId));
        }
        return keys;
    }

    @Override
    protected void fetchInBackground(String action, Bundle data) {
        // Timelines are refreshed one after another; action and data are not read.
        for (Account account : AccountRepository.getAccounts(getApplicationContext())) {
            for (String key : buildRefreshKeys(account.accountId)) {
                refreshAccountTimeline(account, key);
            }
        }
    }

    /**
     * Leaves out the parent's batch broadcast and reload-time save, since each timeline was
     * already broadcast by refreshAccountTimeline.
     */
    @Override
    protected void onFetchFinished(String action, Bundle data) {
        // do nothing
    }

}
