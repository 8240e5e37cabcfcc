/*
 * Deletes the direct message messageId via the owner's Twitter client; DirectMessageTask discards
 * the returned DirectMessage, so the listener only learns that the call finished, with null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.DirectMessage;

class DestroyDirectMessageTask extends AsyncTwitter2.DirectMessageTask {

    final AsyncTwitter2 owner;
    final long messageId;
    DestroyDirectMessageTask(AsyncTwitter2 owner, DirectMessagesListener listener, long messageId) {
        owner.super(listener);
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    protected DirectMessage callApi() throws Exception {
        return owner.twitter.destroyDirectMessage(messageId);
    }
}
