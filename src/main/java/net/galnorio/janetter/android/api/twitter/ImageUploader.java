/*
 * Uploads images through a twitter4j media provider chosen by name, signed with one account's
 * OAuth tokens. The constructor builds the Configuration once: account tokens, the provider, and
 * an API key when the provider is MOBYPICTURE. upload sends each stream in turn on a background
 * task, reports a failure to the MediaUploadErrorListener through the Handler, and passes the URLs
 * to the ImageUploadListener in onPostExecute. The error runnables read the listener field only
 * when they run, so a listener set after upload is started still counts if it is set by then.
 */
package net.galnorio.janetter.android.api.twitter;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;

import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class ImageUploader {

    private static final String TAG = "b";
    /**
     * Provider names as strings; the provider passed to the constructor is compared against these.
     */
    public static final String IMG_LY_PROVIDER = MediaProvider.IMG_LY.toString();
    public static final String MOBYPICTURE_PROVIDER = MediaProvider.MOBYPICTURE.toString();
    public static final String TWITTER_PROVIDER = MediaProvider.TWITTER.toString();
    private Configuration configuration;
    private MediaUploadErrorListener listener = null;
    /**
     * new Handler() binds to the Looper of the thread that builds the uploader, so error callbacks
     * run on that thread; it must be a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    public ImageUploader(Context context, long accountId, String provider) {
        ConfigurationBuilder builder = TwitterProvider.createAccountConfigurationBuilder(context,
                accountId);
        // The key has to be set before build(); anything set on the builder afterwards would not
        // reach the configuration.
        applyApiKey(builder, provider);
        builder.setMediaProvider(provider);
        this.configuration = builder.build();
    }

    private void applyApiKey(ConfigurationBuilder builder, String provider) {
        // A null provider throws NullPointerException here. Providers other than MOBYPICTURE get
        // no extra key.
        if (provider.equals(MOBYPICTURE_PROVIDER)) {
            builder.setMediaProviderAPIKey("YOUR_MOBYPICTURE_API_KEY");
        }
    }

    public void setListener(MediaUploadErrorListener listener) {
        this.listener = listener;
    }

    public void upload(final String fileName, final InputStream[] streams, final String message,
                       final ImageUploadListener l) {
        new CompatAsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                // A new factory and uploader are made on each call, all from the shared
                // configuration.
                ImageUploadFactory imageUploadFactory = new ImageUploadFactory(configuration);
                ImageUpload iu = imageUploadFactory.getInstance();
                int streamNum = streams.length;
                // ret[i] holds the URL for streams[i]. Example: three streams that all succeed
                // give three URLs in input order.
                final String[] ret = new String[streamNum];
                for (int num = 0; num < streamNum; num++) {
                    try {
                        // Every stream is sent with the same fileName and message.
                        String url = iu.upload(fileName, streams[num], message);
                        AppLog.debug(TAG, "upload:doInBackground " + url);
                        ret[num] = url;
                    }
                    catch (final TwitterException e) {
                        AppLog.error(TAG, "upload:doInBackground:error " + e.toString());
                        // The error is posted so the listener runs on the Handler's thread rather
                        // than the background thread.
                        handler.post(new Runnable() {
                            public void run() {
                                if (listener != null) listener.onTwitterError(e.getStatusCode(), e.getMessage());
                            }
                        });
                        // Stops at the first failure: no URLs, so nothing is posted.
                        return null;
                    }
                    catch (final Exception e) {
                        // Any other failure goes to onException instead of onTwitterError, with
                        // the same early null return.
                        AppLog.error(TAG, "upload:doInBackground:error " + e.toString());
                        handler.post(new Runnable() {
                            public void run() {
                                if (listener != null) listener.onException(e);
                            }
                        });
                        return null;
                    }
                }

                // Reached only when every stream was uploaded.
                return ret;
            }

            @Override
            protected void onPostExecute(String[] urls) {
                super.onPostExecute(urls);

                // urls is null after an error, and the listener is not called.
                if (urls != null && l != null) l.onUploaded(urls);
            }
        }.executeParallel(new Void[0]);
    }

}
