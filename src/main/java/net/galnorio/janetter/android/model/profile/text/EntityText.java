/*
 * Rewrites a text by replacing the ranges marked by entities (URLs, media, hashtags and mentions)
 * with formatted strings. The add and set methods, or setEntities for a whole Entities object,
 * turn each entry into an Entity with a code point start and end plus a replacement, and addEntity
 * keeps the list ordered by start. buildText then walks that list, copying the text between
 * entities along with each replacement, and skips any kind its flags exclude. Subclasses supply
 * the URL and media replacements through formatUrl and formatMedia, and entities must be added
 * before building.
 */
package net.galnorio.janetter.android.model.profile.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.galnorio.janetter.android.model.profile.Entities;
import net.galnorio.janetter.android.util.AppLog;

/**
 * エンティティを参照してテキストを置換する。
 */
public class EntityText {

	private final static String TAG = "e";

	/**
	 * エンティティの種類、位置、元の文字列と置換文字列。
	 */
	class Entity {
        /**
         * Type codes stored in type; LinkSpanRenderer.createSpan switches on these same values.
         */
        public static final int Url = 0;
        public static final int Media = 1;
        public static final int Hashtag = 2;
        public static final int Mention = 3;

        public final int type;
        /**
         * start and end are code point positions in text, end exclusive; original is the source
         * value, such as the URL or screen name, and replacement is what buildText writes.
         */
        public final int start;
        public final int end;
        public final String original;
        public final String replacement;

        public Entity(int type, int start, int end, String original, String replacement) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.original = original;
            this.replacement = replacement;
        }

        public boolean isHashtag() { return (this.type == Hashtag); }
        public boolean isMedia() { return (this.type == Media); }
        public boolean isUrl() { return (this.type == Url); }
        public boolean isMention() { return (this.type == Mention); }
	}

	protected String text;
	protected int textLength;
    protected int codePointLength;
    protected boolean hasSurrogatePairs = false;

	protected List<Entity> entities = null;

	/**
	 * コンストラクタ。
	 *
	 * @param text String
	 */
	public EntityText(String text) {
		this.text = text;
		// A null text fails here with a NullPointerException.
		this.textLength = this.text.length();
		// Surrogate pairs count once: a, one pair, b gives textLength 4 and codePointLength 3.
		this.codePointLength = this.text.codePointCount(0, this.textLength);
		AppLog.verbose(TAG, "---------------");
		AppLog.verbose(TAG, String.format("%s", text));
		AppLog.verbose(TAG, String.format("%s", this.text));
		AppLog.verbose(TAG, String.format("%d %d", this.textLength, this.codePointLength));

		this.hasSurrogatePairs = (this.codePointLength != this.textLength) ? true : false;
		this.entities = new ArrayList<Entity>();
    }

	/**
	 * コードポイント単位で部分文字列を取得する。
	 */
	public static String substringByCodePoint(String text, int begin, int end) {
		int codePointCount = 0;
		Objects.requireNonNull(text);
        codePointCount = text.codePointCount(0, text.length());
		AppLog.info(TAG, String.format("substrByCodePoint text:%s start:%d end:%d len:%d", text, begin, end, codePointCount));
		// Positions are in code points; begin equal to end is allowed and returns an empty string.
		if (begin < 0 || end > codePointCount || begin > end) {
			throw new IndexOutOfBoundsException(String.format("IndexOutOfBoundsException %s %d %d", text, begin, end));
		}
		StringBuffer sb = new StringBuffer();
		int index = 0;
		// Code point positions cannot index chars directly, so the loop walks from the start and
		// moves index by one or two chars per code point. For a, pair, b with begin 1 and end 2,
		// it skips a, appends the pair, then stops.
		for (int i = 0; i < end && i < codePointCount; i++) {
			int code = text.codePointAt(index);
			char[] character = Character.toChars(code);
			if (begin <= i) {
				sb.append(character);
			}
			for (int j = 0; j < character.length; j++) {
				index++;
			}
		}

		return sb.toString();
	}

	public static String unescapeHtml(String s) {
		if (s == null) {
			return null;
		}

		// Decodes only these four entities; numeric references and any others are left as they
		// are.
		return s.replace("&amp;", "&").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"");
	}

	/**
	 * 開始位置の順になるようにエンティティを追加する。
	 *
	 * @param newEntity Entity
	 */
    protected void addEntity(Entity newEntity) {

		// Finds the first entity with a larger start. With starts 0 and 10, a new start of 5 goes
		// to index 1, and a new start of 10 goes to index 2, after its equal.
		int i = 0;
		for (Entity e: this.entities) {
			if (newEntity.start < e.start) {
				break;
			}
			i++;
		}
		
		this.entities.add(i, newEntity);
    }

	public CharSequence buildText(boolean includeMedia, boolean includeUrls, boolean includeMentions, boolean includeHashtags) {
		// Without entities, the text is returned as given.
		if (this.entities.size() == 0) {
			return this.text;
		}
		StringBuilder builder = new StringBuilder();
        int position = 0;
        for (Entity e: this.entities) {
        	// 表示フィルタ
        	if ((includeMedia != true && e.isMedia()) ||
        		(includeUrls != true && e.isUrl()) ||
        		(includeMentions != true && e.isMention()) ||
        		(includeHashtags != true && e.isHashtag())) {
        			// A filtered entity does not move position, so its original range is copied as
        			// plain text along with the next segment.
        			continue;
        	}
        	
        	AppLog.verbose(TAG,String.format("info: start:%s end:%s type:%s org:%s rep:%s",
					e.start,
					e.end,
                    e.type,
					 e.original,
                    e.replacement));
			// 文字列を差し替え
			String beforeEntity = EntityText.substringByCodePoint(this.text, position, e.start);
			// Entity ranges must not overlap: a start before position makes substringByCodePoint
			// throw an IndexOutOfBoundsException.
			builder.append(beforeEntity);
			AppLog.verbose(TAG,String.format("append: %d-%d %s", position, e.start, beforeEntity));
			builder.append(e.replacement);
			AppLog.verbose(TAG, "append(r): " + e.replacement);

			position = e.end;
        }

		// 残りつめる
		if (position < this.codePointLength) {
			// Copies the tail after the last used entity; for a 20 code point text whose last
			// entity ends at 12, that is code points 12 to 19.
			builder.append(EntityText.substringByCodePoint(this.text, position, codePointLength));
		}

        return builder.toString();
	}

	protected String formatUrl(Entities.Url url) {
		// The base class has no URL or media format, so adding one of these entities needs a
		// subclass that overrides formatUrl or formatMedia.
		throw new NullPointerException();
	}

	protected String formatMedia(Entities.Media media) {
		throw new NullPointerException();
	}

	protected String formatMention(Entities.UserMention mention) {
		// Mentions are rewritten from the screen name, not copied from the text.
		return String.format("@%s", mention.screenName);
	}

	public void setEntities(Entities entities) {
		// The order of adding does not matter, since addEntity keeps the list sorted by start.
		if (entities == null) { return; }
		this.setUrls(entities.getUrls());
		this.setMedia(entities.getMedia());
		this.setHashtags(entities.getHashtags());
		this.setMentions(entities.getUserMentions());
	}

	public void addHashtag(Entities.Hashtag hashtag) {
		if (hashtag == null) {
			AppLog.warn(TAG, "setEntityHashtag: null param.");
			return;
		}

		int start = hashtag.indices[0];
		// The end is clamped to codePointLength, and a start past the end is skipped.
		// The replacement is then cut from the text by code point index.
		int end = ((hashtag.indices[1] > this.codePointLength) ? this.codePointLength : hashtag.indices[1]);
		if (start > end) {
			AppLog.warn(TAG, "entity index is invalid. (hash) " + hashtag.text + " " + start + " " + end);
			return;
		}
		// The replacement is the text's own slice, so the hashtag appears as written; the start is
		// not clamped, so a negative one throws here.
		this.addEntity(new Entity(Entity.Hashtag, start, end, hashtag.text, EntityText.substringByCodePoint(this.text, start, end)));
	}

	public void setHashtags(Entities.Hashtag[] hashtags) {
		if (hashtags == null) { return; }
		for (int i = 0; i < hashtags.length; i++) {
			this.addHashtag(hashtags[i]);
		}
	}

	public void addMedia(Entities.Media media) {
		if (media == null) {
			AppLog.warn(TAG, "setEntityMedia: null param.");
			return;
		}
        // Indices are taken unclamped here, as they are for URLs and mentions, and bad ones
        // surface later in buildText.
        this.addEntity(new Entity(Entity.Media, media.indices[0], media.indices[1], media.url, formatMedia(media)));
    }

	public void setMedia(Entities.Media[] medias) {
		if (medias != null && medias.length > 0) {
            // Only the first media entry is added; the rest are ignored.
            this.addMedia(medias[0]);
		}
	}

	public void addUrl(Entities.Url url) {
        if (url == null) {
            AppLog.warn(TAG, "setEntityUrls: null param.");
            return;
        }

        this.addEntity(new Entity(Entity.Url, url.indices[0], url.indices[1], url.url, formatUrl(url)));
    }

	public void setUrls(Entities.Url[] urls) {
		if (urls == null) { return; }
        for (int i = 0; i < urls.length; i++) {
            this.addUrl(urls[i]);
		}
	}

	public void addMention(Entities.UserMention mention) {
		if (mention == null) {
			AppLog.warn(TAG, "setEntityUserMentions: null param.");
			return;
		}

        this.addEntity(new Entity(Entity.Mention, mention.indices[0],
                mention.indices[1], mention.screenName, formatMention(mention)));
	}

	public void setMentions(Entities.UserMention[] mentions) {
		if (mentions == null) { return; }
        for (int i = 0; i < mentions.length; i++) {
            this.addMention(mentions[i]);
		}
	}
}
