/*
 * Asks for the relationship between two accounts given by screen name, source first and target
 * second, via the owner's Twitter client; RelationshipTask passes the Relationship unconverted to
 * onRelationship, and errors go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Relationship;

class ShowFriendshipTask extends AsyncTwitter2.RelationshipTask {
    final AsyncTwitter2 owner;
    final String sourceScreenName;
    final String targetScreenName;

    ShowFriendshipTask(AsyncTwitter2 owner, RelationshipListener listener, String sourceScreenName, String targetScreenName) {
        owner.super(listener);
        this.owner = owner;
        this.sourceScreenName = sourceScreenName;
        this.targetScreenName = targetScreenName;
    }

    @Override
    protected Relationship callApi() throws Exception {
        return owner.twitter.showFriendship(sourceScreenName, targetScreenName);
    }
}
