package net.galnorio.janetter.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galnorio.janetter.android.activity.BaseFragmentActivity;

/**
 * Passes the "JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE" broadcast, sent once a batch of
 * MultiTimelineUpdateService has finished, to the activity that registered it.
 */
public class MultiTimelineUpdateReceiver extends BroadcastReceiver {

    private final BaseFragmentActivity activity;

    public MultiTimelineUpdateReceiver(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleWakeReload(intent.getExtras());
    }

}
