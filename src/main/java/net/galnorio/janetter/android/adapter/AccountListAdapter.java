/*
 * Shows the stored accounts as list rows and writes the on-screen order back to storage. Each row
 * has an @-prefixed screen name, a cached profile image and a delete button. The constructor loads
 * items from AccountRepository, and getView reuses row views through a tag-held AccountRowHolder.
 * The delete button passes the row position to the hosting AccountsActivity, so the context given
 * to the constructor must be one.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.galnorio.janetter.android.activity.AccountsActivity;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.pro.R;

public class AccountListAdapter extends ListAdapterBase<Account> {

	private static final String TAG = AccountListAdapter.class.getSimpleName();

	public AccountListAdapter(Context context) {
		super(context);

		loadAccounts();
	}

	private View createRow() {
		View row = inflater.inflate(R.layout.account_list_row, null);

		AccountRowHolder holder = new AccountRowHolder(row);
		row.setTag(holder);

		return row;
	}

	/**
	 * Removes the account only from the repository, under the "twitter" key; items stays unchanged
	 * until loadAccounts runs again.
	 */
	public void deleteAccount(int position) {
		Account account = getItem(position);

		AccountRepository.deleteAccount(context, "twitter", account.accountId);
	}

	/**
	 * A null result from the repository becomes an empty list, so getCount does not fail on a null
	 * items list.
	 */
	public synchronized void loadAccounts() {
		this.items = AccountRepository.getAccounts(context);
		if (items == null) {
			items = new ArrayList<Account>();
		}
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		if (row == null) {
			row = createRow();
		}

		Account account = getItem(position);

		AccountRowHolder holder = (AccountRowHolder) row.getTag();
		holder.screenName.setText("@" + account.screenName);
		// When no cached image exists, the image view is left as it was.
		Bitmap image = ImageUtils.loadProfileImage(context, account.accountId);
		if (image != null) {
			holder.profileImage.setImageBitmap(image);
		}
		// The listener is set again on every bind, so it captures this row's current position
		// rather than the position a recycled view was built for; the cast requires context to be
		// an AccountsActivity.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AccountsActivity) context).deleteAccount(position);
			}
		});

		return row;
	}

	/**
	 * Persists the current list order by making each account's sortOrder its index; for example,
	 * three accounts shown as B, A, C are saved with 0, 1 and 2.
	 */
	public void saveOrder() {
		int i = 0;
		for (Account account : items) {
			account.sortOrder = i;
			AccountRepository.saveAccount(context, account);
			i++;
		}
	}

	/**
	 * Keeps the row's child views so that getView skips findViewById lookups on recycled rows.
	 */
	class AccountRowHolder {
		ImageView profileImage;
		TextView screenName;
		ImageView deleteButton;

		public AccountRowHolder(View row) {
			this.profileImage = (ImageView) row.findViewById(R.id.account_list_row_profile_image);
			this.screenName = (TextView) row.findViewById(R.id.account_list_row_screen_name);
			this.deleteButton = (ImageView) row.findViewById(R.id.account_list_row_delete_button);
		}
	}

}
