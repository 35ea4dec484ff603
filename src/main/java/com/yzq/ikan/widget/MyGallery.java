/*
 * A Gallery subclass that adds only the three standard view constructors, so it can be built in
 * code or inflated from layout XML, with or without a default style. Apart from that it behaves
 * exactly as Gallery.
 */
package com.yzq.ikan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 剧集图片浏览条：横向滑动的图片列表，点击某张图片交给OnItemClickListener
 *
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
