/*
 * Base for every content page. newInstance turns a content key into the matching page subclass and
 * stores the key, account id, pin flag and title in its arguments. onCreate restores those from
 * saved state or arguments, onCreateView inflates the layout and sets up the header before
 * initializeView, onActivityCreated installs listeners, and onResume re-themes the page and runs
 * any reload requested while it was away. It also turns text entities into clickable spans that
 * open a hashtag search, a profile, or a URL in a Custom Tab or the browser, and it tracks whether
 * the page is pinned.
 */
package net.galnorio.janetter.android.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;

import com.twitter.twittertext.Extractor;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.ContentsCallback;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.fragment.twitter.FavoritesFragment;
import net.galnorio.janetter.android.fragment.twitter.FollowersFragment;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.ListDescriptionFragment;
import net.galnorio.janetter.android.fragment.twitter.ListMembersFragment;
import net.galnorio.janetter.android.fragment.twitter.ListMembersManageFragment;
import net.galnorio.janetter.android.fragment.twitter.ListMembershipsFragment;
import net.galnorio.janetter.android.fragment.twitter.ListSubscribersFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageThreadFragment;
import net.galnorio.janetter.android.fragment.twitter.OneTweetFragment;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.fragment.twitter.ReplyChainFragment;
import net.galnorio.janetter.android.fragment.twitter.RetweetTimelineFragment;
import net.galnorio.janetter.android.fragment.twitter.RetweetedTimelineFragment;
import net.galnorio.janetter.android.fragment.twitter.SearchFragment;
import net.galnorio.janetter.android.fragment.twitter.UserListFragment;
import net.galnorio.janetter.android.fragment.twitter.UserListFragment2;
import net.galnorio.janetter.android.fragment.twitter.UserListsFragment;
import net.galnorio.janetter.android.fragment.twitter.UserSearchFragment;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.receiver.ClipboardReceiver;
import net.galnorio.janetter.android.receiver.ShareReceiver;
import net.galnorio.janetter.android.receiver.TweetReceiver;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.view.ContentsHeaderView;

public abstract class ContentsFragment extends BaseFragment {
    public static final String TAG = ContentsFragment.class.getSimpleName();

    /**
     * Account the page acts as; restored from the CONTENTS_PARAM_L_AUTH_USER_ID argument.
     */
    protected long authUserId;
    /**
     * Taken from section 1 of contentsKey, falling back to authUserId; the header shows the
     * account image only when the two match.
     */
    protected long parsedUserId;
    protected String contentsKey = null;
    protected boolean bookmarked = false;
    /**
     * True between onResume and onPause; subclasses read it through isContentsResumed.
     */
    private boolean resumed = false;
    /**
     * Set by requestReloadOnResume and consumed once by the next onResume.
     */
    private boolean reloadOnResume = false;

    protected View contentsView = null;
    protected ContentsHeaderView headerView = null;
    protected ViewGroup contentsContainer = null;
    protected String title = null;
    protected ContentsCallback callback = null;

    protected LayoutInflater layoutInflater;


    /**
     * Requires headerView, so it may run only after initHeader has found it.
     */
    private void updateHeaderTitle() {
        headerView.setHeaderTitle(title);
        updateHeaderMaxWidth();
    }

    private void markResumed() {
        resumed = true;
    }

    private PendingIntent createCopyUrlIntent() {
        // ClipboardReceiver is invoked when "Copy URL" is tapped
        final Intent intent = new Intent(getActivity(), ClipboardReceiver.class);
        // The three menu intents share request code 0 but target different receiver classes, so
        // their PendingIntents do not replace one another.
        return PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
    }

    private PendingIntent createShareUrlIntent() {
        // ShareReceiver is invoked when "Share URL" is tapped
        final Intent intent = new Intent(getActivity(), ShareReceiver.class);
        return PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
    }

    private PendingIntent createTweetUrlIntent() {
        // TweetReceiver is invoked when "Tweet URL" is tapped
        final Intent intent = new Intent(getActivity(), TweetReceiver.class);
        return PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
    }

    private void markPaused() {
        resumed = false;
    }

    public static ContentsFragment newBookmarkInstance(Pin pin) {
        AppLog.info(TAG, "newBookmarkInstance " + pin.key);
        // Opens a pinned page: the pin's text becomes the title, the pin flag is true and the
        // pin's own bundle becomes the arguments.
        return newInstance(pin.key, pin.userId, pin.text, true, pin.toBundle());
    }

    /**
     * Returns null for a key that matches no type; the bundle then gets no arguments and none are
     * set.
     */
    public static ContentsFragment newInstance(String contentsKey, long authUserId, String title, boolean isBookmark, Bundle bundle) {


        TweetActionFragment fragment = null;

        TimelineKey pageId = new TimelineKey(contentsKey);

        // Checks run in this order and the first match wins, so a key that satisfies two tests
        // gets the earlier fragment.
        if (pageId.isHome()) {
            fragment = new HomeFragment();
        } else if (pageId.isMention()) {
            fragment = new MentionsFragment();
        } else if (pageId.isMessage()) {
            fragment = new MessageListFragment();
        } else if (pageId.isMessageThread()) {
            fragment = new MessageThreadFragment();
        } else if (pageId.isList()) {
            fragment = new UserListFragment2();
        } else if (pageId.isSearch()) {
            fragment = new SearchFragment();
        } else if (pageId.isFav()) {
            fragment = new FavoritesFragment();
        } else if (pageId.isRtByMe()) {
            fragment = new RetweetTimelineFragment();
        } else if (pageId.isRtOfMe()) {
            fragment = new RetweetedTimelineFragment();
        } else if (pageId.isReplyChainTweet()) {
            // Reply-chain and related-tweet keys both open ReplyChainFragment.
            fragment = new ReplyChainFragment();
        } else if (pageId.isRelatedTweet()) {
            fragment = new ReplyChainFragment();
        } else if (pageId.isTwitterProfile()) {
            fragment = new ProfileFragment();
        } else if (pageId.isUser()) {
            fragment = new UserTimelineFragment();
        } else if (pageId.isFriends()) {
            fragment = new UserListFragment();
        } else if (pageId.isFollowers()) {
            fragment = new FollowersFragment();
        } else if (pageId.isLists()) {
            fragment = new UserListsFragment();
        } else if (pageId.isListManagement()) {
            fragment = new ListMembersManageFragment();
        } else if (pageId.isListDescription()) {
            fragment = new ListDescriptionFragment();
        } else if (pageId.isListMemberships()) {
            fragment = new ListMembershipsFragment();
        } else if (pageId.isListMembers()) {
            fragment = new ListMembersFragment();
        } else if (pageId.isListSubscribers()) {
            fragment = new ListSubscribersFragment();
        } else if (pageId.isUserSearch()) {
            fragment = new UserSearchFragment();
        } else if (pageId.isOneTweet()) {
            fragment = OneTweetFragment.newInstance();
        }


        if (bundle == null) {
            // A caller's bundle is written into directly rather than copied, so the keys below end
            // up in the caller's object too.
            bundle = new Bundle();
        }

        if (fragment != null) {
            // Required to restore the contents when the Activity is recreated
            bundle.putString("CONTENTS_PARAM_S_KEY", contentsKey);
            bundle.putLong("CONTENTS_PARAM_L_AUTH_USER_ID", authUserId);
            bundle.putBoolean("CONTENTS_PARAM_B_BOOKMARK", isBookmark);
            bundle.putString("CONTENTS_PARAM_S_TITLE", title);

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    public static ContentsFragment newStackInstance(String pageId, long authUserId, Bundle bundle) {
        AppLog.info(TAG, "newStackInstance " + pageId);
        // The title is null here, so restoreState will fill it from getDefaultTitle.
        return newInstance(pageId, authUserId, null, false, bundle);
    }

    private void openInCustomTab(String url) {
        final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .addMenuItem(getString(R.string.label_copy_url), createCopyUrlIntent())
                        .addMenuItem(getString(R.string.label_share_url), createShareUrlIntent())
                        .addMenuItem(getString(R.string.label_tweet_url), createTweetUrlIntent())
                        .build();


        // Any failure to launch the tab is logged and the same URL is then opened through
        // openInBrowser.
        try {
            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
        } catch (Exception e) {
            FileLogger.error("Chrome tab fail. " + e.toString());
            openInBrowser(url);
        }
    }

    private void openHashtag(String tag) {
        ((MainActivity) getActivity()).openSearchContents(tag, authUserId);
    }

    private void openMention(String tag) {
        if (tag != null && tag.length() >= 2) {
            openUserWithId(ProfileFragment.buildProfileKey(tag.substring(1)), getUserId());
        }
    }

    /**
     * Shows the account image only when authUserId is positive and equals the id parsed from the
     * key, e.g. auth 42 and section "42" show it, while section "99" hides it.
     */
    protected void updateHeaderImage() {
        if (authUserId > 0 && authUserId == parsedUserId) {
            showHeaderBackground();
        } else {
            hideHeaderImage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView's caller so that every view built by
        // initializeView already exists.
        initListeners();
    }

    protected void addPinnedContents() {
        AppLog.debug(TAG, "addPinnedContents " + contentsKey);

        //Bookmarkedフラグは気にせず、直接ピン留め処理を実行
        bookmarked = true;

        // The new pin goes after all stored ones, e.g. a last sort order of 4 gives 5.
        final int nextSortOrder = PinStore.getLastSortOrder(getAppContext()) + 1;
        final Pin pin = new Pin(contentsKey, authUserId, title, nextSortOrder);

        // Copying the arguments lets the pinned page be rebuilt later with the same extras.
        pin.loadBundle(getArguments());
        ((MainActivity) getActivity()).addBookmarkAndOpen(pin);
    }

    public void clearReloadOnResume() {
        reloadOnResume = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ContentsCallback.
        callback = (ContentsCallback) activity;
    }

    /**
     * Called from onResume and onThemeChanged; subclasses extend it and must call super so the
     * header is refreshed too.
     */
    protected void refreshContents() {
        updateHeaderImage();
        headerView.applyTheme();
    }

    /**
     * Called by MainActivity after the theme has changed, to apply the new theme to this page.
     */
    public void onThemeChanged() {
        refreshContents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring is skipped when contentsKey is already set on this instance; otherwise saved
        // state is used only if it carries the key, and the arguments from newInstance are used in
        // every other case.
        if (contentsKey == null) {
            Bundle source = null;

            if (savedInstanceState != null && savedInstanceState.containsKey("CONTENTS_PARAM_S_KEY")) {
                AppLog.verbose(TAG, "onCreate: state is reuse.");
                source = savedInstanceState;
            } else {
                // new state
                AppLog.verbose(TAG, "onCreate: new state.");
                source = getArguments();
            }

            restoreState(source);
        }

        AppLog.info(TAG, "onCreate done. " + contentsKey);
    }


    /**
     * Only URL, mention and hashtag entities get a span; any other type returns null, which
     * callers must handle.
     */
    protected LinkSpan createSpan(Extractor.Entity entity, String text) {

        switch (entity.getType()) {
            case URL:
                return new UrlSpan(text);
            case MENTION:
                return new MentionSpan(text);
            case HASHTAG:
                return new HashtagSpan(text);
            default:
                return null;

        }
    }


    /**
     * Inner, non-static span classes so their click handlers can call this fragment's open
     * methods.
     */
    public class HashtagSpan extends LinkSpan {
        public HashtagSpan(String text) {
            super(text);
        }

        @Override
        public void onClick(View view) {
            openHashtag(text);
        }
    }

    public class MentionSpan extends LinkSpan {
        public MentionSpan(String text) {
            super(text);
        }

        @Override
        public void onClick(View view) {
            openMention(text);
        }
    }

    public class UrlSpan extends LinkSpan {
        public UrlSpan(String text) {
            super(text);
        }

        @Override
        public void onClick(View view) {
            String url = text;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            openUrl(url);
        }
    }

    /**
     * Keeps the entity text for the click handler and the link styling from ClickableSpan,
     * removing only the underline.
     */
    public class LinkSpan extends ClickableSpan {
        final protected String text;

        public LinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            // handled by subclasses
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }


    /**
     * Uses the stored profile image for authUserId; when none is available it returns and leaves
     * the header untouched.
     */
    protected final void showHeaderBackground() {
        final Bitmap bm = ImageUtils.loadProfileImage(getAppContext(), authUserId);
        if (bm == null) return;

        final Bitmap rounded = ImageUtils.toRoundedCorners(bm, 0.05F);
        headerView.setAccountBitmap(rounded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView " + contentsKey);
        // Stored first because createContentsView and subclass initializeView methods, such as the
        // footer setup, inflate through layoutInflater.
        layoutInflater = inflater;

        contentsView = createContentsView(inflater, container);
        // initHeader must precede initializeView so the header is in place before subclass views
        // are wired.
        initHeader();
        initializeView();
        ((MainActivity) getBaseActivity()).updateAddBookmarkVisibility(contentsKey, isUnpinned());

        return contentsView;
    }

    protected abstract View createContentsView(LayoutInflater inflater, ViewGroup container);

    public abstract void reloadContents();

    public boolean isUnpinned() {
        return !bookmarked;
    }

    public abstract String getDefaultTitle();

    /**
     * Parses section 1 of the key as a long, e.g. "123" gives 123; a null, empty or unparsable
     * section such as "abc" leaves the result at authUserId.
     */
    protected long parseUserId(String contentsKey) {
        long result = authUserId;
        String userId = TimelineKey.extractSection(contentsKey, 1);

        if (userId != null && !userId.equals("")) {
            try {
                result = Long.valueOf(userId);
            } catch (Exception e) {
            }
        }

        return result;
    }

    protected abstract void initializeView();

    public long getAuthUserId() {
        return authUserId;
    }

    protected long getUserId() {
        return authUserId;
    }

    protected boolean isHeaderSkipped() {
        return false;
    }

    protected final void hideHeaderImage() {
        headerView.hideAccountImageBlock();
    }

    /**
     * args must not be null; a missing key yields null, 0 or false, and an empty or absent title
     * falls back to getDefaultTitle, which is called before any view exists.
     */
    protected void restoreState(Bundle args) {
        contentsKey = args.getString("CONTENTS_PARAM_S_KEY");
        authUserId = args.getLong("CONTENTS_PARAM_L_AUTH_USER_ID");
        bookmarked = args.getBoolean("CONTENTS_PARAM_B_BOOKMARK");
        title = args.getString("CONTENTS_PARAM_S_TITLE");

        // Runs after contentsKey is assigned because the default parse reads it; subclasses may
        // override it to read the id from args instead.
        restoreParsedUserId(args);

        if (title == null || title.equals("")) {
            title = getDefaultTitle();
        }
    }

    protected void restoreParsedUserId(Bundle args) {
        parsedUserId = parseUserId(contentsKey);
    }


    protected void initHeader() {
        headerView = (ContentsHeaderView) contentsView.findViewById(R.id.contents_header_area);

        // Image before title: the title width is then capped by updateHeaderMaxWidth using
        // MainActivity's header text width.
        updateHeaderImage();
        updateHeaderTitle();
    }

    protected boolean isContentsResumed() {
        return resumed;
    }

    @Override
    public void onPause() {
        super.onPause();

        markPaused();
    }

    protected void updateHeaderMaxWidth() {
        headerView.setHeaderTitleMaxWidth(((MainActivity) getActivity()).getContentsHeaderTextWidth());
    }


    public void onFirstShow() {
    }

    public void requestReloadOnResume() {
        reloadOnResume = true;
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume: " + contentsKey);
        super.onResume();

        // Marked resumed before refreshContents so theme-refresh code in subclasses already sees
        // the page as active.
        markResumed();
        refreshContents();

        if (reloadOnResume) {
            // The flag is cleared after the reload hook runs, so one request triggers exactly one
            // reload, and a request made inside onReloadRequested is dropped.
            onReloadRequested();
            clearReloadOnResume();
        }
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.info(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.debug(TAG, "onStart: " + contentsKey);

        super.onStart();
    }

    public void onHidden() {
    }

    public void restoreScrollPosition() {
        // for override
    }

    public void pinContents() {
        // Does nothing when already pinned, so repeated calls cannot add the same page twice.
        if (isUnpinned()) {
            addPinnedContents();
        }
    }

    public void showOptionsMenu() {
        showDialog(createDialog()).show();
    }


    protected void openUrl(String url) {


        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // Custom Tabs are used only on API 16 and above and only when the setting is on; otherwise
        // the system browser is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AppSettings.isCustomTabsEnabled()) {

            openInCustomTab(url);
        } else {
            openInBrowser(url);
        }
    }

    protected void openInBrowser(String url) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            showMessageRes(R.string.error_invalid_url);
        }
    }

    protected abstract ActionList createDialog();

    protected abstract void initListeners();

    /**
     * Opens with the page's own account, while openUserWithId lets the caller pick the account id.
     */
    protected void openUser(String key) {
        ((MainActivity) getActivity()).openContentsWithoutBundle(key, authUserId);
    }

    protected void openUserWithId(String key, long userId) {
        ((MainActivity) getActivity()).openContentsWithoutBundle(key, userId);
    }

    protected void openStack(String key, Bundle bundle) {
        ((MainActivity) getActivity()).openContentsInStack(key, authUserId, bundle);
    }

    protected void unpinContents() {
        AppLog.debug(TAG, "removePinnedContents " + contentsKey);
        // Cleared before MainActivity removes the page, so isUnpinned is already true during
        // removal.
        bookmarked = false;
        ((MainActivity) getActivity()).removeBookmarkFromPager();
    }


    protected void onReloadRequested() {
        // for override
    }
}
