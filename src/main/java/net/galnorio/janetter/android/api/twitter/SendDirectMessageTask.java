/*
 * Sends text to userId as a direct message via the owner's Twitter client; DirectMessageTask drops
 * the returned DirectMessage, so onDirectMessage is called with null on success.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.DirectMessage;

class SendDirectMessageTask extends AsyncTwitter2.DirectMessageTask {

    final AsyncTwitter2 owner;
    final long userId;
    final String text;
    SendDirectMessageTask(AsyncTwitter2 owner, DirectMessagesListener listener, long userId, String text) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
        this.text = text;
    }

    @Override
    protected DirectMessage callApi() throws Exception {
        return owner.twitter.sendDirectMessage(userId, text);
    }
}
