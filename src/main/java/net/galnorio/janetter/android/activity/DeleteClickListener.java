/*
 * Handles the confirm button for deleting an account. It holds the activity, list position,
 * account ID and screen name, which DeleteTask reads later. It shows a progress dialog and then
 * starts DeleteTask in parallel.
 */
package net.galnorio.janetter.android.activity;

import android.content.DialogInterface;

import net.galnorio.janetter.android.pro.R;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final AccountsActivity activity;
    final int position;
    final long accountId;
    final String screenName;
    DeleteClickListener(AccountsActivity activity, int position, long accountId, String screenName) {
        this.activity = activity;
        this.position = position;
        this.accountId = accountId;
        this.screenName = screenName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressDialog(activity.getString(R.string.waiting));
        new DeleteTask(this).executeParallel();
    }
}
