/*
 * Edits one mute rule of the type passed in the intent (0 user, 1 word, 2 app): either a new rule,
 * or an existing MuteItem read from JSON. onCreate reads the extras, setupViews then finds, labels
 * and fills the views, and listeners are attached last. Saving builds a MuteItem from the fields,
 * stores it through MuteRepository.forType for that type, and finishes with RESULT_OK. Removing
 * deletes the opened item after a confirm dialog. muteItem, expireKey and expireMinutes are shared
 * by readIntentExtras, the expire selector callback and buildMuteItem.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.galnorio.janetter.android.j.FilterObserver;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;

public class MuteDetailActivity extends BaseFragmentActivity {
	private TextView expireLabel;
	private CheckBox mentionCheckBox;
	private CheckBox messageCheckBox;
	private Button saveButton;
	private Button cancelButton;
	private EditText keywordEdit;
	private View expireBlock;
	private CheckBox regexpCheckBox;
	private static final String TAG = MuteDetailActivity.class
			.getSimpleName();
	
	private MuteItem muteItem = null;
	private Button removeButton;
	
	private boolean isAdd = true;
	// 0: user, 1: word, 2: app
	private int muteType = -1;
	/**
	 * Holds a key from R.array.expire_min_select_keys; it picks the shown label and is compared
	 * with the stored key to tell whether the expiry changed.
	 */
	private String expireKey = "";
	/**
	 * Stays -1 until the user picks from the expire selector; a new item takes this value as it
	 * is.
	 */
	private int expireMinutes = -1;
	private void findViews() {
		saveButton = (Button) findViewById(R.id.setting_header_right_btn);
		cancelButton = (Button) findViewById(R.id.setting_header_left_btn);		
		keywordEdit = (EditText) findViewById(R.id.mute_detail_keyword);
		expireBlock = findViewById(R.id.mute_detail_expire_block);
		expireLabel = (TextView) findViewById(R.id.mute_detail_expire_label);
		regexpCheckBox = (CheckBox) findViewById(R.id.mute_detail_regexp_checkbox);
		mentionCheckBox = (CheckBox) findViewById(R.id.mute_detail_exclude_mention_checkbox);
		messageCheckBox = (CheckBox) findViewById(R.id.mute_detail_exclude_message_checkbox);
		removeButton = (Button) findViewById(R.id.mute_detail_remove_btn);
	}
	
	/**
	 * Any type other than 0, 1 or 2 throws, and populateViews calls this on every open, so an
	 * unknown type stops onCreate.
	 */
	private int getHintResId(int muteType) {
		switch (muteType) {
		case 0:
			return R.string.mute_input_hint_user;
		case 2:
			return R.string.mute_input_hint_app;
		case 1:
			return R.string.mute_input_hint_word;
		default:
			throw new IllegalArgumentException("Invalid Mute type.");
		}
	}

	private String getKeyword() {
		String keyword = keywordEdit.getText().toString();
		
		// User names may be typed with a leading '@'
		if (muteType == 0 && !Utils2.isEmpty(keyword) && keyword.charAt(0) == '@') {
			 keyword = keyword.substring(1);
		} 

		return keyword;
	}
	

	private void readIntentExtras(Intent intent) {
		if (intent == null) return;
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		// getInt without a default gives 0 when the extra is missing, which selects the user type.
		muteType = extras.getInt("JN_EX_I_MUTE_TYPE");		
		isAdd = extras.getBoolean("JN_EX_B_IS_ADD_MUTE", true);
		// Add mode starts with the permanent key; edit mode replaces it with the key stored in the
		// item's text field.
		expireKey = getString(R.string.expire_select_key_permanetly);

		if (!isAdd) {
			// The same JSON extra is parsed again in updateMute to remove the entry as it was when
			// the screen opened.
			muteItem = JsonHelper.fromJson(extras.getString("JN_EX_S_MUTE_ITEM_JSON"), MuteItem.class);
			expireKey = muteItem.text;
		}
	}
	
	private void setupHeader() {
		View headerBlock = findViewById(R.id.mute_detail_header);
		headerBlock.setBackgroundResource(R.drawable.black_navi_bg_01);
		String muteTypeStr = getMuteTypeName(muteType);
		String addStr = getString(isAdd ? R.string.add : R.string.edit);
		String title = muteTypeStr + " " + addStr;
		
		((TextView) findViewById(R.id.setting_header_label)).setText(title);
		
		saveButton.setText(getString(R.string.save));
		// White when enabled (ViewUtils.setButtonEnabled): the dark header's send button, not the light default.
		saveButton.setBackgroundResource(R.drawable.black_send_btn_bg);
		cancelButton.setText(getString(R.string.cancel));
	}
	
	

	private void setupViews() {
		findViews();
		setupHeader();
		populateViews();

		if (muteType == 0) {
			findViewById(R.id.mute_detail_keyword_prefix).setVisibility(View.VISIBLE);
		}
	}

	private void populateViews() {
		if (muteItem != null) {
			keywordEdit.setText(muteItem.value);
			// Places the cursor after the pre-filled text.
			keywordEdit.setSelection(muteItem.value.length());
			regexpCheckBox.setChecked(muteItem.isRegex());
			// The mention box is tied to isForTweets and the message box to isForUsers, the same
			// pairing buildMuteItem writes back.
			mentionCheckBox.setChecked(muteItem.isForTweets());
			messageCheckBox.setChecked(muteItem.isForUsers());
		}
		expireLabel.setText(getExpireLabel(expireKey));
		keywordEdit.setHint(getHintResId(muteType));
		hideRemoveButtonIfAdding();
		// Runs once here so the save button matches the pre-filled keyword before any typing.
		updateSaveButton();
		updateVisibleBlocks();
	}

	/**
	 * Users get no regex option, words and apps get no expiry, and apps also drop the message
	 * exclusion; other types hide nothing.
	 */
	private void updateVisibleBlocks() {
		switch (muteType) {
		case 0:			
			ViewUtils.hide(findViewById(R.id.mute_detail_regexp_checkbox));	
			break;
		case 1:
			ViewUtils.hide(findViewById(R.id.mute_detail_expire_block));
			break;
		case 2:
			ViewUtils.hide(findViewById(R.id.mute_detail_expire_block));
			ViewUtils.hide(findViewById(R.id.mute_detail_exclude_message_checkbox));
			break;
		}
	}

	private void hideRemoveButtonIfAdding() {
		if (isAdd) {
			ViewUtils.hide(removeButton);
		}
	}

	/**
	 * Returns the label at the index where the key matches, so both resource arrays must have the
	 * same length and order; an unknown key gives an empty label.
	 */
	private String getExpireLabel(String expireKey) {
		String[] expireKeys = getResources().getStringArray(R.array.expire_min_select_keys);
		String[] expireLabels = getResources().getStringArray(R.array.expire_min_select_labels);
		for (int i = 0; i < expireKeys.length; i++) {
			if (expireKeys[i].equals(expireKey)) return expireLabels[i];
		}
		return "";
	}
	
	private MuteItem buildMuteItem() {
		// Editing reuses the opened item object, so fields not set below keep their stored values.
		MuteItem item = muteItem;
		if (item == null) {
			item = new MuteItem(getKeyword(), expireMinutes);
		} else {
			item.value = getKeyword();
			// The item is touched and given the new minutes only when a different expire key was
			// chosen; keeping the same key leaves its expiry as it was.
			if (isExpireChanged()) {
				item.touch();
				item.setExpireMinutes(expireMinutes);
			}
		}
		// The text field stores the expire key, which readIntentExtras and isExpireChanged read
		// back next time.
		item.text = expireKey;
		item.setForTweets(mentionCheckBox.isChecked());
		item.setForUsers(messageCheckBox.isChecked());
		item.setRegex(regexpCheckBox.isChecked());
		
		// The pattern is compiled only when regex is on; a failure shows a toast, and returning
		// null keeps the screen open with nothing saved.
		if (regexpCheckBox.isChecked() && !item.compilePattern()) {
			showToast(getString(R.string.error_invalid_regexp_pattern));
			return null;
		}
		return item;
	}

	// A new item, or one without a stored key, always counts as changed
	private boolean isExpireChanged() {
		if (muteItem == null) return true;
		String key = muteItem.text;
		// Example: stored "60" with "60" chosen gives false; a stored null or "" gives true
		// whatever is chosen.
		return !(key != null && !key.equals("") && key.equals(expireKey));
	}

	private void setListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				MuteItem item = buildMuteItem();
				// Null means the regex did not compile, so nothing is stored and the screen stays
				// open.
				if (item == null) return;
				
				if (isAdd) {
					addMute(item);
				} else {
					updateMute(item);
				}
				
				// RESULT_OK tells the calling screen to reload its list.
				finishWithResult();
			}
		});
		
		keywordEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				updateSaveButton();				
			}
		});
		
		expireBlock.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showExpireMinSelector(new FilterObserver() {
					
					// The callback sets key, label and minutes together, so buildMuteItem sees a
					// matching key and minute count.
					public void onFilterMatch(String key, String label, int minutes) {
						expireKey = key;
						expireLabel.setText(label);
						expireMinutes = minutes;
					}
				});
			}
		});
		
		removeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showConfirmDialog(getString(R.string.check_remove), new Runnable() {
					
					public void run() {
						// Removes the item as opened, not the edited fields; the button is hidden
						// in add mode, so muteItem is set whenever it can be pressed.
						removeMute(muteItem);
						finishWithResult();					
					}
				});
			}
		});
	}
	
	private String getMuteTypeName(int type) {
		if (type == 0) {
			return getString(R.string.user);
		}
		if (type == 1) {
			return getString(R.string.word);
		}
		if (type == 2) {
			return getString(R.string.app);
		}
		
		return "";		
	}
	
	private boolean isValidKeyword(String keyword) {
		if (muteType != 0) {
			return !Utils2.isEmpty(keyword);
		}

		// User mutes must pass Utils2.isValidUsername; words and apps only need non-empty text.
		return Utils2.isValidUsername(keyword);
	}

	protected void addMute(MuteItem muteItem) {
		MuteRepository.forType(getApplicationContext(), muteType).add(muteItem);
	}

	protected void updateSaveButton() {
		// Runs after every text change and once from populateViews, checking the keyword with any
		// leading '@' already stripped.
		if (isValidKeyword(getKeyword())) {
			ViewUtils.setButtonEnabled(saveButton, true);
		} else {
			ViewUtils.setButtonEnabled(saveButton, false);
		}
	}

	protected void removeMute(MuteItem muteItem) {
		MuteRepository.forType(getApplicationContext(), muteType).remove(muteItem);		
	}

	protected void finishWithResult() {
		setResult(RESULT_OK, null);
		finish();
		
	}

	protected void updateMute(MuteItem muteItem) {
		// The value is the store key: drop the entry stored under the value this screen opened with.
		MuteRepository.forType(getApplicationContext(), muteType).remove(JsonHelper.fromJson(getIntent().getStringExtra("JN_EX_S_MUTE_ITEM_JSON"), MuteItem.class));
		// Then the edited item is stored under its current value.
		MuteRepository.forType(getApplicationContext(), muteType).update(muteItem);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mute_detail);

		readIntentExtras(getIntent());
		// Must follow readIntentExtras, since the views depend on muteType, isAdd and muteItem.
		setupViews();
		setListeners();
	}
}
