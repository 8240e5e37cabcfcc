/*
 * Builds an unconnected GET HttpURLConnection for a URL string that may contain non-ASCII
 * characters, with user interaction off and redirects on. Every parse or open failure is logged
 * and turned into a null return, so callers must check for null before using the result.
 */
package net.galnorio.janetter.android.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnorio.janetter.android.util.AppLog;

public class HttpConnectionFactory {

    private static final String TAG = "a";

    /**
     * HttpURLConnectionを生成する
     */
    public static HttpURLConnection createConnection(String url) {
        try {
            // A string that is not a valid URI throws URISyntaxException here, before any
            // connection object exists.
            URI uri = new URI(url);
            String asciiUrl = uri.toASCIIString(); // Convert possible kanji to ASCII.
            URL imageUrl = new URL(asciiUrl);
            // openConnection does not contact the server; the request goes out only when the
            // caller connects or reads.
            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true); // Follow redirects.
            return urlConnection;
        }
        catch (URISyntaxException e) {
            AppLog.error(TAG, "createHttpURLConnection " + url + " " + e.toString());
            e.printStackTrace();
        }
        catch (MalformedURLException e) {
            AppLog.error(TAG, "createHttpURLConnection " + url + " " + e.toString());
            return null;
        }
        catch (IOException e) {
            AppLog.error(TAG, "createHttpURLConnection " + url + " " + e.toString());
            return null;
        }
        // Reached only after a URISyntaxException, so all three failure paths end in null.
        return null;
    }
}
