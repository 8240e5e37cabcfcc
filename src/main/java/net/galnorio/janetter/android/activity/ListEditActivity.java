/*
 * Lets the user create a new list or edit an existing one for the account whose id comes in the
 * intent. onCreate reads the extras first, because initViews chooses the title and pre-fills the
 * fields from isAdd and listItem, and only then attaches the listeners. Save checks the name, then
 * sends a create or update request through AsyncTwitter2 for userId and keeps a progress dialog up
 * until the callback. When a list comes back it is stored in ListRepository, and the screen closes
 * either way.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.UserListListener;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;

public class ListEditActivity extends BaseFragmentActivity {
	private Button cancelButton;
	private CheckBox privateCheckBox;
	private TextView nameView;
	private TextView descriptionView;
	private static final String TAG = ListEditActivity.class
			.getSimpleName();
	/**
	 * Stays -1 when the intent carries no extras or no user id; it is passed unchanged to
	 * AsyncTwitter2 and ListRepository.
	 */
	private long userId = -1;
	private Button saveButton;
	/**
	 * Starts in add mode; only a non-empty list JSON in the extras switches to edit mode.
	 */
	private boolean isAdd = true;
	private UserListEntry listItem = null;

	private String getDescription() {
		return descriptionView.getText().toString();
	}

	private String getName() {
		return nameView.getText().toString();
	}

	private void readIntentExtras(Intent intent) {
		if (intent == null) return;
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		userId = extras.getLong("JN_EX_L_AUTH_USER_ID", -1);

		// A list passed in means an existing list is being edited
		String json = extras.getString("JN_EX_S_LIST_ITEM_JSON");
		if (!Utils2.isEmpty(json)) {
			isAdd = false;
			// listItem is read only when isAdd is false, by initViews to pre-fill the fields and
			// by updateList for the list id.
			listItem = JsonHelper.fromJson(json, UserListEntry.class);
		}
	}

	private void initViews() {
		findViewById(R.id.list_edit_header).setBackgroundResource(
				R.drawable.black_navi_bg_01);
		// The same layout serves both modes; only the header title differs.
		String title = getString(isAdd ? R.string.title_list_add
				: R.string.title_list_edit);
		((TextView) findViewById(R.id.setting_header_label)).setText(title);
		saveButton = (Button) findViewById(R.id.setting_header_right_btn);
		cancelButton = (Button) findViewById(R.id.setting_header_left_btn);
		saveButton.setText(getString(R.string.save));
		cancelButton.setText(getString(R.string.cancel));

		nameView = (TextView) findViewById(R.id.list_edit_name);
		descriptionView = (TextView) findViewById(R.id.list_edit_description);
		privateCheckBox = (CheckBox) findViewById(R.id.list_edit_private);

		if (!isAdd) {
			nameView.setText(listItem.name);
			descriptionView.setText(listItem.description);
			// The check box means private, so it shows the inverse of isPublic, and isPublic()
			// inverts it back when saving.
			privateCheckBox.setChecked(!listItem.isPublic);
		}
	}

	private boolean isPublic() {
		return !privateCheckBox.isChecked();
	}

	private void setListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the name is checked; an empty description is sent as it is.
				if (validateInput()) {
					if (isAdd) {
						saveNewList();
					} else {
						updateList();
					}
				}
			}
		});
	}

	protected void saveNewList() {
		showProgressDialog(getString(R.string.waiting));
		AsyncTwitter2 asyncTwitter = new AsyncTwitter2(getApplicationContext(),
				userId);
		asyncTwitter.createUserList(getName(), isPublic(), getDescription(),
				new UserListListener() {
					public void onUserList(UserListEntry list) {
						dismissProgressDialog();
						// A null list leaves the repository untouched and shows no completion
						// toast, but finish() below still closes the screen.
						if (list != null) {
							ListRepository.saveList(getApplicationContext(), userId, list);
							showToast(getString(R.string.complete));
						}
						finish();
					}
				});
	}

	protected boolean validateInput() {
		String listName = nameView.getText().toString();
		if (Utils2.isEmpty(listName)) {
			showToast(getString(R.string.error_invalid_listname));
			return false;
		}

		return true;
	}

	protected void updateList() {
		showProgressDialog(getString(R.string.waiting));

		AsyncTwitter2 asyncTwitter = new AsyncTwitter2(getApplicationContext(),
				userId);
		// listItem.id picks the list to change; name, visibility and description are all taken
		// from the current fields.
		asyncTwitter.updateUserList(listItem.id, getName(), isPublic(),
				getDescription(), new UserListListener() {
					public void onUserList(UserListEntry list) {
						dismissProgressDialog();
						if (list != null) {
							ListRepository.updateList(getApplicationContext(), userId, list);
							showToast(getString(R.string.complete));
						}
						finish();
					}

				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_editor_light);
		// Must run before initViews, which reads isAdd and listItem.
		readIntentExtras(getIntent());
		initViews();
		// Comes after initViews, because the buttons it wires are looked up there.
		setListeners();
	}
	
}
