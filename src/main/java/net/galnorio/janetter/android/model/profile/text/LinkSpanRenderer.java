/*
 * Builds Android spannable text in which each included entity's replacement becomes a clickable
 * link without underline, styled with a TextAppearanceSpan when a Context was given. buildText
 * copies text and replacements into the builder field as the base class does, attaching the span
 * that createSpan picks by entity type, and URL and media text use displayUrl. Clicks call the
 * LinkListener given to setListener; it is read at click time, so it can be set after building.
 * getDisplayText builds with every entity kind included.
 */
package net.galnorio.janetter.android.model.profile.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import net.galnorio.janetter.android.colors.ThemeStyles;
import net.galnorio.janetter.android.model.profile.Entities;
import net.galnorio.janetter.android.util.Utils2;

/**
 * エンティティリンク付きのテキストを表示する。
 */
public class LinkSpanRenderer extends EntityText {

	/**
	 * buildText appends to this one builder, so each instance's text should be built once; a
	 * second call adds to what the first produced.
	 */
	protected SpannableStringBuilder builder = new SpannableStringBuilder();
	protected Context context = null;

	private LinkListener listener;
    /**
     * This style resource is used only when a Context is present, and the three-argument
     * constructor replaces it.
     */
    private int appearanceResId = ThemeStyles.clickableStyle;

	public LinkSpanRenderer(String text) {
        super(text);
	}

	public LinkSpanRenderer(String text, Context context) {
		this(text);
		this.context = context;
	}

    public LinkSpanRenderer(String text, Context context, int appearanceResId) {
        this(text, context);
        this.appearanceResId = appearanceResId;
    }

	/**
	 * Also used for media entities; it carries the entity's original URL and its formatted
	 * replacement.
	 */
	class UrlSpan extends BaseLinkSpan {
		protected final String url;
		protected final String expandedUrl;

		public UrlSpan(String url, String expandedUrl) {
			this.url = url;
			this.expandedUrl = expandedUrl;
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onUrlClick(this.url, this.expandedUrl);
			}
		}
	}

	class HashtagSpan extends BaseLinkSpan {
		protected final String hashtag;

		public HashtagSpan(String hashtag) {
			this.hashtag = hashtag;
		}
		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onHashtagClick(this.hashtag);
			}
		}
	}

	class MentionSpan extends BaseLinkSpan {
		protected final String mentionName;;

		public MentionSpan(String mentionName) {
			this.mentionName = mentionName;
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onMentionClick(this.mentionName);
			}
		}
	}

	abstract class BaseLinkSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps ClickableSpan's default link drawing except for the underline.
			ds.setUnderlineText(false);
		}
	 }

	@Override
	public CharSequence buildText(boolean includeUrls, boolean includeMedia, boolean includeMentions, boolean includeHashtags) {
		if (this.entities.size() == 0) {
			// With no entities, the plain String comes back without spans or the trailing space.
			return this.text;
		}

		int position = 0;
		for (Entity e: this.entities) {

		 	if ((includeMedia != true && e.isMedia()) ||
		 		(includeUrls != true && e.isUrl()) ||
		 		(includeMentions != true && e.isMention()) ||
		 		(includeHashtags != true && e.isHashtag())) {
		 		continue;
		 	}
			builder.append(EntityText.substringByCodePoint(this.text, position, e.start));
			 
			 String replacement = e.replacement;
			 // Span bounds are char offsets in the builder, unlike entity positions: with 5 chars
			 // already built and a 12-char replacement, the span covers 5 to 17.
			 int spanStart = builder.length();
			 int spanEnd = builder.length() + replacement.length();
			 builder.append(replacement);

			// リンクテキストの終端ポイントを更新
			 position = e.end;

			// リンク用にSpanを適用する
			 ClickableSpan span = this.createSpan(e);
			 if (span != null) {
				 // Exclusive on both ends, so text appended next to the link does not join it.
				 builder.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 TextAppearanceSpan appearance = getAppearanceSpan();
				 if (appearance != null) {
					 builder.setSpan(appearance, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 }
			 }

            // 改行があったら空白を挟む
            if (position < codePointLength && EntityText.substringByCodePoint(this.text, position, position + 1).equals("\n")) {
                builder.append(" ");
            }
		}

		// 残りつめる
		if (position < codePointLength) {
            builder.append(EntityText.substringByCodePoint(text, position, codePointLength));
		}

		// 末尾に空白を追加
		builder.append(" ");
		return builder.subSequence(0, builder.length());
	}

	@Override
	protected String formatUrl(Entities.Url url) {
		return String.format("%s", url.displayUrl);
	}

	@Override
	protected String formatMedia(Entities.Media media) {
		return String.format("%s", media.displayUrl);
	}

	public CharSequence getDisplayText() {
		return this.buildText(true, true, true, true);
	}

	protected TextAppearanceSpan getAppearanceSpan() {
		if (this.context == null) { return null; }
		// A new span is made on each call, since each range needs its own span object.
		return Utils2.createTextAppearanceSpan(this.context, this.appearanceResId);
	}

	public ClickableSpan createSpan(Entity e) {
		ClickableSpan span = null;
		// Any other type gives null, and buildText then leaves that replacement unlinked and
		// unstyled.
		switch (e.type) {
			case Entity.Media:
			case Entity.Url:
                span = new UrlSpan(e.original, e.replacement);
                break;
            case Entity.Hashtag:
                span = new HashtagSpan(e.replacement);
                break;
			case Entity.Mention:
                span = new MentionSpan(e.original);
                break;
        }
        return span;
	}

	public void setListener(LinkListener listener) {
		this.listener = listener;
	}

	public static interface LinkListener {
		void onUrlClick(String url, String targetUrl);
		void onMentionClick(String name);
		void onHashtagClick(String hashtag);
	}

}
