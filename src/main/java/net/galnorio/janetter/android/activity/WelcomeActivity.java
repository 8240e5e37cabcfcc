/*
 * First screen when setting up an account: the start button asks before beginning browser
 * authorisation through the inherited add-account flow, and the restore button rebuilds accounts
 * from BackupAccountStore on a background task. Both success paths and the add-error path end in
 * openMain, which starts MainActivity with the welcome action and closes this screen. The
 * inherited account field is shared: restoreAccounts sets it to the first restored user, and
 * openMain and the success paths read it for the user id and home column key.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.image.pref.BackupAccountStore;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.JsonHelper;

public class WelcomeActivity extends AuthActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	private Button startButton = null;

	private void openMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("JN_ACTION_WELCOME");
		// Without an account, for example after an add error, MainActivity gets only the action.
		if (null != account) {
			intent.putExtra("JN_EX_L_REGISTERED_USER_ID", account.getUserId());
			intent.putExtra("JN_EX_S_SET_CONTENTS_KEY", HomeFragment.homeKey(account.getUserId()));
		}

		// CLEAR_TOP drops anything above an existing MainActivity, and finish() removes this
		// screen so back does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs inside doInBackground. Returns false for a missing or empty backup, or when no active
	 * account results. Entries whose user JSON does not parse are skipped.
	 */
	private boolean restoreAccounts() {
		AppLog.info(TAG, "restoreAccount");
		BackupAccountStore store = new BackupAccountStore(getApplicationContext());

		List<Account> accounts = store.loadAll();

		// A missing or empty backup shows a toast and reports failure without touching the stores.
		if (accounts == null || accounts.size() == 0) {
			showToast(getString(R.string.restore_account_pref_none));
			return false;
		}
		
		Context ctx = getApplicationContext();
		for (Account acc : accounts) {
			UserInfo user = JsonHelper.fromJson(acc.userJson, UserInfo.class);
			// An entry whose user JSON does not parse is skipped entirely and is not added as an
			// account.
			if (user == null) continue;

			// The first restored user becomes the active account
			if (account == null) account = user;
			
			long userId = acc.accountId;
			AccountRepository.addAccount(ctx, acc);
			// Each restored account gets default columns pinned, its profile image saved, and its
			// lists and saved searches refreshed.
			List<Pin> pins = createDefaultColumns(userId);
			
			PinStore.addPins(getApplicationContext(), pins);
			saveProfileImage(user.getProfileImageUrl(), user.getUserId());

			ListRepository.refreshLists(ctx, userId);
			SavedSearchRepository.refreshSearches(ctx, userId);
		}
		// Example: with two backups where only the second parses, account becomes the second user
		// and the result is true.
		return account != null;
	}

	private void showAuthDialog() {
		AppLog.verbose(TAG, "showExecuteOAuthDialog: start.");
		AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
		builder.setTitle(R.string.check);
		builder.setMessage(R.string.check_browser_authorize);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Starts the inherited add-account flow only once the user agrees to open the
				// browser.
				executeAddAccount();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	@Override
	protected String getCallbackUrl() {
		// Free and pro builds return different callback addresses.
		return AppInfo.isPro() ? "https://pro.welcome.example"
				: "https://free.welcome.example";
	}

	@Override
	protected void showAccountAddError() {
		AppLog.verbose(TAG, "onErrorFinish: start.");
		// An error still leads to the main screen rather than leaving the user here.
		openMain();
	}

	@Override
	protected void finishAccountAdd() {
		AppLog.verbose(TAG, "onFinish: start.");
		super.finishAccountAdd();
		// Runs after the inherited finish step and reads the account set by the add flow to make
		// its home column the current contents.
		AppPreferences.setCurrentContents(getApplicationContext(), HomeFragment.homeKey(account.getUserId()));
		openMain();
	}

	@Override
	public void onBackPressed() {
		AppLog.verbose(TAG, "onBackPressed: start.");
		// Back sends the task to the background instead of closing this screen.
		moveTaskToBack(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceStatebd) {
		super.onCreate(savedInstanceStatebd);
		setContentView(R.layout.welcome);

		startButton = (Button) findViewById(R.id.welcome_resist_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAuthDialog();
			}
		});
		
		Button restoreBtn = (Button) findViewById(R.id.welcome_restore_account);
		
		// The restore button is hidden when backup is disabled or restore is disallowed.
		if (JanetterApplication.isBackupDisabled() || JanetterApplication.isRestoreDisallowed()) {
			restoreBtn.setVisibility(View.GONE);
		}

		restoreBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showProgressDialog(getString(R.string.waiting));
				CompatAsyncTask<Void, Void, Boolean> task = new CompatAsyncTask<Void, Void, Boolean>(){

					@Override
					protected Boolean doInBackground(Void... arg0) {
						return restoreAccounts();
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						dismissProgressDialog();
						super.onPostExecute(result);
						// On a false result the progress dialog is gone and the screen stays open.
						if (result) {
							showShortToast(getString(R.string.restore_account_complete));
							// Makes the home column of the first restored account the current
							// contents before opening the main screen.
							AppPreferences.setCurrentContents(getApplicationContext(), HomeFragment.homeKey(account.getUserId()));
							openMain();
						}
					}					
				};			
				task.executeParallel();
				
			}
		});

	}

}
