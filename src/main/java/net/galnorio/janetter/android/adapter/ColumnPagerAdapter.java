package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.app.f_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.util.AppLog;

/**
 * Pager over the pinned columns from PinStore. Each column's key is also used as its fragment's
 * tag.
 */
public class ColumnPagerAdapter extends f_2 {

	private Context context;
	private List<Pin> columns = new ArrayList<Pin>();
	private static final String TAG = "d";

	public ColumnPagerAdapter(Context context, g fm) {
		super(fm);
		this.context = context;
		reload();
	}

	private ContentsFragment createFragment(int position) {
		Pin pin = null;
		// reload replaces the list under the same lock, so the read goes through it.
		synchronized (columns) {
			pin = columns.get(position);
		}
		ContentsFragment f = null;
		if (pin != null) {
			f = ContentsFragment.newBookmarkInstance(pin);
			AppLog.verbose(TAG, String.format("getItem createFragment key=%s f=%s", pin.key, f));
		}
		return f;
	}

	public String getKey(int position) {
		if (position >= 0 && position < columns.size()) {
			return getColumn(position).key;
		} else {
			return null;
		}
	}

	public Pin getColumn(int position) {
		if (position >= 0 && position < columns.size()) {
			return columns.get(position);
		} else {
			return null;
		}
	}

	public int indexOfKey(String key) {
		// Stops at the first matching key and returns -1 when no pin matches.
		int count = e();
		for (int i = 0; i < count; i++) {
			Pin pin = columns.get(i);
			if (pin != null && pin.key.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public void reload() {
		synchronized (columns) {
			// Replaces the list object with the stored pins, and positions then follow the
			// returned order.
			columns = PinStore.getAllPins(context);
		}
	}

	public void removeColumn(int position) {
		if (position < 0 || position >= columns.size()) {
			return;
		}

		// The fragment is handled before the pin is removed, because u needs the key at this
		// position and the removal and reload change it.
		ContentsFragment f = u(position);
		if (f != null) {
			if (d == null) {
				d = c.a();
			}
			d.m(f);
			d.g();
			// d is cleared after d.g, so the next use starts again from c.a.
			d = null;
		}

		Pin targetTab = columns.get(position);
		PinStore.removePinByKey(context, targetTab.getKey());

		// adapter reload
		reload();
	}

	@Override
	public int e() {
		synchronized (columns) {
			return columns.size();
		}
	}

	@Override
	public Object j(ViewGroup container, int position) {
		AppLog.debug(TAG, "instantiateItem " + String.valueOf(position));
		if (d == null) {
			d = c.a();
		}
		// The column key is the tag passed both to c.e and to d.b.
		String tag = getKey(position);
		AppLog.debug(TAG, tag);
		Fragment f = c.e(tag);
		if (f != null) {
			AppLog.debug(TAG, "Attaching item #" + position + ": f=" + f);
			d.f(f);
		} else {
			f = createFragment(position);
			AppLog.debug(TAG, "Adding item #" + position + ": f=" + f);
			d.b(container.getId(), f, getKey(position));
		}
		if (f != e) {
			f.W1(false);
			f.b2(false);
		}
		return f;
	}

	/**
	 * カラムの追加
	 * @return 追加したカラムのindex
	 */
	public int addColumn(Pin column) {
		// The new column gets one past the last stored order; a last order of 4 gives 5.
		int order = PinStore.getLastSortOrder(context);

		column.sortOrder = ++order;
		PinStore.addPin(context, column);

		reload();

		// This is the last position, which matches the new pin only if the stored pins come back
		// ordered by sortOrder.
		return e() - 1;
	}

	public boolean containsKey(String key) {
		return indexOfKey(key) != -1;
	}

	@Override
	public ContentsFragment u(int position) {
		// The range check comes first, so an invalid position returns null without a tag lookup.
		if (position >= 0 && position < columns.size()) {
			String tag = getKey(position);
			return (ContentsFragment) c.e(tag);
		} else {
			return null;
		}
	}
}
