/*
 * Shows a single tweet that is fetched by id. `onActivityCreated` calls `loadTweet`, which puts
 * `loadingView` into `mContentsContainer` and asks `AsyncTwitter2.showStatus` for `parsedUserId`,
 * the id that `restoreParsedUserId` parses out of `contentsKey`. The result is posted to
 * `handler3`, and `bindActionBlocks` then fills the header, text, thumbnails, quote, reply parent,
 * expand and action blocks from the shared `tweet` field. The favorite and retweet callbacks
 * always show a message. They swap `tweet` and refresh the action block only when the acting user
 * is `authUserId`. Every load failure shows a message and hides the contents container again.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.HttpErrorMapper;
import net.galnorio.janetter.android.api.twitter.MediaUploadErrorListener;
import net.galnorio.janetter.android.api.twitter.StatusListener;
import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.k.FontSize;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.profile.GeoLocation2;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.CoverView;
import net.galnorio.janetter.android.view.ProfileImageView;
import net.galnorio.janetter.android.view.TweetActionBlockView;
import net.galnorio.janetter.android.view.TweetExpandBlockView;
import net.galnorio.janetter.android.view.TweetQuoteBlockView;
import net.galnorio.janetter.android.view.TweetThumbBlockView;
import net.galnorio.janetter.android.view.TweetView;

/**
 * The fragment acts as its own `TweetView.OnTweetClickListener`, so clicks from every child block
 * come back to the handlers inherited from `TweetActionFragment`.
 */
public class OneTweetFragment extends TweetActionFragment {

  @BindView(R.id.tweet_user_protect) protected ImageView mProtectImage;

  @BindView(R.id.tweet_reply_mark) protected ImageView mReplyMarkImage;

  @BindView(R.id.tweet_retweet_mark) protected ImageView mRetweetMarkImage;

  @BindView(R.id.tweet_map_mark) protected ImageView mMapMarkImage;

  @BindView(R.id.tweet_favorite_mark) protected ImageView mFavMarkImage;

  @BindView(R.id.tweet_user_image) protected ProfileImageView mUserImage;
  @BindView(R.id.tweet_user_image_cover) protected ImageView mUserImageCover;

  @BindView(R.id.tweet_user2_image) protected CoverView mUser2Image;

  @BindView(R.id.tweet_user2_image_cover) protected ImageView mUser2ImageCover;

  @BindView(R.id.tweet_reply_user_image) protected ProfileImageView mReplyUserImage;
  @BindView(R.id.tweet_reply_user_image_cover) protected ImageView mReplyUserImageCover;
  @BindView(R.id.tweet_user_name) protected TextView mUserName;
  @BindView(R.id.tweet_user_name_sub) protected TextView mUserNameSub;

  @BindView(R.id.tweet_created_at) protected TextView mCreated;

  @BindView(R.id.tweet_text) protected TextView mText;

  @BindView(R.id.tweet_reply_user_name) protected TextView mReplyUserName;

  @BindView(R.id.tweet_reply_text) protected TextView mReplyText;

  @BindView(R.id.tweet_thumb_block) protected TweetThumbBlockView mThumbBlock;
  @BindView(R.id.tweet_quote_block) protected TweetQuoteBlockView mQuoteBlock;
  @BindView(R.id.tweet_expand_block) protected ViewGroup mExpandBlock;
  @BindView(R.id.tweet_action_block) protected ViewGroup mActionBlockContainer;

  @BindView(R.id.contents_container) protected ViewGroup mContentsContainer;

  /**
   * Inflated in `initializeView` and added to `mContentsContainer` while the status loads. It is
   * removed only after a successful bind, and on any error it stays inside the hidden container.
   */
  protected View loadingView;

  /**
   * Built anew by each `bindActionBlocksView` call and null until the first tweet has been bound.
   * The favorite and retweet callbacks update it in place instead of rebuilding the whole view.
   */
  protected TweetActionBlockView actionBlock;

  /**
   * Holds the state that every bind method and click handler reads directly, so they expect a
   * tweet to have loaded already. It is replaced by the load callback and by the favorite and
   * retweet callbacks.
   */
  private Tweet tweet;

  private TweetView.OnTweetClickListener tweetClickListener = this;

  /**
   * The no-argument `Handler` attaches to the looper of the thread that constructs the fragment,
   * and `loadTweet` posts its binding work there.
   */
  private Handler handler3 = new Handler();

  @Override protected ActionList createDialog() {
    return null;
  }

  /**
   * The confirmation message is shown whoever favorited. The shown tweet is replaced only for the
   * signed-in account, because favoriting by another account does not change what this user sees.
   * `updateUserImages` runs because it also sets the favorite mark.
   */
  @Override protected void onFavoriteAdded(Tweet tweet, long userId) {

    if (tweet == null) {
      return;
    }

    showMessage(getStringSafe(R.string.done_add_favorites));

    if (authUserId != userId) {
      return;
    }

    this.tweet = tweet;
    updateUserImages();
    actionBlock.setTweet(tweet);
    actionBlock.updateButtons();

  }

  @Override public boolean isUnpinned() {
    return false;
  }

  @Override protected void onFavoriteRemoved(Tweet tweet, long userId) {

    if (tweet == null) {
      return;
    }

    showMessage(getStringSafe(R.string.done_remove_favorites));

    if (authUserId != userId) {
      return;
    }

    this.tweet = tweet;
    updateUserImages();
    actionBlock.setTweet(tweet);
    actionBlock.updateButtons();

  }

  /**
   * Unlike the favorite callbacks, this does not call `updateUserImages`, so `mRetweetMarkImage`
   * and the header images keep their previous state. Only the action block buttons change.
   */
  @Override protected void onRetweetAdded(Tweet tweet, long userId) {
    if (tweet == null) {
      return;
    }

    showMessage(getStringSafe(R.string.done_retweet));

    if (authUserId != userId) {
      return;
    }

    this.tweet = tweet;
    actionBlock.setTweet(tweet);
    actionBlock.updateButtons();
  }

  /**
   * The same gate as the other callbacks applies: any user gets the message, and only `authUserId`
   * gets the view change.
   */
  @Override protected void onRetweetRemoved(Tweet tweet, long userId) {
    if (tweet == null) {
      return;
    }

    showMessage(getStringSafe(R.string.done_remove_retweet));

    if (authUserId != userId) {
      return;
    }

    // The result is the deleted retweet; the original tweet is shown, no longer retweeted.
    tweet = tweet.getRetweetedTweet();
    tweet.clearRetweet();
    this.tweet = tweet;
    actionBlock.setTweet(tweet);
    actionBlock.updateButtons();
  }

  // ユーザーイメージビューの更新
  private void updateUserImages() {

    // Both image views are cleared first so that a previous tweet's pictures never stay behind
    // when a rebind loads different URLs.
    mUserImage.clear();
    mUser2Image.clear();

    ViewUtils.setVisible(mRetweetMarkImage, tweet.isRetweet());

    // For a retweet, the main image shows the retweeter and the secondary cover shows the original
    // author. For a plain tweet, the secondary view is reset and only the author's image loads.
    if (tweet.isRetweet()) {
      loadUserImage(mUserImage, tweet.getRetweetUserProfileImageUrl());
      loadUserImage(mUser2Image, tweet.getUserProfileImageUrl());

    } else {
      mUser2Image.reset();
      loadUserImage(mUserImage, tweet.getUserProfileImageUrl());
    }

    ViewUtils.setVisible(mFavMarkImage, tweet.isFavorited());
  }

  /**
   * The quote background is set on every bind, whether or not a quote exists. Click forwarding is
   * attached only when there is a quote to show.
   */
  private void bindQuoteBlock() {
    mQuoteBlock.setBackgroundResource(DrawableIds.quoteBg);

    if (tweet.hasQuote()) {
      mQuoteBlock.setTweet(tweet);
      mQuoteBlock.setOnTweetClickListener(tweetClickListener);

    } else {
      mQuoteBlock.hide();
    }
  }

  private void bindReplyBlock() {

    // All reply views start cleared and hidden, so a tweet without a reply parent never shows
    // stale reply content.
    mReplyUserImage.clear();
    mReplyUserImage.reset();

    hideView(mReplyUserName);
    hideView(mReplyText);
    hideView(mReplyMarkImage);

    long replyId = tweet.getInReplyToStatusId();

    // The mark shows for any positive reply id, even when the parent text below cannot be found.
    // For example, a reply id of 0 shows nothing and returns at once.
    if (replyId > 0) {
      showView(mReplyMarkImage);
    }

    // リプライIDがない場合は親はナシ
    if (replyId <= 0) {
      return;
    }

    // リプライツイートを取得
    Tweet reply = null;

    // リプライ先が自分のときはDBから情報を取得
    if (tweet.getInReplyToUserId() == authUserId) {

      // ユーザータイムラインから取得してみる
      reply = TweetTable.getTweetById(getContext(), authUserId,
          UserTimelineFragment.makeUserKey(authUserId, tweet.getInReplyToUserScreenName()), replyId);
      // ダメならホームから取得してみる
      if (reply == null) {
        reply = TweetTable.getTweetById(getContext(), authUserId, HomeFragment.homeKey(authUserId),
            replyId);
      }

      // The parent is in neither table. The reply mark stays visible, while the name and text stay
      // hidden and `tweet` keeps no parent, so `onClickReplyUserImage` does nothing.
      if (reply == null) {
        return;
      }

      // 親ツイートをセットする
      tweet.setParent(reply);

      mReplyUserImage.setImageUrl(reply.getUserProfileImageUrl());
      mReplyUserName.setText(reply.getAuthorDisplayName());
      mReplyText.setText(reply.getLinkedText());

      showView(mReplyUserName);
      showView(mReplyText);
    }

  }

  /**
   * The thumbnails are cleared and the sub-blocks hidden before anything else, so rebinding never
   * mixes in media from a previous tweet.
   */
  private void bindThumbBlock() {

    mThumbBlock.clearThumbs();
    mThumbBlock.hideBlocks();

    // サムネイル表示設定
    if (!AppSettings.isThumbnailEnabled()) {
      return;
    }

    List<MediaItem> mediaItems = tweet.getMediaItems();

    // A null list and an empty list are treated the same and hide the whole block.
    if (mediaItems == null || mediaItems.size() == 0) {
      hideView(mThumbBlock);
      return;
    }

    showView(mThumbBlock);
    mThumbBlock.setOnTweetClickListener(tweetClickListener);
    // The name passed to the thumbnail block follows the header: the retweeter for retweets, the
    // author otherwise.
    mThumbBlock.setUserName(tweet.isRetweet() ? tweet.getRetweeterDisplayName() : tweet.getAuthorDisplayName());
    mThumbBlock.setText(tweet.getLinkedText().toString());
    mThumbBlock.setMediaItems(mediaItems);
  }

  /**
   * The header names are the retweeter's for a retweet and the author's otherwise. The map mark
   * shows whenever `getGeo2` is non-null. The date format is relative or absolute depending on the
   * setting at bind time.
   */
  private void bindUserInfo() {
    // リツイートの場合
    if (tweet.isRetweet()) {
      bindUserNames(tweet.getRetweeterDisplayName(), tweet.getRetweeterNameAlt());
    } else {
      bindUserNames(tweet.getAuthorDisplayName(), tweet.getAuthorNameAlt());
    }

    ViewUtils.setVisible(mProtectImage, tweet.isUserProtect());

    GeoLocation2 geo = tweet.getGeo2();

    ViewUtils.setVisible(mMapMarkImage, geo != null);

    // 投稿日をセットする
    long createdAt = tweet.getCreatedAt();

    if (AppSettings.isRelativeTime()) {
      mCreated.setText(DateFormatter.formatRelative(createdAt));

    } else {
      mCreated.setText(DateFormatter.formatSimple(createdAt));
    }
  }

  /**
   * Each span click in the styled text is forwarded to `tweetClickListener`. `setLinkText`
   * installs `LinkMovementMethod` so those spans actually receive taps.
   */
  private void bindTweetText(OneTweetFragment self) {

    setLinkText(mText, tweet.getStyledText(new LinkSpanRenderer.LinkListener() {
      @Override public void onUrlClick(String url, String title) {
        tweetClickListener.onUrlClick(url, title);
      }

      @Override public void onHashtagClick(String tag) {
        tweetClickListener.onHashtagClick(tag);
      }

      @Override public void onMentionClick(String screenName) {
        tweetClickListener.onMentionClick(screenName);
      }
    }, getContext()));
  }

  /**
   * Runs after every successful load. `bindReplyBlock` sets the parent that the reply image click
   * reads. `bindActionBlocksView` creates `actionBlock`, which the favorite and retweet callbacks
   * need. Font sizes are applied last, over the text that has just been bound.
   */
  private void bindActionBlocks() {
    // ユーザーイメージビューの更新
    updateUserImages();
    // ユーザー情報をバインド
    bindUserInfo();

    // リンクテキストを設定
    bindTweetText(this);

    // サムネイルブロックの設定
    bindThumbBlock();

    // 引用ツイートブロックの設定
    bindQuoteBlock();

    // 返信ツイートの設定
    bindReplyBlock();

    // 展開ブロックとアクションブロックの設定
    bindActionBlocksView();

    // フォントサイズ適用
    applyTextSizes(AppSettings.getFontSize());
  }

  /**
   * The result joins a fixed prefix and the id, so tweet id 123 gives `"one_tweet.123"`.
   */
  public static String makeTag(long tweetId) {
    return String.format("%s.%d", "one_tweet", tweetId);
  }

  /**
   * Takes `CoverView` so that both the `ProfileImageView` header image and the plain `CoverView`
   * secondary image go through the same call.
   */
  private void loadUserImage(CoverView imageView, String url) {
    imageView.setImageUrl(url);
  }

  /**
   * Every failure path shows a message and then sets `mContentsContainer` to `GONE`. This hides
   * the loading view that is still inside it, and the screen stays empty.
   */
  private MediaUploadErrorListener createErrorListener() {

    return new MediaUploadErrorListener() {
      @Override public void onTwitterError(int statusCode, String response) {
        showMessage(
            getString(R.string.http_error_title, statusCode) + "\n\n" + getString(
                HttpErrorMapper.getErrorMessageResId(statusCode)));

        mContentsContainer.setVisibility(View.GONE);
      }

      @Override public void onErrorWithMessage(Exception exception, String message) {
        showMessage(getStringSafe(R.string.network_error));

        mContentsContainer.setVisibility(View.GONE);
      }

      @Override public void onException(Exception exception) {
        showMessage(getStringSafe(R.string.unknown_error));

        mContentsContainer.setVisibility(View.GONE);
      }

      @Override public void onProgress(int statusCode, int consumedTime) {
        // 回数制限の場合
        if (consumedTime > 0) {
          // Integer division by 60 plus one. For example, 125 gives 2 + 1 = 3, 30 gives 1, and an
          // exact 120 also gives 3.
          int minutes = (consumedTime / 60) + 1;

          // `minutes` is passed twice: once to choose the plural form and once as the format
          // argument.
          showMessage(getString(R.string.http_error_title, statusCode) + "\n\n" + getResources().
              getQuantityString(R.plurals.http_error_429_format, minutes, minutes));

        } else {
          showMessage(
              getString(R.string.http_error_title, statusCode) + "\n\n" + getString(
                  HttpErrorMapper.getErrorMessageResId(statusCode)));
        }

        mContentsContainer.setVisibility(View.GONE);
      }
    };
  }

  private void loadTweet() {

    // The container is made visible together with the loading view, since `initializeView` left it
    // `GONE`.
    mContentsContainer.addView(loadingView);
    mContentsContainer.setVisibility(View.VISIBLE);

    // A new client is created for each load with the signed-in account's id. Its error listener is
    // set before the request starts.
    AsyncTwitter2 asyncTwitter2 = new AsyncTwitter2(getAppContext(), authUserId);
    asyncTwitter2.setListener(createErrorListener());

    asyncTwitter2.showStatus(parsedUserId, new StatusListener() {
      @Override public void onStatus(final Tweet tweet) {
        // Binding touches views, so it is posted to `handler3` rather than run on whatever thread
        // calls `onStatus`.
        handler3.post(new Runnable() {
          @Override public void run() {
            OneTweetFragment.this.tweet = tweet;

            // A null status is treated as an HTTP error. The message is shown and the container is
            // hidden, just like the listener's failure paths.
            if (OneTweetFragment.this.tweet == null) {
              showMessage(getStringSafe(R.string.twitter_http_error));
              mContentsContainer.setVisibility(View.GONE);
              return;
            }

            bindActionBlocks();
            // The loading view is removed only after binding, so the touch-blocking overlay stays
            // in place until the content is filled in.
            mContentsContainer.removeView(loadingView);
          }
        });
      }
    });
  }

  @Override protected View createContentsView(LayoutInflater inflater, ViewGroup root) {
    View contents = inflater.inflate(LayoutIds.fragmentOneTweet, null);
    ButterKnife.bind(this, contents);
    return contents;
  }

  public static OneTweetFragment newInstance() {
    OneTweetFragment fragment = new OneTweetFragment();
    return fragment;
  }

  @Override protected void updateHeaderImage() {
    showHeaderBackground();
  }

  /**
   * Opens the web URL of whichever tweet's date was tapped, which may be a quoted tweet rather
   * than the one shown.
   */
  @Override public void onCreatedAtClick(Tweet quote) {
    openUrl(quote.getTweetUrl());
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The load starts only once the activity exists, after the views and `parsedUserId` have been
    // set up by the base class.
    loadTweet();
  }

  @Override public String getDefaultTitle() {
    return getStringSafe(R.string.tweet);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Ignores `state` and always takes section 1 of `contentsKey`. `Long.parseLong` throws
   * `NumberFormatException` if that section is not a decimal long.
   */
  @Override protected void restoreParsedUserId(Bundle state) {
    parsedUserId = Long.parseLong(TimelineKey.extractSection(contentsKey, 1));
  }

  /**
   * Each profile view is linked to its cover image. The contents stay `GONE` until `loadTweet`
   * shows them.
   */
  @Override protected void initializeView() {
    loadingView = layoutInflater.inflate(LayoutIds.loading, null);

    mUserImage.setCover(mUserImageCover);
    mUser2Image.setCover(mUser2ImageCover);
    mReplyUserImage.setCover(mReplyUserImageCover);

    mContentsContainer.setVisibility(View.GONE);
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * The secondary name is always set but shown only when the user-name-sub setting is on.
   */
  public void bindUserNames(String userName, String userNameSub) {
    // ユーザー名を設定
    mUserName.setText(userName);
    // ユーザー名Subを設定
    mUserNameSub.setText(userNameSub);

    ViewUtils.setVisible(mUserNameSub, AppSettings.isUserNameSubVisible());
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override public void onStart() {
    super.onStart();
    // Throws ClassCastException unless getActivity() returns a MainActivity. The menu and toolbar stay
    // locked until onStop unlocks them.
    MainActivity activity = (MainActivity) getActivity();
    activity.lockMenu();
    activity.lockToolbar();
  }

  /**
   * Undoes the locks taken in `onStart`, using the same `MainActivity` cast.
   */
  @Override public void onStop() {
    super.onStop();
    MainActivity activity = (MainActivity) getActivity();
    activity.unlockMenu();
    activity.unlockToolbar();
  }

  @Override public void reloadContents() {
  }

  /**
   * Without `LinkMovementMethod`, clickable spans in a `TextView` do not respond to taps. The
   * `SPANNABLE` buffer keeps the spans attached to the text.
   */
  private void setLinkText(TextView text, CharSequence linkedText) {
    text.setMovementMethod(LinkMovementMethod.getInstance());
    text.setText(linkedText, TextView.BufferType.SPANNABLE);
  }

  /**
   * Header size is used for the user name, tweet text and reply name. Caption size is used for the
   * sub name and date, and body size for the reply text.
   */
  private void applyTextSizes(FontSize fontSize) {
    mUserName.setTextSize(fontSize.getHeaderSize());
    mUserNameSub.setTextSize(fontSize.getCaptionSize());
    mCreated.setTextSize(fontSize.getCaptionSize());

    mText.setTextSize(fontSize.getHeaderSize());

    mReplyUserName.setTextSize(fontSize.getHeaderSize());

    mReplyText.setTextSize(fontSize.getBodySize());
  }

  // 展開ブロックとアクションブロックを設定する
  private void bindActionBlocksView() {

    // 展開ブロックを設定する
    TweetExpandBlockView block =
        (TweetExpandBlockView) View.inflate(getContext(), LayoutIds.tweetExpandRow, null);
    block.findViews();
    block.setShowReplyLink(true);
    block.setOnTweetClickListener(tweetClickListener);
    block.setTweet(tweet);

    // The container is emptied before adding, so each rebind replaces the previous expand row
    // instead of stacking another.
    mExpandBlock.removeAllViews();
    mExpandBlock.addView(block);
    showView(mExpandBlock);

    // アクションブロックを設定する
    actionBlock = new TweetActionBlockView(getContext(), authUserId);
    actionBlock.setOnTweetClickListener(tweetClickListener);
    actionBlock.setTweet(tweet);

    // The old action block is removed for the same reason. `actionBlock` now points at the new
    // instance that the callbacks update.
    mActionBlockContainer.removeAllViews();
    mActionBlockContainer.addView(actionBlock);
    showView(mActionBlockContainer);
  }

  @Override protected void initListeners() {
    // Returning `true` consumes every touch on the loading view, so taps during loading do not
    // reach the views beneath it.
    loadingView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }

  /**
   * A tap on the main image is sent to `onEntityLongClick` with the retweeter for a retweet and
   * the author otherwise, matching whose picture it shows.
   */
  @OnClick(R.id.tweet_user_image)
  public void onClickUserImage(View view) {
    tweetClickListener.onEntityLongClick(tweet.isRetweet() ? tweet.getRetweetUser() : tweet.getAuthor());
  }

  @OnClick(R.id.tweet_user2_image)
  public void onClickUser2Image(View view) {
    // Only retweets react, because for a plain tweet this view was reset and shows no user.
    if (tweet.isRetweet()) {
      tweetClickListener.onEntityLongClick(tweet.getAuthor());
    }
  }

  @OnClick(R.id.tweet_user_name)
  public void onClickUserName(View view) {
    tweetClickListener.onEntityLongClick(tweet.isRetweet() ? tweet.getRetweetUser() : tweet.getAuthor());
  }

  @OnClick(R.id.tweet_user_name_sub)
  public void onClickUserNameSub(View view) {
    tweetClickListener.onEntityLongClick(tweet.isRetweet() ? tweet.getRetweetUser() : tweet.getAuthor());
  }

  /**
   * The parent exists only if `bindReplyBlock` found it locally. Otherwise the tap is ignored.
   */
  @OnClick(R.id.tweet_reply_user_image)
  public void onClickReplyUserImage(View view) {
    Tweet parent = tweet.getParent();

    if (parent != null) {
      tweetClickListener.onEntityLongClick(parent.getAuthor());
    }
  }

}
