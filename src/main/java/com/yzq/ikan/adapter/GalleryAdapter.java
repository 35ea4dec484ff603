/*
 * Feeds a Gallery with one image per URL. Each image is the given width and fills the Gallery's
 * height. The URL list replaces the base class's data, which is passed as null, so getCount is
 * overridden to count the URLs. getView always builds a new ImageView and ignores convertView.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.List;

/**
 * 用于处理大图浏览
 */
public class GalleryAdapter extends MyBaseAdapter {
    private List<String> mSources;
    /**
     * Item width passed straight to Gallery.LayoutParams, which takes pixels.
     */
    private int mWidth;

    public GalleryAdapter(Context context, List<String> sources, int width) {
        super(context, null);
        mSources = sources;
        mWidth = width;
    }

    @Override
    public int getCount() {
        return mSources.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        Gallery.LayoutParams params = new Gallery.LayoutParams(mWidth, Gallery.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(params);
        // The image is loaded through the base class's image loader.
        mImageLoader.displayImage(mSources.get(position), imageView);

        return imageView;
    }
}
