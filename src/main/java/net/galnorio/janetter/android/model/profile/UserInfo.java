/*
 * Carries a user's profile fields in Gson-serializable form and decides which name to show. Three
 * constructors fill it: from an explicit id, names, icon URL and protected flag; from a twitter4j
 * User; or from a UserProfile, the last two copying the same fifteen fields. getShownName and
 * getShownHandle both read AppSettings.isUseDisplayName and return opposite choices, so together
 * they give both the name and the @ form, in an order set by that setting.
 */
package net.galnorio.janetter.android.model.profile;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.AppSettings;
import twitter4j.User;

public class UserInfo {

	@SerializedName("id")
	private long userId; // User id

	@SerializedName("name")
	private String displayName; // Name of the user

	@SerializedName("profile_image_url")
	private String profileImageUrl; // User profile icon url (bigger)

	@SerializedName("screen_name")
	private String screenName; // Username

	@SerializedName("protected")
	private boolean protectedAccount;

	@SerializedName("verified")
	private boolean verified;

	@SerializedName("created_at")
	private Date createdAt;

	@SerializedName("description")
	private String description;

	@SerializedName("favourites_count")
	private int favouritesCount;

	@SerializedName("followers_count")
	private int followersCount;

	@SerializedName("friends_count")
	private int friendsCount;

	@SerializedName("listed_count")
	private int listedCount;

	@SerializedName("location")
	private String location;

	@SerializedName("statuses_count")
	private int statusesCount;

	@SerializedName("url")
	private String url;

	/**
	 * Only the five given fields are set; createdAt, description, location and url stay null, the
	 * counts stay 0 and verified stays false.
	 */
	public UserInfo(long userId, String screenName, String displayName, String profileImageUrl, boolean protectedAccount) {
		this.userId = userId;
		this.screenName = screenName;
		this.displayName = displayName;
		this.profileImageUrl = profileImageUrl;
		this.protectedAccount = protectedAccount;
	}

	/**
	 * Takes the bigger profile image URL and converts it to a string, so profileImageUrl holds the
	 * larger icon when built from a User.
	 */
	public UserInfo(User user) {
		this.createdAt = user.getCreatedAt();
		this.description = user.getDescription();
		this.favouritesCount = user.getFavouritesCount();
		this.followersCount = user.getFollowersCount();
		this.friendsCount = user.getFriendsCount();
		this.userId = user.getId();
		this.listedCount = user.getListedCount();
		this.location = user.getLocation();
		this.displayName = user.getName();
		this.profileImageUrl = user.getBiggerProfileImageURL().toString();
		this.screenName = user.getScreenName();
		this.statusesCount = user.getStatusesCount();
		this.url = user.getURL();
		this.protectedAccount = user.isProtected();
		this.verified = user.isVerified();
	}

	/**
	 * Copies the UserProfile's image URL string as it is, without choosing a size.
	 */
	public UserInfo(UserProfile userProfile) {
		this.createdAt = userProfile.getCreatedAt();
		this.description = userProfile.getDescription();
		this.favouritesCount = userProfile.getFavouritesCount();
		this.followersCount = userProfile.getFollowersCount();
		this.friendsCount = userProfile.getFriendsCount();
		this.userId = userProfile.getId();
		this.listedCount = userProfile.getListedCount();
		this.location = userProfile.getLocation();
		this.displayName = userProfile.getName();
		this.profileImageUrl = userProfile.getProfileImageUrl();
		this.screenName = userProfile.getScreenName();
		this.statusesCount = userProfile.getStatusesCount();
		this.url = userProfile.getUrl();
		this.protectedAccount = userProfile.isProtected();
		this.verified = userProfile.isVerified();
	}

	/**
	 * 設定に応じてユーザ名か@xxxxx形式のスクリーン名を取得
	 * 
	 * @return ユーザ名か、@xxxxx形式のスクリーン名
	 */
	public String getShownName() {
		// With the setting on returns the name, otherwise the @ form; getShownHandle returns
		// whichever of the two this one did not.
		return AppSettings.isUseDisplayName() ? getDisplayName() : getAtScreenName();
	}

	/**
	 * ユーザID
	 * 
	 * @return ユーザID
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * ユーザ名を取得
	 * 
	 * @return ユーザ名
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * ユーザプロフィールアイコンを取得
	 * 
	 * @return ユーザプロフィールアイコン(大きい方)
	 */
	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * スクリーン名を取得
	 * 
	 * @return スクリーン名
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @xxxxx形式で取得
	 * 
	 * @return @xxxxx形式のスクリーン名(xxxxx)
	 */
	public String getAtScreenName() {
		// Builds the label by concatenation, so screen name abc gives @abc, and a null screen name
		// gives the text @null.
		return "@" + screenName;
	}

	/**
	 * 設定に応じて@xxxxx形式のスクリーン名か ユーザ名を取得
	 * 
	 * @return スクリーン名か、 ユーザ名
	 */
	public String getShownHandle() {
		// Mirror of getShownName: with the setting on, a user named Alice with screen name abc
		// shows Alice as name and @abc as handle; with it off, @abc then Alice.
		return AppSettings.isUseDisplayName() ? getAtScreenName() : getDisplayName();
	}

	/**
	 * プロテクトアカウントか
	 * 
	 * @return 　プロテクトアカウントの場合はtrue
	 */
	public boolean isProtected() {
		// Reflects the protected key from JSON or the flag passed to a constructor; false when
		// neither set it.
		return protectedAccount;
	}
}
