package net.galnorio.janetter.android.model.profile;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.galnorio.janetter.android.data.MessageRepository;

/**
 * Static wrappers over a per-account MessageRepository. Each call opens a new repository.
 */
public class DirectMessageRepository {

	/**
	 * メッセージを複数保存します
	 * 
	 * @param context
	 * @param accountId
	 * @param messages
	 * @return
	 */
	public static int saveMessages(Context context, long accountId,
			List<DirectMessageEntry> messages) {
		return getDao(context, accountId).insertAll(messages);
	}

	/**
	 * 会話を取得します
	 * 
	 * @param context
	 * @param accountUserId
	 * @param target
	 * @return
	 */
	public static Cursor loadMessages(Context context, long accountUserId,
			long target) {
		// The caller owns the returned cursor and must close it.
		return getDao(context, accountUserId).getByTargetUser(target);
	}

	/**
	 * One row per counterpart user, the latest message for each. The caller must close the cursor.
	 */
	public static Cursor loadAllMessages(Context context, long accountId) {
		return getDao(context, accountId).getLatestPerUser();
	}

	/**
	 * 指定した1件のメッセージIDを取得します
	 * 
	 * @param context
	 * @param accountUserId
	 * @return
	 */
	public static DirectMessageEntry loadMessage(Context context,
			long accountUserId) {
		// Looks up the latest message by recipient, using accountUserId as the recipient.
		return getDao(context, accountUserId).getLatestByRecipient(
				accountUserId);
	}

	/**
	 * 指定した対象ユーザのうちの最新のIDを取得します
	 * 
	 * @param context
	 * @param accountUserId
	 * @return
	 */
	public static long loadLatestMessageId(Context context, long accountUserId) {
		// Returns -1 when there is no message to take an id from.
		DirectMessageEntry message = loadMessage(context, accountUserId);

		if (message == null) {
			return -1;
		}

		return message.getId();
	}

	/**
	 * 指定した1件のメッセージID(ただし、上記と異なり対象が違う)
	 * 
	 * @param context
	 * @param accountUserId
	 * @return
	 */
	public static DirectMessageEntry loadLatestMessage(Context context,
			long accountUserId) {
		// Looks up the latest message by sender, using accountUserId as the sender.
		return getDao(context, accountUserId).getLatestBySender(accountUserId);
	}

	/**
	 * 指定した対象ユーザのうちの最新のIDを取得する
	 * 
	 * @param context
	 * @param accountUserId
	 * @return
	 */
	public static long loadLatestMessageIdAlt(Context context,
			long accountUserId) {
		// Returns -1 when no message was found.
		DirectMessageEntry message = loadLatestMessage(context, accountUserId);

		if (message == null) {
			return -1;
		}

		return message.getId();
	}

	/**
	 * 指定したuserIdから既読メッセージID以降について、受信したメッセージが今いくつあるかを取得する
	 * 
	 * @param context
	 * @param accountUserId
	 * @param userId
	 * @param messageId
	 * @return
	 * 
	 */
	public static int countUnread(Context context, long accountUserId,
			long userId, long messageId) {
		// Counts messages from userId whose id is newer than messageId.
		return getDao(context, accountUserId).countNewerBySender(userId,
				messageId);
	}

	private static MessageRepository<DirectMessageEntry> getDao(
			Context context, long accountUserId) {

		return new MessageRepository<DirectMessageEntry>(context, accountUserId);
	}

	/**
	 * 指定したアカウントユーザの指定したメッセージを削除する
	 * 
	 * @param context
	 * @param accountId
	 * @param messageId
	 * 
	 */
	public static boolean deleteMessage(Context context, long accountId,
			long messageId) {
		return getDao(context, accountId).deleteByMessageId(messageId);
	}

	public static boolean clearMessages(Context context, long accountId) {
		return getDao(context, accountId).deleteAll();
	}
}
