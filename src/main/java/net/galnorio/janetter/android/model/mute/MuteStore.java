/*
 * Base class for mute stores that mirror one key-value table in an in-memory map keyed by
 * MuteItem.getKey. The constructor fills the map from the table, so getItems reads no database.
 * Each change updates both the map and the table through a newly created repository. Subclasses
 * choose the table through getTableName.
 */
package net.galnorio.janetter.android.model.mute;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

abstract public class MuteStore {
	@SuppressWarnings("unused")
	private static final String TAG = MuteStore.class.getSimpleName();

	protected Map<String, MuteItem> items;
	private Context context;

	protected MuteStore(Context context) {
		this.context = context;
		this.items = new HashMap<String, MuteItem>();

		this.loadPages();
	}

	private KeyValueRepository<MuteItem> createDao() {
		return new KeyValueRepository<MuteItem>(context, this.getTableName());
	}

	/**
	 * An insert is tried first. If save returns false, the item goes through saveItem, which
	 * updates the row under the same key.
	 */
	public void addItem(MuteItem item) {
		items.put(item.getKey(), item);
		if (!this.createDao().save(item)) {
			this.saveItem(item);
		}
	}

	public List<MuteItem> getItems() {
		return new ArrayList<MuteItem>(items.values());
	}

	@Deprecated
	public List<MuteItem> getItemsFromStore() {
		List<String> list = this.createDao().getValues();
		List<MuteItem> result = new ArrayList<MuteItem>();
		for (String json : list) {
			result.add(new MuteItem(json));
		}

		return result;
	}

	public List<String> getKeys() {
		return this.createDao().getKeys();
	}

	protected void loadPages() {
		this.items.clear();

		List<String> list = this.createDao().getValues();
		// A null list leaves the map empty.
		if (list == null) {
			AppLog.info(TAG, "loadDatabase: json list is null");
			return;
		}
		for (String json : list) {
			MuteItem item = JsonHelper.fromJson(json, MuteItem.class);
			if (item.isRegex()) {
				AppLog.verbose(TAG, "loadDatabase: compile regexp " + item.value);

				// Regex patterns are rebuilt after loading. An item whose pattern fails to compile
				// is still added.
				item.compilePattern();
			}

			items.put(item.getKey(), item);
		}
	}

	public void removeValue(String value) {
		items.remove(value);
		this.createDao().delete(value);
	}

	public void removeItem(MuteItem item) {
		String key = item.getKey();
		items.remove(key);
		this.createDao().delete(key);
	}

	public void clearAll() {
		items.clear();
		this.createDao().deleteAll();
	}

	public void saveItem(MuteItem item) {
		String key = item.getKey();
		items.put(key, item);
		this.createDao().update(key, item);
	}

	abstract protected String getTableName();

}
