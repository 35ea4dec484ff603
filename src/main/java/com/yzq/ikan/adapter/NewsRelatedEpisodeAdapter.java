/*
 * Fills grid cells for related shows, each with a feature image and Chinese and English names,
 * reusing each cell's holder when the grid recycles a view.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻-对话框相关美剧列表适配器
 */
public class NewsRelatedEpisodeAdapter extends MyBaseAdapter {

	public NewsRelatedEpisodeAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			// The holder keeps the three child views, so a recycled cell skips findViewById calls.
			view = mLayoutInflater.inflate(R.layout.gridview_news_episode, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.news_dialog_related_episode_image);
			viewHolder.name_cn = (TextView) view.findViewById(R.id.news_dialog_related_episode_name_cn);
			viewHolder.name_en = (TextView) view.findViewById(R.id.news_dialog_related_episode_name_en);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject jsonObject = mData.get(i);
			// A missing key stops binding at that field, and later fields keep what a recycled
			// cell last showed.
			mImageLoader.displayImage(jsonObject.getString("featureimage"), viewHolder.image);
			viewHolder.name_cn.setText(jsonObject.getString("cname"));
			viewHolder.name_en.setText(jsonObject.getString("ename"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name_cn;
		TextView name_en;
	}




}
