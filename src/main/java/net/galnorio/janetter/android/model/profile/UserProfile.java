/*
 * Holds a snapshot of one user's profile, copied field by field from a twitter4j User, with each
 * field tagged so Gson maps it to a Twitter-style JSON key. The constructor also turns the
 * description's URL entities into Entities.Url records kept in entities. getFormattedDescription
 * hands the description and those entities to a SpannedTextRenderer, and falls back to the plain
 * description when rendering throws. The other public methods are getters, or build strings from
 * screenName.
 */
package net.galnorio.janetter.android.model.profile;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.galnorio.janetter.android.model.profile.text.SpannedTextRenderer;
import twitter4j.URLEntity;
import twitter4j.User;

public class UserProfile {

	/**
	 * These keys only matter for Gson serialization and parsing; the constructor fills the fields
	 * straight from the User, not through these names.
	 */
	@SerializedName("created_at") private Date createdAt;
	@SerializedName("description") private String description;
	/**
	 * Created first in the constructor, and only its URL list is filled there, from the
	 * description's URL entities.
	 */
	@SerializedName("entities") private Entities entities;
	@SerializedName("favourites_count") private int favouritesCount;
	@SerializedName("followers_count") private int followersCount;
	@SerializedName("friends_count") private int friendsCount;
	@SerializedName("id") private long id;
	@SerializedName("lang") private String lang;
	@SerializedName("listed_count") private int listedCount;
	@SerializedName("location") private String location;
	@SerializedName("name") private String name;
	@SerializedName("profile_background_color") private String profileBackgroundColor;
	@SerializedName("profile_background_image_url") private String profileBackgroundImageUrl;
	@SerializedName("profile_background_image_url_https") private String profileBackgroundImageUrlHttps;
	@SerializedName("profile_image_url") private String profileImageUrl;
	@SerializedName("profile_image_url_https") private String profileImageUrlHttps;
	@SerializedName("original_profile_image_url") private String originalProfileImageUrl;
	@SerializedName("original_profile_image_url_https") private String originalProfileImageUrlHttps;
	@SerializedName("profile_link_color") private String profileLinkColor;
	@SerializedName("profile_sidebar_border_color") private String profileSidebarBorderColor;
	@SerializedName("profile_sidebar_fill_color") private String profileSidebarFillColor;
	@SerializedName("profile_text_color") private String profileTextColor;
	@SerializedName("screen_name") private String screenName;
	@SerializedName("statuses_count") private int statusesCount;
	@SerializedName("time_zone") private String timeZone;
	@SerializedName("url") private String url;
	@SerializedName("utc_offset") private int utcOffset;
	@SerializedName("contributors_enabled") private boolean Contributorsenabled;
	@SerializedName("follow_request_sent") private boolean followRequestSent;
	@SerializedName("geo_enabled") private boolean geoEnabled;
	@SerializedName("profile_background_tile") private boolean profileBackgroundTile;
	@SerializedName("profile_use_background_image") private boolean profileUseBackgroundImage;
	@SerializedName("protected") private boolean protectedAccount;
	@SerializedName("show_all_inline_media") private boolean showAllInlineMedia;
	@SerializedName("is_translator") private boolean translator;
	@SerializedName("verified") private boolean verified;

    /**
     *
     * @param user ユーザーオブジェクト
     */
	public UserProfile(User user) {
		this(user, true);
	}

    /**
     *
     * @param urlEntities URLEntity配列
     */
    private void storeUrlEntities(URLEntity[] urlEntities) {
        // A null array leaves entities as the constructor created it, while an empty array stores
        // an empty URL list.
        if (urlEntities == null) {
            return;
        }

        Entities.Url[] urls = new Entities.Url[urlEntities.length];
        for (int i = 0; i < urlEntities.length; i++) {
            URLEntity entity = urlEntities[i];
            Entities.Url url = new Entities.Url();
            // Start and end are taken unchanged, and EntityText later treats them as code point
            // positions in the description, end exclusive.
            url.indices = new int[] {entity.getStart(), entity.getEnd()};
            url.url = entity.getURL().toString();
            // Both the display and the expanded form get the expanded URL, so renderers that read
            // displayUrl also show the expanded address.
            url.displayUrl = url.expandedUrl = entity.getExpandedURL().toString();
            urls[i] = url;
        }
        // Replaces the URL list with one entry per input element, in input order.
        this.entities.setUrls(urls);
    }

    public String getProfileUrl() {
		// Built from screenName alone, so a null screenName is formatted as the text null.
		return String.format("http://twitter.com/%s", screenName);
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;	}

	public CharSequence getFormattedDescription(Context context) {
		// A new renderer is made on each call, so nothing carries over between calls; entities
		// carries the description URLs stored by the constructor.
		SpannedTextRenderer renderer = new SpannedTextRenderer(this.description, context);
		renderer.setEntities(this.entities);
		try {
			// Only building the display text is guarded, and on any exception the raw description
			// comes back without links.
			return renderer.getDisplayText();
		} catch (Exception e) {
			// 多分IndexOutOfBoundsException。
			return description;
		}
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public long getId() {
		return id;
	}

	public int getListedCount() {
		return listedCount;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getOriginalProfileImageUrl() {
		return originalProfileImageUrl;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getProfileImageUrlHttps() {
		return this.profileImageUrlHttps;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getScreenNameWithAt() {
		// A null screenName yields @null.
		return "@" + this.screenName;
	}

	public int getStatusesCount() {
		return this.statusesCount;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isProtected() {
		return this.protectedAccount;
	}

	public boolean isVerified() {
		return this.verified;
	}

    /**
     *
     * @param user ユーザーオブジェクト
     * @param prefetch 未使用
     */
	public UserProfile(User user, boolean prefetch) {
		// This must run before storeUrlEntities, which writes into this object; user must be
		// non-null, as the next line dereferences it.
		this.entities = new Entities();

		this.createdAt = user.getCreatedAt();
		this.description = user.getDescription();
		this.favouritesCount = user.getFavouritesCount();
		this.followersCount = user.getFollowersCount();
		this.friendsCount = user.getFriendsCount();
		this.id = user.getId();
		this.lang = user.getLang();
		this.listedCount = user.getListedCount();
		this.location = user.getLocation();
		this.name = user.getName();
		this.profileBackgroundColor = user.getProfileBackgroundColor();
		this.profileBackgroundImageUrl = user.getProfileBackgroundImageURL();
		this.profileBackgroundImageUrlHttps = user.getProfileBackgroundImageUrlHttps();
		// profileImageUrl and its https form hold twitter4j's bigger-size image URLs, while the
		// original-size URLs go to separate fields.
		this.profileImageUrl = user.getBiggerProfileImageURL();
		this.profileImageUrlHttps = user.getBiggerProfileImageURLHttps();
		this.originalProfileImageUrl = user.getOriginalProfileImageURL();
		this.originalProfileImageUrlHttps = user.getOriginalProfileImageURLHttps();
		this.profileLinkColor = user.getProfileLinkColor();
		this.profileSidebarBorderColor = user.getProfileSidebarBorderColor();
		this.profileSidebarFillColor = user.getProfileSidebarFillColor();
		this.profileTextColor = user.getProfileTextColor();
		this.screenName = user.getScreenName();
		this.statusesCount = user.getStatusesCount();
		this.timeZone = user.getTimeZone();

		// url stays null when the user has no URL entity; otherwise it takes the expanded form
		// rather than getURL's value.
		URLEntity urlEntity = user.getURLEntity();
		if (urlEntity != null) {
			this.url = urlEntity.getExpandedURL();
		}

		this.utcOffset = user.getUtcOffset();
		this.Contributorsenabled = user.isContributorsEnabled();
		this.followRequestSent = user.isFollowRequestSent();
		this.geoEnabled = user.isGeoEnabled();
		this.profileBackgroundTile = user.isProfileBackgroundTiled();
		this.profileUseBackgroundImage = user.isProfileUseBackgroundImage();
		this.protectedAccount = user.isProtected();
		this.showAllInlineMedia = user.isShowAllInlineMedia();
		this.translator = user.isTranslator();
		this.verified = user.isVerified();

		// entities
        this.storeUrlEntities(user.getDescriptionURLEntities());
	}

}
