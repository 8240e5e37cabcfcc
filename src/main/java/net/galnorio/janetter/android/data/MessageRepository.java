/*
 * Gives callers per-account access to stored direct messages. It turns an account's user ID into a
 * database file name and forwards each call to the shared MessageStore for that file. Writes try a
 * single bulk transaction first and fall back to row-by-row inserts. Reads return either raw
 * Cursors or DirectMessageEntry objects built by the store. The store is looked up again on every
 * call, so the repository itself holds only the context and file name.
 */
package net.galnorio.janetter.android.data;

import android.content.Context;
import android.database.Cursor;

import net.galnorio.janetter.android.model.profile.DirectMessageEntry;

import java.util.List;

/**
 * メッセージを操作するリポジトリクラス
 * @param <T> メッセージの型
 */
public class MessageRepository<T extends Message> {
    protected Context context;
    /**
     * Despite its name, this holds the database file name: userId 42 gives messages-42.sqlite,
     * which is also the key for the store singleton.
     */
    protected String tableName;

    public <T> MessageRepository(Context context, long userId) {
        this.context = context;
        this.tableName = this.buildTableName("messages", userId);
    }

    private MessageStore<T> getStore() {
        // The "messages" argument is the table inside the file; getInstance returns the cached
        // store for this file name and creates it on first use.
        return MessageStore.getInstance(this.context, this.tableName, "messages");
    }

    private String buildTableName(String baseTableName, long userId) {
        return String.format("%s-%d.sqlite", new Object[]{baseTableName, Long.valueOf(userId)});
    }

    /**
     * メッセージをストレージに保存する
     * @param messages 保存するメッセージのリスト
     * @return int 保存したメッセージの件数
     */
    public int insertAll(List<T> messages) {
        int count = 0;
        if(messages == null) {
            return 0;
        } else {
            // Every message is first counted as saved; the count drops only for rows that fail in
            // the fallback loop, and an empty list returns 0.
            count = messages.size();

            // 複数一括で保存を試みる
            boolean ret = this.getStore().insertAll(messages);
            // A failed bulk insert is rolled back as a whole, so the fallback retries every
            // message. Example: with 3 messages where one repeats a stored message_id, the UNIQUE
            // constraint aborts the bulk insert. The single inserts then save two, and if the
            // third reports a non-positive id the result is 3 - 1 = 2.
            if(!ret) {
                // 失敗したら一件ずつ保存
                for(T message : messages) {
                    if (!this.insert(message)) {
                        count--;
                    }
                }
            }

            return count;
        }
    }

    /**
     * メッセージを1件保存する
     * @param message   保存するメッセージ
     * @return boolean 成功可否
     */
    public boolean insert(T message) {
        if(message == null) {
            return false;
        } else {
            long id = this.getStore().insert(message);
            // The store returns the new row id; AUTOINCREMENT ids start at 1, so only a positive
            // value counts as saved.
            return id > 0L;
        }
    }

    /**
     * 特定のユーザーのメッセージをすべて取得
     * @param targetUserId 対象のユーザーID
     * @return Cursor カーソルオブジェクト
     */
    public Cursor getByTargetUser(long targetUserId) {
        // Rows come ordered by message_id ascending; the caller owns the Cursor and must close it.
        return this.getStore().getByTargetUser(targetUserId);
    }

    /**
     * メッセージがある人の最新のメッセージをユーザーごとに一件ずつ取り出し
     * @return Cursor カーソルオブジェクト
     */
    public Cursor getLatestPerUser() {
        return this.getStore().getLatestPerUser();
    }

    /**
     * 指定の受信者宛てのメッセージから最新の一件を取得する
     * @param recipientId 受信者ID
     * @return 最新のメッセージ、なければ null
     */
    public DirectMessageEntry getLatestByRecipient(long recipientId) {
        String whereClause = String.format("%s = ?", new Object[]{"recipient_id"});
        String[] whereArgs = {
                String.valueOf(recipientId)
        };
        String orderBy = String.format("%s DESC", new Object[]{"message_id"});
        String limit = "1";
        // Ordering by message_id descending with limit 1 picks the highest, i.e. newest,
        // message_id for this recipient.
        List<DirectMessageEntry> list = this.getStore().query(whereClause, whereArgs, (String)null, (String)null, orderBy, limit);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * 送信者からのメッセージから最新の一件を取得する
     * @param senderId 送信者ID
     * @return 最新のメッセージ、なければ null
     */
    public DirectMessageEntry getLatestBySender(long senderId) {
        String whereClause = String.format("%s = ?", new Object[]{"sender_id"});
        String[] whereArgs = {
                String.valueOf(senderId)
        };
        String orderBy = String.format("%s DESC", new Object[]{"message_id"});
        String limit = "1";
        List list = this.getStore().query(whereClause, whereArgs, (String)null, (String)null, orderBy, limit);

        // Same lookup as getLatestByRecipient, but filtered on sender_id.
        return list.size() == 0 ? null : (DirectMessageEntry)list.get(0);
    }

    /**
     * 特定のユーザーからの指定のメッセージIDより新しいものの数を取得
     * @param senderId 送信者ID
     * @param messageId メッセージID
     * @return int 対象のメッセージより新しいメッセージの個数
     */
    public int countNewerBySender(long senderId, long messageId) {
        // Counts rows from this sender whose message_id is strictly greater; stored ids 10, 11, 12
        // with messageId 10 give 2.
        return this.getStore().countNewerBySender(senderId, messageId);
    }

    /**
     * 指定のメッセージIDに該当するメッセージを削除
     * @param messageId 削除したいメッセージID
     * @return boolean 成功可否
     */
    public boolean deleteByMessageId(long messageId) {
        return this.getStore().deleteByMessageId(messageId);
    }

    /**
     * すべてのメッセージを削除する
     * @return boolean 成功可否
     */
    public boolean deleteAll() {
        return this.getStore().deleteAll();
    }
}
