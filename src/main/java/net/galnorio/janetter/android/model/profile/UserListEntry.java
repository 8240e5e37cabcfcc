/*
 * Gson-serializable copy of a twitter4j UserList, with its owner as a UserInfo. It is stored in a
 * key-value table keyed by the list id as a string and sorted by that id.
 */
package net.galnorio.janetter.android.model.profile;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.UserList;

public class UserListEntry implements KeyValueEntry{
	@SerializedName("a")
	public String description;
	@SerializedName("b")
	public boolean following;
	@SerializedName("c")
	public String fullName;
	@SerializedName("d")
	public long id;
	@SerializedName("e")
	public int memberCount;
	@SerializedName("f")
	public String name;
	/**
	 * Unlike the other fields, this one uses the JSON name "public". Changing the name would stop
	 * existing rows written under it from filling isPublic.
	 */
	@SerializedName(value = "public")
	  public boolean isPublic;
	
	@SerializedName("h")
	public String slug;
	@SerializedName("i")
	public int subscriberCount;
	@SerializedName("j")
	public String uri;
	@SerializedName("k")
	public UserInfo user;
	
	public UserListEntry(UserList list) {
		this.id = list.getId();
		this.description = list.getDescription();
		this.fullName = list.getFullName();
		this.memberCount = list.getMemberCount();
		this.name = list.getName();
		this.slug = list.getSlug();
		this.subscriberCount = list.getSubscriberCount();
		this.uri = list.getURI().toString();
		this.user = new UserInfo(list.getUser());
		this.following = list.isFollowing();
		this.isPublic = list.isPublic();
	}
	
	
	
	/**
	 * リストの作成者のユーザIDを返します。
	 * @return ユーザID
	 */
	public long getListUserId(){
		// ListRepository compares this owner id with the account id to separate owned lists from
		// others.
		return this.user.getUserId();
	}
	
	/**
	 * リストをキャッシュs点キーを返します。
	 * @return キー
	 */
	public String getCacheKey(){
		// Example: id 42 gives "list.42", while getKey gives "42".
		return String.format("list.%d", this.id);
	}
	
	public String getDisplayName(){
		// Example: name "friends" and screen name "someone" give "friends @someone".
		return String.format("%s @%s", this.name, user.getScreenName());
	}
	
	/* (非 Javadoc) 
	 * @see net.galnorio.janetter.android.data.KeyValueEntry#getValue() 
	 */
	@Override
	public String getValue() {
		return JsonHelper.toJson(this);
	}
	
	/* (非 Javadoc) 
	 * @see net.galnorio.janetter.android.data.KeyValueEntry#getSort() 
	 */
	@Override
	public long getSort() {
		return this.id;
	}

	/* (非 Javadoc) 
	 * @see net.galnorio.janetter.android.data.KeyValueEntry#getKey() 
	 */
	@Override
	public String getKey() {
		return String.valueOf(this.id);
	}

}
