/*
 * Defines the read-only view of a direct message that the store maps to and from table columns:
 * sender, recipient, target user, text, entities and the message's own timestamp.
 */
package net.galnorio.janetter.android.data;

/**
 * メッセージのインターフェース
 */
public interface Message {
    String getEntities();
    String getSenderName();
    String getSenderProfileImageUrl();
    String getRecipientProfileImageUrl();
    String getRecipientName();
    long getCreatedAt();
    long getId();
    long getRecipientId();
    String getRecipientScreenName();
    long getSenderId();
    String getSenderScreenName();
    long getTargetUserId();
    String getText();
}
