/*
 * ListView that forwards each size change, as new and old width and height, to one optional
 * listener.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * タイムラインメッセージリストのView
 */
public class MessageListView extends ListView {
	protected MessageListView.OnSizeChangedListener sizeListener;
	/**
	 * コンストラクト
	 * @param context
	 * @param attrs
	 */
	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * View自体のサイズが変わった時呼ばれるメソッド
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The ListView's own handling runs before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (sizeListener != null) {
			sizeListener.onListSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeChangedListener(MessageListView.OnSizeChangedListener listener) {
		// A later call replaces the listener; null stops notifications.
		this.sizeListener = listener;
	}
	
	public interface OnSizeChangedListener {
		void onListSizeChanged(int w, int h, int oldw, int oldh);
	}
}
