/*
 * Lists trend names in the search menu under a header row at position 0 that holds a button
 * leading to SearchFragment's selectTrendArea. Every position past 0 maps to items[position - 1],
 * through getItem, getCount and isEnabled. Trend names are loaded from TrendStore at construction,
 * and setTrends adds new ones and saves them back to the store.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.fragment.menu.SearchFragment;
import net.galnorio.janetter.android.image.pref.TrendStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;

import twitter4j.Trend;
import twitter4j.Trends;

public class TrendAdapter extends MenuItemAdapter<String> {
    private SearchFragment menuListener;
    private TrendStore trendStore;

    public TrendAdapter(Context context, SearchFragment listener) {
        super(context);
        this.menuListener = listener;
        trendStore = new TrendStore(context);
        // The store is loaded before its keys are read, so the list opens with the last saved
        // trends.
        trendStore.load();
        addAll(trendStore.getKeys());
    }

    private void bindChangeButton(View view) {
        View changeButton = view.findViewById(R.id.trend_change_btn);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.selectTrendArea();
            }
        });
    }

    @Override
    public int getCount() {
        // One extra position for the header row at index 0.
        return this.items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);

        View view = convertView;
        // A null item means position 0, the header row; its change button is rewired on every
        // bind.
        if (item == null) {
            if (convertView == null || convertView.getId() != R.layout.navmenu_sub_section_row) {
                view = createSubHeaderView();
            }

            this.bindChangeButton(view);
        } else {
        	if (view == null || view.getId() != R.layout.navmenu_item_row) {
        		view = createItemView(parent);
        	}
            bindView(view, item);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header row at position 0 cannot be selected.
        if (position == 0) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    public void setTrends(Trends trends) {
        List<String> trendKeys = new ArrayList<String>();
        Trend[] trendList = trends.getTrends();

        // Only the trend names are kept; other Trend fields are dropped.
        for (int i = 0; i < trendList.length; i++) {
            Trend trend = trendList[i];
            trendKeys.add(trend.getName());
        }

        super.addAll(trendKeys);

        trendStore.setKeys(trendKeys);
        // Stores the trends' timestamp in milliseconds as the sort order, which getLastUpdate
        // returns.
        trendStore.setSortOrder(trends.getTrendAt().getTime());

        // The Handler is bound to the calling thread's Looper, so the save runs later on that
        // thread, after the current work finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                trendStore.save();
            }
        });
    }

    @Override
    protected void bindView(View view, String item) {
        RowHolder holder = (RowHolder) view.getTag();

        ViewUtils.hide(holder.typeIcon);
        holder.title.setText(item);
        ViewUtils.hide(holder.bookmarkIcon);
        ViewUtils.hide(holder.unreadCount);
    }

    protected View createSubHeaderView() {
        // Inflated without a parent, so the header row's layout parameters come only from its own
        // layout.
        return (View) this.inflater.inflate(R.layout.navmenu_trend_sub_header, null);
    }

    @Override
    public String getItem(int position) {
        // Shifts by one to skip the header: position 1 returns the first stored trend, and
        // position 0 returns null.
        if (position == 0) {
            return null;
        } else {
            return super.getItem(position - 1);
        }
    }

    public long getLastUpdate() {
        return this.trendStore.getSortOrder();
    }
}
