package com.teldatro.framework.stickyheaders.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items are grouped in sections, each starting on a new row under a full-width
 * header. The header of the section at the top stays pinned there until the next header pushes
 * it up. Item clicks report the position in the caller's adapter.
 */
public class StickyGridHeadersGridView extends GridView {

	// No initializers: GridView's constructor already calls setNumColumns.
	private int requestedNumColumns;
	private boolean headersIgnorePadding;
	private HeadersAdapterWrapper wrapper;
	private AdapterView.OnItemClickListener onItemClickListener;
	private View stickyHeader;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param ignorePadding true to draw headers across the grid's side padding
	 */
	public void setHeadersIgnorePadding(boolean ignorePadding) {
		headersIgnorePadding = ignorePadding;
		requestLayout();
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedNumColumns = numColumns;
		super.setNumColumns(numColumns);
		if (wrapper != null) {
			wrapper.rebuild();
			wrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		if (requestedNumColumns > 0) {
			return requestedNumColumns;
		}
		return getNumColumns() > 0 ? getNumColumns() : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto-fit the real column count is only known once the grid is measured.
		if (wrapper != null && wrapper.builtColumns != columns()) {
			wrapper.rebuild();
			wrapper.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null) {
			wrapper.release();
			wrapper = null;
		}
		stickyHeader = null;
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			wrapper = new HeadersAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
			super.setAdapter(wrapper);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (wrapper == null) {
					onItemClickListener.onItemClick(parent, view, position, id);
					return;
				}
				int itemPosition = wrapper.itemPosition(position);
				if (itemPosition >= 0) {
					onItemClickListener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (wrapper == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int headerSlot = wrapper.headerSlotOf(first);
		if (headerSlot < 0) {
			return;
		}
		// The header in its own row is still fully shown: nothing to pin.
		if (headerSlot == first && getChildAt(0).getTop() >= 0) {
			return;
		}
		stickyHeader = wrapper.adapter.getHeaderView(wrapper.itemPos.get(headerSlot), stickyHeader, this);
		int width = headerWidth();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);

		// The next section's header pushes the pinned one up.
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int slot = first + i;
			if (slot > headerSlot && wrapper.isHeader(slot)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < height) {
					top = nextTop - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(headersIgnorePadding ? 0 : getPaddingLeft(), top);
		canvas.clipRect(0, 0, width, height);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	private int headerWidth() {
		int width = getMeasuredWidth();
		return headersIgnorePadding ? width : width - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Lays the caller's items out in sections: a header row (header then empty cells), the items,
	 * then empty cells to the end of the last row.
	 */
	private class HeadersAdapterWrapper extends BaseAdapter {
		static final int ITEM = 0;
		static final int HEADER = 1;
		static final int FILLER = 2;

		final StickyGridHeadersSimpleAdapter adapter;
		final List<Integer> kinds = new ArrayList<Integer>();
		/** For an item its position in the caller's adapter; for a header its section's first item. */
		final List<Integer> itemPos = new ArrayList<Integer>();
		/** The first cell of the row being made; empty cells take its height. */
		private View rowStartView;
		/** The column count the sections were last laid out for. */
		int builtColumns;

		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		HeadersAdapterWrapper(StickyGridHeadersSimpleAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
			rebuild();
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		void rebuild() {
			kinds.clear();
			itemPos.clear();
			int columns = columns();
			builtColumns = columns;
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
					fillRow(columns);
					add(HEADER, i);
					for (int c = 1; c < columns; c++) {
						add(FILLER, -1);
					}
				}
				add(ITEM, i);
			}
			fillRow(columns);
		}

		private void fillRow(int columns) {
			while (kinds.size() % columns != 0) {
				add(FILLER, -1);
			}
		}

		private void add(int kind, int position) {
			kinds.add(kind);
			itemPos.add(position);
		}

		boolean isHeader(int slot) {
			return slot >= 0 && slot < kinds.size() && kinds.get(slot) == HEADER;
		}

		int itemPosition(int slot) {
			return kinds.get(slot) == ITEM ? itemPos.get(slot) : -1;
		}

		/**
		 * @return the header slot of the section holding this slot, or -1
		 */
		int headerSlotOf(int slot) {
			for (int i = Math.min(slot, kinds.size() - 1); i >= 0; i--) {
				if (kinds.get(i) == HEADER) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return kinds.size();
		}

		@Override
		public Object getItem(int position) {
			int item = itemPosition(position);
			return item >= 0 ? adapter.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = itemPosition(position);
			return item >= 0 ? adapter.getItemId(item) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = kinds.get(position);
			if (kind == HEADER) {
				return adapter.getViewTypeCount();
			}
			if (kind == FILLER) {
				return adapter.getViewTypeCount() + 1;
			}
			return adapter.getItemViewType(itemPos.get(position));
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = itemPosition(position);
			return item >= 0 && adapter.isEnabled(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = kinds.get(position);
			View view;
			if (kind == HEADER) {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = adapter.getHeaderView(itemPos.get(position), old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				cell.forceLayout();
				view = cell;
			} else if (kind == FILLER) {
				FillerCell cell = convertView instanceof FillerCell ? (FillerCell) convertView
						: new FillerCell(getContext());
				cell.reference = rowStartView;
				cell.forceLayout();
				view = cell;
			} else {
				view = adapter.getView(itemPos.get(position), convertView, parent);
			}
			if (position % columns() == 0) {
				rowStartView = view;
			}
			return view;
		}
	}

	/**
	 * Holds a header in the first cell of its row, stretched over the whole row.
	 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(headerWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// The cell starts at the first column; the header starts at the grid's edge or padding.
			int gridPadding = StickyGridHeadersGridView.this.getPaddingLeft();
			setTranslationX((headersIgnorePadding ? 0 : gridPadding) - left);
		}
	}

	/**
	 * An empty cell as tall as the first cell of its row.
	 */
	private static class FillerCell extends View {
		View reference;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = reference != null ? reference.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
