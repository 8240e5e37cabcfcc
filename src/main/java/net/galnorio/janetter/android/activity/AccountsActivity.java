/*
 * Screen for reordering, adding and deleting accounts, which reports the changes back to
 * MainActivity. Dragging in the sortable list moves items in the adapter and sets sortChanged.
 * Done and Back either save the new order on a background task first or return straight away. IDs
 * of added and deleted accounts are kept in two lists that never share an ID; they go into the
 * return intent as long arrays and are cleared afterwards. A deletion is confirmed in a dialog
 * whose listener runs DeleteTask, and DeleteTask updates the lists.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.adapter.AccountListAdapter;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.view.SortableListView;

/**
 * Accounts edit activity.
 */
public class AccountsActivity extends AuthActivity {
    private static final String TAG = AccountsActivity.class.getSimpleName();
    private SortableListView listView;
    /**
     * Set by any real drag move. It decides whether finishing saves the order first, and it is
     * sent to MainActivity.
     */
    private boolean sortChanged = false;
    /**
     * MainActivity に渡す削除済み・登録済みアカウントID
     */
    List<Long> deletedUserIds = new ArrayList<Long>();
    /**
     * Like deletedUserIds and adapter, this is package-private so DeleteTask can update it
     * directly.
     */
    List<Long> registeredUserIds = new ArrayList<Long>();

	private Button doneButton;
    private Button addButton;
    AccountListAdapter adapter;

    class DragListener extends SortableListView.DragCallback {
        @Override
        public int onDragStart(int position) {
            return super.onDragStart(position);
        }

        @Override
        public boolean onItemMoved(int from, int to) {
            // Moves to the same place and negative positions are rejected. For example, moving
            // from 2 to 0 takes item 2 out and inserts it at 0, so the old items 0 and 1 shift
            // down one place.
            if (from != to && from >= 0 && to >= 0) {
                sortChanged = true;
                if (adapter != null) {
	                Account tmp = adapter.getItem(from);
	                adapter.removeAt(from);
	                adapter.insert(to, tmp);

	                adapter.notifyDataSetChanged();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Return to Main Activity.
     */
    private void returnToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("JN_ACTION_ACCOUNT");
        intent.putExtra("JN_EX_B_SORT_CHANGED", sortChanged);

        // 登録済みアカウントと削除済みアカウント を渡す
        intent.putExtra("JN_EX_LA_REGISTERED_USER_ID", Utils2.toLongArray(registeredUserIds));
        intent.putExtra("JN_EX_LA_DELETEED_USER_ID", Utils2.toLongArray(deletedUserIds));
        // With CLEAR_TOP, a MainActivity already in the task gets this intent and any activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // The lists are emptied only after the intent carrying them has been started.
        registeredUserIds.clear();
        deletedUserIds.clear();
    }

    private void saveSortOrder() {
        this.showCancelableProgressDialog(this.getString(R.string.waiting), false);

        // Saving the order and returning to MainActivity are passed as separate hooks, so the
        // progress dialog stays up while the save runs.
        CompatAsyncTask<Void, Void, Void> saveOrderTask = CompatAsyncTask.createWithHooks(
                new Runnable() {
                    @Override
                    public void run() {
                        adapter.saveOrder();
                    }
                },
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        returnToMain();
                    }
                }
        );
        saveOrderTask.execute();
    }

    private void finishEditing() {
        if (sortChanged) {
            saveSortOrder();
        } else {
            returnToMain();
        }
    }

    /**
     * アカウントを追加できるかどうか。
     *
     * @return true: 追加できる
     */
    private boolean canAddAccount() {
        // Pro allows up to 7 accounts and free up to 3. For example, a free user with 3 accounts
        // gets false.
        int accountNum = adapter.getCount();

        if (AppInfo.isPro() && accountNum < 7) {
            return true;
        }

        return !AppInfo.isPro() && accountNum < 3;
    }

    private void setupButtons() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the limit, pro users see a plain message, while free users get a dialog that
                // can open the pro listing.
                if (canAddAccount()) {
                    executeAddAccount();
                } else {
                    if (AppInfo.isPro()) {
                        showProRequiredMessage();
                    } else {
                        showAccountLimitDialog();
                    }
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
    }

    private void showAccountLimitDialog() {
        String msg = getString(R.string.account_register_maximun_default);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    // The OK button only closes the dialog.
                    public void onClick(DialogInterface which, int n) {
                    }
                });

        builder.setNeutralButton(R.string.about_pro,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface which, int n) {
                        openProMarketApp();
                    }
                });
        builder.show();
    }

    private void showProRequiredMessage() {
        this.showMessageDialog(this.getString(R.string.account_register_maximun_pro));
    }

    /**
     * Reloads the account list into the adapter. Both a finished add and a finished delete call
     * this.
     */
    final void refreshAdapter() {
        if (adapter != null) {
            adapter.loadAccounts();
	        adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getCallbackUrl() {
        // The OAuth callback URL differs between the pro and free builds.
        return AppInfo.isPro() ? "https://callback.example/pro/account" : "https://callback.example/free/account";
    }

    @Override
    protected void finishAccountAdd() {
        super.finishAccountAdd();
        // The adapter is refreshed so the new account appears. Its ID then moves into
        // registeredUserIds and out of deletedUserIds, so an account deleted and re-added in one
        // session is reported only as registered.
        this.refreshAdapter();

        // 追加完了のリストにユーザ追加
        registeredUserIds.add(Long.valueOf(account.getUserId()));
        deletedUserIds.remove(Long.valueOf(account.getUserId()));
    }

    /**
     * 削除確認
     *
     * @param position 選択アイテムのposition
     */
    public void deleteAccount(final int position) {
        AppLog.info(TAG, "deleteAccount pos=" + String.valueOf(position));
        // The name and ID are captured now. The listener deletes by position but also needs the ID
        // for pins and the lists, and the name for the toast.
        final Account item = adapter.getItem(position);
        final String screenName = item.screenName;
        final long accountId = item.accountId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.check);
        builder.setMessage(getString(R.string.account_delete_check_format, screenName));
        builder.setPositiveButton(R.string.yes, new DeleteClickListener(this, position, accountId, screenName));
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    protected void showDeleteDoneMessage(String screenName) {
        this.showShortToast(String.format(this.getString(R.string.account_delete_done), screenName));
    }

    @Override
    public void onBackPressed() {
        // Back ends editing the same way the Done button does.
        finishEditing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_view);

        View header = findViewById(R.id.account_header);
        header.setBackgroundResource(R.drawable.menu_header_bg);

        TextView label = (TextView) findViewById(R.id.setting_header_label);
        label.setText(getString(R.string.accounts));

        doneButton = (Button) findViewById(R.id.setting_header_left_btn);
        doneButton.setText(getString(R.string.done));

        addButton = (Button) findViewById(R.id.setting_header_right_btn);

        addButton.setText(getString(R.string.add));

        listView = (SortableListView) findViewById(R.id.account_list_view);
        adapter = new AccountListAdapter(this);
        listView.setAdapter(adapter);
        // DragListener is an inner class, so it is created on this activity to reach sortChanged
        // and adapter.
        listView.setDragListener(this.new DragListener());
        listView.setSortable(true);

        setupButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
