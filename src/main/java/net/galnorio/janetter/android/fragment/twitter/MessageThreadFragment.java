/*
 * Shows one direct-message conversation between authUserId and parsedUserId, with an input box for
 * sending a reply. onStart requeries the repository, binds a MessageThreadAdapter scrolled to the
 * newest row, and switches the activity into thread mode with a resizing soft-input mode; onStop
 * and onPause switch these back. Sending and deleting go through AsyncTwitter2. Reloading and list
 * refreshes go through the parent MessageListFragment, found via parent_contents_key, whose
 * pending action lets this thread requery once the parent's update succeeds. The text watcher
 * enables the send button whenever the weighted text length is above zero.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.twitter.twittertext.Extractor;

import java.util.List;

import net.galnorio.janetter.android.activity.BaseFragmentActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.MessageThreadAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.DirectMessagesListener;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.MessageListView;

public class MessageThreadFragment extends TweetActionFragment implements TextWatcher {

	private static final String LOG_TAG = MessageThreadFragment.class.getSimpleName();

	protected String parentContentsKey;
	protected String targetUserName = null;
	protected Cursor cursor;
	protected MessageThreadAdapter adapter;
	protected EditText inputText;

	protected Button sendButton;
	protected MessageListView messageListView;
	
	/**
	 * Read from "b_focus_input" in restoreParsedUserId. When true, initializeView focuses the
	 * input and opens the keyboard.
	 */
	private boolean focusInputOnStart;
	// set by a long click so that the link tap which follows it is ignored
	private boolean skipNextChange = false;

	/**
	 * Static defaults shared by all instances. onCreate overwrites them with the shortened URL
	 * lengths stored in AppPreferences.
	 */
	private static int shortUrlLength = 20;
	private static int shortHttpsUrlLength = 21;


	private Cursor queryMessages() {
		return DirectMessageRepository.loadMessages(getAppContext(), authUserId, parsedUserId);
	}

	/**
	 * For example, target 7 and auth 42 give "message_thread.7.42".
	 */
	public static String buildThreadKey(long targetUserId, long authUserId) {
		return String.format("%s.%d.%d", "message_thread", targetUserId, authUserId);
	}
	
	private void disableSendButton() {
		ViewUtils.setButtonEnabled(sendButton, false);
	}

	private void enableSendButton() {
		ViewUtils.setButtonEnabled(sendButton, true);
	}

	private int countTweetLength(String text) {
		int ret = text.codePointCount(0, text.length());

		Extractor extractor = new Extractor();
		List<Extractor.Entity> urls = extractor.extractURLsWithIndices(text);
		for (Extractor.Entity url : urls) {
			int t = (url.getValue().startsWith("https://") ? shortHttpsUrlLength : shortUrlLength);
			ret += t - (url.getEnd() - url.getStart()); 
		}

		return ret;
	}

	/**
	 * 入力文字数チェック
	 * 
	 */
	private void checkInputLength() {
		updateSendButtonState(inputText.getEditableText());
	}

	private void updateSendButtonState(Editable input) {
		// Only a positive length is checked. Empty input gives 0 and disables the button.
		if (countTweetLength(input.toString()) > 0) {
			enableSendButton();
		} else {
			disableSendButton();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSendButtonState(s);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		AppLog.info(LOG_TAG, "beforeTextChanged");
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		AppLog.info(LOG_TAG, "onTextChanged");
	}

	/**
	 * メッセージ送信処理
	 * 
	 */
	private void sendMessage() {
		// The keyboard is hidden and a progress dialog shown before the request. On success the
		// input is cleared, which fires afterTextChanged and disables the button again. The thread
		// is not requeried here.
		hideKeyboard(contentsView);

		final MainActivity activity = getMainActivity();
		activity.showProgressDialog(getText(R.string.progress_send).toString());

		AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
		twitter.setListener(new ApiErrorCallback());
		twitter.sendDirectMessage(parsedUserId, inputText.getText().toString(), new DirectMessagesListener() {
			@Override
			public void onDirectMessage(DirectMessageEntry message) {
				activity.dismissProgressDialog();
				inputText.setText("");
				showMessageRes(R.string.message_post);
			}
		});
	}

	/**
	 * timeline再読込
	 * 
	 */
	private void reloadParentTimeline() {
		// Registers the requery-and-scroll action on the parent before asking it to refresh. The
		// action runs in the parent's onServiceSuccess; if refreshData returns early, it waits for
		// the next successful update.
		MessageListFragment parent = findParentFragment();
		if (parent != null) {

			parent.setPendingAction(new Runnable() {
				@Override
				public void run() {
					reloadCursor();
					messageListView.setSelection(adapter.getCount());
				}
			});

			parent.refreshData(true);
		}
	}

	/**
	 * 親Fragment取得
	 */
	private MessageListFragment findParentFragment() {
		MessageListFragment f = null;
		try {
			// A key that resolves to a different fragment type is logged and treated as no parent,
			// returning null.
			f = (MessageListFragment) getMainActivity().findContentsFragment(parentContentsKey);
		} catch (ClassCastException e) {
			AppLog.warn(LOG_TAG, "getParentFragment: e:" + e.toString());
		}
		return f;
	}

	@Override
	protected void updateHeaderImage() {
		// A thread never shows a header image.
		hideHeaderImage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shortUrlLength = AppPreferences.getHelpConfUrlLen(getAppContext());
		shortHttpsUrlLength = AppPreferences.getHelpConfUrlLenHttps(getAppContext());
	}

	@Override
	protected ActionList createDialog() {
		return null;
	}

	@Override
	public boolean isUnpinned() {
		return false;
	}

	@Override
	public void showOptionsMenu() {

	}

	@Override
	protected void refreshContents() {
		super.refreshContents();

		// Reapplies the current theme's drawables and colors to the list, its empty text and the
		// input area.
		contentsView.findViewById(R.id.message_list_area).setBackgroundResource(DrawableIds.dmBgRepeat);
		contentsView.findViewById(R.id.message_list).setBackgroundResource(DrawableIds.dmBgRepeat);
		((TextView) contentsView.findViewById(R.id.message_list_empty)).setTextColor(getResources().getColor(ColorIds.subText));
		contentsView.findViewById(R.id.message_list_bottom_hr).setBackgroundResource(DrawableIds.dmBgShadow);

		contentsView.findViewById(R.id.message_input_area).setBackgroundResource(DrawableIds.messageInputBg);
		inputText.setBackgroundResource(DrawableIds.dmTf);
		inputText.setTextColor(getResources().getColor(ColorIds.text));

		// Rechecks the length after restyling, so the button state matches the text already in the
		// box.
		checkInputLength();
	}

	@Override
	public String getDefaultTitle() {
		return targetUserName;
	}

	@Override
	protected View createContentsView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.message_list, container, false);
	}

	/**
	 * Deletes the local copy, requeries this thread and refreshes the parent list, so the
	 * conversation row there matches.
	 */
	protected void removeAndRefresh(long authUserId, long messageId) {
		DirectMessageRepository.deleteMessage(getAppContext(), authUserId, messageId);
		reloadCursor();
		refreshParentList();
	}
	
	public class DeleteMessageCallback extends ApiErrorCallback {
		
		private long accountId;
		private long messageId;
		
		public DeleteMessageCallback(long accountId, long messageId) {
			super();
			this.accountId = accountId;
			this.messageId = messageId;
		}
		
		@Override
		public void onTwitterError(int errorCode, String errorMessage) {
			BaseFragmentActivity activity = getBaseActivity();
			// Returns early when the fragment is no longer attached to an activity.
			if (activity == null) {
				return;
			}
			
			activity.dismissProgressDialog();
			
			// A 404 means the message is already gone on the server, so the local copy is removed
			// as well. Other codes only dismiss the progress dialog.
			if (errorCode == 404) {
				removeAndRefresh(accountId, messageId);
			}
		}
	}

	/**
	 * Each callback consumes the flag set by a long click, so the link under the finger does not
	 * open. onMentionClick gets a screen name, onHashtagClick a hashtag and onUrlClick a
	 * URL.
	 */
	class MessageObserver implements LinkSpanRenderer.LinkListener {

		@Override
		public void onMentionClick(String atScreenName) {
			if (skipNextChange) {
				skipNextChange = false;
				return;
			}
			MessageThreadFragment.this.onMentionClick(atScreenName);
		}

		@Override
		public void onHashtagClick(String hashTag) {
			if (skipNextChange) {
				skipNextChange = false;
				return;
			}
			MessageThreadFragment.this.onHashtagClick(hashTag);
		}

		@Override
		public void onUrlClick(String url, String linkTitle) {
			
			if (skipNextChange) {
				skipNextChange = false;
				return;
			}
			openUrl(url);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		MainActivity baseActivity = (MainActivity) getActivity();
		
		// With resize mode the list shrinks above the keyboard; the size listener in
		// initializeView then scrolls to the newest row. onPause switches back to pan mode.
		baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		baseActivity.enterMessageThreadMode();
		baseActivity.setContentsBackground(DrawableIds.dmBgRepeat);

		// onStop does not close the cursor, so the previous one is closed here before requerying;
		// onDestroyView closes the last one.
		if (cursor != null) {
			cursor.close();
		}
		cursor = queryMessages();
		adapter = new MessageThreadAdapter(this, cursor, authUserId);
		adapter.displayMode(new MessageObserver());

		messageListView.setAdapter(adapter);
		// Scrolls to the end so the newest message is visible.
		messageListView.setSelection(adapter.getCount());
	}

	@Override
	public void onStop() {
		super.onStop();

		MainActivity baseActivity = (MainActivity) getActivity();
		baseActivity.exitMessageThreadMode();
		baseActivity.setContentsBackground(DrawableIds.contentsBg);
	}

	@Override
	public void onPause() {
		super.onPause();

		((MainActivity) getActivity()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Needs the adapter created in onStart. Swaps in a fresh cursor, notifies the list and scrolls
	 * to the end.
	 */
	protected void reloadCursor() {
		cursor = queryMessages();
		adapter.setCursor(cursor);
		adapter.notifyDataSetChanged();
		messageListView.setSelection(adapter.getCount());
	}

	/**
	 * Success and a 404 error both end in removeAndRefresh for the same account and message id.
	 */
	protected void deleteMessage(final long accountId, final long messageId) {
		AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), accountId);
		twitter.setListener(new DeleteMessageCallback(accountId, messageId));
		twitter.destroyDirectMessage(messageId, new DirectMessagesListener() {
			@Override
			public void onDirectMessage(DirectMessageEntry message) {
				removeAndRefresh(accountId, messageId);
			}
		});
	}

	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onHidden() {
		// When the thread is hidden, the parent list is refreshed so it reflects the read state
		// and any new messages.
		refreshParentList();
	}

	@Override
	public void reloadContents() {
		reloadParentTimeline();
	}

	protected void refreshParentList() {
		MessageListFragment parent = findParentFragment();
		if (parent != null) {
			parent.refreshList();
		}
	}

	@Override
	protected void restoreParsedUserId(Bundle args) {
		super.restoreParsedUserId(args);

		targetUserName = args.getString("target_user_name");
		parentContentsKey = args.getString("parent_contents_key");

		focusInputOnStart = args.getBoolean("b_focus_input", false);
	}

	public void onUserClick(String atScreenName, long userId) {
		openUserProfileInAccount(atScreenName, userId);
	}
	
	public void onUserSelected(final String atScreenName, long userId) {
		showUserMenu(atScreenName);
	}
	
	@Override
	protected void initializeView() {
		messageListView = ((MessageListView) contentsView.findViewById(R.id.message_list));
		messageListView.setBackgroundResource(DrawableIds.dmBgRepeat);

		messageListView.setEmptyView(contentsView.findViewById(R.id.message_list_empty));
		// The empty view consumes every touch, so taps on it go no further.
		messageListView.getEmptyView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		messageListView.setOnSizeChangedListener(new MessageListView.OnSizeChangedListener() {
			@Override
			public void onListSizeChanged(int w, int h, int oldw, int oldh) {
				// Any size change, such as the keyboard opening, scrolls back to the newest
				// message.
				messageListView.setSelection(adapter.getCount());
			}
		});

		sendButton = (Button) contentsView.findViewById(R.id.message_send_btn);
		disableSendButton();

		inputText = (EditText) contentsView.findViewById(R.id.message_input_text);
		if (focusInputOnStart) {
			inputText.requestFocus();
			showKeyboard(inputText);
		}
	}

	@Override
	protected void initListeners() {
		// Tapping the header jumps to the oldest message at the top.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageListView.setSelection(0);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		// The fragment is its own watcher; afterTextChanged drives the send-button state.
		inputText.addTextChangedListener(this);
		
	}
	
	public void onMessageLongClick(DirectMessageEntry entry) {
		// Set before the menu opens, so the link tap that follows the long press is swallowed by
		// MessageObserver. The flag stays set until a link callback consumes it.
		skipNextChange = true;
		showMessageMenu(entry);
	}
	
	protected void showMessageMenu(final DirectMessageEntry entry) {
		ActionList actions = new ActionList();
		
		actions.add(getStringSafe(R.string.share), new Runnable() {
			@Override
			public void run() {
				shareText(entry.getText());
			}
		});

		actions.add(getStringSafe(R.string.copy), new Runnable() {
			@Override
			public void run() {
				Utils2.copyToClipboard(entry.getText());
			}
		});
		
		actions.add(getStringSafe(R.string.delete), new Runnable() {
			@Override
			public void run() {
				// Deletes with authUserId, the account that owns this thread.
				deleteMessage(authUserId, entry.getId());
			}
		});

		showDialogWithMessage(actions, getString(R.string.submenu)).show();
	}
}
