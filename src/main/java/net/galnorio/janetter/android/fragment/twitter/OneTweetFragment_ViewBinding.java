/*
 * Finds each required view of `OneTweetFragment` in the inflated layout and assigns it to the
 * matching fragment field. It attaches click listeners to the five clickable views, which call the
 * fragment's `@OnClick` methods. The constructor does all the binding at once. `unbind` undoes it
 * by nulling every field and removing the click listeners, and it can run only once per binding.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.CoverView;
import net.galnorio.janetter.android.view.ProfileImageView;
import net.galnorio.janetter.android.view.TweetQuoteBlockView;
import net.galnorio.janetter.android.view.TweetThumbBlockView;

public class OneTweetFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by `unbind`, and its null value marks the binding as already released.
   */
  private OneTweetFragment target;

  /**
   * The clickable views are kept separately so that `unbind` can detach their listeners after the
   * fragment fields have been nulled.
   */
  private View user2ImageView;
  private View userImageView;
  private View userNameView;
  private View userNameSubView;
  private View replyUserImageView;

  public OneTweetFragment_ViewBinding(final OneTweetFragment target, View source) {
    this.target = target;

    // Reused for each view that is both a field and a click source, since it must be found as a
    // plain view before it is cast and given a listener.
    View view;
    // `Utils.findRequiredViewAsType` throws `IllegalStateException` naming the quoted field if the
    // id is missing from the layout or has the wrong type. Binding therefore fails at once rather
    // than leaving a null field.
    target.mContentsContainer = Utils.findRequiredViewAsType(source, R.id.contents_container, "field 'mContentsContainer'", ViewGroup.class);
    // The description names both the field and the method, so a missing view reports every member
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.tweet_user_image, "field 'mUserImage' and method 'onClickUserImage'");
    target.mUserImage = Utils.castView(view, R.id.tweet_user_image, "field 'mUserImage'", ProfileImageView.class);
    userImageView = view;
    // `DebouncingOnClickListener` suppresses rapid repeat clicks, so a double tap on the image
    // does not open the user action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUserImage(v);
      }
    });
    target.mUserImageCover = Utils.findRequiredViewAsType(source, R.id.tweet_user_image_cover, "field 'mUserImageCover'", ImageView.class);
    target.mFavMarkImage = Utils.findRequiredViewAsType(source, R.id.tweet_favorite_mark, "field 'mFavMarkImage'", ImageView.class);
    // This secondary image is clickable in every layout, and the fragment method itself ignores
    // the click for non-retweets.
    view = Utils.findRequiredView(source, R.id.tweet_user2_image, "field 'mUser2Image' and method 'onClickUser2Image'");
    target.mUser2Image = Utils.castView(view, R.id.tweet_user2_image, "field 'mUser2Image'", CoverView.class);
    user2ImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUser2Image(v);
      }
    });
    target.mUser2ImageCover = Utils.findRequiredViewAsType(source, R.id.tweet_user2_image_cover, "field 'mUser2ImageCover'", ImageView.class);
    target.mRetweetMarkImage = Utils.findRequiredViewAsType(source, R.id.tweet_retweet_mark, "field 'mRetweetMarkImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tweet_user_name, "field 'mUserName' and method 'onClickUserName'");
    target.mUserName = Utils.castView(view, R.id.tweet_user_name, "field 'mUserName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUserName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tweet_user_name_sub, "field 'mUserNameSub' and method 'onClickUserNameSub'");
    target.mUserNameSub = Utils.castView(view, R.id.tweet_user_name_sub, "field 'mUserNameSub'", TextView.class);
    userNameSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUserNameSub(v);
      }
    });
    target.mProtectImage = Utils.findRequiredViewAsType(source, R.id.tweet_user_protect, "field 'mProtectImage'", ImageView.class);
    target.mReplyMarkImage = Utils.findRequiredViewAsType(source, R.id.tweet_reply_mark, "field 'mReplyMarkImage'", ImageView.class);
    target.mMapMarkImage = Utils.findRequiredViewAsType(source, R.id.tweet_map_mark, "field 'mMapMarkImage'", ImageView.class);
    target.mCreated = Utils.findRequiredViewAsType(source, R.id.tweet_created_at, "field 'mCreated'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.tweet_text, "field 'mText'", TextView.class);
    // The reply image is bound with its click handler even when no reply parent will be shown. The
    // fragment method checks for a parent before acting.
    view = Utils.findRequiredView(source, R.id.tweet_reply_user_image, "field 'mReplyUserImage' and method 'onClickReplyUserImage'");
    target.mReplyUserImage = Utils.castView(view, R.id.tweet_reply_user_image, "field 'mReplyUserImage'", ProfileImageView.class);
    replyUserImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReplyUserImage(v);
      }
    });
    target.mReplyUserImageCover = Utils.findRequiredViewAsType(source, R.id.tweet_reply_user_image_cover, "field 'mReplyUserImageCover'", ImageView.class);
    target.mReplyUserName = Utils.findRequiredViewAsType(source, R.id.tweet_reply_user_name, "field 'mReplyUserName'", TextView.class);
    target.mReplyText = Utils.findRequiredViewAsType(source, R.id.tweet_reply_text, "field 'mReplyText'", TextView.class);
    target.mThumbBlock = Utils.findRequiredViewAsType(source, R.id.tweet_thumb_block, "field 'mThumbBlock'", TweetThumbBlockView.class);
    target.mQuoteBlock = Utils.findRequiredViewAsType(source, R.id.tweet_quote_block, "field 'mQuoteBlock'", TweetQuoteBlockView.class);
    target.mExpandBlock = Utils.findRequiredViewAsType(source, R.id.tweet_expand_block, "field 'mExpandBlock'", ViewGroup.class);
    target.mActionBlockContainer = Utils.findRequiredViewAsType(source, R.id.tweet_action_block, "field 'mActionBlockContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    OneTweetFragment target = this.target;
    // A second call throws, because `target` was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field on the fragment is nulled, so fragment code that runs after `unbind` sees
    // null views rather than views from a discarded layout.
    target.mContentsContainer = null;
    target.mUserImage = null;
    target.mUserImageCover = null;
    target.mFavMarkImage = null;
    target.mUser2Image = null;
    target.mUser2ImageCover = null;
    target.mRetweetMarkImage = null;
    target.mUserName = null;
    target.mUserNameSub = null;
    target.mProtectImage = null;
    target.mReplyMarkImage = null;
    target.mMapMarkImage = null;
    target.mCreated = null;
    target.mText = null;
    target.mReplyUserImage = null;
    target.mReplyUserImageCover = null;
    target.mReplyUserName = null;
    target.mReplyText = null;
    target.mThumbBlock = null;
    target.mQuoteBlock = null;
    target.mExpandBlock = null;
    target.mActionBlockContainer = null;

    // The listeners are removed because each one holds the fragment through `target`. Leaving them
    // attached would keep the fragment reachable from the views.
    userImageView.setOnClickListener(null);
    userImageView = null;
    user2ImageView.setOnClickListener(null);
    user2ImageView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    userNameSubView.setOnClickListener(null);
    userNameSubView = null;
    replyUserImageView.setOnClickListener(null);
    replyUserImageView = null;
  }
}
