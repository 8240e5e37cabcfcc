/*
 * Shows the direct-message conversation list for one account, reading rows from
 * DirectMessageRepository through a cursor bound to a ConversationAdapter. onStart sets the active
 * flag and loads the cursor, and onPause clears that flag; loadMessages and onServiceSuccess both
 * do nothing while it is false. loadMessages may call refreshData, which asks the base activity
 * for a message timeline update starting from the newest stored ids. When that update succeeds,
 * onServiceSuccess requeries the list and runs, once, any action stored by setPendingAction.
 * Tapping a row opens a MessageThreadFragment for that conversation's counterpart.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.ConversationAdapter;
import net.galnorio.janetter.android.fragment.PullableListFragment;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.DirectMessageEntry;
import net.galnorio.janetter.android.model.profile.DirectMessageRepository;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;

public class MessageListFragment extends PullableListFragment {

    private static final String LOG_TAG = MessageListFragment.class.getSimpleName();

    /* ADAPTER */
    protected ConversationAdapter adapter;

    /* CURSOR */
    protected Cursor cursor;

    /* FLAGS */
    protected boolean active = false;
    
    /* RUNNABLE */
    protected Runnable pendingAction = null;


    @Override
    protected ActionList createDialog() {
        // Builds the options menu. The bookmark label is picked from bookmarked when the menu is
        // built, and the runnable checks the flag again when it runs.
        ActionList o = new ActionList();

        o.add(getString(bookmarked ? R.string.remove_bookmark : R.string.add_bookmark),
                new Runnable() {
                    @Override
                    public void run() {
                        if (bookmarked) {
                            unpinContents();
                        }
                        else {
                            addPinnedContents();
                        }
                    }
                });

        o.add(getStringSafe(R.string.read_all),
                new Runnable() {
                    @Override
                    public void run() {
                        // Marks rows read in the adapter and in the activity's per-key state, then
                        // requeries so the list shows the new read state.
                        adapter.markAllAsRead();
                        ((MainActivity) getBaseActivity()).markAsReadByKey(contentsKey);
                        MessageListFragment.this.refreshList();
                    }
                });

        o.add(getStringSafe(R.string.reload),
                new Runnable() {
                    @Override
                    public void run() {
                        refreshData(false);
                    }
                });

        o.add(getStringSafe(R.string.clear_and_reload),
                new Runnable() {
                    @Override
                    public void run() {
                        // The store is emptied first, so the update that follows takes its
                        // since-ids from the emptied repository rather than the old newest
                        // messages.
                        clearMessageCache();
                        refreshData(false);
                    }
                });

        return o;
    }

    /**
     * Deletes this account's stored messages, requeries, drops the timeline info for this key,
     * requeries again, then marks the key read in the activity.
     */
    private void clearMessageCache() {
    	DirectMessageRepository.clearMessages(getAppContext(), authUserId);
        refreshList();
        TimelineInfoStore.removeInfo(contentsKey);
        refreshList();
        
        MainActivity activity = ((MainActivity) getBaseActivity());
        activity.markAsReadByKey(contentsKey);
    }

    /* QUERY CURSOR */
    private Cursor queryMessages() {
        return DirectMessageRepository.loadAllMessages(getAppContext(), authUserId);
    }

    /**
     * For example, authUserId 42 gives "message.42".
     */
    public static String buildListKey(long authUserId) {
        return String.format("%s.%d", "message", authUserId);
    }

    /**
     * 「個人宛メッセージ」一覧の title を返す。
     */
    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.direct_message);
    }

    @Override
    public void refreshData(boolean showProgress) {
        // No new update starts while TimelineInfoStore reports this key active and not stale. Only
        // the loading state is cleared, and no progress dialog is shown.
        if (TimelineInfoStore.isActive(contentsKey)
                && !TimelineInfoStore.isStale(contentsKey)) {
            clearLoading();
            return;
        }
        
        if (showProgress) {
            ((MainActivity) getActivity()).showProgressDialog(getStringSafe(R.string.reload_now));
        }
        
        // The first argument is the send-side since-id and the second the receive-side one,
        // matching the parameter order of startTimelineUpdate.
        startTimelineUpdate(
        		DirectMessageRepository.loadLatestMessageIdAlt(getAppContext(), authUserId),
        		 DirectMessageRepository.loadLatestMessageId(getAppContext(), authUserId));
    }

    @Override
    public void onPause() {
    	AppLog.info(LOG_TAG, "onPause: " + contentsKey);
    	
        super.onPause();
        
        // Cleared after super.onPause, so updates that finish while in the background skip the UI
        // work in onServiceSuccess.
        active = false;
    }

    public void onTargetClick(String atScreenName, long userId) {
        openUserProfileInAccount(atScreenName, userId);
    }

    @Override
    public void onStart() {
    	AppLog.info(LOG_TAG, "onStart: " + contentsKey);
    	
        super.onStart();

        active = true;
        
        // The empty view shows a loading-cache text until loadMessages replaces it with the
        // empty-list text.
        showLoadingCache();
        
        // A bookmarked list waits 800 ms before querying while the activity is still launching.
        // The delayed call checks active again, so nothing loads if the fragment has already
        // paused.
        if (bookmarked && ((MainActivity) getBaseActivity()).isLaunching()) {
            loadMessagesDelayed(800L);
        }
        else {
            loadMessages();
        }
    }

    @Override
    public void onStop() {
    	AppLog.info(LOG_TAG, "onStop: " + contentsKey);
    	
        super.onStop();

        // The cursor is closed here and requeried by the next onStart.
        closeCursor(cursor);
    }

    protected void loadMessages() {
        if (!active) {
            /* 裏に回っているならreturn */
            return;
        }
        
        cursor = queryMessages();
        
        adapter = new ConversationAdapter(this, cursor, authUserId, contentsKey);
        listView.setAdapter(adapter);

        // Leaving the paused state clears any pending loading first, then unpauses the key.
        if (TimelineInfoStore.isPaused(contentsKey)) {
			
			if (TimelineInfoStore.isPending(contentsKey)) {
	            clearLoading();
	        }

            TimelineInfoStore.setPaused(contentsKey, false);
        }
        
        // The automatic refresh runs only until one update has succeeded (refreshOnce is set in
        // onServiceSuccess), and never for a bookmarked list.
        if (!refreshOnce && !bookmarked) {
            refreshData(true);
        }

        showEmptyMessage();
        
        /* pendingCountをRESET */
        TimelineInfoStore.takePendingCount(contentsKey);

    }
    
    protected void loadMessagesDelayed(long wait) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages();
            }
        }, wait);
    }

    @Override
    public void reloadContents() {
        // Offers two ways to choose a new message target instead of reloading: from followers or
        // by user search. Both pass authUserId and contentsKey to the activity.
        ActionList dialog = new ActionList();

        dialog.add(getString(R.string.message_target_from_follower),
                new Runnable() {
                    @Override
                    public void run() {
                        MainActivity parent = (MainActivity) getActivity();
                        parent.showAccountDialog(authUserId, contentsKey);
                    }
                });
        dialog.add(getStringSafe(R.string.message_target_user_search),
                new Runnable() {
                    @Override
                    public void run() {
                        MainActivity parent = (MainActivity) getActivity();
                        parent.showUserDialog(authUserId, contentsKey);
                    }
                });
        
        showDialogWithMessageRes(dialog, R.string.message_target_title).show();
    }

    @Override
    protected void initListeners() {
    	super.initListeners();
    	
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views. For example, with one header, position 3
                // maps to conversation 2. A null entry is ignored.
                int adjusted = position - listView.getHeaderViewsCount();
                DirectMessageEntry entry = adapter.getConversationAt(adjusted);

            	if (entry != null) {

	                // The conversation is marked read before its thread opens.
	                adapter.updateReadState(entry.getTargetUserId(), entry.getId());
	                openThreadFor(entry.getCounterpart());
	            }
            }
        });
    }

	/**
	 * The key comes from MessageThreadFragment.buildThreadKey. parent_contents_key lets the thread
	 * find this fragment again later to refresh it or store a pending action.
	 */
	public void openThreadFor(final UserInfo userInfo) {
		
		String key = MessageThreadFragment.buildThreadKey(userInfo.getUserId(), authUserId);
		Bundle args = new Bundle();
		// Uses the display name or the @ screen name, depending on the app setting.
		args.putString("target_user_name",
				AppSettings.isUseDisplayName() ? userInfo.getDisplayName() : userInfo.getAtScreenName());
		args.putString("parent_contents_key", contentsKey);

		MainActivity baseActivity = (MainActivity) getActivity();
		baseActivity.openContents(key, authUserId, args);
	}

    public void onTargetSelected(final String atScreenname, long userId) {

        showUserMenu(atScreenname);
	}
    

    private void startTimelineUpdate(long sendSinceId, long recvSinceId) {
        AppLog.debug(LOG_TAG, "startUpdateTimelineService." + " " + sendSinceId + " " + recvSinceId);

    	Bundle extras = new Bundle();
		
    	extras.putLong("JN_EX_L_MSG_SEND_SINCE_ID", sendSinceId);
		extras.putLong("JN_EX_L_MSG_RECV_SINCE_ID", recvSinceId);
				
		extras.putInt("JN_EX_I_PAGING_COUNT", AppSettings.getDefaultPagingCount());
		// Asks for a fresh top-of-timeline fetch rather than a gap fill, using the paging count
		// set in AppSettings.
		extras.putBoolean("JN_EX_B_GAP", false);
		
		getBaseActivity().startMessageTimelineUpdate(contentsKey, authUserId, extras);	
	}

    /**
     * Only one action is held. A later call replaces one that has not run yet, and it runs at the
     * next onServiceSuccess that finds the fragment active.
     */
    public void setPendingAction(Runnable run) {
    	pendingAction = run;
    }
    
    protected void showLoadingCache() {
        setEmptyText(getStringSafe(R.string.loading_cache));
    }

    protected void showEmptyMessage() {
        setEmptyText(getStringSafe(R.string.empty_message));
    }

    public void refreshList() {
        // Does nothing before loadMessages has created the adapter.
        if (adapter != null) {
            cursor = queryMessages();
            adapter.replaceCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onServiceSuccess(Bundle extras) {
    	AppLog.debug(LOG_TAG, "notifySuccessTimelineUpdated");
    	
        // Set even while inactive, so a later loadMessages does not start another automatic
        // refresh.
        refreshOnce = true;

        if (!active) {
        	AppLog.debug(LOG_TAG, "notifySuccessTimelineUpdated not active.");
        	return;
        }

        TimelineInfoStore.takePendingCount(contentsKey);
        refreshList();
        clearLoading();

        MainActivity baseActivity = (MainActivity) getActivity();
        baseActivity.dismissProgressDialog();
        // Cleared after running, so the action fires at most once.
        if (pendingAction !=  null) {
        	pendingAction.run();
        	pendingAction = null;
        }
    }
}
