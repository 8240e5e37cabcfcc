package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 並べ替えのできるListView.
 * While sortable, a long press on a row picks it up; the row then follows the finger, a line marks
 * where it will land, and lifting the finger hands the move to the DragCallback. Positions given to
 * the callback are adapter positions (header rows not counted).
 */
public class SortableListView extends ListView {

	/**
	 * Drag events. Override to veto a drag or to carry out the move.
	 */
	public static class DragCallback {
		/**
		 * Called when a long press picks up the item at position.
		 * @return the position to drag, or a negative value to leave the item in place
		 */
		public int onDragStart(int position) {
			return position;
		}

		/**
		 * Called on drop when the item was moved to another position. to counts positions after the
		 * item has been taken out of the list.
		 * @return true if the item was moved
		 */
		public boolean onItemMoved(int from, int to) {
			return false;
		}
	}

	private boolean sortable = false;
	private DragCallback dragListener;
	private OnItemLongClickListener itemLongClickListener;

	private boolean dragging = false;
	private int dragFrom = INVALID_POSITION; // list positions (header rows counted)
	private int dragTo = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int touchOffsetY; // finger y minus the top of the picked up row
	private int lastY;

	private final Paint dragPaint = new Paint();
	private final Paint markerPaint = new Paint();
	private final int markerHeight;

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		dragPaint.setAlpha(160);
		markerPaint.setColor(Color.GRAY);
		markerHeight = Math.max(1, (int) (2 * context.getResources().getDisplayMetrics().density));
		super.setOnItemLongClickListener(new DragStarter());
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		if (!sortable) {
			endDrag(false);
		}
	}

	public void setDragListener(DragCallback listener) {
		this.dragListener = listener;
	}

	/**
	 * The list keeps the long click for itself and passes it on when it starts no drag.
	 */
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	private class DragStarter implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (sortable && dragListener != null && startDrag(position)) {
				return true;
			}
			return itemLongClickListener != null
					&& itemLongClickListener.onItemLongClick(parent, view, position, id);
		}
	}

	private boolean startDrag(int position) {
		int headers = getHeaderViewsCount();
		if (position < headers || position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		int from = dragListener.onDragStart(position - headers);
		if (from < 0) {
			return false;
		}
		dragFrom = from + headers;
		dragTo = dragFrom;

		View row = getChildAt(dragFrom - getFirstVisiblePosition());
		if (row != null && row.getWidth() > 0 && row.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragBitmap));
			touchOffsetY = lastY - row.getTop();
		} else {
			touchOffsetY = 0;
		}
		dragging = true;
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastY = (int) ev.getY();
		// While a row is carried, the moves belong to the list, not to the row under the finger.
		return dragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastY = (int) ev.getY();
		if (!dragging) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo = positionAt(lastY);
			autoScroll(lastY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			dragTo = positionAt(lastY);
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The list position a row dropped at y lands on; above or below the rows it is the first or
	 * last item.
	 */
	private int positionAt(int y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			position = last;
			for (int i = 0; i < getChildCount(); i++) {
				if (y < getChildAt(i).getBottom()) {
					position = getFirstVisiblePosition() + i;
					break;
				}
			}
		}
		return Math.max(first, Math.min(last, position));
	}

	/**
	 * Near the top or bottom edge the list scrolls, so a row can be carried past the visible ones.
	 */
	private void autoScroll(int y) {
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-(edge - y), 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(y - (getHeight() - edge), 0);
		}
	}

	private void endDrag(boolean drop) {
		if (!dragging) {
			return;
		}
		int from = dragFrom;
		int to = dragTo;

		dragging = false;
		dragFrom = INVALID_POSITION;
		dragTo = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();

		if (drop && from != to && dragListener != null) {
			int headers = getHeaderViewsCount();
			dragListener.onItemMoved(from - headers, to - headers);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The picked up row leaves a gap where it was; its image is drawn under the finger instead.
		if (dragging && getFirstVisiblePosition() + indexOfChild(child) == dragFrom) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!dragging) {
			return;
		}

		// The marker goes on the side of the target row where the item will land.
		View target = getChildAt(dragTo - getFirstVisiblePosition());
		if (target != null && dragTo != dragFrom) {
			int y = (dragTo > dragFrom) ? target.getBottom() : target.getTop();
			canvas.drawRect(0, y - markerHeight / 2f, getWidth(), y + markerHeight / 2f, markerPaint);
		}
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, lastY - touchOffsetY, dragPaint);
		}
	}
}
