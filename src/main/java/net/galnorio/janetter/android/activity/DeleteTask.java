/*
 * Deletes an account in the background: it removes the row from the adapter by position and drops
 * the account's pins by ID. When it finishes, it dismisses the progress dialog, moves the ID from
 * the registered list to the deleted list, reloads the adapter and shows a confirmation toast.
 */
package net.galnorio.janetter.android.activity;

import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.util.CompatAsyncTask;

class DeleteTask extends CompatAsyncTask<Void, Void, Void> {
    final DeleteClickListener listener;
    DeleteTask(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.activity.adapter.deleteAccount(listener.position);
        PinStore.removePinsByUser(listener.activity, listener.accountId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.activity.dismissProgressDialog();

        // 追加完了のリストからこのユーザを除去する
        listener.activity.deletedUserIds.add(Long.valueOf(listener.accountId));
        listener.activity.registeredUserIds.remove(Long.valueOf(listener.accountId));

        listener.activity.refreshAdapter();
        listener.activity.showDeleteDoneMessage(listener.screenName);
    }
}
