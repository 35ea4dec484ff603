/*
 * Plain holder for a custom share entry's label, click listener and icon.
 */
package com.yzq.ikan.util.sharesdk;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 定义ShareSDK的自定义图标
 */
public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
