/*
 * Fetches trends for woeId via the owner's Twitter client; TrendsTask passes the Trends object
 * unconverted to onTrends, and failures go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Trends;

class GetPlaceTrendsTask extends AsyncTwitter2.TrendsTask {
    final AsyncTwitter2 owner;
    final int woeId;

    GetPlaceTrendsTask(AsyncTwitter2 owner, TrendsListener listener, int woeId) {
        owner.super(listener);
        this.owner = owner;
        this.woeId = woeId;
    }

    @Override
    protected Trends callApi() throws Exception {
        return owner.twitter.getPlaceTrends(woeId);
    }
}
