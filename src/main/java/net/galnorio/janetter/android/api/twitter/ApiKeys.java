/*
 * Chooses the OAuth consumer key and secret for a request. A fetch count of 0 always gets the
 * default pair; any other count gets the pair for the first build flag JanetterApplication
 * reports, checked as dev, beta, staging, then pro, and falls back to the default pair. Every pair
 * comes from CryptoUtil.decrypt when the single instance is built, so each getter only reads a
 * field. getConsumerKey and getConsumerSecret repeat the same branches, so the same fetchCount
 * yields a key and secret from the same pair.
 */
package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.JanetterApplication;

/**
 * Twitterの認証キー
 */
public class ApiKeys {
    /**
     * Eager singleton: it is built during class initialisation, so all ten decrypt calls run once,
     * the first time ApiKeys is used.
     */
    private static final ApiKeys instance = new ApiKeys();

    private final String devConsumerKey = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "203f68e845be28b12fce8ddd14f6a3838d0a5a2441b657239cdd9988a8099df0");
    private final String devConsumerSecret = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "47f90e170c0b859474980c00eda834ed665fd626b9c2f3f8d5f27fc6e94184dd4eb315b1e99349976e48ccd05279bcab");

    private final String betaConsumerKey = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "af03eaabb6e076fcf9e2c8d730622c2dad05ad18c48f6500413d560cc2aad69f");
    private final String betaConsumerSecret = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "f7c592c060d541e642f09a13adc5606a62edc39686631a2202e1e2e487332b3d91f5b2e902f0aadfbfa86746ec7b0145");

    private final String stagingConsumerKey = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "f550a5655bb01605d5b5d476014ff632b52f32c1f24dcd056e9b7bae6967a83a");
    private final String stagingConsumerSecret = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "706e05a968693753005f4f63efb8455b7d3d34ebdbfecf0eccc22d22934a50d6cb48f6579b9e68ab5ad1d0ebaed6a84b");

    private final String proConsumerKey = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "d1709e9216095fed45cd59a0f54a887e64201f1dc96640d079445f75863b9c8c");
    private final String proConsumerSecret = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "eb034dae89943e2b375f18579d8d17db338312ef9125c7ee760125d0fdec8c7bd75e9b5f54d579cc4c9e1f32fdb89fa5");

    private final String defaultConsumerKey = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "551939f3016bca62b1b900ea7cd8ccd10c69de73cb85d20ff13276c88007c7f0");
    private final String defaultConsumerSecret = CryptoUtil.decrypt("YOUR_DECRYPTION_KEY", "d7e7d1963e39dbbea0d608d0c7a3abe95a59ad2b5c358cf315726958acb37e1047743d29ffdd91f7aaf8dec7cdc87f30");

    /**
     * The private constructor leaves the static instance as the only holder of the values.
     */
    private ApiKeys() {}

    /**
     * Example: fetchCount 3 on a beta build returns betaConsumerKey, and fetchCount 0 returns
     * defaultConsumerKey on any build. If several flags were true, dev would win because it is
     * checked first.
     */
    public static String getConsumerKey(int fetchCount) {
        if (fetchCount == 0) {
            return getDefaultConsumerKey();
        }

        if (JanetterApplication.isDevBuild()) {
            return instance.devConsumerKey;
        }
        else if (JanetterApplication.isBetaBuild()) {
            return instance.betaConsumerKey;
        }
        else if (JanetterApplication.isStagingBuild()) {
            return instance.stagingConsumerKey;
        }
        else if (JanetterApplication.isProBuild()) {
            return instance.proConsumerKey;
        }

        // None of the four build flags is set.
        return getDefaultConsumerKey();
    }

    /**
     * Must keep the same branches as getConsumerKey; if one changed alone, a key could be paired
     * with another build's secret.
     */
    public static String getConsumerSecret(int fetchCount) {
        if (fetchCount == 0) {
            return getDefaultConsumerSecret();
        }

        if (JanetterApplication.isDevBuild()) {
            return instance.devConsumerSecret;
        }
        else if (JanetterApplication.isBetaBuild()) {
            return instance.betaConsumerSecret;
        }
        else if (JanetterApplication.isStagingBuild()) {
            return instance.stagingConsumerSecret;
        }
        else if (JanetterApplication.isProBuild()) {
            return instance.proConsumerSecret;
        }
        return getDefaultConsumerSecret();
    }

    private static String getDefaultConsumerKey() {
        return instance.defaultConsumerKey;
    }

    private static String getDefaultConsumerSecret() {
        return instance.defaultConsumerSecret;
    }

}
