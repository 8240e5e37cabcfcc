/*
 * Changes the device and retweets settings for userId via the owner's Twitter client, passing both
 * flags as given; RelationshipTask hands the returned Relationship unconverted to onRelationship.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Relationship;

class UpdateFriendshipTask extends AsyncTwitter2.RelationshipTask {
    final AsyncTwitter2 owner;
    final long userId;
    final boolean device;
    final boolean retweets;

    UpdateFriendshipTask(AsyncTwitter2 owner, RelationshipListener listener, long userId, boolean device, boolean retweets) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
        this.device = device;
        this.retweets = retweets;
    }

    @Override
    protected Relationship callApi() throws Exception {
        return owner.twitter.updateFriendship(userId, device, retweets);
    }
}
