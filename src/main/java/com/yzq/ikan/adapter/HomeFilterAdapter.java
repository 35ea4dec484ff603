/*
 * Fills rows of a show-filter list from JSON items that each hold a "latest" object, showing its
 * Chinese and English show names and a news count. The count is not stored in the item: it is
 * asked of the NewsFilter passed in, such as HomeNewsAdapter, which implements it, using the
 * item's tvdbid.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.FilterDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-头条新闻类型过滤适配器
 */
public class HomeFilterAdapter extends MyBaseAdapter {

	public HomeFilterAdapter(Context c, FilterDialogFragment.NewsFilter n) {
		super(c);
		mNewsFilter = n;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_home_filter, null);
			viewHolder = new ViewHolder();
			viewHolder.name_cn = (TextView) view.findViewById(R.id.home_filter_list_name_cn);
			viewHolder.name_en = (TextView) view.findViewById(R.id.home_filter_list_name_en);
			viewHolder.num = (TextView) view.findViewById(R.id.home_filter_list_num);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			// Each item's fields are nested under "latest". A row whose item lacks that object or
			// any of the three keys stops at the first missing one, so the remaining views keep
			// what a recycled view last showed.
			JSONObject jsonObject = mData.get(i).getJSONObject("latest");
			viewHolder.name_cn.setText(jsonObject.getString("showCname"));
			viewHolder.name_en.setText(jsonObject.getString("showEname"));
			// The number shown is worked out at bind time by the filter, so it matches the
			// filter's data only after this list is redrawn.
			viewHolder.num.setText(String.valueOf(mNewsFilter.getCount(jsonObject.getString("tvdbid"))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	private static class ViewHolder {
		TextView name_cn;
		TextView name_en;
		TextView num;
	}

	/**
	 * Set once in the constructor and read on every bind.
	 */
	private FilterDialogFragment.NewsFilter mNewsFilter;


}
