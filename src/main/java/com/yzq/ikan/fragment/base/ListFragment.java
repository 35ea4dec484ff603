/*
 * Gives list screens a common base on BaseFragment: a ListView and its MyBaseAdapter for
 * subclasses to bind, and an empty loadData hook that screens showing server data override.
 */
package com.yzq.ikan.fragment.base;

import android.widget.ListView;

import com.yzq.ikan.adapter.base.MyBaseAdapter;

/**
 * 带列表的Fragment基类
 *
 */
public abstract class ListFragment extends BaseFragment {

    /**
     * The screen's list and its adapter, for subclasses to bind.
     */
    protected ListView mList;
    protected MyBaseAdapter mAdapter;

    /**
     * Fetches the list from url. Screens that show server data override this; the base has no
     * list of its own to fetch.
     */
    protected void loadData(String url) {
    }

}
