/*
 * The grid is never given the caller's adapter directly: setAdapter wraps it in RowAdapter, which
 * maps each grid position to a header, header spacer, item, filler, footer or footer spacer from
 * the current header and footer lists and the column count. Adding a header or footer, a change of
 * column count found in onMeasure, and any change of the wrapped adapter all call
 * notifyDataSetChanged so the grid counts positions again. Spacers copy the measured height of the
 * view they stand beside, so a row lines up once that view has been measured.
 */
package com.rd.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows header views above its items and footer views below them, each across the
 * full width of the grid. Every header or footer takes a whole row: the view sits in the row's
 * first cell and the other cells hold invisible spacers of the same height. When footers exist,
 * the last row of items is filled up with spacers so the footers start on a row of their own.
 * Positions given to listeners count the header rows' cells first.
 */
public class HeaderGridView extends GridView {

    /**
     * In the order added; header i fills the grid's row i.
     */
    private final ArrayList<FullWidthLayout> headers = new ArrayList<FullWidthLayout>();
    private final ArrayList<FullWidthLayout> footers = new ArrayList<FullWidthLayout>();
    /**
     * Null until setAdapter gets a non-null adapter; headers added earlier still show, since the
     * wrapper reads the lists on every call.
     */
    private RowAdapter rowAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // The wrapper is made once and handed back for its row every time.
        headers.add(new FullWidthLayout(getContext(), view));
        if (rowAdapter != null) {
            // One more header shifts every item position by a row's worth of cells, so the grid
            // must count again.
            rowAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(new FullWidthLayout(getContext(), view));
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (rowAdapter != null) {
            // Stops the old wrapper listening to the old adapter, so its changes no longer reach
            // the grid.
            rowAdapter.detach();
        }
        rowAdapter = adapter != null ? new RowAdapter(adapter) : null;
        // The grid holds the wrapper, so getAdapter returns it; the caller's adapter is reached
        // through getWrappedAdapter.
        super.setAdapter(rowAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; the rows are rebuilt when it changes.
        int columns = Math.max(1, getNumColumns());
        // Math.max keeps the count at 1 or more, so the divisions and remainders in RowAdapter
        // never use zero or a negative count; notifying only on a change avoids resetting the data
        // on every measure pass.
        if (rowAdapter != null && rowAdapter.columns != columns) {
            rowAdapter.columns = columns;
            rowAdapter.notifyDataSetChanged();
        }
    }

    /** Holds a header or footer view and measures itself to the grid's inner width. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context, View content) {
            super(context);
            // The grid takes its children's layout params as AbsListView.LayoutParams.
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A view without layout params gets full width and its own height; one with params
            // keeps them.
            if (content.getLayoutParams() == null) {
                addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                addView(content);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Replaces the column width the grid offers with the grid's inner width, so the view
            // in the first cell spans the whole row; a 1080-pixel grid with 16 pixels of padding
            // on each side gives 1048.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has a measured width the offered spec is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An invisible cell as high as the view it stands beside. */
    private static final class Spacer extends View {
        /**
         * The view whose height this spacer copies; null gives height 0.
         */
        View reference;

        Spacer(Context context) {
            super(context);
            // Invisible rather than gone, so the cell still takes its place in the row.
            setVisibility(View.INVISIBLE);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = reference != null ? reference.getMeasuredHeight() : 0;
            // The width comes from the spec's size and the height from the reference, whatever the
            // height spec asks.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /** Lays the header rows, the caller's items and the footer rows out as one list of cells. */
    private final class RowAdapter extends BaseAdapter implements WrapperListAdapter {
        /**
         * Cell kinds returned by kindAt; only ITEM maps to a position of the caller's adapter.
         */
        private static final int HEADER = 0;
        private static final int HEADER_SPACER = 1;
        private static final int ITEM = 2;
        private static final int ITEM_FILLER = 3;
        private static final int FOOTER = 4;
        private static final int FOOTER_SPACER = 5;

        final ListAdapter adapter;
        /**
         * Kept in step with the grid by HeaderGridView.onMeasure.
         */
        int columns = Math.max(1, getNumColumns());
        /** The view of the first item in the last row of items; fillers take its height. */
        private View lastRowView;
        /**
         * Passes the wrapped adapter's changes on, so the grid counts rows again.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Paired with detach, which setAdapter calls when this wrapper is replaced.
            adapter.registerDataSetObserver(observer);
        }

        void detach() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            // Each header takes a full row: 2 headers and 3 columns give 6 cells.
            return headers.size() * columns;
        }

        private int itemCells() {
            int count = adapter.getCount();
            // Without footers the last row may stay short; with footers it is padded to whole
            // rows, so 7 items in 3 columns give 7 + 3 - 1 = 9 cells, two of them fillers.
            if (footers.isEmpty() || count % columns == 0) {
                return count;
            }
            return count + columns - count % columns;
        }

        /**
         * Example with 2 headers, 3 columns, 7 items and 1 footer: positions 0 and 3 are headers,
         * 1, 2, 4 and 5 header spacers, 6 to 12 items, 13 and 14 fillers, 15 the footer, 16 and 17
         * footer spacers, 18 cells in all.
         */
        private int kindAt(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                return position % columns == 0 ? HEADER : HEADER_SPACER;
            }
            int index = position - headerCells;
            if (index < adapter.getCount()) {
                return ITEM;
            }
            if (index < itemCells()) {
                return ITEM_FILLER;
            }
            // Footer rows start at a multiple of the column count because header and item cells
            // are padded to whole rows, so a remainder of 0 marks a footer's first cell.
            return position % columns == 0 ? FOOTER : FOOTER_SPACER;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            // Cells that are not items have no data; item positions are shifted back by the header
            // cells.
            return kindAt(position) == ITEM ? adapter.getItem(position - headerCells()) : null;
        }

        @Override
        public long getItemId(int position) {
            return kindAt(position) == ITEM ? adapter.getItemId(position - headerCells()) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False whenever headers or footers exist, since isEnabled turns their cells off.
            return headers.isEmpty() && footers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return kindAt(position) == ITEM && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The caller's types, then one for spacers.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kindAt(position)) {
                case ITEM:
                    // Items keep the caller's own types, so its recycling works as before.
                    return adapter.getItemViewType(position - headerCells());
                case HEADER:
                case FOOTER:
                    // The grid does not recycle views of this type, so each wrapper stays with its
                    // own row.
                    return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
                default:
                    // Every spacer and filler shares the one extra type, numbered just past the
                    // caller's last, so a recycled view of this type is always a Spacer.
                    return adapter.getViewTypeCount();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kindAt(position);
            if (kind == ITEM) {
                int index = position - headerCells();
                View view = adapter.getView(index, convertView, parent);
                // The first index of the last row of items is count-1 minus its column: 7 items in
                // 3 columns give 6 - 0 = 6, and 8 items give 7 - 1 = 6.
                if (index == adapter.getCount() - 1 - (adapter.getCount() - 1) % columns) {
                    lastRowView = view;
                }
                return view;
            }
            if (kind == HEADER) {
                // The header row: position 3 in 3 columns gives header 1.
                return headers.get(position / columns);
            }
            // In the example above, 6 + 9 = 15, so position 15 gives footer 0.
            int footerStart = headerCells() + itemCells();
            if (kind == FOOTER) {
                return footers.get((position - footerStart) / columns);
            }
            // A recycled spacer may have served another row, so its reference is set again below.
            Spacer spacer = convertView instanceof Spacer ? (Spacer) convertView : new Spacer(getContext());
            if (kind == HEADER_SPACER) {
                spacer.reference = headers.get(position / columns);
            } else if (kind == FOOTER_SPACER) {
                spacer.reference = footers.get((position - footerStart) / columns);
            } else {
                // Fillers copy lastRowView, which is set only when that item's view is handed out
                // above; before that it is null and a filler gets height 0.
                spacer.reference = lastRowView;
            }
            return spacer;
        }
    }
}
