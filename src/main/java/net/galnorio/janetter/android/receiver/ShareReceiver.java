package net.galnorio.janetter.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shares the data string of any broadcast it receives (the page URL of the custom tab) as plain
 * text through the system share sheet.
 */
public class ShareReceiver extends BroadcastReceiver {

    /**
     * A receiver has no task of its own, so the chooser is started in a new one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getDataString();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, str);

        Intent chooser = Intent.createChooser(share, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

}
