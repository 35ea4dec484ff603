// Replacement for the HListView library's HListView (the library is not served by any registry):
// a horizontal list. It lays out one view per adapter item in a row that scrolls sideways,
// rebuilds the row when the adapter's data changes, and reports a tap on an item to the
// OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private LinearLayout mRow;
    private ListAdapter mAdapter;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mRow.removeAllViews();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    /**
     * Binds every item, handing the view that showed the same position before back to the
     * adapter for reuse, and drops the views past the end.
     */
    private void fillRow() {
        // Every item gets a view at once, and that view stays attached. The library's list builds
        // views only for visible positions and recycles them, so here a large adapter keeps one
        // live view per item.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            final View child = mAdapter.getView(i, old, mRow);
            if (child != old) {
                if (old != null) {
                    mRow.removeViewAt(i);
                }
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                mRow.addView(child, i);
            }
            final int position = i;
            // This replaces any click listener the adapter set on the item view; the library's
            // list handles taps itself and leaves the item views' own listeners alone.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
            });
        }
        while (mRow.getChildCount() > count) {
            mRow.removeViewAt(count);
        }
        requestLayout();
    }
}
