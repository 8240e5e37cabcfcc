package net.galnorio.janetter.android.model.profile.text;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;

/**
 * ハッシュタグを除外し、テキスト内のメンションリンクを無効にする。
 */
public class SpannedTextRenderer extends LinkSpanRenderer {

	public SpannedTextRenderer(String s, Context context) {
        super(s, context);
	}

	@Override
	public CharSequence getDisplayText() {
		// Without entities the raw text comes back with no trailing space, unlike the path below.
		if (this.entities.size() == 0) {
			return this.text;
		}

		int position = 0;
		for (Entity e: this.entities) {
            // position is not advanced for a hashtag, so its text is copied unchanged with the
            // next slice, without a span.
            if (e.isHashtag()) {
                continue;
            }
			builder.append(EntityText.substringByCodePoint(this.text, position, e.start));

			String replacement = e.replacement;
			int spanStart = builder.length();
			int spanEnd = builder.length() + replacement.length();
			builder.append(replacement);

			// リンクテキストの終端ポイントを更新
			position = e.end;

			// メンションリンクは除去する
			if (e.isMention()) {
				// The mention text is still appended, but it gets no clickable span.
				continue;
			}

			// リンク用にSpanを適用する
			ClickableSpan span = this.createSpan(e);
			if (span != null) {
				builder.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextAppearanceSpan appearance = getAppearanceSpan();
				if (appearance != null) {
					builder.setSpan(appearance, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

            // 改行があったら空白を挟む
            if (position < codePointLength && this.text.substring(position, position + 1).equals("\n")) {
                builder.append(" ");
            }
		}

		// 残りつめる
		if (position < codePointLength) {
            builder.append(EntityText.substringByCodePoint(this.text, position, codePointLength));
		}

		// 末尾に空白を追加
		builder.append(" ");
		// Every result built from entities ends with one extra space.
		return builder.subSequence(0, builder.length());
	}
}
