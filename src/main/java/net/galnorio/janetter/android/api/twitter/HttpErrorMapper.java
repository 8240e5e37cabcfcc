/*
 * Maps an HTTP status code to the string resource ID of an error message. Only the listed client
 * and server codes get their own message. 400 and every unlisted code share the generic Twitter
 * error string.
 */
package net.galnorio.janetter.android.api.twitter;

import java.net.HttpURLConnection;

import net.galnorio.janetter.android.pro.R;

public class HttpErrorMapper {
    public static int getErrorMessageResId(int httpStatusCode) {
        if (httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            return R.string.twitter_http_error;
        } else if (httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return R.string.http_error_401;
        } else if (httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return R.string.http_error_403;
        } else if (httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            return R.string.http_error_404;
        } else if (httpStatusCode == HttpURLConnection.HTTP_PROXY_AUTH) {
            return R.string.http_error_407;
        } else if (httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            return R.string.http_error_408;
        } else if (httpStatusCode == HttpURLConnection.HTTP_GONE) {
            return R.string.http_error_410;
        } else if (httpStatusCode == 429) {
            return R.string.http_error_429;
        } else if (httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            return R.string.http_error_500;
        } else if (httpStatusCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
            return R.string.http_error_502;
        } else if (httpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            return R.string.http_error_503;
        } else {
            // Any other code falls back to the same message as 400, including 2xx or 3xx values if
            // a caller passes them.
            return R.string.twitter_http_error;
        }
    }
}
