/*
 * Binds news items to rows showing a title and an image loaded from the item's img2 URL, reusing
 * recycled rows through a ViewHolder kept in the view's tag.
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

public class ShowNewsAdapter extends MyBaseAdapter {

	public ShowNewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (contentView == null) {
			view = mLayoutInflater.inflate(R.layout.listview_show_news, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.show_news_image);
			holder.title = (TextView) view.findViewById(R.id.show_news_title);
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (ViewHolder) view.getTag();
		}

		// If either key is missing, the exception is printed and the row keeps whatever text and
		// image its recycled view already held.
		try {
			JSONObject jsonObject = mData.get(position);
			holder.title.setText(jsonObject.getString("title"));
			mImageLoader.displayImage(jsonObject.getString("img2"), holder.image);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
	}

}
