/*
 * Wraps the Universal Image Loader singleton so that it is configured once. The first getInstance
 * call builds the default display options and a loader configuration and calls init, and later
 * calls return the same loader unchanged. DataBackuper takes its cache directory from this
 * loader's disk cache, so the loader must be obtainable before that class is built.
 */
package com.yzq.ikan.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yzq.ikan.R;

public class ImageLoaderHelper {//ImageLoader封装类，使用单例模式

    private static ImageLoader mInstance;

    public static synchronized ImageLoader getInstance(Context context) {
        // The default 240x400 bounds become a 120x200 memory-cache size cap after the halving
        // below.
        return getInstance(context, 240, 400);
    }

    /**
     * The size arguments matter only on the first call; once mInstance is set, later sizes are
     * ignored.
     */
    public static synchronized ImageLoader getInstance(Context context, int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
        if (mInstance == null) {
            mInstance = ImageLoader.getInstance();
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)//使用内存缓存
                            .cacheOnDisk(true)//使用sdcache
                            .showImageOnLoading(R.drawable.loading)//下载图片未完成之前的替代图片
                            .showImageOnFail(R.drawable.placeholder)
                            .showImageForEmptyUri(R.drawable.placeholder)
                            .bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                            .defaultDisplayImageOptions(defaultOptions)
                            .memoryCache(new WeakMemoryCache())//内存缓存使用弱引用
                            .denyCacheImageMultipleSizesInMemory()
                            .memoryCacheExtraOptions(maxImageWidthForMemoryCache / 2, maxImageHeightForMemoryCache / 2)
                            .build();
            mInstance.init(config);
        }
        return mInstance;
    }
}
