/*
 * Pages one ContentsFragment per saved Pin, in the order PinStore.getAllPins returns. Each
 * fragment is added to the FragmentManager with its pin's key as tag, so instantiateItem and
 * getItem find it again by key. instantiateItem gathers attaches and adds in curTransaction, and
 * finishUpdate commits them. addColumn, removeColumn and reload change the pins in PinStore and
 * then reread the whole list, so positions follow the stored order.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.util.AppLog;

public class ColumnPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	/**
	 * Replaced as a whole by reload; positions index straight into it.
	 */
	private List<Pin> columns = new ArrayList<Pin>();
	private static final String TAG = "d";

	// FragmentPagerAdapter keeps its manager, transaction and primary item private, so the
	// adapter keeps its own.
	private final FragmentManager fragmentManager;
	private FragmentTransaction curTransaction = null;
	private Fragment currentPrimaryItem = null;

	public ColumnPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		reload();
	}

	/**
	 * Builds a bookmark fragment for the pin at position; it is called only from instantiateItem,
	 * when no fragment with that key exists yet.
	 */
	private ContentsFragment createFragment(int position) {
		Pin pin = null;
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

	/**
	 * Searches linearly by key and returns -1 when no pin matches, which containsKey relies on.
	 */
	public int indexOfKey(String key) {
		int count = getCount();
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
			columns = PinStore.getAllPins(context);
		}
	}

	/**
	 * Out-of-range positions are ignored.
	 */
	public void removeColumn(int position) {
		if (position < 0 || position >= columns.size()) {
			return;
		}

		// The fragment is handled before the pin is removed, because getItem needs the key at this
		// position and the removal and reload change it.
		ContentsFragment f = getItem(position);
		if (f != null) {
			if (curTransaction == null) {
				curTransaction = fragmentManager.beginTransaction();
			}
			curTransaction.remove(f);
			// The removal is committed at once instead of waiting for finishUpdate.
			curTransaction.commit();
			// curTransaction is cleared after commit, so the next use starts again from beginTransaction.
			curTransaction = null;
		}

		Pin targetTab = columns.get(position);
		PinStore.removePinByKey(context, targetTab.getKey());

		// adapter reload
		reload();
	}

	@Override
	public int getCount() {
		synchronized (columns) {
			return columns.size();
		}
	}

	/**
	 * Overrides the superclass so that each fragment is looked up and tagged by its pin key, which
	 * stays with the column when positions shift after an add or a removal.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AppLog.debug(TAG, "instantiateItem " + String.valueOf(position));
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// The column key is the tag passed both to findFragmentByTag and to add.
		String tag = getKey(position);
		AppLog.debug(TAG, tag);
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f != null) {
			AppLog.debug(TAG, "Attaching item #" + position + ": f=" + f);
			// A fragment found by tag is reattached rather than recreated, so it keeps its state.
			curTransaction.attach(f);
		} else {
			f = createFragment(position);
			AppLog.debug(TAG, "Adding item #" + position + ": f=" + f);
			curTransaction.add(container.getId(), f, getKey(position));
		}
		// Only the current primary page keeps its menu and user-visible hint; every other page
		// starts with both turned off.
		if (f != currentPrimaryItem) {
			f.setMenuVisibility(false);
			f.setUserVisibleHint(false);
		}
		return f;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembered so that instantiateItem leaves the current page's menu visibility alone.
		currentPrimaryItem = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// The adds and attaches of instantiateItem are committed here; the superclass commits its own.
		if (curTransaction != null) {
			curTransaction.commitNowAllowingStateLoss();
			curTransaction = null;
		}
		super.finishUpdate(container);
	}

	/**
	 * カラムの追加
	 * @return 追加したカラムのindex
	 */
	public int addColumn(Pin column) {
		// The new pin gets the sort order after the last stored one, so a last order of 3 gives 4;
		// the returned index, getCount() - 1, is the last position after reload.
		int order = PinStore.getLastSortOrder(context);

		column.sortOrder = ++order;
		PinStore.addPin(context, column);

		reload();

		return getCount() - 1;
	}

	public boolean containsKey(String key) {
		return indexOfKey(key) != -1;
	}

	/**
	 * Returns only an existing fragment, found by key, or null. Fragments are created by
	 * createFragment in instantiateItem, not here.
	 */
	@Override
	public ContentsFragment getItem(int position) {
		if (position >= 0 && position < columns.size()) {
			String tag = getKey(position);
			return (ContentsFragment) fragmentManager.findFragmentByTag(tag);
		} else {
			return null;
		}
	}
}
