/*
 * Lists shows by Chinese and English name, with a select button that shows whether ShowSet already
 * holds each show's tvdbid, and supports filtering by name. mFilterData keeps the full list, while
 * mData is the list on screen. The filter reads the full list and its results replace mData.
 * setData resets both to the new list.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启界面选择新剧适配器
 */
public class Init2Adapter extends MyBaseAdapter implements Filterable {

	public Init2Adapter(Context c, InitShowAdapter.ShowSet s) {
		super(c);
		// Both fields point to the same list until a filter result replaces mData.
		mFilterData = mData;
		mShowSet = s;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_init2, null);
			viewHolder = new ViewHolder();
			viewHolder.name_cn = (TextView) view.findViewById(R.id.list2_name_cn);
			viewHolder.name_en = (TextView) view.findViewById(R.id.list2_name_en);
			viewHolder.select = (ImageButton) view.findViewById(R.id.list2_select);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject jsonObject = mData.get(i);
			viewHolder.name_cn.setText(jsonObject.getString("cname"));
			viewHolder.name_en.setText(jsonObject.getString("ename"));
			viewHolder.select.setSelected(mShowSet.hasShow(jsonObject.getString("tvdbid")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		// Made on first use and then reused, so repeated filter calls share one Filter.
		if (mValueFiler == null) {
			mValueFiler = new ValueFilter();
		}
		return mValueFiler;
	}

	@Override
	public void setData(List<JSONObject> d) {
		super.setData(d);
		// The full list is taken from mData right after setData, so a new data set also clears any
		// filter that was in effect.
		this.mFilterData = mData;
	}

	/**
	 * The full, unfiltered list that each filter pass searches, so narrowing the query never works
	 * on an already narrowed list.
	 */
	private List<JSONObject> mFilterData;

	private static class ViewHolder {
		TextView name_cn;
		TextView name_en;
		ImageButton select;
	}

	private InitShowAdapter.ShowSet mShowSet;

	private ValueFilter mValueFiler;

	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults filterResults = new FilterResults();
			// A null or empty query gives back the full list, which undoes any earlier filter.
			if (charSequence != null && charSequence.length() > 0) {
				List<JSONObject> lists = new ArrayList<JSONObject>();
				int length = mFilterData.size();
				for (int i = 0; i < length; i++) {
					try {
						JSONObject jsonObject = mFilterData.get(i);
						String name = jsonObject.getString("cname");
						// String.contains does a case-sensitive substring match on the Chinese
						// name only. Items without a cname are skipped.
						if (name.contains(charSequence)) {
							lists.add(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				filterResults.count = lists.size();
				filterResults.values = lists;
			} else {
				filterResults.count = mFilterData.size();
				filterResults.values = mFilterData;
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// The Android Filter runs this on the UI thread after performFiltering has finished on
			// a worker thread. So mData changes here, where the redraw follows at once.
			mData = (List<JSONObject>)filterResults.values;
			notifyDataSetChanged();
		}


	}
}
