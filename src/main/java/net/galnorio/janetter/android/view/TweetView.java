/*
 * Renders one tweet row. It inflates the row layout, caches its child views in a holder, and fills
 * them from a Tweet. Callers set the auth user id and the tweet first, then call update or refresh
 * to repaint the marker, marks, names, time, text, thumbnails, quote and reply preview. The
 * expanded flag decides whether the expand and action blocks are rebuilt or removed. Two inner
 * listeners map the id of the touched view to callbacks on one OnTweetClickListener. A tap on a
 * link, hashtag or mention sets a pending flag, so the next row click or toggle only clears that
 * flag.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.k.FontSize;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.profile.Entities;
import net.galnorio.janetter.android.model.profile.GeoLocation2;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.util.ViewUtils;

/**
 * The view of tweet contents.
 */
public class TweetView extends LinearLayout implements LinkSpanRenderer.LinkListener {
    private static final String TAG = TweetView.class.getSimpleName();

    private static final Pattern LINK_PATTERN = Pattern.compile("^<a.+>(.+)</a>$");

    /**
     * Ids that get the short-click listener. Ids that are not in the inflated layout are skipped
     * by setClickListeners.
     */
    private static final int[] CLICKABLE_IDS = {
            R.id.tweet_user_name,
            R.id.tweet_user_name_sub,
            R.id.tweet_user_image,
            R.id.tweet_user2_image,
            R.id.tweet_reply_user_image,
            R.id.tweet_text,
            R.id.tweet_gap_block,
    };

    /**
     * The same ids without the gap block, so the gap block gets no long-press listener of its own.
     */
    private static final int[] LONG_CLICKABLE_IDS = {
            R.id.tweet_user_name,
            R.id.tweet_user_name_sub,
            R.id.tweet_user_image,
            R.id.tweet_user2_image,
            R.id.tweet_reply_user_image,
            R.id.tweet_text,
    };

    private final Context context;
    /**
     * Built once in the constructor and reused by every update, so each update must overwrite or
     * reset what the previous tweet set.
     */
    private TweetViewHolder holder;

    /**
     * These containers are looked up once. The expand, action and gap containers have their
     * children replaced on each show and removed on each hide.
     */
    private TweetThumbBlockView thumbBlock;
    private TweetQuoteBlockView quoteBlock;
    private ViewGroup expandBlock;
    private ViewGroup actionBlock;
    private ViewGroup gapBlock;

    /**
     * Compared with tweet and retweet user ids for the marker colour and the reply lookup, and
     * passed to each new action block.
     */
    private long authUserId;
    private Tweet tweet;     // set in setTweet()
    private OnTweetClickListener tweetListener;
    /**
     * Set by the link callbacks and consumed by the next toggleExpand or non-user row click
     * instead of that action.
     */
    private boolean pendingAction = false;
    /**
     * Copied from the update argument. It gates the reply preview and is passed to the expand
     * block.
     */
    private boolean showReplyLink;
    /**
     * Read by update and refreshText. expand and collapse change only this flag and redraw nothing
     * themselves.
     */
    private boolean expanded;
    /**
     * When false, updateThumbs clears the thumbnails and returns early.
     */
    private boolean showMedia;

    public TweetView(Context context) {
        this(context, null);
    }

    public TweetView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;

        // Inflates into this view. It must come before the findViewById calls and the holder,
        // which read the inflated children.
        View.inflate(context, LayoutIds.tweetRow, this);
        setBackgroundResource(DrawableIds.contentsBgAlt);
        setOrientation(VERTICAL);

        // One listener instance serves the row and all clickable ids and dispatches on v.getId().
        // A click on the row itself matches no listed id and takes the plain tweet-click branch.
        TweetClickListener mTweetListener = new TweetClickListener();
        setOnClickListener(mTweetListener);
        setClickListeners(CLICKABLE_IDS, mTweetListener);

        TweetLongClickListener mTweetLongListener = new TweetLongClickListener();
        setOnLongClickListener(mTweetLongListener);
        setLongClickListeners(LONG_CLICKABLE_IDS, mTweetLongListener);

        holder = new TweetViewHolder(this);

        thumbBlock = (TweetThumbBlockView) findViewById(R.id.tweet_thumb_block);
        quoteBlock = (TweetQuoteBlockView) findViewById(R.id.tweet_quote_block);
        expandBlock = (ViewGroup) findViewById(R.id.tweet_expand_block);
        actionBlock = (ViewGroup) findViewById(R.id.tweet_action_block);
        gapBlock = (ViewGroup) findViewById(R.id.tweet_gap_block);
    }

    public void setAuthUserId(long authUserId) {
        this.authUserId = authUserId;
    }

    /**
     * Only stores the values. Nothing is drawn until update runs, and update, refreshText and
     * toggleExpand all dereference the tweet.
     */
    public void setTweet(Tweet tweet, boolean showMedia) {
        this.showMedia = showMedia;
        this.tweet = tweet;
    }

    public Tweet getTweet() {
        return tweet;
    }

    public void setOnTweetClickListener(OnTweetClickListener listener) {
        this.tweetListener = listener;
    }

    /**
     * The argument is a colour resource id, resolved here through the resources, not a packed
     * colour value.
     */
    public void setCreatedAtColor(int color) {
        holder.createdAt.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Repaints every part of the row in a fixed order. refreshText reads the expanded flag, and
     * font sizes are applied after all the text is set. Unlike showExpanded and showCollapsed,
     * this path fires no expand or collapse callbacks.
     */
    public void update(boolean showReplyLink) {
        this.showReplyLink = showReplyLink;

        holder.tweetId = tweet.getId();

        updateBackground(holder, tweet);
        updateMarks(holder, tweet);
        updateUserInfo(holder, tweet);
        refreshText();
        updateThumbs(holder, tweet);
        updateQuote(holder, tweet);
        updateReply(holder, tweet);

        holder.applyTextSize(AppSettings.getFontSize());

        if (expanded) {
            showExpandAndActionBlocks();
        } else {
            hideBlocks();
        }
    }

    /**
     * The secondary name's visibility is re-read from AppSettings on every call.
     */
    public void setUserNames(TweetViewHolder holder, String displayName, String sceenName) {
        holder.userName.setText(displayName);
        holder.userNameSub.setText(sceenName);
        ViewUtils.setVisible(holder.userNameSub, AppSettings.isUserNameSubVisible());
    }

    public void refresh() {
        // Always passes true, so the reply preview is looked up again.
        update(true);
    }

    public void refreshText() {
        if (isExpanded()) {
            showExpandedText();
        } else {
            showPlainText();
        }
    }

    /**
     * Takes effect only on the next update or refreshText.
     */
    public void collapse() {
        expanded = false;
    }

    private boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
    }

    /**
     * If a link was just tapped, the first toggle only consumes the pending flag and leaves the
     * state as it is. The next toggle then switches the view.
     */
    public void toggleExpand() {
        if (isPending()) {
            clearPending();
        } else if (isExpanded()) {
            showCollapsed();
        } else {
            showExpanded();
        }
    }

    /**
     * Notifies the listener before redrawing. tweetListener is called without a null check, so it
     * must already be set.
     */
    public void showCollapsed() {
        tweetListener.onExpandClick(this, this.tweet);
        hideBlocks();
        showPlainText();
        // The parent is present only if updateReply found the replied-to tweet in a cache. The
        // reply preview goes back to its plain text.
        if (tweet.getParent() != null) {
            setReplyTextInDefaultView(tweet.getParent());//put text to tweet_reply_text
        }
        expanded = false;
    }

    /**
     * The mirror of showCollapsed. It rebuilds the blocks, switches to styled text, and makes the
     * reply preview's links clickable.
     */
    public void showExpanded() {
        tweetListener.onExpandRequest(this, this.tweet);
        showExpandAndActionBlocks();
        showExpandedText();
        if (tweet.getParent() != null) {
            setReplyTextInExpandView(tweet.getParent());//put styled text to tweet_reply_text
        }
        expanded = true;
    }

    private void showPlainText() {
        // With entities, highlighted text is built with this view as the link listener. Without
        // them, the raw text is shown and no link callbacks can fire.
        if (tweet.getEntities2() != null) {
            setLinkText(holder.text, tweet.getHighlightedText(this, context));
        } else {
            holder.text.setText(tweet.getText());
        }
    }

    private void showExpandedText() {
        setLinkText(holder.text, tweet.getStyledText(this, context));
    }

    private void setLinkText(TextView view, CharSequence text) {
        // LinkMovementMethod is what lets clickable spans receive taps. The SPANNABLE buffer keeps
        // the spans intact in the TextView.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each call inflates a new expand view and creates a new action view. Emptying each container
     * before adding keeps exactly one child in each, however often this is called.
     */
    private void showExpandAndActionBlocks() {
        TweetExpandBlockView expandView = (TweetExpandBlockView) View.inflate(getContext(), LayoutIds.tweetExpandRow, null);
        expandView.findViews();
        expandView.setShowReplyLink(this.showReplyLink);
        expandView.setOnTweetClickListener(this.tweetListener);
        expandView.setTweet(this.tweet);
        expandBlock.removeAllViews();
        expandBlock.addView(expandView);
        showView(expandBlock);

        TweetActionBlockView actionView = new TweetActionBlockView(getContext(), authUserId);
        actionView.setOnTweetClickListener(this.tweetListener);
        actionView.setTweet(this.tweet);
        actionBlock.removeAllViews();
        actionBlock.addView(actionView);
        showView(actionBlock);
    }

    private void showView(View view) {
        ViewUtils.show(view);
    }

    private void hideView(View view) {
        ViewUtils.hide(view);
    }

    /**
     * Removing the children as well as hiding the containers lets the next expand start from empty
     * containers.
     */
    private void hideBlocks() {
        hideView(expandBlock);
        expandBlock.removeAllViews();

        hideView(actionBlock);
        actionBlock.removeAllViews();
    }

    /**
     * A new gap line replaces any earlier one and shares the row's click listener.
     */
    public void showGap() {
        TweetGapLineView view = new TweetGapLineView(getContext());
        view.setOnTweetClickListener(tweetListener);
        gapBlock.removeAllViews();
        gapBlock.addView(view);
        showView(gapBlock);
    }

    public void hideGap() {
        gapBlock.removeAllViews();
        hideView(gapBlock);
    }

    private void updateReply(TweetViewHolder holder, Tweet tweet) {
        // Every reply widget is reset first, so a reused row never keeps a previous tweet's
        // preview. The method then returns early if reply links are off, the tweet is not a reply,
        // or the replied-to tweet is not cached.
        holder.replyUserImage.clear();
        holder.replyUserImage.reset();

        hideView(holder.replyUserName);
        hideView(holder.replyText);
        hideView(holder.replyMark);

        if (!showReplyLink) {
            return;
        }

        // show reply info
        long id = tweet.getInReplyToStatusId();
        // An in-reply-to id of zero or less means the tweet is not a reply, so even the reply mark
        // stays hidden.
        if (id <= 0) {
            return;
        }
        showView(holder.replyMark);

        // Only replies addressed to the authenticated user are looked up. Other replies show only
        // the reply mark.
        if (tweet.getInReplyToUserId() == authUserId) {
            // get from DB
            // 1. check from user timeline cache
            String userKey = UserTimelineFragment.makeUserKey(authUserId, tweet.getInReplyToUserScreenName());
            // Searched first in the user timeline cache keyed by the replied-to screen name, then
            // in the home cache.
            Tweet replyingTweet = TweetTable.getTweetById(context, authUserId, userKey, id);
            // 2. check from home cache
            if (replyingTweet == null) {
                replyingTweet = TweetTable.getTweetById(context, authUserId, HomeFragment.homeKey(authUserId), id);
            }
            // not found, give up
            if (replyingTweet == null) {
                return;
            }
            // Stores the found tweet as the parent. showExpanded, showCollapsed and the
            // reply-image click all read it from there.
            tweet.setParent(replyingTweet);

            // found
            holder.replyUserImage.setImageUrl(replyingTweet.getUserProfileImageUrl());
            holder.replyUserName.setText(replyingTweet.getAuthorDisplayName());
            setReplyTextInDefaultView(replyingTweet);
            showView(holder.replyUserName);
            showView(holder.replyText);
        }
    }

    private void setReplyTextInDefaultView(Tweet origTweet) {
        // replace with original text
        holder.replyText.setText(origTweet.getLinkedText());
    }

    private void setReplyTextInExpandView(Tweet origTweet) {
        setLinkText(holder.replyText, origTweet.getHighlightedText(this, context));
    }


    /**
     * Thumbnails are cleared on every update. When media are off, the method returns before the
     * block's own visibility is touched.
     */
    private void updateThumbs(TweetViewHolder holder, Tweet tweet) {
        thumbBlock.clearThumbs();
        thumbBlock.hideBlocks();

        if (!showMedia) {
            return;
        }

        // hide if not media tweet
        List<MediaItem> mediaItems = tweet.getMediaItems();
        if (mediaItems == null || mediaItems.size() == 0) {
            hideView(thumbBlock);
            return;
        }
        showView(thumbBlock);
        thumbBlock.setOnTweetClickListener(tweetListener);
        // For retweets, the name shown is the retweeter's display name.
        thumbBlock.setUserName(tweet.isRetweet() ? tweet.getRetweeterDisplayName() : tweet.getAuthorDisplayName());
        thumbBlock.setText(tweet.getLinkedText().toString());
        thumbBlock.setMediaItems(mediaItems);
    }

    private void updateQuote(TweetViewHolder holder, Tweet tweet) {
        // The background is reapplied on every update. The quote is filled only when the tweet has
        // one and is hidden otherwise.
        quoteBlock.setBackgroundResource(DrawableIds.quoteBg);
        if (tweet.hasQuote()) {
            quoteBlock.setOnTweetClickListener(tweetListener);
            quoteBlock.setTweet(tweet);
        } else {
            quoteBlock.hide();
        }
    }

    private void loadImage(CoverView imageView, String urlStr) {
        imageView.setImageUrl(urlStr);
    }

    /**
     * For a retweet, the main image is the retweeting user and the second image is the original
     * author. Otherwise the second image is reset.
     */
    private void updateMarks(TweetViewHolder holder, Tweet tweet) {
        holder.userImage.clear();
        holder.user2Image.clear();
        ViewUtils.setVisible(holder.retweetMark, tweet.isRetweet());
        if (tweet.isRetweet()) {
            loadImage(holder.userImage, tweet.getRetweetUserProfileImageUrl());
            loadImage(holder.user2Image, tweet.getUserProfileImageUrl());
        } else {
            holder.user2Image.reset();
            loadImage(holder.userImage, tweet.getUserProfileImageUrl());
        }
        ViewUtils.setVisible(holder.favoriteMark, tweet.isFavorited());
    }

    /**
     * Your own tweet or retweet gets the my-tweet colour. Otherwise the first mention of the auth
     * user gets the reply colour, and with neither the marker stays invisible. For mentions [A,
     * auth, B], the loop stops at index 1.
     */
    private void updateBackground(TweetViewHolder holder, Tweet tweet) {
        ViewUtils.makeInvisible(holder.verticalMarker);
        ViewUtils.makeInvisible(holder.verticalMarker);
        if (tweet.getUserId() == authUserId || tweet.getRetweetUserId() == authUserId) {
            holder.verticalMarker.setBackgroundColor(context.getResources().getColor(ColorIds.markerMyTweet));
            ViewUtils.show(holder.verticalMarker);
        } else {
            // search mention
            Entities.UserMention[] mentions = tweet.getEntities2() != null ? tweet.getEntities2().getUserMentions() : null;
            int size = mentions != null ? mentions.length : 0;
            for (int i = 0; i < size; i++) {
                if (mentions[i].userId == authUserId) {
                    holder.verticalMarker.setBackgroundColor(context.getResources().getColor(ColorIds.markerReply));
                    ViewUtils.show(holder.verticalMarker);
                    break;
                }
            }
        }
    }

    private void updateUserInfo(TweetViewHolder holder, Tweet tweet) {
        if (tweet.isRetweet()) {
            setUserNames(holder, tweet.getRetweeterDisplayName(), tweet.getRetweeterNameAlt());
        } else {
            setUserNames(holder, tweet.getAuthorDisplayName(), tweet.getAuthorNameAlt());
        }
        ViewUtils.setVisible(holder.protectMark, tweet.isUserProtect());
        GeoLocation2 geo = tweet.getGeo2();
        ViewUtils.setVisible(holder.mapMark, geo != null);

        long createdAt = tweet.getCreatedAt();
        // Relative or absolute time is chosen from settings on each update.
        if (AppSettings.isRelativeTime()) {
            holder.createdAt.setText(DateFormatter.formatRelative(createdAt));
        } else {
            holder.createdAt.setText(DateFormatter.formatSimple(createdAt));
        }
    }

    /**
     * Ids with no matching view in this layout are skipped silently.
     */
    public void setClickListeners(int[] clickables, View.OnClickListener listener) {
        for (int id : clickables) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public void setLongClickListeners(int[] longClickables, View.OnLongClickListener listener) {
        for (int id : longClickables) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnLongClickListener(listener);
            }
        }
    }

    public void showGapProgress() {
        ViewUtils.showById(this, R.id.tweet_gap_text);
        ViewUtils.hideById(this, R.id.tweet_gap_progress);
    }

    /**
     * The gap click handler calls this before onGapClick reaches the listener.
     */
    public void showGapText() {
        ViewUtils.hideById(this, R.id.tweet_gap_text);
        ViewUtils.showById(this, R.id.tweet_gap_progress);
    }

    class TweetClickListener implements View.OnClickListener {
        /**
         * owner and self are the same TweetView instance.
         */
        final TweetView owner = TweetView.this; //reference to outer class
        TweetView self = TweetView.this; //view passed to the listener

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks before a listener and a tweet have been set are ignored.
            if (owner.tweetListener == null || owner.tweet == null) {
                return;
            }

            // The user image and both name views open the retweeter for a retweet and the author
            // otherwise.
            if (id == R.id.tweet_user_image || id == R.id.tweet_user_name || id == R.id.tweet_user_name_sub) {
                // both user image & user text works as same
                owner.tweetListener.onEntityLongClick(owner.tweet.isRetweet() ? owner.tweet.getRetweetUser() : owner.tweet.getAuthor());
            } else if (id == R.id.tweet_user2_image) {
                // The second image acts only on retweets, where it shows the original author.
                if (owner.tweet.isRetweet()) {
                    owner.tweetListener.onEntityLongClick(owner.tweet.getAuthor());   // for retweet
                }
            } else if (id == R.id.tweet_reply_user_image) {
                // Does nothing until updateReply has set a parent.
                Tweet parent = owner.tweet.getParent();
                if (parent != null) {
                    owner.tweetListener.onEntityLongClick(parent.getAuthor());
                }
            } else if (id == R.id.tweet_gap_block) {
                self.showGapText();
                owner.tweetListener.onGapClick(self, owner.tweet);
            } else {
                // click on views which are out of tweet_text
                if (owner.isPending()) {
                    owner.clearPending();
                } else {
                    owner.tweetListener.onTweetClick(self, owner.tweet);
                }
            }
        }
    }

    class TweetLongClickListener implements View.OnLongClickListener {
        final TweetView owner = TweetView.this; //reference to outer class
        TweetView self = TweetView.this; //view passed to the listener

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed when nothing is bound yet.
            if (owner.tweetListener == null || owner.tweet == null) {
                return false;
            }

            int id = v.getId();
            if (id == R.id.tweet_text) {
                owner.tweetListener.onTextClick(self, owner.tweet);
            } else if (id == R.id.tweet_user_image || id == R.id.tweet_user_name || id == R.id.tweet_user_name_sub) {
                owner.tweetListener.onEntityClick(owner.tweet.isRetweet() ? owner.tweet.getRetweetUser() : owner.tweet.getAuthor());
            } else if (id == R.id.tweet_user2_image){
                owner.tweetListener.onEntityClick(owner.tweet.getAuthor());
            } else if (id == R.id.tweet_reply_user_image) {
                Tweet parent = owner.tweet.getParent();
                if (parent != null) {
                    owner.tweetListener.onEntityClick(parent.getAuthor());
                }
            } else {
                /* other views behave like the tweet text */
                owner.tweetListener.onTextClick(self, owner.tweet);
            }

            // Returning true consumes the long press, so no click is delivered for it.
            return true;
        }
    }

    @Override
    public void onUrlClick(String url, String text) {
        setPending();
        tweetListener.onUrlClick(url, text);
    }

    @Override
    public void onHashtagClick(String hashtag) {
        setPending();
        tweetListener.onHashtagClick(hashtag);
    }

    @Override
    public void onMentionClick(String mention) {
        setPending();
        tweetListener.onMentionClick(mention);
    }

    // to stop onClick from propagating
    private synchronized void setPending() {
        pendingAction = true;
    }

    private synchronized void clearPending() {
        pendingAction = false;
    }

    private synchronized boolean isPending() {
        return pendingAction;
    }

    /*
     * views
     */
    class TweetViewHolder {
        /**
         * Copied from the tweet at the start of each update.
         */
        long tweetId;
        ViewGroup verticalMarker; // own tweet, or mention marker
        CoverView userImage; // user image & cover
        ImageView userImageCover;
        ImageView favoriteMark;
        ImageView user2ImageCover;
        CoverView user2Image;
        ImageView retweetMark;
        TextView userName;
        TextView userNameSub;
        ImageView protectMark;
        TextView createdAt;
        ImageView replyMark;
        ImageView mapMark;
        TextView text; //tweet text

        ProfileImageView replyUserImage;
        ImageView replyUserImageCover;
        TextView replyUserName;
        TextView replyText;

        /**
         * Also attaches the cover image views to the three profile images.
         */
        public TweetViewHolder(View view) {
            verticalMarker = (ViewGroup) view.findViewById(R.id.tweet_vertical_marker);
            userImage = (CoverView) view.findViewById(R.id.tweet_user_image);
            userImageCover = (ImageView) view.findViewById(R.id.tweet_user_image_cover);
            userImage.setCover(userImageCover);
            favoriteMark = (ImageView) view.findViewById(R.id.tweet_favorite_mark);
            user2Image = (CoverView) view.findViewById(R.id.tweet_user2_image);
            user2ImageCover = (ImageView) view.findViewById(R.id.tweet_user2_image_cover);
            user2Image.setCover(user2ImageCover);
            retweetMark = (ImageView) view.findViewById(R.id.tweet_retweet_mark);
            userName = (TextView) view.findViewById(R.id.tweet_user_name);
            userNameSub = (TextView) view.findViewById(R.id.tweet_user_name_sub);
            protectMark = (ImageView) view.findViewById(R.id.tweet_user_protect);
            replyMark = (ImageView) view.findViewById(R.id.tweet_reply_mark);
            mapMark = (ImageView) view.findViewById(R.id.tweet_map_mark);
            createdAt = (TextView) view.findViewById(R.id.tweet_created_at);
            text = (TextView) view.findViewById(R.id.tweet_text);
            replyUserImage = (ProfileImageView) view.findViewById(R.id.tweet_reply_user_image);
            replyUserImageCover = (ImageView) view.findViewById(R.id.tweet_reply_user_image_cover);
            replyUserImage.setCover(replyUserImageCover);
            replyUserName = (TextView) view.findViewById(R.id.tweet_reply_user_name);
            replyText = (TextView) view.findViewById(R.id.tweet_reply_text);
        }

        /**
         * Names and the main text use the header size, the secondary name and the time use the
         * caption size, and the reply text uses the body size.
         */
        public void applyTextSize(FontSize fontSize) {
            userName.setTextSize(fontSize.getHeaderSize());
            userNameSub.setTextSize(fontSize.getCaptionSize());
            createdAt.setTextSize(fontSize.getCaptionSize());
            text.setTextSize(fontSize.getHeaderSize());
            replyUserName.setTextSize(fontSize.getHeaderSize());
            replyText.setTextSize(fontSize.getBodySize());
        }
    }

    /** Delegated listener */
    public static interface OnTweetClickListener {
        /**
         * Called by the gap block click after showGapText. The same listener instance is also
         * handed to the expand, action, thumbnail, quote and gap views.
         */
        public void onGapClick(TweetView tweetView, Tweet tweet);

        public void onQuoteBlockClick(Tweet tweet);

        public void onReplyClick(Tweet tweet);

        public void onMenuClick(Tweet tweet);

        public void onCreatedAtClick(Tweet tweet);

        public void onRetweetClick(Tweet tweet);

        public void onFavoriteLongClick(Tweet tweet);

        public void onRetweetLongClick(Tweet tweet);

        public void onSearchClick(String query);

        public void onUrlClick(String url, String text);

        public void onHashtagClick(String hashtag);

        public void onMentionClick(String mentionName);

        /**
         * onClick
         */
        public void onTweetClick(TweetView tweetView, Tweet tweet);

        /**
         * called when the tweet is expanded
         */
        public void onExpandRequest(TweetView tweetView, Tweet tweet);

        /**
         * onLongClick
         */
        public void onTextClick(TweetView tweetView, Tweet tweet);

        /**
         * called when the tweet is collapsed
         */
        public void onExpandClick(TweetView tweetView, Tweet tweet);

        /**
         * onLongClick on UserImage/UserText
         */
        public void onEntityClick(UserInfo userInfo);

        /**
         * onClick on UserImage/UserText
         */
        public void onEntityLongClick(UserInfo userInfo);

        public void onConversationClick(Tweet tweet);

        /**
         * onClick on media.
         * @param mediaItem media items of the tweet
         * @param index    index of the clicked item
         */
        public void onMediaClick(String photos, String photoUrl, List<MediaItem> mediaItem, int index);

        public void onGeoClick(Tweet tweet);

        public void onShareClick(Tweet tweet);

        public void onFavoriteClick(Tweet tweet);
    }
}
