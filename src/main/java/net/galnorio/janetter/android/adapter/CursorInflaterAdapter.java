/*
 * Base for cursor-backed list adapters: it keeps the context, the owning user id and a
 * LayoutInflater taken from the context's system service so subclasses can inflate their rows.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

public abstract class CursorInflaterAdapter extends androidx.cursoradapter.widget.CursorAdapter {
	protected long userId;
	protected LayoutInflater inflater;
	
	public CursorInflaterAdapter(Context context, Cursor c, long userId) {
		super(context, c, 2);
		this.mContext = context;
		this.userId = userId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
