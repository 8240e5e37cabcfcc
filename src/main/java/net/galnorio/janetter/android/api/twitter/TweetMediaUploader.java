/*
 * Uploads media streams through an account's Twitter instance on a background task and reports the
 * results. Unlike ImageUploader, a failure ends the loop but keeps what was already uploaded. The
 * success listener is called in every case, so it can receive a partial or empty list after an
 * error has been posted to the error listener. Error callbacks go through a Handler bound to the
 * thread that built the uploader.
 */
package net.galnorio.janetter.android.api.twitter;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.FileLogger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UploadedMedia;

public class TweetMediaUploader {

    /**
     * Resolved once in the constructor. When no account matches it is null, and uploading a stream
     * then throws NullPointerException, which the generic catch reports through onException.
     */
    private final Twitter twitter;
    private MediaUploadErrorListener listener = null;
    private Handler handler = new Handler();

    public TweetMediaUploader(Context context, long accountId) {
        this.twitter = TwitterProvider.createTwitterForAccount(context, accountId);
    }

    public void setListener(MediaUploadErrorListener listener) {
        this.listener = listener;
    }

    public void uploadMedia(final InputStream[] streams,
                            final MediaUploadListener mediaUploadListener) {
        new CompatAsyncTask<Void, Void, List<UploadedMedia>>() {
            @Override
            protected List<UploadedMedia> doInBackground(Void... params) {
                // Filled during the loop and returned even when an exception ends the loop early.
                final List<UploadedMedia> ret = new ArrayList<UploadedMedia>();
                try {
                    for (InputStream stream : streams) {
                        // The same name string is passed for every stream.
                        UploadedMedia url = twitter.uploadMedia("dummy", stream);
                        // A null result is only logged and skipped, so the list can be shorter
                        // than streams with no error callback. Example: four streams where the
                        // second returns null give three entries.
                        if (url == null) {
                            FileLogger.warn("Failed to upload media.");
                        }
                        else {
                            ret.add(url);
                        }
                    }
                }
                catch (final TwitterException e) {
                    FileLogger.error("upload:doInBackground:error " + e.toString());
                    // Posted so the listener runs on the Handler's thread, not the background
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onTwitterError(e.getStatusCode(), e.getMessage());
                        }
                    });
                }
                catch (final Exception e) {
                    FileLogger.error("upload:doInBackground:error " + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onException(e);
                        }
                    });
                }

                // Example: three streams where the third throws return the first two items, and
                // onTwitterError is posted as well.
                return ret;
            }

            @Override
            protected void onPostExecute(List<UploadedMedia> mediaList) {
                super.onPostExecute(mediaList);

                // Runs after errors too, with whatever was collected.
                if (mediaUploadListener != null) {
                    mediaUploadListener.onMediaUploaded(mediaList);
                }
            }
        }.executeParallel(new Void[0]);
    }

}
