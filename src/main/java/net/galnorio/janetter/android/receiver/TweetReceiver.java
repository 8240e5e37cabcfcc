package net.galnorio.janetter.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galnorio.janetter.android.activity.PostActivity;

/**
 * Opens the post screen with the data string of any broadcast it receives (the page URL of the
 * custom tab) as the tweet text, for the default account, with the cursor after it.
 */
public class TweetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getDataString();

        Intent post = new Intent(context, PostActivity.class);
        post.putExtra(PostActivity.extraEditText, str);
        post.putExtra(PostActivity.extraCursorBottom, true);
        post.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(post);
    }

}
