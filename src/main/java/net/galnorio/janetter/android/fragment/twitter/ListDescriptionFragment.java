/*
 * Shows one Twitter list in detail: the owner's avatar and name, the list name, a private mark,
 * member and subscriber counts, and a description whose URL, mention, hashtag and cashtag entities
 * become tappable. The list arrives either as JSON in the arguments, used as is, or as an id that
 * is fetched from the API before the first bind, and bindListInfo then fills every view from
 * listInfo. If the signed-in account owns the list, edit and delete buttons appear. Otherwise a
 * follow button subscribes or unsubscribes this account, or, with several accounts, opens a
 * checklist whose changes are applied per account on a background thread. Results are written to
 * ListRepository and reported through callback.onContentsChanged.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.twitter.twittertext.Extractor;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.ListEditActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.TwitterClient;
import net.galnorio.janetter.android.api.twitter.UserListListener;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.colors.ThemeStyles;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.model.profile.text.EntityText;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ProfileImageView;

public class ListDescriptionFragment extends TweetActionFragment implements View.OnClickListener {
    private static final String TAG = ListDescriptionFragment.class.getSimpleName();

    /**
     * Holds the list content; loadingView is added to it while fetching, and restoreScrollPosition
     * replaces its children.
     */
    protected ViewGroup contentsFrame;

    /**
     * Inflated once in initializeView with no parent, so it can be attached to contentsFrame and
     * detached again.
     */
    protected View loadingView;

    private ProfileImageView ownerImage;

    private ImageView ownerCoverImage;
    private ImageView privateMark;
    private TextView listNameText;
    private TextView ownerNameText;
    private TextView descriptionText;
    private TextView memberCountText;
    private TextView subscriberCountText;

    private View followBlock;
    private ProgressBar progressBar;
    private Button followButton;

    private View editBlock;
    private Button editButton;
    private Button deleteButton;

    /**
     * -1 means no id; checkListId rejects it, so after restoreParsedUserId this holds some other
     * value.
     */
    private long listId = -1;
    /**
     * Null until it is read from the arguments' JSON or fetched; binding and every button action
     * read it, so they assume it is set.
     */
    private UserListEntry listInfo = null;

    /**
     * Set when the editor is opened, so the next onReloadRequested reports contents changed once
     * and then clears it.
     */
    private boolean editPending = false;

    /**
     * Message of the last per-account failure in updateListMembership, or null when none failed.
     */
    private String membershipError = null;

    @Override
    public void reloadContents() {
    }

    private void openListTimeline() {
        Bundle args = new Bundle();
        args.putString("list_name", listInfo.name);
        args.putString("list_owner_name", listInfo.user.getScreenName());

        // The list name and the owner's screen name travel as arguments, while the stack key comes
        // from the list id alone.
        openStack(UserListFragment2.listKey(listInfo.id), args);
    }

    private void showEditBlock() {
        hideView(followBlock);
        showView(editBlock);
    }

    private void showFollowBlock() {
        showView(followBlock);
        hideView(editBlock);
    }

    private void hideLoadingProgress() {
        makeViewInvisibleById(loadingView, R.id.loading_progress);
    }

    @Override
    public boolean isUnpinned() {
        return false;
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.list_description);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // A list restored from JSON is bound at once; otherwise it is fetched first and bound when
        // the response arrives.
        if (listInfo == null) {
            loadListInfo();
        } else {
            bindListInfo();
        }
    }

    @Override
    protected View createContentsView(LayoutInflater layoutInflater, ViewGroup container) {
        View view = layoutInflater.inflate(LayoutIds.listDescription, container, false);

        // Consume all touches on this view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning true marks each touch as handled, so it is not passed on.
                return true;
            }
        });

        return view;
    }

    @Override
    protected void restoreParsedUserId(Bundle args) {
        // Full JSON takes precedence: it supplies both listInfo and listId, so no fetch is needed
        // later.
        String json = args.getString("CPKEY_S_LIST_ITEM_JSON");
        if (!Utils2.isEmpty(json)) {
            listInfo = JsonHelper.fromJson(json, UserListEntry.class);
            listId = listInfo.id;
        } else {
            // Without JSON only the id is known. A missing id yields -1, and checkListId then
            // throws IllegalArgumentException, so empty arguments fail here.
            listId = args.getLong("CPKEY_L_LIST_ID", -1L);
        }

        checkListId();
    }

    private void showFollowProgress() {
        hideView(followButton);
        showView(progressBar);
    }

    @Override
    protected void initializeView() {
        loadingView = layoutInflater.inflate(LayoutIds.loading, null);

        contentsFrame = (ViewGroup) contentsView.findViewById(R.id.contents_frame);

        ownerImage = (ProfileImageView) contentsView.findViewById(R.id.list_owner_user_image);
        ownerCoverImage = (ImageView) contentsView.findViewById(R.id.list_owner_user_image_cover);
        ownerImage.setCover(ownerCoverImage);

        privateMark = (ImageView) contentsView.findViewById(R.id.list_private_mark);
        listNameText = (TextView) contentsView.findViewById(R.id.list_name);
        ownerNameText = (TextView) contentsView.findViewById(R.id.list_owner_user_name);

        descriptionText = (TextView) contentsView.findViewById(R.id.list_description_text);
        memberCountText = (TextView) contentsView.findViewById(R.id.list_member_count_text);
        subscriberCountText = (TextView) contentsView.findViewById(R.id.list_subscriber_count_text);

        followBlock = contentsView.findViewById(R.id.list_desc_follow_btn_block);
        progressBar = (ProgressBar) contentsView.findViewById(R.id.list_desc_progress);
        followButton = (Button) contentsView.findViewById(R.id.list_desc_follow_btn);

        editBlock = contentsView.findViewById(R.id.list_desc_edit_btn_block);
        editButton = (Button) contentsView.findViewById(R.id.list_desc_edit_btn);
        deleteButton = (Button) contentsView.findViewById(R.id.list_desc_delete_btn);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).hideTopButtons();
        ((MainActivity) getActivity()).refreshNavMenuFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showHeaderButtons();
        ((MainActivity) getActivity()).reloadNavMenu();
    }

    protected void updateFollowButton() {
        // With two or more accounts the button always reads follow in the accent color, because
        // per-account state is chosen in the account checklist. With one account it shows the
        // current state, with unfollow in orange when already following.
        if (AccountRepository.getAccountCount(getAppContext()) >= 2) {
            followButton.setText(getStringSafe(R.string.follow));
            followButton.setTextColor(getResources().getColor(ColorIds.accent));
        } else {
            if (listInfo.following) {
                followButton.setText(getStringSafe(R.string.unfollow));
                followButton.setTextColor(getResources().getColor(R.color.orange));
            } else {
                followButton.setText(getStringSafe(R.string.follow));
                followButton.setTextColor(getResources().getColor(ColorIds.accent));
            }
        }
    }

    private void showFollowButton() {
        hideView(progressBar);
        showView(followButton);
    }

    private void loadListInfo() {
        AppLog.debug(TAG, "loadListItem start");

        // The loading view covers the frame until the response arrives. On a null response it
        // stays in place with its spinner hidden, and an error message is shown.
        contentsFrame.addView(loadingView);

        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());
        twitter.showUserList(listId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry userList) {
                if (userList == null) {
                    hideLoadingProgress();

                    showMessage(getStringSafe(R.string.error_load_listinfo));

                    return;
                }

                // listId is refreshed from the response, so later requests use the id the server
                // returned.
                listInfo = userList;
                listId = listInfo.id;

                // Binding and removal of the loading view are posted to handler rather than done
                // directly inside the listener.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindListInfo();
                        contentsFrame.removeView(loadingView);
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {
        contentsView.findViewById(R.id.list_timeline_link).setOnClickListener(this);
        contentsView.findViewById(R.id.list_member_count).setOnClickListener(this);
        contentsView.findViewById(R.id.list_subscriber_count).setOnClickListener(this);

        // The loading view also consumes its touches, so they are not passed on while it is shown.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFollowButtonClick();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openListEdit();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteList();
            }
        });
    }

    @Override
    public void restoreScrollPosition() {
        setViewBackground(contentsView, R.id.contents_frame, DrawableIds.contentsBg);

        // The old children are dropped, so every view field has to be looked up again by
        // initializeView before bindListInfo uses them.
        contentsFrame.removeAllViews();

        // Move the contents of a freshly inflated layout into the current frame
        View dummy = layoutInflater.inflate(LayoutIds.listDescription, null);
        ViewGroup dummyFrame = (ViewGroup) dummy.findViewById(R.id.contents_frame);
        // The child is detached from its dummy parent first, because Android's addView throws
        // IllegalStateException for a view that already has a parent.
        View child = dummyFrame.getChildAt(0);
        ((ViewGroup) child.getParent()).removeView(child);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        contentsFrame.addView(child, params);

        // Order matters: the fields are pointed at the new views, then filled, then given
        // listeners. bindListInfo requires listInfo to be loaded already.
        initializeView();
        bindListInfo();
        initListeners();
    }

    @Override
    protected ActionList createDialog() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the three link rows use this listener; the buttons have their own anonymous
        // listeners.
        int id = view.getId();
        if (id == R.id.list_timeline_link) {
            openListTimeline();
        } else if (id == R.id.list_member_count) {
            openMemberList();
        } else if (id == R.id.list_subscriber_count) {
            openSubscriberList();
        }
    }

    private void openMemberList() {
        openUser(ListMembersFragment.membersKey(listId));
    }

    private void openSubscriberList() {
        openUser(ListSubscribersFragment.membersKey(listId));
    }

    protected void confirmDeleteList() {
        // deleteListRequest is passed as the Runnable, so no request is sent until
        // showActionSnackbar runs it.
        showActionSnackbar(
            getString(R.string.confirm_list_delete, listInfo.name),
            new Runnable() {
                @Override
                public void run() {
                    deleteListRequest();
                }
            }
        );
    }

    protected void deleteListRequest() {
        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());
        twitter.destroyUserList(listId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry userList) {
                // This runs before the null check, so the follow button reappears even when the
                // request failed.
                showFollowButton();

                if (userList == null) {
                    return;
                }

                // On success the cached copy for this account is removed, listeners are told, and
                // MainActivity reloads its contents.
                ListRepository.deleteList(getAppContext(), authUserId, listId);

                callback.onContentsChanged();

                ((MainActivity) getActivity()).reloadContents();
            }
        });
    }

    protected void openListEdit() {
        // requestReloadOnResume together with editPending makes the return from ListEditActivity
        // rebind from the cache and report the change once.
        requestReloadOnResume();

        editPending = true;

        Intent intent = new Intent(getActivity(), ListEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("JN_EX_L_AUTH_USER_ID", authUserId);
        // The editor receives the full entry as JSON under JN_EX keys, which are distinct from the
        // CPKEY keys read in restoreParsedUserId.
        bundle.putString("JN_EX_S_LIST_ITEM_JSON", JsonHelper.toJson(listInfo));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    protected void reloadListInfo() {
        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());
        // Cancels this account's subscription. On success the cached entry is deleted and the
        // returned entry replaces listInfo, whose following flag the next bind uses for the button
        // label.
        twitter.destroyUserListSubscription(listId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry userList) {
                showFollowButton();

                if (userList == null) {
                    return;
                }

                ListRepository.deleteList(getAppContext(), authUserId, listId);

                listInfo = userList;
                bindListInfo();

                callback.onContentsChanged();
            }
        });
    }

    protected void followListRequest() {
        AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());
        // Subscribes this account; the returned entry is cached through saveList and becomes
        // listInfo before rebinding.
        twitter.createUserListSubscription(listId, new UserListListener() {
            @Override
            public void onUserList(UserListEntry userList) {
                showFollowButton();

                if (userList == null) {
                    return;
                }

                ListRepository.saveList(getAppContext(), authUserId, userList);

                listInfo = userList;
                bindListInfo();

                callback.onContentsChanged();
            }
        });
    }

    @Override
    protected void onReloadRequested() {
        // The cached entry for this account wins when present; a null result keeps the current
        // listInfo rather than clearing it.
        UserListEntry item = ListRepository.loadList(getAppContext(), authUserId, listId);
        if (item != null) {
            listInfo = item;
        }

        bindListInfo();

        // Reports the change only once per edit. updateListMembership also calls this method, so a
        // pending edit is reported there too.
        if (editPending) {
            editPending = false;
            callback.onContentsChanged();
        }
    }

    protected void onFollowButtonClick() {
        // Several accounts open the checklist. A single account toggles on listInfo.following,
        // showing the progress bar while the request runs.
        if (AccountRepository.hasMultipleAccounts(getAppContext())) {
            prepareAccountPicker();
        } else {
            if (listInfo.following) {
                unfollowList();
            } else {
                followList();
            }
        }
    }

    protected void followList() {
        showFollowProgress();

        followListRequest();
    }

    protected void unfollowList() {
        showFollowProgress();

        reloadListInfo();
    }

    private void checkListId() {
        if (listId == -1) {
            throw new IllegalArgumentException("Invalid Argument");
        }
    }

    private void showLinkifiedDescription(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(text);

        // Entity indices point into text, and spannable holds the same characters, so each start
        // and end maps directly. For example, in "See #news" the hashtag spans 4 to 9 and value is
        // "#news".
        Extractor extractor = new Extractor();
        List<Extractor.Entity> entities;

        entities = extractor.extractEntitiesWithIndices(text);

        for (Extractor.Entity entity : entities) {
            int start = entity.getStart();
            int end = entity.getEnd();
            String value = text.substring(start, end);

            // Each entity gets two spans: a click span from createSpan carrying the entity text,
            // and a clickable text appearance.
            spannable.setSpan(createSpan(entity, value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(Utils2.createTextAppearanceSpan(getAppContext(), ThemeStyles.clickableStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is needed for the click spans to receive taps.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionText.setText(spannable.subSequence(0, spannable.length()), TextView.BufferType.SPANNABLE);
    }

    private void bindListInfo() {
        ownerImage.setImageUrl(listInfo.user.getProfileImageUrl());
        listNameText.setText(listInfo.name);
        ownerNameText.setText(listInfo.user.getDisplayName());

        ViewUtils.setVisible(privateMark, !listInfo.isPublic);

        memberCountText.setText(String.valueOf(listInfo.memberCount));
        subscriberCountText.setText(String.valueOf(listInfo.subscriberCount));

        // Entities are extracted from the unescaped string that is displayed, so their indices
        // match the shown text. An empty result skips the update and leaves the view's current
        // text.
        String description = EntityText.unescapeHtml(listInfo.description);
        if (!Utils2.isEmpty(description)) {
            showLinkifiedDescription(description);
        }

        // Ownership is decided by comparing the list owner's user id with the signed-in account
        // id.
        if (listInfo.user.getUserId() == authUserId) {
            showEditBlock();
        } else {
            showFollowBlock();
            updateFollowButton();
        }
    }

    private void prepareAccountPicker() {
        final List<Account> accounts = AccountRepository.getAccounts(getAppContext());
        final int count = accounts.size();

        final String[] names = new String[count];
        final boolean[] checked = new boolean[count];

        // One label and one initial check per account are filled in the background step. The
        // post-run step then shows the dialog, so the arrays are complete before the dialog reads
        // them.
        CompatAsyncTask.createWithPostRun(
            new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < count; i++) {
                        // Labels are the screen names prefixed with "@".
                        names[i] = "@" + accounts.get(i).screenName;

                        long targetId = accounts.get(i).accountId;
                        if (authUserId == targetId) {
                            // The active account uses the in-memory flag. Other accounts read
                            // their own cached copy, and a missing copy counts as not following.
                            checked[i] = listInfo.following;
                        } else {
                            UserListEntry info = ListRepository.loadList(getAppContext(), targetId, listId);
                            checked[i] = (info == null ? false : info.following);
                        }
                    }
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    showAccountSelectDialog(accounts, names, checked);
                }
            }
        ).executeParallel(new Void[0]);
    }

    private void showAccountSelectDialog(final List<Account> accounts, final String[] names, final boolean[] checked) {
        final int size = accounts.size();

        // original is copied before the dialog edits checked, so OK can compare each account's
        // starting and final state.
        final boolean[] original = checked.clone();

        final ArrayList<Long> idsToAdd = new ArrayList<Long>();
        final ArrayList<Long> idsToDel = new ArrayList<Long>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.select_account))
            .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            })
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only changed rows produce requests: unchecked to checked subscribes, and
                    // checked to unchecked unsubscribes. For example, original [true,false] and
                    // checked [false,true] put account 0 in idsToDel and account 1 in idsToAdd.
                    for (int i = 0; i < size; i++) {
                        if (!original[i] && checked[i]) {
                            idsToAdd.add(accounts.get(i).accountId);
                        } else if (original[i] && !checked[i]) {
                            idsToDel.add(accounts.get(i).accountId);
                        }
                    }

                    // With no change nothing runs; the dialog has no cancel button, and closing it
                    // sends no request.
                    if (idsToAdd.size() > 0 || idsToDel.size() > 0) {
                        updateListMembership(idsToAdd, idsToDel);
                    }
                }
            });

        builder.show();
    }

    private void updateListMembership(final ArrayList<Long> idsToAdd, final ArrayList<Long> idsToDel) {
        getBaseActivity().showProgressDialog(getString(R.string.waiting));
        // Reset so that only failures from this run are shown.
        membershipError = null;

        CompatAsyncTask.createWithPostRun(
            new Runnable() {
                @Override
                public void run() {
                    // Subscriptions run before unsubscriptions, each call blocking inside the
                    // background runnable.
                    addListToAccounts(idsToAdd);
                    removeListFromAccounts(idsToDel);
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().dismissProgressDialog();

                    // Only the last failure's message is shown, since each failure overwrites the
                    // previous one.
                    if (membershipError != null) {
                        showMessage(membershipError);
                        membershipError = null;
                    }

                    // Rebinds from the cache that the add and remove steps just updated, then
                    // notifies listeners.
                    onReloadRequested();

                    callback.onContentsChanged();
                }
            }
        ).executeParallel(new Void[0]);
    }

    protected void addListToAccounts(ArrayList<Long> idsToAdd) {
        if (idsToAdd == null) return;

        for (long id : idsToAdd) {
            TwitterClient twitter = new TwitterClient(getAppContext(), id);
            try {
                // Each account uses its own client, and each failure is caught per account, so the
                // loop goes on with the remaining ids.
                UserListEntry info = twitter.subscribeUserList(listId);
                ListRepository.saveList(getAppContext(), id, info);
            } catch (Exception e) {
                AppLog.debug(TAG, "subscribeUserList failed: " + e);
                // getMessage may return null, so the text falls back to toString.
                membershipError = (e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    protected void removeListFromAccounts(ArrayList<Long> idsToDel) {
        if (idsToDel == null) return;

        for (long id : idsToDel) {
            TwitterClient twitter = new TwitterClient(getAppContext(), id);
            try {
                twitter.unsubscribeUserList(listId);
                ListRepository.deleteList(getAppContext(), id, listId);
                // Only the active account's in-memory flag is updated here; if the reload then
                // finds no cached entry, listInfo still shows not following.
                if (id == authUserId) {
                    listInfo.following = false;
                }
            } catch (Exception e) {
                AppLog.debug(TAG, "unsubscribeUserList failed: " + e);
                membershipError = (e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    public static String getDescriptionKey(long userId) {
        // Produces keys of the form list_description.<userId>; for example, 42 gives
        // list_description.42.
        return String.format("%s.%d", "list_description", userId);
    }
}
