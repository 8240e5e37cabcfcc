/*
 * Static helpers that store an account's Twitter lists as JSON rows in a key-value table named
 * "lists", scoped by user id and keyed by list id. Every loader reads and deserializes all rows,
 * then filters them in memory by the list owner's id and the public flag. refreshLists pulls the
 * account's lists through the API and replaces the stored set with them.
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
import twitter4j.TwitterException;
import twitter4j.UserList;
import twitter4j.api.ListsResources;

public class ListRepository {
	private static final String TAG = ListRepository.class.getSimpleName();
	
	/**
	 * Passes the saveAll result straight back. Nothing is cleared here, which is why refreshLists
	 * clears the table first.
	 */
	public static boolean saveLists(Context context, long userId, List<UserListEntry> list){
		return createRepository(context, userId).saveAll(list);
	}

	
	/**
	 * Works as an upsert: a plain save is tried first, and when it returns false the entry is
	 * written with update under its key.
	 */
	public static boolean saveList(Context context, long userId, UserListEntry entry){
		KeyValueRepository<UserListEntry> repo = createRepository(context, userId);
		
		boolean result =  repo.save(entry);
		if (!result){
			result = repo.update(entry.getKey(), entry);
		}
		return result;
	}

	
	/**
	 * Returns null when no row exists for the list id.
	 */
	public static UserListEntry loadList(Context context, long userId, long listId){
		String json = createRepository(context, userId).get(String.valueOf(listId));
		
		if (json != null){
			return JsonHelper.fromJson(json, UserListEntry.class);
		}
		
		return null;
	}
	
	public static List<UserListEntry> loadAllLists(Context context, long userId){
		
		KeyValueRepository<UserListEntry> repo = createRepository(context, userId);
		
		List<String> values = repo.getValues();
		List<UserListEntry> result = new ArrayList<UserListEntry>();
		for (String json : values){
			result.add(JsonHelper.fromJson(json, UserListEntry.class));
		}
		
		return result;
	}
	
	/**
	 * 自身が所有する以外のリスト
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<UserListEntry> loadOtherUsersLists(Context context, long userId){
		// Keeps the stored lists whose owner id differs from userId, that is, lists kept for the
		// account but created by someone else.
		List<UserListEntry> all = loadAllLists(context, userId);
		
		List<UserListEntry> result = new ArrayList<UserListEntry>();
		
		for (UserListEntry entry : all){
			if (entry.getListUserId() != userId){
				result.add(entry);
			}
		}
		
		return result;
	}
	
	
	/**
	 * 自身が所有するリスト
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<UserListEntry> loadOwnLists(Context context, long userId){
		List<UserListEntry> all = loadAllLists(context, userId);
		
		List<UserListEntry> result = new ArrayList<UserListEntry>();
		
		for (UserListEntry entry : all){
			if (entry.getListUserId() == userId){
				result.add(entry);
			}
		}
		
		return result;
	}
	
	/**
	 * 自身が所有する非公開リスト
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<UserListEntry> loadHiddenPublicLists(Context context, long userId){
		// Keeps lists owned by userId that are not public. loadVisiblePublicLists keeps the other
		// owned lists.
		List<UserListEntry> all = loadAllLists(context, userId);
		
		List<UserListEntry> result = new ArrayList<UserListEntry>();
		
		for (UserListEntry entry : all){
			if (entry.getListUserId() == userId){
				if (!entry.isPublic){
					result.add(entry);
				}
			}
		}
		
		return result;
	}

	
	/**
	 * 自身が所有する可視リスト
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<UserListEntry> loadVisiblePublicLists(Context context, long userId){
		List<UserListEntry> all = loadAllLists(context, userId);
		
		List<UserListEntry> result = new ArrayList<UserListEntry>();
		
		for (UserListEntry entry : all){
			if (entry.getListUserId() == userId){
				if (entry.isPublic){
					result.add(entry);
				}
			}
		}
		
		return result;
	}
	
	
	
	
	
	
	/**
	 * A new repository object is made on every call; nothing is cached here.
	 */
	private static KeyValueRepository<UserListEntry> createRepository(Context context,
			long userId) {
		return new KeyValueRepository<UserListEntry>(context, "lists", userId);
	}
	
	public static void refreshLists(Context context, long accountId){
		ListsResources twitter = TwitterProvider.createTwitterForAccount(context, accountId);
		
		// The table is cleared only after the API call and the mapping succeed. A TwitterException
		// or a null response leaves the stored lists as they were.
		try {
			ResponseList<UserList> list = twitter.getUserLists(accountId);
			if (list == null){
				return;
			}
			
			List<UserListEntry> lists = TwitterMappers.toUserListModels(list);

			ListRepository.clearLists(context, accountId);
			ListRepository.saveLists(context, accountId, lists);
			
			
			
		} catch (TwitterException e) {
			AppLog.warn(TAG, "refresh error:" + e.toString());
		}
	}

	/**
	 * 指定したIDのリストを削除します。
	 * @param context
	 * @param userId
	 * @param listId
	 * @return
	 */
	public static boolean deleteList(Context context, long userId, long listId) {
		// Deletes by the same string form of the id that UserListEntry.getKey produces.
		return createRepository(context, userId).delete(String.valueOf(listId));
	}
	
	/**
	 * すべてのリストを削除します
	 * @param context
	 * @param userId
	 * @return
	 */
	public static boolean clearLists(Context context, long userId){
		return createRepository(context, userId).deleteAll();
	}
	/**
	 * リストを更新します
	 * @param context
	 * @param userId
	 * @param entry
	 * @return
	 */
	public static boolean updateList(Context context, long userId, UserListEntry entry) {
		// Writes under the entry key without first trying save, unlike saveList.
		return createRepository(context, userId).update(entry.getKey(), entry);
	}
	
}
