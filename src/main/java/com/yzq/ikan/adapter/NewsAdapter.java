/*
 * Shows news rows, each with a title and the item's "img1" image, from a list given at
 * construction. getData hands the raw JSON for a position to callers, such as when a row is
 * tapped.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新剧-主要信息列表适配器
 */
public class NewsAdapter extends MyBaseAdapter {

	public NewsAdapter(Context c, List<JSONObject> d) {
		super(c, d);
	}

	/**
	 * Returns the item at position i of mData, with no bounds check beyond that of the list.
	 */
	public JSONObject getData(int i) {
		return mData.get(i);
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Every call inflates a fresh row, and the view passed in is ignored. The tag set below is
		// never read back.
		view = mLayoutInflater.inflate(R.layout.listview_news_main, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.text = (TextView) view.findViewById(R.id.news_list_main_text);
		viewHolder.image = (ImageView) view.findViewById(R.id.news_list_main_image);
		view.setTag(viewHolder);
		try {
			JSONObject jsonObject = mData.get(i);
			viewHolder.text.setText(jsonObject.getString("title"));
			mImageLoader.displayImage(jsonObject.getString("img1"), viewHolder.image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}


	private static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
