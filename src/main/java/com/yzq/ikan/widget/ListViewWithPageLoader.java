/*
 * ListView that asks a PageLoader for more items when scrolling stops with the loader's last item
 * on screen. onScroll records the index of the last visible row, and onScrollStateChanged compares
 * it with getCount() - 1 once the list goes idle. setPageLoader also installs this class as the
 * scroll listener, so no check runs until a loader is set.
 */
package com.yzq.ikan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewWithPageLoader extends ListView implements AbsListView.OnScrollListener {
    private int mVisibleLastIndex;
    private PageLoader mPageLoader;

    public ListViewWithPageLoader(Context context) {
        super(context);
    }

    public ListViewWithPageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithPageLoader(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs, defStyle);
    }
    
	public void setPageLoader(PageLoader loader) {
    	this.mPageLoader = loader;
    	setOnScrollListener(this);
	}

	public interface PageLoader {
		public int getCount();
    	public void loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With a count of 20 and rows 12 to 19 visible, 12 + 8 - 1 = 19 equals lastIndex, so
        // loadMore runs.
        int lastIndex = mPageLoader.getCount() - 1;

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
        		&& mVisibleLastIndex == lastIndex) {
        	mPageLoader.loadMore();
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleLastIndex = (firstVisibleItem + visibleItemCount - 1);
	}
}
