/*
 * Base for the simple list adapters. It holds the context, an inflater and an item list with
 * bounds-checked access, while subclasses fill items and supply getView.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapterBase<T> extends BaseAdapter {

	private static final String TAG = ListAdapterBase.class.getSimpleName();

	protected Context context = null;
	protected LayoutInflater inflater = null;

	protected List<T> items = null;

	public ListAdapterBase(Context context) {
		super();

		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<T>();
	}

	public void insert(int index, T item) {
		items.add(index, item);
	}

	public void addAll(List<T> items) {
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public void clear() {
		items.clear();
	}

	public void removeAt(int index) {
		// Out-of-range indices are ignored.
		if(index < items.size() && index >= 0) {
			items.remove(index);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position returns null rather than throwing.
		if(position < items.size() && position >= 0) {
			return items.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Ids are positions, so an id changes when items are inserted or removed before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
