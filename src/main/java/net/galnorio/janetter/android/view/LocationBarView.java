/*
 * Row of equal-width colored bars, one per tab, showing which tab is current and which has unread
 * content. tabs holds one TabState per child bar in the same order, and addTab and clearTabs
 * change both together. Each state setter updates one flag and repaints that bar. When picking the
 * color, current wins over unread.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.pro.R;

/**
 * ナヴィゲーションbarのview
 * 
 *
 */
public class LocationBarView extends LinearLayout {
	private static final String TAG = LocationBarView.class.getSimpleName();
	
	private Context context;
	private ArrayList<TabState> tabs = null;
	
	/**
	 * Per-bar flags, both false when a bar is added.
	 */
	class TabState {
		public TabState(boolean unread, boolean current) {
			this.unread = unread;
			this.current = current;
		}
		public boolean unread;
		public boolean current;
	}
	
	
	/**
	 * コンストラクター
	 * @param context
	 * @param attrs
	 */
	public LocationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 
		
		// state of each bar
		tabs = new ArrayList<TabState> ();

		// tap event cancel
		setOnTouchListener(new View.OnTouchListener() {
			// disable tap event
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the bar's own touch handling never runs.
				return true;
			}
		});
		
	}
	
	
	/**
	 * 指定indexのバーの色を設定する
	 * @param index
	 * @param id
	 */
	private void setTabColor(int index, int id) {
		// 指定されたindexがあるかチェックしておく
		if (index >= getChildCount()) {
			// Checks only the upper bound; negative indexes are stopped by refreshTab before this
			// is reached.
			AppLog.warn(TAG, "setMarkImageResource index out " + String.valueOf(getChildCount()));			
			return;
		}
		
		getChildAt(index).setBackgroundColor(context.getResources().getColor(id));
		
	}
	
	
	/**
	 * タブ1つ分バーを足す
	 */
	public void addTab() {
		// 一つ分の空bar
		ViewGroup group = new LinearLayout(context);
		group.setBackgroundColor(context.getResources().getColor(R.color.navbar_inactive));
	
		// WRAP_CONTENT width with weight 1 on each bar shares the row's spare width evenly. For
		// example, with three bars each gets a third, less 3 px of margin on each side.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		// マージン設定
		params.setMargins(3, 0, 3, 0);
		params.weight = 1;
		group.setLayoutParams(params);
		
		// set bar to self
		addView(group);

		// New tabs start neither current nor unread, already painted navbar_inactive above.
		tabs.add(new TabState(false, false));
	}
	
	
	/**
	 * タブ分バーを足す
	 * @param count
	 */
	public void addTabs(int count) {
		for (int i = 0; i < count; i++) {
			addTab();
		}
	}
	
	/**
	 * タブを全部消す
	 */
	public void clearTabs() {
		removeAllViews();
		tabs.clear();
	}

	
	/**
	 * 指定タブの色の状態を状態から塗り直し
	 * @param index
	 */
	public void refreshTab(int index) {
		// Out-of-range indexes are ignored silently here and in every setter below.
		if (index < 0 || tabs.size() <= index) return;
		
		TabState tab = tabs.get(index);
		// Example: a tab that is both current and unread shows navbar_active; after
		// setStateNotCurrent it shows navbar_notice until setStateRead.
		if (tab.current) {
			setTabColor(index, R.color.navbar_active);
		} else if (tab.unread) {
			setTabColor(index, R.color.navbar_notice);
		} else {
			setTabColor(index, R.color.navbar_inactive);
		}
	}
	
	
	/**
	 * 指定タブをCurrent状態に
	 * @param index
	 */
	public void setStateCurrent(int index) {
		if (index < 0 || tabs.size() <= index) return;

		// Does not clear current on other tabs; the caller must call setStateNotCurrent on the
		// previous tab.
		tabs.get(index).current = true;
		refreshTab(index);
	}
	
	/**
	 * 指定タブをNot Current状態に
	 * @param index
	 */
	public void setStateNotCurrent(int index) {
		if (index < 0 || tabs.size() <= index) return;
		
		tabs.get(index).current = false;
		refreshTab(index);
	}
	
	/**
	 * 指定タブをRead状態に
	 * @param index
	 */
	public void setStateRead(int index) {
		if (index < 0 || tabs.size() <= index) return;
		
		tabs.get(index).unread = false;
		refreshTab(index);
	}
	
	/**
	 * 指定タブをUnread状態に
	 * @param index
	 */
	public void setStateUnread(int index) {
		if (index < 0 || tabs.size() <= index) return;
		
		tabs.get(index).unread = true;
		refreshTab(index);
	}
	
}
