/*
 * Gson-serializable copy of a twitter4j SavedSearch, stored in a key-value table with the query
 * text as key and the search id as sort value.
 */
package net.galnorio.janetter.android.model.profile;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.SavedSearch;

public class SavedSearchEntry implements KeyValueEntry{
	@SerializedName("a")
	public long id;
	@SerializedName("b")
	public long createdAt;
	@SerializedName("c")
	public String name;
	@SerializedName("d")
	public int position;
	@SerializedName("e")
	public String query;
	
	public SavedSearchEntry(SavedSearch search) {
		this.id = search.getId();
		// The creation time is kept as epoch milliseconds.
		this.createdAt = search.getCreatedAt().getTime();
		this.name = search.getName();
		this.position = search.getPosition();
		this.query = search.getQuery();
	}
	
	/**
	 * 保存されている検索のキーを返します。
	 * @return キー
	 */
	public String getSearchKey(){
		// Example: query "android" gives "search.android". This differs from getKey, which returns
		// the bare query.
		return String.format("search.%s", this.query);
	}
	
	/**
	 * キーバリューに格納する際の値を返します
	 * @return json文字列
	 */
	@Override
	public String getValue() {
		return JsonHelper.toJson(this);
	}
	@Override
	public long getSort() {
		return this.id;
	}
	@Override
	public String getKey() {
		return this.query;
	}
}
