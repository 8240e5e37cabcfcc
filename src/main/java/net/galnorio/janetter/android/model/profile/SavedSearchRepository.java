/*
 * Static helpers that store an account's saved searches as JSON rows in a key-value table named
 * "searches", scoped by user id and keyed by query text. Loaders deserialize the rows with Gson.
 * refreshSearches fetches the searches through the API and replaces the stored set with them.
 */
package net.galnorio.janetter.android.model.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.api.twitter.TwitterMappers;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.ResponseList;
import twitter4j.SavedSearch;
import twitter4j.TwitterException;
import twitter4j.api.SavedSearchesResources;

public class SavedSearchRepository {
	private static final String TAG = SavedSearchRepository.class.getSimpleName();
	
	public static boolean saveSearches(Context context, long userId, List<SavedSearchEntry> list){
		return getDao(context, userId).saveAll(list);
	}

	
	/**
	 * Only a save is attempted, with no update fallback, and its boolean result is returned as is.
	 */
	public static boolean saveSearch(Context context, long userId, SavedSearchEntry entry){
		return getDao(context, userId).save(entry);
	}

	
	/**
	 * query is the storage key, matching SavedSearchEntry.getKey. Returns null when no row exists.
	 */
	public static SavedSearchEntry loadSearch(Context context, long userId,String query){
		String json = getDao(context, userId).get(query);
		
		if (json != null){
			return JsonHelper.fromJson(json, SavedSearchEntry.class);
		}
		
		return null;
	}
	
	public static List<SavedSearchEntry> loadAllSearches(Context context, long userId){
		
		KeyValueRepository<SavedSearchEntry> repo = getDao(context, userId);
		
		List<String> values = repo.getValues();
		List<SavedSearchEntry> result = new ArrayList<SavedSearchEntry>();
		for (String json : values){
			result.add(JsonHelper.fromJson(json, SavedSearchEntry.class));
		}
		
		return result;
	}
	
	private static KeyValueRepository<SavedSearchEntry> getDao(Context context,
			long userId) {
		return new KeyValueRepository<SavedSearchEntry>(context, "searches", userId);
	}
	
	public static void refreshSearches(Context context, long accountId){
		SavedSearchesResources twitter = TwitterProvider.createTwitterForAccount(context, accountId);
		
		// Clearing happens only after the fetch and mapping succeed. A TwitterException, which is
		// logged here, or a null response leaves the stored searches in place.
		try {
			ResponseList<SavedSearch> list = twitter.getSavedSearches();
			if (list == null){
				return;
			}
			
			List<SavedSearchEntry> search = TwitterMappers.toSavedSearchModels(list);

			SavedSearchRepository.clearSearches(context, accountId);
			SavedSearchRepository.saveSearches(context, accountId, search);
			
			
			
		} catch (TwitterException e) {
			AppLog.warn(TAG, "refresh error:" + e.toString());
		}
	}

	/**
	 * 指定したキーの検索ワードを削除します。
	 * @param context
	 * @param userId
	 * @param query
	 * @return
	 */
	public static boolean deleteSearch(Context context, long userId, String query) {
		// Rows are removed by query text, the same key used when saving.
		return getDao(context, userId).delete(query);
	}
	
	/**
	 * Removes every saved search row for the user; refreshSearches calls it right before saving
	 * the fresh set.
	 */
	public static boolean clearSearches(Context context, long userId){
		return getDao(context, userId).deleteAll();
	}
}
