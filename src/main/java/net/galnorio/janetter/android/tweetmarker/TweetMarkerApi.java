package net.galnorio.janetter.android.tweetmarker;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;

import twitter4j.HttpClient;
import twitter4j.HttpClientFactory;
import twitter4j.HttpResponse;
import twitter4j.JSONException;
import twitter4j.JSONObject;
import twitter4j.TwitterException;
import twitter4j.auth.AuthorizationFactory;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;

/**
 * Reads and writes TweetMarker last-read ids for the given account, proving the Twitter identity
 * through the OAuth Echo headers X-Auth-Service-Provider and X-Verify-Credentials-Authorization.
 */
public class TweetMarkerApi {
    private static final String TAG = "a";

    private static final String TWEET_MARKER_URL = "https://api.tweetmarker.net/v2";
    private static final String TWEET_MARKER_KEY = "YOUR_TWEETMARKER_API_KEY";
    private static final String TWEET_MARKER_PROVIDER = "https://api.twitter.com/1.1/account/verify_credentials.json";

    protected Context context = null;
    protected OAuthAuthorization oauth = null;
    protected Map<String, String> headers = new HashMap<String, String>();
    protected HttpClient httpClient = null;

    /**
     * Throws IllegalArgumentException when the account configuration yields a non-OAuth
     * authorization, so every instance has a usable oauth.
     */
    private TweetMarkerApi(Context context,long accountId) {
        super();
        this.context = context;

        Configuration conf = TwitterProvider.createAccountConfigurationBuilder(context, accountId).build();

        httpClient = HttpClientFactory.getInstance(conf.getHttpClientConfiguration());
        try {
            oauth = (OAuthAuthorization) AuthorizationFactory.getInstance(conf);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("OAuth authorization is required.");
        }
    }

    public static TweetMarkerApi create(Context context, long accountId){
        return new TweetMarkerApi(context,accountId);
    }

    /**
     * Every collection maps to the same {"id": id} object, e.g. ["timeline","mentions"] with 42
     * gives {"timeline":{"id":42},"mentions":{"id":42}}. Returns null if building the JSON fails.
     */
    private String buildCollectionJson(List<String> collections, long id) {
        try {
            JSONObject json = new JSONObject();
            JSONObject https = new JSONObject();

            https.put("id", id);
            for (String timeline : collections) {
                json.put(timeline, https);
                AppLog.info(TAG, "JSON: collection:" + timeline);
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The signature covers a GET to the given url (the verify_credentials endpoint), not the
     * TweetMarker request itself.
     */
    private String buildAuthHeader(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("OAuth realm=\"http://api.twitter.com/\",");
        builder.append(OAuthAuthorization.encodeParameters(oauth.generateOAuthSignatureHttpParams("GET", url), ",", true));

        return builder.toString();
    }

    /**
     * Returns the id stored under the collection key, or -1 on a non-200 status, unparsable body,
     * missing collection or any other failure.
     */
    private long fetchLastReadId(String url, String collection) {
        AppLog.info(TAG, "httpGetRequest url=" + url);

        String body = null;
        try {
            HttpResponse response = httpClient.get(url);

            int code = response.getStatusCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new TwitterException("returned invalid status code: ", response);
            }

            body = response.asString();

            JSONObject json = new JSONObject(body);
            AppLog.info(TAG, "httpGetRequest Success! json=" + json);

            return Long.valueOf(json.getJSONObject(collection).getString("id"));

        } catch (TwitterException e) {
            AppLog.error(TAG, "httpGetRequest: e=" + e.toString());
        } catch (JSONException e) {
            AppLog.error(TAG, "httpGetRequest: Invalid Response: " + body);
        } catch (Exception e) {
            AppLog.error(TAG, "httpGetRequest: Unknown response: e=" + e.toString());
        }
        return -1;
    }

    /**
     * Failures are only logged, so callers never learn whether the post succeeded.
     */
    private void postLastRead(String url, List<String> collections, long id) {
        HttpURLConnection postConn = null;

        AppLog.info(TAG, "httpPostRequest url=" + url + " id=" + id);

        // A null result makes the write below throw, which the catch absorbs, so nothing is
        // posted.
        String json = buildCollectionJson(collections, id);

        try {
            postConn = (HttpURLConnection) new URL(url).openConnection();
            postConn.setDoInput(false);
            postConn.setDoOutput(true);
            postConn.setRequestMethod("POST");

            // Sends whatever addAuthHeaders last stored; it must have run before this.
            for (String key : headers.keySet()) {
                postConn.addRequestProperty(key, headers.get(key));
            }

            OutputStream ostr = postConn.getOutputStream();
            ostr.write(json.getBytes());
            ostr.flush();
            ostr.close();

            int code = postConn.getResponseCode();
            AppLog.info(TAG, "httpPostRequest code=" + code);

            if (code != HttpURLConnection.HTTP_OK) {
                AppLog.error("Write to tm", "Response was " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (postConn != null) {
                postConn.disconnect();
            }
        }

    }

    public interface LastReadCallback {
        public void onLastRead(long id);
    }

    /**
     * The callback runs on the UI thread and gets -1 when the fetch failed. Username and
     * collection go into the query string unencoded.
     */
    public void requestLastRead(final String username, final String collection, final LastReadCallback callback) {
        CompatAsyncTask<Void, Void, Long> task = new CompatAsyncTask<Void, Void, Long>() {

            protected void onPreExecute() {
                super.onPreExecute();

                addAuthHeaders();
            }

            protected Long doInBackground(Void... params) {
                String url = String.format("%s/lastread?api_key=%s&username=%s&collection=%s", TwitterProvider.getServiceUrl(TWEET_MARKER_URL), TWEET_MARKER_KEY, username, collection);
                return fetchLastReadId(url, collection);
            }

            protected void onPostExecute(Long result) {
                super.onPostExecute(result);

                if (callback != null) {
                    callback.onLastRead(result);
                }
            }
        };

        task.executeParallel();

    }

    /**
     * Posts the same id for all collections to each username in turn, one after another in a
     * single background task. An empty username list posts nothing.
     */
    public void postLastReadAll(final List<String> usernames, final List<String> collections, final long id) {
        CompatAsyncTask<String, Void, Void> task = new CompatAsyncTask<String, Void, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();

                // Fills the shared headers map on the UI thread before doInBackground reads it.
                addAuthHeaders();
            }

            protected Void doInBackground(String... params) {
                for (String username : usernames) {
                    String url = String.format("%s/lastread?api_key=%s&username=%s", TwitterProvider.getServiceUrl(TWEET_MARKER_URL), TWEET_MARKER_KEY, username);
                    postLastRead(url, collections, id);
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };

        task.executeParallel();

    }

    /**
     * Overwrites both header entries with a freshly generated signature each call.
     */
    protected void addAuthHeaders() {
        String verifyAuth = buildAuthHeader(TWEET_MARKER_PROVIDER);

        headers.put("X-Auth-Service-Provider", TWEET_MARKER_PROVIDER);
        headers.put("X-Verify-Credentials-Authorization", verifyAuth);
    }
}
