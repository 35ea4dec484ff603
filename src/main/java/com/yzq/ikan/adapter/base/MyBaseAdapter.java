/*
 * Backs a list view with a list of JSON objects: count and items are read straight from that list,
 * and each item's id is its position. Construction stores the context and fetches a layout
 * inflater, an image loader and a date helper from their getInstance methods, for subclasses to
 * use when building rows.
 */
package com.yzq.ikan.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yzq.ikan.util.DateHelper;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.InflaterHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<JSONObject> mData;
	protected LayoutInflater mLayoutInflater;
	protected ImageLoader mImageLoader;
	protected DateHelper mDateHelper; 
	
	public MyBaseAdapter(Context context) {
		mData = new ArrayList<JSONObject>(1);
		InitInstance(context);
	}
	
	public MyBaseAdapter(Context context, List<JSONObject> data) {
		// The given list is kept, not copied, so later changes by the caller show through. A null
		// list makes getCount throw.
		mData = data;
		InitInstance(context);
	}
	
	private void InitInstance(Context context) {
		mContext = context;
		mLayoutInflater = InflaterHelper.getInstance(mContext);
		mImageLoader = ImageLoaderHelper.getInstance(mContext);
		mDateHelper = DateHelper.getInstance();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItem(JSONObject jsonObject) {
		mData.add(jsonObject);
	}
	
	public void setData(List<JSONObject> data) {
		mData = data;
	}
	
	public void resetData() {
		mData = new ArrayList<JSONObject>(1);
	}

	
}
