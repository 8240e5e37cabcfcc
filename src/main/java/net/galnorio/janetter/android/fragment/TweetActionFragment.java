/*
 * A base fragment that turns taps on a tweet view into actions. Handlers read AppSettings to pick
 * an action, build ActionList dialogs, open PostActivity composers, or navigate through the
 * hosting MainActivity. Favorite, retweet and delete calls go through a client built by
 * createStatusApi. When a call succeeds, its StatusListener forwards the returned tweet to an
 * overridable onXxx hook that shows a message; when it fails, ApiErrorCallback reports it. Mute
 * actions write MuteItem entries into the app, user or word store. The fragment's authUserId is
 * the default acting account, and account pickers replace it when more than one account exists.
 */
package net.galnorio.janetter.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.BaseFragmentActivity;
import net.galnorio.janetter.android.activity.ImageViewerActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.HttpErrorMapper;
import net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener;
import net.galnorio.janetter.android.api.twitter.StatusListener;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.j.FilterObserver;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.mute.MuteAppStore;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.model.mute.MuteWordStore;
import net.galnorio.janetter.android.model.profile.Entities;
import net.galnorio.janetter.android.model.profile.Entities.Hashtag;
import net.galnorio.janetter.android.model.profile.Entities.Url;
import net.galnorio.janetter.android.model.profile.Entities.UserMention;
import net.galnorio.janetter.android.model.profile.GeoLocation2;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.TwitterApiBaseService;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.view.ChangeAccountButton;
import net.galnorio.janetter.android.view.TweetView;

/**
 * Subclasses get the full set of TweetView.OnTweetClickListener callbacks. The expand,
 * expand-request and gap callbacks do nothing here, so they are the ones a subclass is expected to
 * override.
 */
public abstract class TweetActionFragment extends ContentsFragment implements TweetView.OnTweetClickListener {

    /**
     * Installed on every client by createStatusApi. Each handler first calls dismissProgressDialog on
     * the activity, then shows a message. When getBaseActivity returns null, the failure is
     * dropped without any message.
     */
    public class ApiErrorCallback implements MediaUploadErrorListener {
        /**
         * A positive secondsUntilReset selects the rate-limit wording with a wait time. Zero or a
         * negative value falls back to the per-status text from HttpErrorMapper.
         */
        @Override
        public void onProgress(int statusCode, int secondsUntilReset) {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();

            if (secondsUntilReset > 0) {
                // Integer division plus one: 90 seconds gives 1 + 1 = 2 minutes, 30 seconds gives
                // 0 + 1 = 1, and exactly 120 seconds gives 3.
                int minutes = secondsUntilReset / 60 + 1;
                showMessage(getString(R.string.http_error_title, statusCode) + "\n\n" + getResources().getQuantityString(R.plurals.http_error_429_format, minutes, minutes));
            } else {
                showMessage(getString(R.string.http_error_title, statusCode) + "\n\n" + getString(HttpErrorMapper.getErrorMessageResId(statusCode)));
            }
        }

        @Override
        public void onException(Exception ex) {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();

            // The exception itself is not shown to the user; every exception gets the same generic
            // text.
            showMessage(getStringSafe(R.string.unknown_error));
        }

        @Override
        public void onTwitterError(int statusCode, String message) {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();

            showMessage(getString(R.string.http_error_title, statusCode)  + "\n\n" + getString(HttpErrorMapper.getErrorMessageResId(statusCode)));
        }

        @Override
        public void onErrorWithMessage(Exception ex, String errorMessage) {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();

            // The server-supplied errorMessage is ignored, and the user always sees the generic
            // network error string.
            showMessage(getStringSafe(R.string.network_error));
        }
    }

    /**
     * The choice depends on the favorited flag already stored in the tweet, not on a fresh server
     * query.
     */
    private void toggleFavorite(Tweet status, long acountId) {
        if (status.isFavorited()) {
            removeFavorite(status, acountId);
        } else {
            addFavorite(status, acountId);
        }
    }

    /**
     * A tweet counts as retweeted when it is marked as retweeted by me, or when it is itself a
     * retweet whose user id equals the acting account. In either case the first item becomes
     * "remove retweet". The two quote entries are added whatever retweetVisible is.
     */
    private void showRetweetMenu(final Tweet status, final long accountId, final boolean retweetVisible) {
        final boolean retweeted = status.isRetweetedByMe() || (status.isRetweet() && status.getUserId() == accountId);

        ActionList actionList = new ActionList();
        if (retweetVisible) {
            // Capturing the final retweeted flag makes the action reflect the state at menu-build
            // time, even if the tweet changes before the user taps.
            actionList.add(getString(retweeted ? R.string.remove_retweet : R.string.retweet), new Runnable() {
                @Override
                public void run() {
                    if (retweeted) {
                        removeRetweet(status, accountId);

                    } else {
                        addRetweet(status, accountId);
                    }
                }
            });
        }
        actionList.add(getStringSafe(R.string.quote), new Runnable() {
            @Override
            public void run() {
                openQuoteComposer(status, accountId);
            }
        });
        actionList.add(getStringSafe(R.string.official_quote), new Runnable(){
            @Override
            public void run() {
                openOfficialQuote(status, accountId);
            }

        });
        // showDialog returns a dialog that is not yet shown, so show() must be called here for the
        // menu to appear.
        showDialog(actionList).show();
    }

    private void retweetOrQuote(Tweet status, long accountId) {
        showRetweetDialog(status, accountId);
    }

    /**
     * executeTask runs the FilterObserver, and the mute is saved only when onFilterMatch fires.
     * The type argument is not used.
     */
    private void confirmMuteUser(final String screenName){
        executeTask(new FilterObserver(){
            @Override
            public void onFilterMatch(String text, String type, int expireMinutes) {
                saveMuteUser(screenName, text, expireMinutes);
                showMessageRes(R.string.done_mute);
            }});

    }

    /**
     * Works like confirmMuteUser but takes the screen name from a UserInfo; it is used by the
     * tweet menu's mute-author item.
     */
    private void muteTweetAuthor(final UserInfo user){
        executeTask(new FilterObserver(){
            @Override
            public void onFilterMatch(String text, String type, int expireMinutes) {
                saveMuteUserFromUser(user, text, expireMinutes);
                showMessageRes(R.string.done_mute);
            }});

    }

    /**
     * The composer is prefilled with a space followed by the tweet URL. The cursor-bottom flag is
     * set to false.
     */
    private void openOfficialQuote(Tweet status, long accountId) {
        Intent intent = new Intent(getActivity().getApplication(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, accountId);
        intent.putExtra(PostActivity.extraEditText, " " + status.getTweetUrl());
        intent.putExtra(PostActivity.extraCursorBottom, false);
        startActivity(intent);
    }

    /**
     * The result decides whether retweet and favorite clicks open an account picker or act
     * directly with authUserId.
     */
    private boolean isPremiumAccount(){
        return AccountRepository.hasMultipleAccounts(getAppContext());
    }

    @Override
    public void onEntityClick(UserInfo user) {
        showUserMenu(user.getScreenName());

    }

    /**
     * For a retweet the id from getRetweetId is opened instead of getId. The whole tweet is
     * serialized to JSON so it can go with the request. The cast means the host activity must be a
     * MainActivity, or a ClassCastException is thrown.
     */
    protected void openTweetDetail(Tweet status) {
        long statusId = status.isRetweet()? status.getRetweetId(): status.getId();
        MainActivity activity = (MainActivity)getActivity();
        String json = JsonHelper.toJson(status);
        activity.openTweetContents(statusId, contentsKey, authUserId, json);
    }

    @Override
    public void onTweetClick(TweetView tweetView, Tweet status) {
        if (AppSettings.isTweetClickViewAction()){
            tweetView.toggleExpand();
        }else if (AppSettings.isTweetClickReply()) {
            openReplyComposer(status);
        }else if (AppSettings.isTweetClickRetweet()) {
            // With several accounts the user picks the account first. Otherwise the retweet is
            // toggled for authUserId, based on the tweet's isRetweetedByMe flag.
            if (isPremiumAccount()){
                showRetweetAccountPicker(status);
            }else{
                if (status.isRetweetedByMe()) {
                    removeRetweetCurrent(status);
                } else {
                    addRetweet(status, authUserId);
                }
            }
        }
        else if (AppSettings.isTweetClickQuote()) {
            quoteCurrent(status);
        }
        else if (AppSettings.isTweetClickFavorite()) {
            // This follows the same pattern as the retweet branch: a picker when there are several
            // accounts, otherwise a toggle on the tweet's stored favorited flag.
            if (isPremiumAccount()) {
                showFavoriteAccountPicker(status);
            } else {
                if (status.isFavorited()) {
                    removeFavoriteCurrent(status);
                } else {
                    addFavorite(status, authUserId);
                }
            }
        }
        else if(AppSettings.isTweetClickDetail()){
            openTweetDetail(status);
        }else if(AppSettings.isTweetClickLinkMenu()){
            showLinkMenu(status);
        }
    }

    /**
     * Open and share use url.url, while copy and tweet use url.expandedUrl. The dialog is titled
     * with displayUrl, so three different fields of the same Url are involved.
     */
    protected void showUrlMenu(final Url url) {
        ActionList actionList = new ActionList();
        actionList.add(getStringSafe(R.string.open), new Runnable() {
            @Override
            public void run() {
                openUrl(url.url);
            }
        });
        actionList.add(getStringSafe(R.string.copy), new Runnable() {
            @Override
            public void run() {
                Utils2.copyToClipboard(url.expandedUrl);
            }
        });
        actionList.add(getStringSafe(R.string.tweet), new Runnable() {
            @Override
            public void run() {
                openTweetComposer(url.expandedUrl);
            }
        });
        actionList.add(getStringSafe(R.string.share), new Runnable() {
            @Override
            public void run() {
                shareText(url.url);
            }
        });

        showDialogWithMessage(actionList, url.displayUrl).show();
    }

    @Override
    public void onHashtagClick(String hashtag) {
        // A hashtag click goes straight to a search of the hashtag text. The hashtag menu is
        // reached only through the link menu.
        openTimeline(hashtag);
    }

    /**
     * The copy action copies the title, which is the screen name with its leading "@". Mute goes
     * through the FilterObserver flow, not a direct save.
     */
    protected void showUserMenu(final String screenName) {
        ActionList actionList = new ActionList();
        final String title = "@" + screenName;
        actionList.add(getStringSafe(R.string.profile), new Runnable() {
            @Override
            public void run() {
                openUserProfile(screenName);
            }
        });
        actionList.add(getStringSafe(R.string.copy), new Runnable() {
            @Override
            public void run() {
                Utils2.copyToClipboard(title);
            }
        });
        actionList.add(getStringSafe(R.string.reply), new Runnable() {
            @Override
            public void run() {
                openReplyToUser(screenName);
            }
        });
        actionList.add(getStringSafe(R.string.mute), new Runnable() {
            @Override
            public void run() {
                confirmMuteUser(screenName);
            }
        });

        showDialogWithMessage(actionList, title).show();

    }

    @Override
    public void onMentionClick(String screenName) {
        // A mention click opens a search for the screen name, not the profile. The profile is
        // reachable from showUserMenu.
        openTimeline(screenName);
    }

    protected void shareText(String text) {
        // The subject is the empty string, so only the text carries content.
        shareTextWithSubject("", text);
    }

    @Override
    public void onMenuClick(Tweet status) {
        showDialog(buildTweetMenu(status)).show();
    }

    /**
     * The intent is an implicit ACTION_SEND started without a chooser. If no activity can handle
     * text/plain, startActivity throws ActivityNotFoundException.
     */
    protected void shareTextWithSubject(String subject, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
    }

    @Override
    public void onMediaClick(String screenName, String text, List<MediaItem> mediaList, int index) {
        Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewerActivity.class);

        // Only images, animated GIFs and videos go to the viewer. Copying the result into an
        // ArrayList is needed because putParcelableArrayList requires that type.
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(filterMediaItems(mediaList));

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_PA_MEDIA_LIST", list);
        // The index refers to the unfiltered list, so it is remapped with indexOf. For example,
        // with [image, other, video] and index 2, the filtered list is [image, video] and the
        // index becomes 1.
        bundle.putInt("BUNDLE_I_MEDIA_ITEM_INDEX", list.indexOf(mediaList.get(index)));
        bundle.putString("BUNDLE_S_USER_DISPLAY_NAME", screenName);
        bundle.putString("BUNDLE_S_TWEET_TEXT", text);

        // The viewer receives everything inside one nested Bundle under INTENT_PARAM_BUNDLE, not
        // as separate extras.
        intent.putExtra("INTENT_PARAM_BUNDLE", bundle);

        startActivity(intent);
        // Placed right after startActivity, this applies a slide-up enter animation and no exit
        // animation to the transition.
        getActivity().overridePendingTransition(R.anim.activity_slide_up_in, 0);
    }

    /**
     * The tweet's favorited flag is consulted only when the chosen account is the fragment's own
     * account. Any other account always receives an add-favorite call.
     */
    protected void showFavoriteAccountPicker(final Tweet status) {
        getBaseActivity().showTitledAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(long accountId) {
                if (authUserId != accountId) {
                    addFavorite(status, accountId);
                } else {
                    toggleFavorite(status, accountId);
                }
            }
        }, getStringSafe(R.string.select_favorite_account));
    }

    @Override
    public void onCreatedAtClick(Tweet status) {
        // This uses getId even for a retweet, unlike openTweetDetail, and always opens the tweet
        // in authUserId.
        openTweetInAccount(status.getId(), authUserId);
    }

    /**
     * Unlike the favorite picker, the retweet state is checked per chosen account through
     * isRetweetedBy.
     */
    protected void showRetweetAccountPicker(final Tweet status) {
        getBaseActivity().showTitledAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(long accountId) {
                if (status.isRetweetedBy(accountId)) {
                    removeRetweet(status, accountId);
                } else {
                    addRetweet(status, accountId);
                }
            }
        }, getStringSafe(R.string.select_retweet_account));
    }

    protected void openTweetInAccount(long statusId, long accountId) {
        ((MainActivity) getActivity()).openOneTweet(statusId, accountId);
    }

    /**
     * After an account is chosen, the full retweet/quote dialog is shown for that account instead
     * of acting immediately.
     */
    protected void showRetweetOrQuoteAccountPicker(final Tweet status) {
        getBaseActivity().showTitledAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(long accountId) {
                showRetweetDialog(status, accountId);
            }
        }, getStringSafe(R.string.select_retweet_or_quote_account));
    }

    /**
     * The bundle stays empty, so the profile opens without a user_id entry, for getUserId.
     */
    protected void openUserProfile(final String screenName) {
        Bundle bundle = new Bundle();
        ((MainActivity) getBaseActivity()).openContents(ProfileFragment.buildProfileKey(screenName), getUserId(), bundle);
    }

    protected void showRetweetDialog(final Tweet status, final long accountId) {
        // retweetVisible is always true on this path, so the retweet item is always present.
        showRetweetMenu(status, accountId, true);
    }

    protected void openUserProfileInAccount(final String screenName, long accountId) {
        Bundle bundle = new Bundle();
        // The bundle's user_id carries accountId. onEntityLongClick passes the clicked user's own
        // id here.
        bundle.putLong("user_id", accountId);
        ((MainActivity) getBaseActivity()).openContents(ProfileFragment.buildProfileKey(screenName), getUserId(), bundle);
    }

    /**
     * Both hashtags and screen names are sent to the search contents for authUserId.
     */
    protected void openTimeline(String screenName) {
        ((MainActivity) getActivity()).openSearchContents(screenName, authUserId);
    }

    protected void openQuotedTweet(Tweet status){
        final long quotedStatusId = status.getQuoteId();
        // A quote id of zero or less is treated as "no quoted tweet", and the click is ignored.
        if(quotedStatusId > 0){
            ((MainActivity)getBaseActivity()).openOneTweet(quotedStatusId, authUserId);
        }
    }

    /**
     * A null array adds nothing. Each item is labelled with a leading "#", and that same string is
     * passed on to the hashtag menu.
     */
    protected void addHashtagItems(ActionList actionList, Hashtag[] hashtags){
        if (hashtags == null) return;
        final int count = hashtags.length;
        for (int index = 0; index < count; index++) {
            Hashtag hashtag = hashtags[index];
            final String tag = "#" + hashtag.text;
            actionList.add(tag, new Runnable() {
                @Override
                public void run() {
                    showHashtagMenu(tag);
                }
            });
        }
    }

    /**
     * A null array adds nothing. Each item is labelled with displayUrl, and the whole Url is
     * captured so the submenu can use all of its fields.
     */
    protected void addUrlItems(ActionList actionList, Url[] urls) {
        if (urls == null) return;
        for (final Url url: urls) {
            actionList.add(url.displayUrl, new Runnable() {
                @Override
                public void run() {
                    showUrlMenu(url);
                }
            });
        }
    }

    protected void addMentionItems(ActionList actionList, UserMention[] userMentions){
        if (userMentions == null) return;
        for (UserMention userMention: userMentions) {
            final String screenName = userMention.screenName;
            actionList.add("@" + screenName, new Runnable() {
                @Override
                public void run() {
                    showUserMenu(screenName);
                }
            });
        }

    }

    protected void confirmMuteApp(final String appName) {
        final String message = getStringSafe(R.string.check_mute_app);
        // The dialog is titled with the app name, and muteApp runs only if the user confirms.
        showConfirmDialog(appName, message, new Runnable() {
            @Override
            public void run() {
                muteApp(appName);
                showMessageRes(R.string.done_mute);
            }
        });
    }

    protected void confirmMuteWord(final String word) {
        final String message = getStringSafe(R.string.check_mute_word);
        // The word is saved to the word store only if the user confirms. Hashtags reach here with
        // their "#" still attached.
        showConfirmDialog(word, message, new Runnable() {
            @Override
            public void run() {
                saveMuteWord(word);
                showMessageRes(R.string.done_mute);
            }
        });
    }

    /**
     * Keeps items for which isImage(), isAnimatedGif() or isVideo() is true, in original order. The result may be empty,
     * and a null list throws.
     */
    protected List<MediaItem> filterMediaItems(List<MediaItem> mediaList){
        List<MediaItem> result = new ArrayList<MediaItem>();
        for (MediaItem mediaItem : mediaList) {
            if (mediaItem.isImage() || mediaItem.isAnimatedGif() || mediaItem.isVideo()) {
                result.add(mediaItem);
            }
        }
        return result;
    }

    protected ActionList buildTweetMenu(final Tweet status) {
        ActionList actionList = new ActionList();

        // The reply-expansion item is always first and opens the same detail view as a
        // conversation click.
        actionList.add(getStringSafe(R.string.expand_reply), new Runnable() {
            @Override
            public void run() {
                openTweetDetail(status);
            }
        });

        Entities entity = status.getEntities2();
        // The link menu item appears only when the tweet has at least one mention, hashtag, media
        // or URL entity.
        if(entity.getTotalCount() > 0){
            actionList.add(getStringSafe(R.string.link_menu), new Runnable() {
                @Override
                public void run() {
                    showLinkMenu(status);
                }
            });
        }

        actionList.add(getStringSafe(R.string.copy_tweet_content), new Runnable() {
            @Override
            public void run() {
                // getDisplayText returns something that needs toString before it can be copied as
                // a String.
                String text = status.getDisplayText().toString();
                Utils2.copyToClipboard(text);
            }
        });

        actionList.add(getStringSafe(R.string.copy_tweet_url), new Runnable() {
            @Override
            public void run() {
                String url = status.getTweetUrl();
                Utils2.copyToClipboard(url);
            }
        });

        // Own tweets can be deleted, others' authors can be muted
        final Account account = AccountRepository.findByServiceAndId(getAppContext(), "twitter", status.getUserId());
        if (account != null) {
            actionList.add(getStringSafe(R.string.delete_tweet), new Runnable() {
                @Override
                public void run() {
                    // The delete runs as the stored account that authored the tweet, which need
                    // not be the fragment's authUserId.
                    deleteTweet(account.accountId, status.getId());
                }
            });
        } else {
            actionList.add(getStringSafe(R.string.mute_user), new Runnable() {
                @Override
                public void run() {
                    // For a retweet, the mute targets the retweeting user; otherwise it targets
                    // the author.
                    UserInfo user = status.isRetweet() ? status.getRetweetUser() : status.getAuthor();
                    muteTweetAuthor(user);
                }
            });
        }
        // The mute-app item is added for every tweet, own or not, and uses the tweet's source
        // string as the app name.
        actionList.add(getStringSafe(R.string.mute_app), new Runnable() {
            @Override
            public void run() {
                String appName = status.getSource();
                confirmMuteApp(appName);
            }
        });

        return actionList;
    }

    protected void addFavorite(final Tweet status, final long accountId) {
        // The call is asynchronous. On success the listener passes the server's returned tweet to
        // onFavoriteAdded, and errors go to the ApiErrorCallback attached by createStatusApi.
        AsyncTwitter2 api = createStatusApi(accountId);
        api.createFavorite(status.getId(), new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                onFavoriteAdded(status, accountId);
            }
        });
    }

    protected void addRetweet(final Tweet retweetedStatus, final long accountId) {
        AsyncTwitter2 api = createStatusApi(accountId);
        // The id sent is the tweet's own getId, including when the tweet shown is itself a
        // retweet.
        api.retweetStatus(retweetedStatus.getId(), new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                onRetweetAdded(status, accountId);
            }});
    }

    protected void deleteTweet(final long accountId, final long statusId) {
        AsyncTwitter2 api = createStatusApi(accountId);
        api.destroyStatus(statusId, new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                // A null result skips the hook, so onTweetDeleted only ever runs after a non-null
                // response.
                if (status != null) {
                    onTweetDeleted(accountId, statusId);
                }
            }
        });
    }

    @Override
    public void onQuoteBlockClick(Tweet status) {
        openQuotedTweet(status);
    }

    protected void removeFavoriteCurrent(Tweet status) {
        removeFavorite(status, authUserId);
    }

    @Override
    public void onUrlClick(String url, String displayUrl) {
        openUrl(url);
    }

    protected void removeFavorite(final Tweet status, final long accountId) {
        AsyncTwitter2 api = createStatusApi(accountId);
        // The listener's parameter shadows the outer status, so onFavoriteRemoved receives the
        // server's tweet, not the one that was clicked.
        api.destroyFavorite(status.getId(), new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                onFavoriteRemoved(status, accountId);
            }});
    }

    protected void removeRetweetCurrent(Tweet status) {
        removeRetweet(status, authUserId);
    }

    protected void removeRetweet(Tweet retweetedStatus, final long accountId) {
        AsyncTwitter2 api = createStatusApi(accountId);
        // Undoing a retweet deletes the account's own retweet status by getMyRetweetId, not the
        // original tweet.
        api.destroyStatus(retweetedStatus.getMyRetweetId(), new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                onRetweetRemoved(status, accountId);
            }
        });
    }

    @Override
    public void onFavoriteLongClick(Tweet status) {
        // A long press always opens the account picker, even when only one account exists.
        if (status == null) return;

        showFavoriteAccountPicker(status);
    }

    protected void quoteCurrent(Tweet status) {
        // The acting account may differ from authUserId when the header is skipped and several
        // accounts exist.
        openQuoteComposer(status, getActingAccountId());
    }

    protected void openQuoteComposer(final Tweet status, final long accountId) {
        // For a retweet, the quote names the retweeting user's screen name.
        String screenName = status.isRetweet() ? status.getRetweetUserScreenName() : status.getUserScreenName();

        Intent intent = new Intent(getActivity().getApplication(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, accountId);
        String formatString = AppSettings.getQuoteFormat();
        // The quote format setting receives two arguments, screen name then text. For example, a
        // format "RT @%s: %s" with name a and text hi yields " RT @a: hi" once the leading space
        // is added.
        String text = String.format(formatString, screenName, status.getText());
        intent.putExtra(PostActivity.extraEditText, " " + text);

        startActivity(intent);
    }

    @Override
    public void onFavoriteClick(Tweet status) {
        if (status == null) return;

        // The picker appears only when several accounts exist and the header is skipped. In every
        // other case the favorite is toggled for authUserId.
        if (AccountRepository.hasMultipleAccounts(getAppContext()) && isHeaderSkipped()) {
            showFavoriteAccountPicker(status);
        } else {
            toggleFavorite(status, authUserId);
        }
    }

    protected void openReplyComposer(Tweet status) {
        long accountId = getActingAccountId();
        // For a retweet, both the image and the screen name come from the retweeting user, not the
        // original author.
        String profileImageUrl = status.isRetweet() ? status.getRetweetUserProfileImageUrl() : status.getUserProfileImageUrl();
        String screenName = status.isRetweet() ? status.getRetweetUserScreenName() : status.getUserScreenName();
        Intent intent = new Intent(getActivity().getApplication(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, accountId);
        intent.putExtra(PostActivity.extraReplyUserImageUrl, profileImageUrl);
        intent.putExtra(PostActivity.extraReplyStatusId, status.getId());
        intent.putExtra(PostActivity.extraReplyStatusText, status.getLinkedText());
        intent.putExtra(PostActivity.extraReplyUserScreenName, screenName);
        // The cursor-bottom flag starts true and is cleared below when other users are mentioned.
        intent.putExtra(PostActivity.extraCursorBottom, true);

        StringBuilder textBuilder = new StringBuilder();
        String prefix = "@" + screenName + " ";
        textBuilder.append(prefix);
        // Also address the other users mentioned in the tweet
        List<String> screenNames = status.getMentionScreenNames(accountId);
        // A null or empty list leaves just the author prefix.
        if (null != screenNames && screenNames.size() > 0) {
            intent.putExtra(PostActivity.extraCursorBottom, false);
            for (String sn : screenNames) {
                textBuilder.append("@" + sn + " ");
            }
        }

        String text = textBuilder.toString();
        intent.putExtra(PostActivity.extraEditText, text);

        // The range selects the extra mentions after the author prefix. For example, author alice
        // and mention bob give "@alice @bob ", with a prefix length of 7 and a text length of 12,
        // so the selection is {7, 12}. With no mentions the range is empty, {7, 7}.
        int[] selection = {prefix.length(), text.length()};
        intent.putExtra(PostActivity.extraSelectRange, selection);

        startActivity(intent);
    }

    @Override
    public void onSearchClick(String query) {
        // The query is handed to Uri.parse as-is and opened with ACTION_VIEW, so whatever app
        // handles that URI receives it.
        Uri uri = Uri.parse(query);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    protected void openReplyToUser(String screenName) {
        Intent intent = new Intent(getActivity().getApplication(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, getActingAccountId());
        // The composer text is "@name " with the trailing space, and the cursor is placed at the
        // end.
        String text = String.format("@%s ", screenName);
        intent.putExtra(PostActivity.extraEditText, text);
        intent.putExtra(PostActivity.extraCursorBottom, true);
        startActivity(intent);
    }

    @Override
    public void onRetweetLongClick(Tweet status) {
        if (status == null){
            return;
        }
        // A long press always goes to the account picker and then the retweet/quote dialog.
        showRetweetOrQuoteAccountPicker(status);
    }

    protected void openTweetComposer(String text) {
        Intent intent = new Intent(getActivity().getApplication(), PostActivity.class);
        intent.putExtra(PostActivity.extraAuthUserId, getActingAccountId());
        // A space is prepended to the text, and the cursor-bottom flag is false, as in the
        // official-quote composer.
        intent.putExtra(PostActivity.extraEditText, " " + text);
        intent.putExtra(PostActivity.extraCursorBottom, false);
        startActivity(intent);
    }

    protected void onFavoriteAdded(Tweet resultStatus, long accountId){
        // A null result ends silently. Overrides can add UI updates; this base version only shows
        // a confirmation message.
        if (resultStatus == null) {
            return;
        }
        showMessage(getStringSafe(R.string.done_add_favorites));
    }

    @Override
    public void onTextClick(TweetView tweetView, Tweet status) {
        if (AppSettings.isTextClickViewAction()){
            tweetView.toggleExpand();
        }else if (AppSettings.isTextClickReply()) {
            openReplyComposer(status);
        }else if (AppSettings.isTextClickRetweet()) {
            if (isPremiumAccount()){
                showRetweetOrQuoteAccountPicker(status);
            }else{
                if (status.isRetweetedByMe()) {
                    removeRetweetCurrent(status);
                } else {
                    addRetweet(status, authUserId);
                }
            }
        }
        else if (AppSettings.isTextClickQuote()) {
            quoteCurrent(status);
        }
        else if (AppSettings.isTextClickFavorite()) {
            if (isPremiumAccount()) {
                showFavoriteAccountPicker(status);
            } else {
                if (status.isFavorited()) {
                    removeFavoriteCurrent(status);
                } else {
                    addFavorite(status, authUserId);
                }
            }
        }
        else if(AppSettings.isTextClickDetail()){
            openTweetDetail(status);
        }else if(AppSettings.isTextClickLinkMenu()){
            showLinkMenu(status);
        }
    }

    protected void onRetweetAdded(Tweet resultStatus, long accountId){
        if (resultStatus == null) {
            return;
        }
        showMessage(getStringSafe(R.string.done_retweet));
    }

    /**
     * No null check is needed here because deleteTweet calls this only for a non-null response.
     */
    protected void onTweetDeleted(long accountId, long statusId){
        showMessage(getStringSafe(R.string.done_remove_tweet));
    }

    @Override
    public void onShareClick(Tweet status) {
        // The share subject comes from the tweet summary and the body from buildShareText.
        shareTextWithSubject(status.getSummary(), status.buildShareText());
    }
    protected void onFavoriteRemoved(Tweet status, long accountId){
        if (status == null) {
            return;
        }
        showMessage(getStringSafe(R.string.done_remove_favorites));
    }

    protected void onRetweetRemoved(Tweet resultStatus, long accountId){
        if (resultStatus == null) {
            return;
        }
        showMessage(getStringSafe(R.string.done_remove_retweet));
    }

    /**
     * With a skipped header and several accounts, actions run as the first stored account.
     * Otherwise they run as the fragment's authUserId.
     */
    protected long getActingAccountId() {
        if (isHeaderSkipped() && AccountRepository.hasMultipleAccounts(getAppContext())) {
            return AccountRepository.getFirstAccountId(getAppContext());
        } else {
            return authUserId;
        }
    }

    protected AsyncTwitter2 createStatusApi(long premiumAccountId) {
        // A new client is created for each call and bound to the given account id. Each client
        // gets its own ApiErrorCallback.
        AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), premiumAccountId);
        api.setListener(new ApiErrorCallback());
        return api;
    }

    @Override
    public void onGeoClick(Tweet status) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // The intent is built before the null check; a missing geo shows a message and the intent
        // is never started.
        GeoLocation2 geo = status.getGeo2();
        if (geo == null){
            showMessage(getStringSafe(R.string.error_geo_not_found));
            return;
        }

        String uri;
        if (geo.isCoordinatesEnabled()){
            double latitude = geo.getLatitude();
            double longitude = geo.getLongitude();

            // Locale.US keeps the dot as the decimal separator, so the URI parses on any device
            // locale. %f prints six decimals, for example 35.5 becomes "35.500000".
            uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", latitude, longitude, latitude, longitude, geo.getPlace());
        }else{
            // Without coordinates, the place name alone becomes the search query of a 0,0 geo URI.
            uri = String.format("geo:0,0?q=%s", geo.getPlace());
        }
        intent.setData(Uri.parse(uri));

        startActivity(intent);
    }

    @Override
    public void onReplyClick(Tweet status) {
        openReplyComposer(status);
    }

    protected void muteApp(String appName) {
        // App mutes use the single-argument MuteItem constructor, with no expiry or text.
        MuteItem item = new MuteItem(appName);
        MuteAppStore store = MuteAppStore.getInstance(getAppContext());
        store.addItem(item);
    }

    protected void saveMuteUser(String screenName, String text, int expireMinutes) {
        // The expiry comes from the filter dialog, and the matched filter text is stored on the
        // item.
        MuteItem item = new MuteItem(screenName, expireMinutes);
        item.text = text;
        MuteUserStore store = MuteUserStore.getInstance(getAppContext());
        store.addItem(item);
    }

    protected void saveMuteUserFromUser(UserInfo user, String text, int expireMinutes){
        // This matches saveMuteUser but takes the screen name from the UserInfo.
        MuteItem item = new MuteItem(user.getScreenName(), expireMinutes);
        item.text = text;
        MuteUserStore store = MuteUserStore.getInstance(getAppContext());
        store.addItem(item);
    }

    protected void saveMuteWord(String word){
        // Word mutes, including hashtags with their "#", are saved without expiry.
        MuteItem item = new MuteItem(word);
        MuteWordStore store = MuteWordStore.getInstance(getAppContext());
        store.addItem(item);
    }

    @Override
    public void onEntityLongClick(UserInfo user) {
        // The clicked user's own id goes in as the accountId argument, ending up in the profile
        // bundle's user_id.
        openUserProfileInAccount(user.getScreenName(), user.getUserId());
    }

    @Override
    public void onExpandClick(TweetView tweetView, Tweet status) {
    }

    @Override
    public void onExpandRequest(TweetView tweetView, Tweet status) {
    }

    @Override
    public void onGapClick(TweetView tweetView, Tweet status) {
    }

    @Override
    public void onRetweetClick(Tweet status) {
        if (status == null){
            return;
        }

        // This uses the same condition as onFavoriteClick. Without several accounts and a skipped
        // header, the retweet dialog opens for authUserId.
        if (AccountRepository.hasMultipleAccounts(getAppContext()) && isHeaderSkipped()) {
            showRetweetOrQuoteAccountPicker(status);
        } else {
            retweetOrQuote(status, authUserId);
        }
    }

    /**
     * This does nothing by default; subclasses can override it to react when TwitterApiBaseService
     * reports that a bundle did not succeed.
     */
    protected void onServiceFailure(Bundle bundle) {
    }

    protected void onServiceSuccess(Bundle bundle) {}

    /**
     * The result bundle goes to exactly one of the two hooks, depending on
     * TwitterApiBaseService.isSuccess.
     */
    public void onServiceResult(Bundle bundle) {
        if (TwitterApiBaseService.isSuccess(bundle)) {
            onServiceSuccess(bundle);
        } else {
            onServiceFailure(bundle);
        }
    }

    /**
     * The hashtag already carries its "#" when it comes from addHashtagItems, so copy, tweet,
     * search and mute all use the prefixed form.
     */
    protected void showHashtagMenu(final String hashtag){
        ActionList actionList = new ActionList();
        actionList.add(getStringSafe(R.string.open_timeline), new Runnable() {
            @Override
            public void run() {
                openTimeline(hashtag);
            }
        });
        actionList.add(getStringSafe(R.string.copy), new Runnable() {
            @Override
            public void run() {
                Utils2.copyToClipboard(hashtag);
            }
        });
        actionList.add(getStringSafe(R.string.tweet), new Runnable() {
            @Override
            public void run() {
                openTweetComposer(hashtag);
            }
        });
        actionList.add(getStringSafe(R.string.mute), new Runnable() {
            @Override
            public void run() {
                confirmMuteWord(hashtag);
            }
        });

        showDialogWithMessage(actionList, hashtag).show();
    }

    @Override
    public void onConversationClick(Tweet status) {
        // A conversation click opens the same detail view as the menu's reply-expansion item.
        openTweetDetail(status);
    }

    protected void showLinkMenu(Tweet status){
        Entities entity = status.getEntities2();

        ActionList actionList = new ActionList();
        // Items are listed in a fixed order: mentions, hashtags, media URLs, then plain URLs. If
        // every list is empty, the dialog shows only its title.
        addMentionItems(actionList, entity.getUserMentions());
        addHashtagItems(actionList, entity.getHashtags());
        addUrlItems(actionList, entity.getMedia());
        addUrlItems(actionList, entity.getUrls());

        showDialogWithMessage(actionList, getStringSafe(R.string.link_menu)).show();
    }
}
