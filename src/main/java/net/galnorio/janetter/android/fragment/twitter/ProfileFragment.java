/*
 * Shows one Twitter user's profile and lets the signed-in account act on that user.
 * onActivityCreated resolves the account from authUserId. It then either fetches the user with
 * showUser or binds a UserProfile already held, and fetches the friendship with showFriendship
 * unless the profile is the account's own. bindUserInfo and bindRelation then fill a
 * ProfileViewHolder. Follow, unfollow, block, unblock, spam-report and retweet-toggle calls go
 * through AsyncTwitter2; their callbacks update the shared flags isFollowing, isBlocking and
 * wantsRetweets and redraw the follow button. onClick and the action lists open other contents
 * keyed by parsedUserId and screenName, and restoreScrollPosition re-inflates the inner layout and
 * rebinds from the held state.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.twittertext.Extractor;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.ImageViewerActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.RelationshipListener;
import net.galnorio.janetter.android.api.twitter.UserListener;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.colors.ThemeStyles;
import net.galnorio.janetter.android.j.FilterObserver;
import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.model.profile.text.EntityText;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ChangeAccountButton;
import net.galnorio.janetter.android.view.ProfileImageView;

import twitter4j.Relationship;

public class ProfileFragment extends TweetActionFragment implements View.OnClickListener {

    private static final String LOG_TAG = ProfileFragment.class.getSimpleName();
    /**
     * Holds every child view of the profile layout, each looked up once by id. A new holder is
     * built whenever the layout is inflated again, and all bind methods go through the current
     * one.
     */
    class ProfileViewHolder {
        ProfileImageView avatar;
        ImageView avatarCover;
        TextView nameText;
        TextView screenNameText;
        ImageView protectIcon;
        ImageView verifiedIcon;

        View followingBlock;
        View followingBlockDivider;
        Button followButton;
        ImageView followsMeIcon;
        TextView followsMeText;

        TextView locationText;
        TextView urlText;
        TextView descriptionText;

        TextView tweetsCountText;
        TextView friendsCountText;
        TextView followersCountText;

        TextView favoritesCountText;
        TextView listedCountText;

        View tweetsLink;
        View friendsLink;
        View followersLink;

        View favoritesLink;
        View listedLink;
        View listsLink;

        View retweetsOfMeBlock;
        View retweetsOfMeLink;

        View searchMentionLink;
        TextView searchMentionLabel;

        /**
         * v must be a tree inflated from the profile layout, because the avatar is dereferenced
         * straight away to attach its cover image.
         */
        public ProfileViewHolder(View v) {
            avatar          = (ProfileImageView) v.findViewById(R.id.profile_user_image);
            avatarCover     = (ImageView) v.findViewById(R.id.profile_user_image_cover);
            avatar.setCover(avatarCover);

            nameText        = (TextView) v.findViewById(R.id.profile_user_name);
            screenNameText  = (TextView) v.findViewById(R.id.profile_user_screen_name);
            protectIcon     = (ImageView)v.findViewById(R.id.profile_protect);
            verifiedIcon    = (ImageView)v.findViewById(R.id.profile_verify);

            followingBlock  = v.findViewById(R.id.profile_target_following_block);
            followingBlockDivider = v.findViewById(R.id.profile_target_following_block_below_hr);
            followButton    = (Button)v.findViewById(R.id.profile_follow_btn);

            followsMeIcon   = (ImageView)v.findViewById(R.id.profile_target_following_smile);
            followsMeText   = (TextView)v.findViewById(R.id.profile_target_following_me);

            locationText    = (TextView)v.findViewById(R.id.profile_location);
            urlText         = (TextView)v.findViewById(R.id.profile_url);
            descriptionText = (TextView)v.findViewById(R.id.profile_description);

            tweetsCountText     = (TextView)v.findViewById(R.id.profile_tweets_count_text);
            friendsCountText    = (TextView)v.findViewById(R.id.profile_friends_count_text);
            followersCountText  = (TextView)v.findViewById(R.id.profile_followers_count_text);

            favoritesCountText  = (TextView)v.findViewById(R.id.profile_favorites_count_text);
            listedCountText     = (TextView)v.findViewById(R.id.profile_listed_count_text);

            tweetsLink          = v.findViewById(R.id.profile_tweets_link);
            friendsLink         = v.findViewById(R.id.profile_friends_link);
            followersLink       = v.findViewById(R.id.profile_followers_link);

            favoritesLink       = v.findViewById(R.id.profile_favorites_link);
            listedLink          = v.findViewById(R.id.profile_listed_link);
            listsLink           = v.findViewById(R.id.profile_lists_link);

            retweetsOfMeBlock   = v.findViewById(R.id.profile_retweetsofme_link_block);
            retweetsOfMeLink    = v.findViewById(R.id.profile_retweetsofme_link);

            searchMentionLink   = v.findViewById(R.id.profile_search_mention_link);
            searchMentionLabel  = (TextView)v.findViewById(R.id.profile_search_mention_label);
        }
    }

    /**
     * Resolved from authUserId in setUserId. Its screenName is the source side of the friendship
     * lookup and is also formatted into the follows-me text.
     */
    private Account account = null;
    private ProfileViewHolder viewHolder;

    /**
     * Screen name of the profile being shown, taken from the contents key in restoreParsedUserId.
     * It is used in every confirmation and done message and in the mentions search.
     */
    private String screenName = "";
    /**
     * Null until showUser returns a profile or one is already held; showOptionsMenu and openAvatar
     * do nothing while it is null.
     */
    private UserProfile user = null;
    /**
     * Null until loadRelation gets a result. For another user's profile, bindRelation reads it,
     * and so does toggleWantRetweet.
     */
    private Relationship relationship = null;
    /**
     * These three flags start from the loaded relationship, and action callbacks then change them
     * directly without fetching the relationship again.
     */
    private boolean isFollowing = false;
    private boolean isBlocking = false;
    private boolean wantsRetweets = false;

    /**
     * True when the shown profile belongs to authUserId. It hides the follow controls, skips the
     * relationship lookup, drops the block, spam, mute and retweet entries from the menu, and
     * shows the retweets-of-me block.
     */
    private boolean isMe = false;

    /**
     * Visible only when AppInfo.isPro() is false; set in initHeader.
     */
    private View dummyAdBox;

    /**
     * Parent of the inner profile view; while a user is loading it also holds loadingView on top.
     */
    protected ViewGroup contentArea;
    protected View loadingView;

    /**
     * Set by onDestroy and cleared by onCreateView. bindUserInfo and the relationship callback
     * check it, so a response that arrives late does not touch views.
     */
    private boolean destroyed = false;

    /**
     * Sends updateFriendship with the relationship's current notification setting unchanged and
     * the retweet flag inverted. For example, with wantsRetweets true it sends false, and on
     * success stores false and shows done_no_want_retweet. The menu offers this only while
     * isFollowing is true.
     */
    private void toggleWantRetweet() {
        AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
        async.setListener(new ApiErrorCallback());
        // Captured so the callback stores the value that was actually sent, even if the field
        // changes before the reply arrives.
        final boolean wantsRetweet = !wantsRetweets;
        async.updateFriendship(
                parsedUserId,
                relationship.isSourceNotificationsEnabled(),
                wantsRetweet,
                new RelationshipListener() {
            @Override
            public void onRelationship(Relationship r) {
                wantsRetweets = wantsRetweet;
                if (wantsRetweet) {
                    showMessage(getStringSafe(R.string.done_want_retweet));
                } else
                    showMessage(getStringSafe(R.string.done_no_want_retweet));
                }

        });
    }


    private void bindDescription() {
        String userDescription = user.getFormattedDescription(getAppContext()).toString();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(userDescription);

        Extractor extractor = new Extractor();
        List<Extractor.Entity> entities = new ArrayList<Extractor.Entity>();
        // The indices refer to userDescription, and sb holds exactly that text from offset 0, so
        // they can be used on sb unchanged.
        entities.addAll(extractor.extractEntitiesWithIndices(userDescription));
        for(Extractor.Entity extractedEntity : entities) {
            int s = extractedEntity.getStart();
            int e = extractedEntity.getEnd();
            String entityTextHtml = userDescription.substring(s, e);
            CharacterStyle span = createSpan(extractedEntity, entityTextHtml);
            // Exclusive-exclusive spans do not extend onto text inserted at their edges.
            sb.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextAppearanceSpan clickableSpan =
                    Utils2.createTextAppearanceSpan(getAppContext(), ThemeStyles.clickableStyle);
            sb.setSpan(clickableSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // Without LinkMovementMethod, taps on the clickable spans would not reach them.
        viewHolder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        // subSequence returns a copy carrying the spans, and the SPANNABLE buffer type keeps them
        // attached in the TextView.
        viewHolder.descriptionText.setText(sb.subSequence(0, sb.length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Formats with grouping separators of the default locale and a minimum width of 3, padded with
     * leading spaces. For example, 1234567 becomes "1,234,567" and 5 becomes "  5".
     */
    private void setCountText(TextView countText, int count) {
        countText.setText(String.format("%1$,3d", count));
    }

    /**
     * Enables the account-change button, which initHeader disabled, now that the relationship
     * state is known. On the account's own profile it hides the follow controls and stops there.
     * Otherwise it needs relationship to be set: it shows the follows-me icon and text and labels
     * the button from isFollowing.
     */
    private void bindRelation() {
        headerView.setEnabledChangeAccountButton(true);

        updateProtectedState();
        if (isMe) {
            hideFollowButtons();
            return;
        }

        // The same isSourceFollowedByTarget check picks both the format string and whether the
        // smile icon is visible.
        int resId = (relationship.isSourceFollowedByTarget())
                ? R.string.target_is_following_format : R.string.target_is_not_following_format;
        if (relationship.isSourceFollowedByTarget()) {
            showView(viewHolder.followsMeIcon);
        } else {
            hideView(viewHolder.followsMeIcon);
        }
        // The follows-me text is formatted with the current account's screenName.
        viewHolder.followsMeText.setText(getString(resId, account.screenName));

        showView(viewHolder.followingBlock);
        showView(viewHolder.followingBlockDivider);
        // 現在のフォロー状態にあわせてアクションボタンの表記を決定
        updateFollowButton(isFollowing);
    }

    /**
     * Hides the button together with its surrounding block and the rule below it, leaving no empty
     * gap on the account's own profile.
     */
    private void hideFollowButtons() {
        hideView(viewHolder.followButton);
        hideView(viewHolder.followingBlock);
        hideView(viewHolder.followingBlockDivider);
    }

    /**
     * Shows the retweets-of-me block only when isMe is true. Both bindUserInfo and bindRelation
     * call it, so the block follows isMe after it changes.
     */
    private void updateProtectedState() {
        if (isMe) {
            ViewUtils.show(viewHolder.retweetsOfMeBlock);
        } else {
            ViewUtils.hide(viewHolder.retweetsOfMeBlock);
        }
    }

    /**
     * A null value becomes "", so any text left from a previous bind is cleared.
     */
    private void setTextOrEmpty(TextView textView, String text) {
        textView.setText((text == null ? "" : text));
    }

    /**
     * With a null or empty url the TextView keeps whatever text it already had. Otherwise the
     * whole text becomes one UrlSpan for url, plus a theme appearance span. text must be non-null
     * whenever url is non-empty, because its length is read. For the website field, text and url
     * are the same string.
     */
    private void bindLinkText(TextView textView, String text, String url, int themeColor) {
        if (url == null || url.equals("")) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(text);
        int s = 0;
        int e = text.length();
        int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        sb.setSpan(new ContentsFragment.UrlSpan(url), s, e, flags);
        // A theme style of zero or less adds no appearance span, leaving only the link span.
        if(themeColor > 0) {
            TextAppearanceSpan colorSpan = Utils2.createTextAppearanceSpan(getAppContext(), themeColor);
            sb.setSpan(colorSpan, s, e, flags);
        }
        AppLog.info(LOG_TAG, "bindURLSpanText " + text + " " + sb.subSequence(0, sb.length()));
        textView.setText(sb.subSequence(0, sb.length()), TextView.BufferType.SPANNABLE);
        // The movement method is what lets taps reach the UrlSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Fills the header, counts and links from user, which must be non-null. It is also run from a
     * posted callback after a network reply, which is why it first checks destroyed. Name and
     * screen name both link to the profile URL.
     */
    private void bindUserInfo() {
        if (destroyed) {
            return;
        }

        viewHolder.avatar.setImageUrl(user.getProfileImageUrl());

        String profileUrl = user.getProfileUrl();
        bindLinkText(viewHolder.nameText, user.getName(), profileUrl, ThemeStyles.profileLinkStyle);
        bindLinkText(viewHolder.screenNameText, user.getScreenNameWithAt(), profileUrl, ThemeStyles.profileLinkStyle);

        setProtectIcon(user.isProtected());
        setVerifiedIcon(user.isVerified());

        setTextOrEmpty(viewHolder.locationText, user.getLocation());

        String profileLink = user.getUrl();
        bindLinkText(viewHolder.urlText, profileLink, profileLink, ThemeStyles.clickableStyle);

        // The unescaped text is used only to decide whether a description exists; bindDescription
        // reads the description from user again.
        String htmlDescription = user.getDescription();
        htmlDescription = EntityText.unescapeHtml(htmlDescription);

        // With no description, descriptionText is left as it was.
        if (htmlDescription != null && !htmlDescription.equals("")) {
            bindDescription();
        }

        setCountText(viewHolder.tweetsCountText, user.getStatusesCount());
        setCountText(viewHolder.friendsCountText, user.getFriendsCount());
        setCountText(viewHolder.followersCountText, user.getFollowersCount());

        setCountText(viewHolder.favoritesCountText, user.getFavouritesCount());
        setCountText(viewHolder.listedCountText, user.getListedCount());

        updateProtectedState();

        // The label uses the screenName field taken from the key, not the screen name in the
        // loaded profile.
        viewHolder.searchMentionLabel.setText(
                getStringFormatted(R.string.search_user_mention_format, screenName));
    }

    /**
     * Repoints authUserId and account to the chosen account and fetches the relationship as that
     * account sees it. The progress dialog is dismissed in the loadRelation callback. User info is
     * not reloaded.
     */
    private void switchAccount(long accountId) {
        setUserId(accountId);
        getBaseActivity().showProgressDialog(getStringSafe(R.string.loading_relationships));
        loadRelation();
    }

    /**
     * Builds a contents key from a fixed prefix and the screen name, for example
     * "twitter_profile.alice".
     */
    public static String buildProfileKey(String screenName) {
        return String.format("%s.%s", "twitter_profile", screenName);
    }


    /**
     * Does not unfollow at once: it shows a snackbar whose action runs confirmUnfollow.
     */
    private void unfollowClick() {
        Runnable action = new Runnable() {
            public void run() {
                confirmUnfollow();
            }
        };
        showActionSnackbar(getStringFormatted(R.string.check_unfollow, screenName), action);
    }
    /**
     * Shows a snackbar whose action sends createBlock. On success with a non-null user, it marks
     * the user as blocked and not followed and relabels the follow button to follow.
     */
    private void confirmBlock() {
        Runnable action = new Runnable() {
            public void run() {
                AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
                async.setListener(new ApiErrorCallback());
                async.createBlock(parsedUserId, new UserListener() {
                    @Override
                    public void onUser(UserProfile user) {
                        // The done message is shown before the null check, so it also appears when
                        // the callback passes a null user.
                        showMessage(getStringFormatted(R.string.done_block, screenName));
                        if (user == null) {
                            return;
                        }
                        isBlocking = true;
                        isFollowing = false;
                        if (viewHolder != null) {
                            updateFollowButton(isFollowing);
                        }
                    }
                });
            }
        };
            showActionSnackbar(getStringFormatted(R.string.check_block, screenName), action);
    }

    /**
     * Runs without confirmation. On a non-null result it marks the user as followed and unblocked.
     */
    private void follow() {
        AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
        async.setListener(new ApiErrorCallback());
        async.createFriendship(parsedUserId, new UserListener() {
            @Override
            public void onUser(UserProfile user) {
                showMessage(getStringFormatted(R.string.done_follow, screenName));
                if (user == null) {
                    return;
                }
                isFollowing = true;
                isBlocking = false;
                // A new follow is treated as receiving retweets, so the retweet menu entry offers
                // no_want_retweet until the relationship is loaded again.
                wantsRetweets = true;
                if (viewHolder != null) {
                    updateFollowButton(isFollowing);
                }
            }
        });
    }

    /**
     * Works like confirmBlock, with reportSpam as the request. A successful report is recorded as
     * blocking and not following, so the menu then offers unblock.
     */
    private void confirmReportSpam() {
        Runnable action = new Runnable() {
            public void run() {
                AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
                async.setListener(new ApiErrorCallback());
                async.reportSpam(parsedUserId, new UserListener() {
                    @Override
                    public void onUser(UserProfile user) {
                        showMessage(getStringFormatted(R.string.done_report_spam, screenName));
                        if (user == null) {
                            return;
                        }
                        isBlocking = true;
                        isFollowing = false;
                        if (viewHolder != null) {
                            updateFollowButton(isFollowing);
                        }
                    }
                });
            }
        };

        showActionSnackbar(getStringFormatted(R.string.check_report_spam, screenName), action);
    }

    /**
     * Clears only isBlocking; the follow button is not redrawn. The next menu built by
     * createDialog offers block again.
     */
    private void unblock() {
        AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
        async.setListener(new ApiErrorCallback());
        async.destroyBlock(parsedUserId, new UserListener() {
            @Override
            public void onUser(UserProfile user) {
                showMessage(getStringFormatted(R.string.done_unblock, screenName));
                if (user == null) {
                    return;
                }
                isBlocking = false;
            }
        });
    }
    /**
     * Called as the snackbar action from unfollowClick, and does the actual destroyFriendship
     * request.
     */
    private void confirmUnfollow() {
            AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
            async.setListener(new ApiErrorCallback());
            async.destroyFriendship(parsedUserId, new UserListener() {
                @Override
                public void onUser(UserProfile user) {
                    showMessage(getStringFormatted(R.string.done_unfollow, screenName));
                    if (user == null) {
                        return;
                    }
                    isFollowing = false;
                    if (viewHolder != null) {
                        updateFollowButton(isFollowing);
                    }
            }
        });
    }
    /**
     * Only refreshes the header's account image for the newly selected account.
     */
    private void notifyAccountChanged(long accountId) {
        headerView.loadAccountImage(accountId);
    }

    /**
     * Reads section 1 of a contents key through TimelineKey; restoreParsedUserId uses it to get
     * screenName.
     */
    public static String extractScreenName(String key) {
        return TimelineKey.extractSection(key, 1);
    }


    /**
     * Covers the content with loadingView and requests the user by screenName. A null result hides
     * the spinner and shows an error. Otherwise it stores the profile and its id, sets isMe, and
     * posts the bind through handler instead of touching views inside the callback.
     */
    private void loadUserInfo() {
        AppLog.debug(LOG_TAG, "loadUserItem");

        // loadingView covers the content until the posted bind removes it. On a failed load it
        // stays in place with its progress bar hidden, and keeps swallowing touches.
        contentArea.addView(loadingView);

        AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
        async.setListener(new ApiErrorCallback());
        async.showUser(screenName, new UserListener() {
            @Override
            public void onUser(UserProfile userProfile) {
                if (userProfile == null) {
                    hideLoadingProgress();
                    showMessage(getStringSafe(R.string.error_load_userinfo));
                    return;
                } else {
                    user = userProfile;
                    // From here on parsedUserId is the id the server returned, even if the
                    // arguments held the -1 default.
                    parsedUserId = user.getId();
                    // This path can only set isMe to true, never back to false.
                    if (user.getId() == authUserId) {
                        isMe = true;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bindUserInfo();
                            contentArea.removeView(loadingView);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the friendship between the current account (source) and screenName (target). The
     * callback dismisses the progress dialog before the null check, so a failed lookup still
     * removes it. It then copies the follow, block and retweet flags and binds.
     */
    private void loadRelation() {
        AppLog.debug(LOG_TAG, "loadUserRelation");

        AsyncTwitter2 async = new AsyncTwitter2(getAppContext(), authUserId);
        async.setListener(new ApiErrorCallback());
        // The relation is looked up with the current account's screen name as source and screenName as
        // target.
        async.showFriendship(account.screenName, screenName, new RelationshipListener() {
            @Override
            public void onRelationship(Relationship relationship) {
                if (destroyed) {
                    return;
                }
                getBaseActivity().dismissProgressDialog();

                if (relationship == null) {
                    return;
                }
                // The qualified name is needed because the callback parameter hides the field with
                // the same name.
                ProfileFragment.this.relationship = relationship;
                isFollowing = ProfileFragment.this.relationship.isSourceFollowingTarget();
                isBlocking = ProfileFragment.this.relationship.isSourceBlockingTarget();

                wantsRetweets = ProfileFragment.this.relationship.isSourceWantRetweets();
                bindRelation();
            }
        });

    }


    /**
     * Hands a FilterObserver to executeTask. When onFilterMatch fires, it stores a MuteItem for
     * screenName with the given expiry and mute text in MuteUserStore, then shows done_mute.
     */
    private void muteUser() {
        FilterObserver filter = new FilterObserver() {
            @Override
            public void onFilterMatch(String muteText, String actionName, int expireMinutes) {
                MuteItem muteItem = new MuteItem(screenName, expireMinutes);
                muteItem.text = muteText;

                MuteUserStore store = MuteUserStore.getInstance(getAppContext());
                store.addItem(muteItem);
                showMessageRes(R.string.done_mute);
            }
        };
        executeTask(filter);
    }

    /**
     * Opens the favorites contents through openUser with a key built from both id and screen name.
     */
    private void openFavorites() {
        openUser(FavoritesFragment.favoritesKey(parsedUserId, screenName));
    }

    /**
     * Opens a stacked contents keyed by the user id and passes the screen name under
     * "user_screen_name". openFriends, openLists and openListed below work the same way.
     */
    private void openFollowers() {
        Bundle args = new Bundle();
        args.putString("user_screen_name", screenName);
        openStack(FollowersFragment.followersKey(parsedUserId), args);
    }

    private void openFriends() {
        Bundle args = new Bundle();
        args.putString("user_screen_name", screenName);
        openStack(UserListFragment.friendsKey(parsedUserId), args);
    }

    private void openLists() {
        Bundle args = new Bundle();
        args.putString("user_screen_name", screenName);

        openStack(UserListsFragment.listsKey(parsedUserId), args);
    }

    private void openListed() {
        Bundle args = new Bundle();
        args.putString("user_screen_name", screenName);
        openStack(ListMembershipsFragment.membershipsKey(parsedUserId), args);
    }

    /**
     * Opens a search for replies addressed to the user, for example the query "to:alice".
     */
    private void openMentions() {
        openUser(SearchFragment.makeSearchKey(String.format("to:%s", screenName)));
    }

    /**
     * Opens ImageViewerActivity with a one-item media list holding the original-size avatar URL
     * and the @-prefixed name. The enter animation slides up, and 0 means no exit animation.
     */
    private void openAvatar() {
        if (user == null) {
            return;
        }
        MediaItem item = new MediaItem(user.getOriginalProfileImageUrl(), 1);
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        mediaItems.add(item);
        final Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewerActivity.class);

        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_PA_MEDIA_LIST", mediaItems);
        bundle.putString("BUNDLE_S_USER_DISPLAY_NAME", user.getScreenNameWithAt());
        intent.putExtra("INTENT_PARAM_BUNDLE", bundle);
        this.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_slide_up_in, 0);
    }

    private void openRetweetsOfMe() {
        openUser(RetweetedTimelineFragment.makeRetweetedKey(parsedUserId));
    }
    private void openTweets() {
        openUser(UserTimelineFragment.makeUserKey(parsedUserId, screenName));
    }

    /**
     * Must run before anything reads account, because account.screenName is used in the
     * relationship lookup and the follows-me text. isMe is recomputed by comparing ids.
     */
    private void setUserId(long accountId) {
        this.authUserId = accountId;
        account = AccountRepository.findByServiceAndId(getAppContext(), "twitter", accountId);

        notifyAccountChanged(accountId);
        isMe = (parsedUserId == authUserId);
    }

    /**
     * Hides only the progress bar inside loadingView; loadingView itself stays attached.
     */
    private void hideLoadingProgress() {
        makeViewInvisibleById(loadingView, R.id.loading_progress);
    }


    @Override
    protected void updateHeaderImage() {
        // プロフィールのヘッダは画像を表示しない
        hideHeaderImage();
    }

    /**
     * Builds the holder before super runs, resolves the account, then either loads or binds the
     * user. After that it decides whether to fetch the relationship or bind what is already held.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "onActivityCreated: " + contentsKey + " " + parsedUserId + " " + screenName);
        viewHolder = new ProfileViewHolder(contentsView);
        super.onActivityCreated(savedInstanceState);

        // Resolves account from authUserId. account must be set before account.screenName is read
        // below.
        setUserId(authUserId);

        if (user == null) {
            loadUserInfo();
        } else {
            bindUserInfo();
        }
        // 本人以外の場合のみ関係を読み込み
        isMe = screenName.equals(account.screenName);
        // When relationship is already held or the profile is the account's own, bindRelation runs
        // directly; on the own profile it only hides the follow controls.
        if (relationship == null && !isMe) {
            loadRelation();
        } else {
            bindRelation();
        }
    }

    /**
     * The manage-list-members entry is always included. For other users it adds block or unblock
     * depending on isBlocking, a spam report, a mute entry unless the user is one of the app's own
     * accounts, and the retweet toggle while following. It reads user.getId(), so user must be
     * loaded, which showOptionsMenu checks.
     */
    @Override
    protected ActionList createDialog() {
        ActionList actions = new ActionList();

        actions.add(getStringSafe(R.string.manage_list_members), new Runnable() {
            @Override
            public void run() {
                openUser(ListMembersManageFragment.listsKey(parsedUserId));
            }
        });
        if (!isMe) {
            if (isBlocking) {
                actions.add(getStringSafe(R.string.unblock), new Runnable() {
                    @Override
                    public void run() {
                        unblock();
                    }
                });

            } else {
                actions.add(getStringSafe(R.string.block), new Runnable() {
                    @Override
                    public void run() {
                        confirmBlock();
                    }
                });
            }

            actions.add(getStringSafe(R.string.report_spam), new Runnable() {
                @Override
                public void run() {
                    confirmReportSpam();
                }
            });

            if (!AccountRepository.getAccountIds(getAppContext()).contains(user.getId())) {
                actions.add(getStringSafe(R.string.mute), new Runnable() {
                    @Override
                    public void run() {
                        muteUser();
                    }
                });
            }

            if (isFollowing) {
                // The label names what the toggle will do: with wantsRetweets true it offers
                // no_want_retweet.
                int labelResId = (wantsRetweets) ? R.string.no_want_retweet : R.string.want_retweet;
                actions.add(getString(labelResId), new Runnable() {
                    @Override
                    public void run() {
                        toggleWantRetweet();
                    }
                });
            }
        }

        return actions;
    }


    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.profile);
    }

    /**
     * Clears destroyed so that binds work again when the view is created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isUnpinned() {
        return false;
    }

    /**
     * destroyed is set after super.onDestroy(), and from then on late callbacks skip binding.
     */
    @Override
    public void onDestroy() {
        AppLog.debug(LOG_TAG, "onDestroy: " + contentsKey);
        super.onDestroy();
        destroyed =true;
    }


    /**
     * Inflates the profile layout without attaching it; the container attaches it.
     */
    @Override
    protected View createContentsView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(LayoutIds.profile, container, false);
        // これがないと背後のviewにも操作が伝搬してタッチされてしまう。
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }

    /**
     * user_id defaults to -1 when it is absent; loadUserInfo replaces it with the server id.
     */
    @Override
    protected void restoreParsedUserId(Bundle args) {
        parsedUserId = args.getLong("user_id", -1);
        screenName = extractScreenName(contentsKey);
    }

    /**
     * The account-change button appears only when more than one account exists, and it stays
     * disabled until bindRelation enables it. The placeholder ad box is hidden for the pro build.
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        if (AccountRepository.getAccountCount(getAppContext()) > 1) {
            headerView.showChangeAccountButton();
        }
        headerView.setEnabledChangeAccountButton(false);

        dummyAdBox = contentsView.findViewById(R.id.dummy_ad_box);
        if (AppInfo.isPro()) {
            dummyAdBox.setVisibility(View.GONE);
        } else {
            dummyAdBox.setVisibility(View.VISIBLE);
        }
        refreshAccountButton();
    }

    /**
     * Inflates a fresh loadingView on every call; it is attached only when loadUserInfo adds it.
     * contentArea is looked up again from the current tree.
     */
    @Override
    protected void initializeView() {
        AppLog.debug(LOG_TAG, "initializeView " + contentsKey);
        loadingView = layoutInflater.inflate(LayoutIds.loading, null);
        contentArea = (ViewGroup)contentsView.findViewById(R.id.profile_area);
    }

    @Override
    public void onPause() {
        AppLog.debug(LOG_TAG, "onPause: " + contentsKey);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.info(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.debug(LOG_TAG, "onStart: " + contentsKey);
        super.onStart();
    }

    /**
     * Empties contentArea, which also drops loadingView, and puts in the first child of a freshly
     * inflated profile area, sized to match its parent. It then makes a new loadingView and holder
     * and rebinds user, relation and listeners. user must be non-null, and for other users
     * relationship must be non-null too.
     */
    @Override
    public void restoreScrollPosition() {
        refreshAccountButton();
        setViewBackground(contentsView, R.id.profile_area, DrawableIds.contentsBg);

        contentArea.removeAllViews();
        View innerView = ((ViewGroup) layoutInflater.inflate(LayoutIds.profile, null)
                .findViewById(R.id.profile_area)).getChildAt(0);
        ((ViewGroup) innerView.getParent()).removeView(innerView);
        contentArea.addView(innerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initializeView();
        // The holder is rebuilt so that binds and listeners go to the newly attached views instead
        // of the removed ones.
        viewHolder = new ProfileViewHolder(contentsView);

        bindUserInfo();
        bindRelation();
        initListeners();
    }

    @Override
    public void onStop() {
        AppLog.debug(LOG_TAG, "onStop: " + contentsKey);

        super.onStop();
    }

    /**
     * Without a loaded user the menu is not shown, which keeps createDialog from dereferencing
     * null.
     */
    @Override
    public void showOptionsMenu() {
        if (user == null) {
            return;
        }
        super.showOptionsMenu();
    }

    /**
     * This override shows a reply and direct-message chooser instead of reloading. The DM entry
     * opens the thread keyed by both user ids with the input focused, and it casts the host to
     * MainActivity.
     */
    @Override
    public void reloadContents() {
        ActionList actions = new ActionList();

        // リプライ
        actions.add(getStringSafe(R.string.reply), new Runnable() {
            @Override
            public void run() {
                openReplyToUser(screenName);
            }
        });


        // DM
        actions.add(getStringSafe(R.string.direct_message), new Runnable() {
            @Override
            public void run() {
                String threadKey = MessageThreadFragment.buildThreadKey(parsedUserId, authUserId);
                Bundle args = new Bundle();
                args.putString("target_user_name", screenName);
                args.putString("parent_contents_key", contentsKey);
                args.putBoolean("b_focus_input", true);
                ((MainActivity) getActivity()).openContents(threadKey, authUserId, args);
            }
        });

        showDialog(actions).show();
    }


    /**
     * Dispatches by view id. The follow button unfollows only after the snackbar confirmation, but
     * follows immediately.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_follow_btn) {
            if (isFollowing) {
                unfollowClick();
            } else {
                follow();
            }
        } else if (v.getId() == R.id.profile_user_image) {
            openAvatar();
        }  else if (v.getId() == R.id.profile_tweets_link) {
            openTweets();
        } else if (v.getId() == R.id.profile_friends_link) {
            openFriends();
        } else if (v.getId() == R.id.profile_followers_link) {
            openFollowers();
        } else if (v.getId() == R.id.profile_favorites_link) {
            openFavorites();
        } else if (v.getId() == R.id.profile_listed_link) {
            openListed();
        } else if (v.getId() == R.id.profile_lists_link) {
            openLists();
        } else if (v.getId() == R.id.profile_retweetsofme_link) {
            openRetweetsOfMe();
        } else if (v.getId() == R.id.profile_search_mention_link) {
            openMentions();
        }

    }


    /**
     * Shows the button and sets its label and colour from following: unfollow with inverseTextAlt,
     * or follow with accent.
     */
    protected void updateFollowButton(boolean following) {
        Button button = viewHolder.followButton;
        showView(button);

        if (following) {
            ViewUtils.setTextFromResource(getActivity(), button, R.string.unfollow);
            ViewUtils.setTextColorFromResource(getActivity(), button, ColorIds.inverseTextAlt);
        } else {
            ViewUtils.setTextFromResource(getActivity(), button, R.string.follow);
            ViewUtils.setTextColorFromResource(getActivity(), button, ColorIds.accent);
        }
    }

    protected void refreshAccountButton() {
        headerView.loadAccountImage(authUserId);
    }

    /**
     * Registers this fragment for every tappable profile view and wires the account selector to
     * switchAccount. The holder and loadingView must already exist, because both are dereferenced.
     */
    @Override
    protected void initListeners() {
        viewHolder.avatar.setOnClickListener(this);
        viewHolder.followButton.setOnClickListener(this);
        viewHolder.tweetsLink.setOnClickListener(this);
        viewHolder.friendsLink.setOnClickListener(this);
        viewHolder.followersLink.setOnClickListener(this);
        viewHolder.favoritesLink.setOnClickListener(this);
        viewHolder.listedLink.setOnClickListener(this);
        viewHolder.listsLink.setOnClickListener(this);
        viewHolder.retweetsOfMeLink.setOnClickListener(this);
        viewHolder.searchMentionLink.setOnClickListener(this);

        headerView.setOnClickChangeAccountButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
                    @Override
                    public void onAccountSelected(long accountId) {
                        switchAccount(accountId);
                    }
                });
            }
        });

        // ローディング中のカバーをタッチしてイベントを上位の画面に飛ばさないようにする。
        loadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Shows the protected badge only when show is true.
     */
    protected void setProtectIcon(boolean show) {
        setViewVisible(viewHolder.protectIcon, show);
    }

    /**
     * Shows the verified badge only when show is true.
     */
    protected void setVerifiedIcon(boolean show) {
        setViewVisible(viewHolder.verifiedIcon, show);
    }
}
