/*
 * Runs a batch of timeline updates from one intent, each described by its own Bundle in the args
 * list, by reusing the single-timeline steps of TimelineUpdateService: duplicate check,
 * prepareUpdate, since-id lookup, executeUpdate and saveUpdateResult. A cancel intent sets a
 * lock-guarded flag that the batch loop reads between items, and a new batch clears it. Each
 * finished timeline is broadcast on its own unless the batch is a reload-on-wake, and
 * onFetchFinished then either records the reload time or broadcasts the whole batch.
 */
package net.galnorio.janetter.android.service;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;

public class MultiTimelineUpdateService extends TimelineUpdateService {
    private static final String logTag = MultiTimelineUpdateService.class.getSimpleName();

    /**
     * Shared between the cancel intent and a running batch; every read and write goes through
     * lock.
     */
    private boolean cancelRequested = false;
    private Object lock = new Object();

    private void requestCancel() {
        synchronized (lock) {
            cancelRequested = true;
        }
    }

    private void executeOneUpdate(Bundle args, boolean isResume) {
        long accountId = args.getLong("JN_EX_L_AUTH_USER_ID", -1);
        String key = args.getString("JN_EX_S_CONTENTS_KEY");
        AppLog.debug(logTag, "executeOneTimelineUpdate " + key);

        // A duplicate returns early, but fetchInBackground still adds these args to its result
        // list.
        if (isDuplicate(accountId, key)) {
            return;
        }

        prepareUpdate(accountId, key);
        // Since ids must be in args before executeUpdate reads them.
        putSinceIds(accountId, key, args);
        executeUpdate(getUpdateAction(key), args, accountId, key);
        saveUpdateResult(args, accountId, key);

        if (isResume == false) {
            broadcastTimelineUpdate(args);
        }
    }

    private void putSinceIds(long accountId, String key, Bundle outData) {
        if (TimelineKey.isMessageKey(key)) {
            DirectMessageEntry lastSent = DirectMessageRepository.loadLatestMessage(getApplicationContext(), accountId);
            DirectMessageEntry lastRecv = DirectMessageRepository.loadMessage(getApplicationContext(), accountId);
            // Falls back to -1 when no message is stored for the account.
            long sendSinceId = (lastSent != null) ? lastSent.getId() : -1;
            long recvSinceId = (lastRecv != null) ? lastRecv.getId() : -1;
            outData.putLong("JN_EX_L_MSG_SEND_SINCE_ID", sendSinceId);
            outData.putLong("JN_EX_L_MSG_RECV_SINCE_ID", recvSinceId);
        } else {
            Tweet last = TweetTable.getLatestTweet(getApplicationContext(), accountId, key);
            long lastId = (last != null) ? last.getId() : -1;
            outData.putLong("JN_EX_L_SINCE_ID", lastId);
        }
    }

    private boolean isCancelRequested() {
        synchronized (lock) {
            return cancelRequested;
        }
    }

    private void clearCancelRequest() {
        synchronized (lock) {
            cancelRequested = false;
        }
    }

    private void saveUpdateTime() {
        AppPreferences.setLastReloadDate(getApplicationContext(), new Date().getTime());
    }

    protected void broadcastTimelineUpdate(Bundle data) {
        // Sets the toast flag on the caller's Bundle itself, so the args kept in the batch result
        // carry it too.
        data.putBoolean("JN_EX_B_SHOW_TOAST_RESULT", false);

        Intent intent = new Intent();
        intent.setAction("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
        intent.putExtras(data);
        sendBroadcast(intent);
    }

    protected String getUpdateAction(String key) {
        if (TimelineKey.isMessageKey(key)) {
            return "JN_ACTION_MESSAGE_TIMELINE_UPDATE";
        } else {
            return "JN_ACTION_TIMELINE_UPDATE";
        }
    }

    @Override
    protected void onFetchFinished(String action, Bundle data) {
        // Neither the no-notify variant nor the cancel request sends any broadcast or saves the
        // reload time.
        if (action.equals("JN_ACTION_MULTI_TIMELINE_UPDATE_NO_NOTIFY")) {
            return;
        }
        if (action.equals("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE")) {
            return;
        }

        // On a reload-on-wake batch the per-timeline broadcasts were also skipped, so only the
        // reload time is kept.
        boolean isResume = data.getBoolean("JN_EX_B_RELOAD_ON_WAKE", false);
        if (isResume) {
            saveUpdateTime();
            AppLog.debug(logTag, "No Need Notify!");
        } else {
            Intent intent = new Intent();
            intent.setAction("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE");
            intent.putExtras(data);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void fetchInBackground(String action, Bundle data) {
        if (action.equals("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE")) {
            // キャンセルを要求
            requestCancel();
            return;
        }

        // Clearing here means a cancel that arrives before a batch starts is dropped.
        clearCancelRequest();

        ArrayList<Bundle> argsList = data.getParcelableArrayList("JN_EX_BL_TIMELINE_ARGS");
        ArrayList<Bundle> result = new ArrayList<Bundle> ();

        for (Bundle args : argsList) {
            // Checked only between items, so the timeline in progress finishes first and result
            // holds just the timelines reached.
            if (isCancelRequested()) {
                break;
            }

            boolean isResume = data.getBoolean("JN_EX_B_RELOAD_ON_WAKE", false);
            executeOneUpdate(args, isResume);
            result.add(args);
        }

        // Replaces the original list, so the finished broadcast lists only the processed args.
        data.putParcelableArrayList("JN_EX_BL_TIMELINE_ARGS", result);
    }

    @Override
    protected boolean isValidIntent(Intent intent) {
        // With no accounts stored, every intent is refused before the base checks run.
        boolean accountEmpty = (AccountRepository.getAccountCount(getApplicationContext()) == 0);
        if (accountEmpty) {
            return false;
        }
        return super.isValidIntent(intent);
    }

    @Override
    protected boolean isBroadcastEnabled() {
        // Makes executeUpdate skip the tweet-cache trimming for batch updates.
        return false;
    }
}
