package net.galnorio.janetter.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galnorio.janetter.android.activity.BaseFragmentActivity;

/**
 * Passes each "JN_ACTION_RECEIVE_TIMELINE_UPDATE" result of TimelineUpdateService and
 * MultiTimelineUpdateService to the activity that registered it.
 */
public class TimelineUpdateReceiver extends BroadcastReceiver {

    private final BaseFragmentActivity activity;

    public TimelineUpdateReceiver(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleTimelineUpdate(intent.getAction(), intent.getExtras());
    }

}
