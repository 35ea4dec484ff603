/*
 * Adds refresh and search buttons and a title view to ListFragment; nothing here assigns them.
 */
package com.yzq.ikan.fragment.base;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 带title的Fragment基类
 *
 */
public abstract class TitleFragment extends ListFragment {

    protected ImageButton mRefresh;
    protected ImageButton mSearch;
    protected TextView mTitle;

}
