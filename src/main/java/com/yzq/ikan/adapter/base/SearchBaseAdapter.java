/*
 * Extends the JSON list adapter with mFilterData, a second reference that both constructors and
 * setData point at the same list mData holds, so the two start out identical.
 */
package com.yzq.ikan.adapter.base;

import android.content.Context;
import android.widget.Filter;

import java.util.List;

import org.json.JSONObject;

public abstract class SearchBaseAdapter extends MyBaseAdapter {

	protected Filter mValueFiler;
	
	protected List<JSONObject> mFilterData;
	
	public SearchBaseAdapter(Context context) {
		super(context);
		mFilterData = mData;
	}

	public SearchBaseAdapter(Context context, List<JSONObject> data) {
		super(context, data);
		mFilterData = mData;
	}

	@Override
	public void setData(List<JSONObject> data) {
		super.setData(data);
		mFilterData = mData;
	}

}
