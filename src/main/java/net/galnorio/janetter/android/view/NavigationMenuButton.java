/*
 * Menu-bar button built from stacked image layers: an icon with optional base and cover layers,
 * plus focus and unread markers. The two flags focused and unread are changed by focus, unfocus,
 * markUnread and clearUnread. Each change calls updateState, which recomputes all three markers
 * from both flags. Clicks are forwarded, with the button itself, to one optional listener.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.pro.R;

/**
 * メインタイムライン上部NavigationMenuバー上のボタン
 *
 *
 */
public class NavigationMenuButton extends FrameLayout {
	
	private Context context;
	private boolean focused;
	private boolean unread;
	private ImageView focusView;
	private ImageView unreadView;
	private ImageView unreadFocusView;
	private ImageView iconView;
	private ImageView iconCoverView;
	private ImageView iconBaseView;
	private OnNavigationMenuButtonClickListener listener; 
	
	public NavigationMenuButton(Context context) {
		this(context, null);
	}
	
	public NavigationMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Inflates the layers into this FrameLayout, so the lookups below find its children.
		inflate(context, R.layout.navmenu_btn, this);
		
		focusView = (ImageView) findViewById(R.id.navmenu_btn_focus);
		unreadView = (ImageView) findViewById(R.id.navmenu_btn_unread);
		unreadFocusView = (ImageView) findViewById(R.id.navmenu_btn_unread_focus);
		iconBaseView = (ImageView) findViewById(R.id.navmenu_btn_icon_base);
		iconView = (ImageView) findViewById(R.id.navmenu_btn_icon);
		iconCoverView = (ImageView) findViewById(R.id.navmenu_btn_icon_cover);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view is this button, because the listener is set on itself.
				NavigationMenuButton navButton = (NavigationMenuButton)v;
				
				if (listener != null) {
					listener.onMenuButtonClick(navButton);
				}
			}
		});
	}
	
	
	private void updateState() {
		// Focused alone shows focus. Focused and unread shows focus plus unread-focus. Unread
		// alone shows unread. Neither flag shows no marker.
		ViewUtils.setVisible(focusView, focused);
		ViewUtils.setVisible(unreadFocusView, focused && unread);
		ViewUtils.setVisible(unreadView, !focused && unread);
	}
	
	/**
	 * 選択状態にする
	 */
	public void focus() {
		focused = true;
		updateState();
	}
	
	/**
	 * 未選択状態にする
	 */
	public void unfocus() {
		focused = false;
		updateState();
	}
	
	/**
	 * 未読フラグ解除
	 */
	public void clearUnread() {
		unread = false;
		updateState();
	}
	
	
	/**
	 * アイコンベース表示
	 */
	public void showIconBase() {
		// Base and cover layers are only ever shown here; nothing in this class hides them again.
		ViewUtils.show(iconBaseView);
	}
	
	/**
	 * アイコンカバー表示
	 */
	public void showIconCover() {
		ViewUtils.show(iconCoverView);
	}
	
	/**
	 * 未読フラグセット
	 */
	public void markUnread() {
		unread = true;
		updateState();
	}
	
	/**
	 * 表示アイコンをセット
	 * @param iconRedId
	 */
	public void setIcon(int iconRedId) {
		iconView.setImageResource(iconRedId);
	}
	
	
	/**
	 * 表示アイコンをセット(Bitmap用)
	 * @param bitmap
	 */
	public void setIcon(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}
	
	/**
	 * メニューボタンリスナーセット
	 * @param listener
	 */
	public void setOnClickNavigationMenuButtonListener(OnNavigationMenuButtonClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnNavigationMenuButtonClickListener {
		public void onMenuButtonClick(NavigationMenuButton navButton);
	}
}
