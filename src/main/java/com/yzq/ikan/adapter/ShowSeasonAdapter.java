/*
 * Lists season names from a string list and highlights the row at the active position with a
 * selection background. Other rows get a transparent background, so recycled views do not keep an
 * old highlight. The active position starts at the last entry and is changed by setActive.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.util.InflaterHelper;

import java.util.List;

public class ShowSeasonAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<String> mData;
	private int mActive;

	public ShowSeasonAdapter(Context context, List<String> data) {
		mData = data;
		mLayoutInflater = InflaterHelper.getInstance(context);
		// With an empty list this is -1, so no row is highlighted.
		mActive = data.size() - 1;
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

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;

		if (contentView == null) {
			view = mLayoutInflater.inflate(R.layout.listview_show_season,
					null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.show_season);
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (ViewHolder) view.getTag();
		}

		holder.text.setText(mData.get(position));
		if (position == mActive) {
			view.setBackgroundResource(R.drawable.show_text_bg_select);
		} else {
			view.setBackgroundResource(android.R.color.transparent);
		}
		return view;
	}

	/**
	 * Does not refresh the list, so callers need notifyDataSetChanged for the new highlight to
	 * show.
	 */
	public void setActive(int active) {
		mActive = active;
	}
	
	public int getActive() {
		return mActive;
	}

	private static class ViewHolder {
		private TextView text;
	}

}
