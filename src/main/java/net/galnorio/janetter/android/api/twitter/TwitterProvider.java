package net.galnorio.janetter.android.api.twitter;

import android.content.Context;

import java.util.regex.Matcher;

import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helper for accessing Twitter.
 */
public class TwitterProvider {

    /** System property: base URL of a stand-in for the Twitter API (e.g. http://127.0.0.1:PORT/). */
    public static final String API_BASE_PROPERTY = "janetter.api.base";
    /** System property: the consumer pair the stand-in accepts, as "key:secret". */
    public static final String API_CONSUMER_PROPERTY = "janetter.api.consumer";

    /** The one place that reads the setting; null when it is unset (the real service). Read on each call. */
    private static String getApiBase() {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.isEmpty()) return null;
        return base.endsWith("/") ? base : base + "/";
    }

    /** With the setting, points every twitter4j URL at the stand-in and uses its consumer pair. */
    private static void applyApiBase(ConfigurationBuilder cb) {
        String base = getApiBase();
        if (base == null) return;
        String[] consumer = System.getProperty(API_CONSUMER_PROPERTY, ":").split(":", 2);
        cb.setOAuthConsumerKey(consumer[0]);
        cb.setOAuthConsumerSecret(consumer.length > 1 ? consumer[1] : "");
        cb.setRestBaseURL(base + "1.1/").setUploadBaseURL(base + "1.1/").setStreamBaseURL(base + "1.1/")
                .setUserStreamBaseURL(base + "1.1/").setSiteStreamBaseURL(base + "1.1/");
        cb.setOAuthRequestTokenURL(base + "oauth/request_token").setOAuthAuthorizationURL(base + "oauth/authorize")
                .setOAuthAccessTokenURL(base + "oauth/access_token").setOAuthAuthenticationURL(base + "oauth/authenticate")
                .setOAuth2TokenURL(base + "oauth2/token").setOAuth2InvalidateTokenURL(base + "oauth2/invalidate_token");
    }

    /**
     * With the setting, the same path on the stand-in; without it, the URL unchanged. For the app's
     * other hosts (http://appserver.example/cnt/1) and the authorize URL of a request token (twitter4j
     * builds that one from its global configuration, not from the builder above).
     */
    public static String getServiceUrl(String defaultUrl) {
        String base = getApiBase();
        return base == null ? defaultUrl : defaultUrl.replaceFirst("^[a-z]+://[^/]+/", Matcher.quoteReplacement(base));
    }

    private static AsyncTwitter createAsyncTwitter(int fetchCount) {
        AsyncTwitterFactory factory = new AsyncTwitterFactory(createConfigurationBuilder(
                fetchCount).build());
        return factory.getInstance();
    }

    /**
     * fetchCount only chooses the consumer key pair through ApiKeys; 0 always selects the default
     * pair. Extended tweet mode is set here but not in createAccountConfigurationBuilder.
     */
    public static ConfigurationBuilder createConfigurationBuilder(int fetchCount) {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(ApiKeys.getConsumerKey(fetchCount));
        cb.setOAuthConsumerSecret(ApiKeys.getConsumerSecret(fetchCount));
        cb.setTweetModeExtended(true);
        applyApiBase(cb);

        return cb;
    }

    private static Twitter createTwitter(int fetchCount) {
        TwitterFactory factory = new TwitterFactory(createConfigurationBuilder(fetchCount).build());
        return factory.getInstance();
    }

    public static AsyncTwitter getAsyncTwitter(int fetchCount) {
        return createAsyncTwitter(fetchCount);
    }

    /**
     * Expects the account to exist; a null account fails at act.fetchCount. The account's
     * fetchCount decides the key pair.
     */
    public static ConfigurationBuilder createAccountConfigurationBuilder(Context context, long id) {
        Account act = AccountRepository.findByServiceAndId(context, "twitter", id);
        int fetchCount = act.fetchCount;
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(ApiKeys.getConsumerKey(fetchCount));
        cb.setOAuthConsumerSecret(ApiKeys.getConsumerSecret(fetchCount));
        cb.setOAuthAccessToken(act.accessToken);
        cb.setOAuthAccessTokenSecret(act.accessTokenSecret);
        applyApiBase(cb);

        return cb;
    }

    public static Twitter getTwitter(int fetchCount) {
        return createTwitter(fetchCount);
    }

    public static Twitter createTwitterWithToken(int fetchCount, String token, String tokenSecret) {
        Twitter twitter = createTwitter(fetchCount);
        // The access token must be issued for the same consumer pair that fetchCount selects, or
        // requests fail authentication.
        twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));
        return twitter;
    }

    public static Twitter createTwitterForAccount(Context context, long accountId) {
        Account act = AccountRepository.findByServiceAndId(context, "twitter", accountId);
        // Returns null for an unknown account, and TwitterClient and TweetMediaUploader keep that
        // null.
        if (act == null) return null;

        return createTwitterWithToken(act.fetchCount, act.accessToken, act.accessTokenSecret);
    }

}
