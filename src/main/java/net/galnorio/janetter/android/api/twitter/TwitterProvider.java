package net.galnorio.janetter.android.api.twitter;

import android.content.Context;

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
