/*
 * Copies the data string of each received broadcast to the clipboard.
 */
package net.galnorio.janetter.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galnorio.janetter.android.util.Utils2;

public class ClipboardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the intent has no data URI.
        String str = intent.getDataString();
        Utils2.copyToClipboard(str);
    }

}
