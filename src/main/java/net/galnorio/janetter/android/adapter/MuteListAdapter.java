package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.util.ViewUtils;

/**
 * Lists the mute entries of one mute type (0 users, 1 words, 2 clients). The entries are read from
 * the MuteRepository again on every notifyDataSetChanged, so changes made elsewhere show up.
 */
public class MuteListAdapter extends ListAdapterBase<MuteItem> {

	private final int muteType;

	public MuteListAdapter(Context context, int muteType) {
		super(context);
		this.muteType = muteType;

		loadItems();
	}

	/**
	 * The store keeps no order, so the entries are sorted by their last touch() time.
	 */
	private synchronized void loadItems() {
		this.items = new ArrayList<MuteItem>(MuteRepository.forType(context, muteType).getItems());
		Collections.sort(items, new Comparator<MuteItem>() {
			@Override
			public int compare(MuteItem a, MuteItem b) {
				return Long.compare(a.getSort(), b.getSort());
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		loadItems();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		MuteItem item = getItem(position);

		TextView valueText = (TextView) row.findViewById(android.R.id.text1);
		TextView expireText = (TextView) row.findViewById(android.R.id.text2);

		// Muted users are shown as screen names.
		valueText.setText(muteType == MuteRepository.TYPE_USER ? "@" + item.value : item.value);

		// Only entries with an expiry get the second line.
		if (item.expireAt > 0) {
			expireText.setText(DateFormat.getDateFormat(context).format(new Date(item.expireAt)) + " "
					+ DateFormat.getTimeFormat(context).format(new Date(item.expireAt)));
			ViewUtils.show(expireText);
		} else {
			ViewUtils.hide(expireText);
		}

		return row;
	}
}
