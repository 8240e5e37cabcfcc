/*
 * Holds the mention, media, hashtag and URL entities of a tweet as Gson-serializable arrays,
 * filled by converting twitter4j entity arrays. Each copy method maps a twitter4j array element by
 * element into a nested model class and stores the result through the matching setter, replacing
 * the previous array. A null argument leaves the stored array as it was, so any array may still be
 * null when read, which getTotalCount tolerates through lengthOf. Media extends Url so media
 * entries carry the same link fields plus media-specific ones.
 */
package net.galnorio.janetter.android.model.profile;

import com.google.gson.annotations.SerializedName;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

import net.galnorio.janetter.android.util.FileLogger;

/**
 * Entities of a tweet, serialized with Gson and filled from the twitter4j entities.
 */
public class Entities {
	// ユーザ情報
	@SerializedName("user_mentions")
	private UserMention[] userMentions = null;

	// メディア
	@SerializedName("media")
	private Media[] media = null;

	// ハッシュタグ情報
	@SerializedName("hashtags")
	private Hashtag[] hashtags = null;

	// URL情報
	@SerializedName("urls")
	private Url[] urls = null;

	/**
	 * Treats a missing array as empty so counting does not throw on fields that were never copied
	 * or were absent from the JSON.
	 */
	private int lengthOf(Object[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * Sums the sizes of the four arrays; for example 2 mentions, null media, 1 hashtag and 3 urls
	 * give 2 + 0 + 1 + 3 = 6.
	 */
	public int getTotalCount() {
		int total = 0;
		total += lengthOf(userMentions);
		total += lengthOf(media);
		total += lengthOf(hashtags);
		total += lengthOf(urls);
		return total;
	}

	/**
	 * ハッシュタグ情報を取得
	 * 
	 * @return ハッシュタグ情報
	 */
	public Hashtag[] getHashtags() {
		return hashtags;
	}

	/**
	 * メディア情報を取得
	 * 
	 * @return メディア情報
	 */
	public Entities.Media[] getMedia() {
		return media;
	}

	/**
	 * URL情報を取得
	 * 
	 * @return URL情報
	 */
	public Entities.Url[] getUrls() {
		return urls;
	}

	/**
	 * ユーザ情報を取得
	 * 
	 * @return ユーザ情報
	 */
	public Entities.UserMention[] getUserMentions() {
		return userMentions;
	}

	/**
	 * Entity Object に相当するハッシュタグのEntityを設定する
	 * 
	 * @param hashtags
	 */
	public void setHashtags(Entities.Hashtag[] hashtags) {
		this.hashtags = hashtags;
	}

	/**
	 * A null source returns before anything is assigned, so the current hashtags are kept rather
	 * than cleared; an empty source stores an empty array.
	 */
	public void copyHashtags(HashtagEntity[] hashtagEntities) {
		if (hashtagEntities == null) {
			return;
		}
		// Entitiy Object から Entity Object にデータをコピー
		Entities.Hashtag[] entities = new Entities.Hashtag[hashtagEntities.length];
		Entities.Hashtag entity;
		HashtagEntity hashtagEntity;
		// Output index i is filled from source index i, so order and length match the twitter4j
		// array.
		for (int i = 0; i < hashtagEntities.length; i++) {
			hashtagEntity = hashtagEntities[i];
			entity = new Entities.Hashtag();

			// 開始位置・終了位置
			entity.indices = new int[] { hashtagEntity.getStart(), hashtagEntity.getEnd() };

			// ハッシュタグ情報
			entity.text = hashtagEntity.getText();

			entities[i] = entity;
		}
		// Replaces the whole hashtags array at once, after the loop has filled every slot.
		this.setHashtags(entities);

	}

	/**
	 * Entity Object に相当するメディアのEntityを設定する
	 * 
	 * @param medias
	 */
	public void setMedia(Entities.Media[] medias) {
		this.media = medias;
	}

	/**
	 * Besides the link fields shared with Url, records the media URL and type, and for video or
	 * animated GIF picks a playable URL from the variants; null input keeps the current media.
	 */
	public void copyMedia(MediaEntity[] mediaEntities) {
		if (mediaEntities == null) {
			return;
		}
		// Entitiy Object から Entity Object にデータをコピー
		Entities.Media[] entities = new Entities.Media[mediaEntities.length];
		Entities.Media entity;
		MediaEntity mediaEntity;
		MediaEntity.Variant[] variants;
		for (int i = 0; i < mediaEntities.length; i++) {
			mediaEntity = mediaEntities[i];
			entity = new Entities.Media();

			// 開始位置・終了位置
			entity.indices = new int[] { mediaEntity.getStart(), mediaEntity.getEnd() };

			// 短縮url
			entity.url = mediaEntity.getURL().toString();

			// 表示Url
			entity.displayUrl = mediaEntity.getDisplayURL();

			// 展開Url
			entity.expandedUrl = mediaEntity.getExpandedURL().toString();

			// メディアurl
			entity.mediaUrl = mediaEntity.getMediaURL().toString();

			// メディア type
			entity.type = mediaEntity.getType();

			// video/gif限定 videoUrl
			if (entity.type.equals("animated_gif") || entity.type.equals("video")) {
				// Only these two types reach the variant scan; for any other type videoUrl stays
				// null.
				variants = mediaEntity.getVideoVariants();

				// The first variant whose content type is exactly video/mp4 wins and the loop
				// stops; if none matches, videoUrl remains null.
				for (MediaEntity.Variant variant : variants) {
					FileLogger.verboseFormat("Chase variant contenttype[%s] url[%s]", variant.getContentType(), variant.getUrl());
					if (variant.getContentType().equals("video/mp4")) {
						entity.videoUrl = variant.getUrl();
						break;
					}
				}

			}

			entities[i] = entity;
		}
		// Stored through setMedia, which replaces the previous media array.
		this.setMedia(entities);
	}

	/**
	 * Entity Object に相当するURLのEntityを設定する
	 * 
	 * @param urls
	 */
	public void setUrls(Entities.Url[] urls) {
		this.urls = urls;
	}

	/**
	 * Copies the start/end offsets and the short, display and expanded link of each URL entity;
	 * null input keeps the current urls.
	 */
	public void copyUrls(URLEntity[] urlEntities) {
		if (urlEntities == null) {
			return;
		}
		// Entitiy Object から Entity Object にデータをコピー
		Entities.Url[] entities = new Entities.Url[urlEntities.length];
		Entities.Url entity;
		URLEntity urlEntity;
		for (int i = 0; i < urlEntities.length; i++) {
			urlEntity = urlEntities[i];
			entity = new Entities.Url();

			// 開始位置・終了位置
			entity.indices = new int[] { urlEntity.getStart(), urlEntity.getEnd() };

			// Url
			entity.url = urlEntity.getURL().toString();

			// 表示Url
			entity.displayUrl = urlEntity.getDisplayURL();

			// 展開Url
			entity.expandedUrl = urlEntity.getExpandedURL().toString();

			entities[i] = entity;
		}
		this.setUrls(entities);
	}

	/**
	 * Entity Object に相当するユーザのEntityを設定する
	 * 
	 * @param mentions
	 */
	public void setUserMentions(Entities.UserMention[] mentions) {
		this.userMentions = mentions;
	}

	/**
	 * Copies offsets, numeric user id, screen name and name for each mention; null input keeps the
	 * current userMentions.
	 */
	public void copyUserMentions(UserMentionEntity[] mentions) {
		if (mentions == null) {
			return;
		}
		// Entitiy Object から Entity Object にデータをコピー
		Entities.UserMention[] entities = new Entities.UserMention[mentions.length];
		Entities.UserMention entity;
		UserMentionEntity userMentionEntity;
		for (int i = 0; i < mentions.length; i++) {
			userMentionEntity = mentions[i];
			entity = new Entities.UserMention();

			// 開始位置・終了位置
			entity.indices = new int[] { userMentionEntity.getStart(), userMentionEntity.getEnd() };

			// ユーザID
			entity.userId = userMentionEntity.getId();

			// スクリーン名
			entity.screenName = userMentionEntity.getScreenName();

			// ユーザ名
			entity.displayName = userMentionEntity.getName();

			entities[i] = entity;
		}

		this.setUserMentions(entities);

	}

	/**
	 * ハッシュタグ情報
	 */
	public static class Hashtag {
		/**
		 * indices holds two values, start offset then end offset, as set by copyHashtags.
		 */
		@SerializedName("a")
		public int[] indices;

		@SerializedName("b")
		public String text;

	}

	/**
	 * URL情報
	 */
	public static class Url {
		/**
		 * Gson also writes these inherited fields for Media, so Media's own keys must stay
		 * different from c, d, e and f.
		 */
		@SerializedName("c")
		public int[] indices;

		@SerializedName("d")
		public String url;

		@SerializedName("e")
		public String displayUrl;

		@SerializedName("f")
		public String expandedUrl;

		/**
		 * 表示可能なurlを取得 <br/>
		 * 
		 * @return 表示可能なurl
		 */
		public String getExpandedUrl() {
			return expandedUrl;
		}
	}

	/**
	 * ユーザ情報
	 */
	public static class UserMention {
		/**
		 * Keys are local to each class: here a holds the user id, while in Hashtag a holds the
		 * indices.
		 */
		@SerializedName("a")
		public long userId;

		@SerializedName("b")
		public int[] indices;

		@SerializedName("c")
		public String screenName;

		@SerializedName("d")
		public String displayName;
	}

	/**
	 * メディア情報
	 */
	public static class Media extends Url {

		@SerializedName("a")
		public String mediaUrl;

		@SerializedName("type")
		public String type;

		@SerializedName("b")
		public long mediaId;

		@SerializedName("video_url")
		public String videoUrl;

		/**
		 * For Media the link to show is the media file URL, not the expanded link, so code calling
		 * getExpandedUrl on a Url reference gets the media location for Media elements.
		 */
		@Override
		public String getExpandedUrl() {
			return mediaUrl;
		}

		/**
		 * Null-safe comparisons against the same type strings copyMedia uses when deciding whether
		 * to look for a videoUrl.
		 */
		public boolean isAnimatedGif() {
			return type != null && type.equals("animated_gif");
		}

		public boolean isVideo() {
			return type != null && type.equals("video");
		}
	}
}
