/*
 * Shows at most the first ten shows from the data, each with its image, Chinese and English names,
 * a description line, and a select mark. The select mark is on when the ShowSet passed in reports
 * that it holds the show's tvdbid. The mark is worked out again on every bind, so a redraw after
 * the set changes updates it.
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
 * 开启界面选择美剧适配器
 */
public class InitShowAdapter extends MyBaseAdapter {


	public InitShowAdapter(Context c, ShowSet s) {
		super(c);
		mShowSet = s;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_init_show, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.init_list_image);
			viewHolder.select = (ImageView) view.findViewById(R.id.init_list_select);
			viewHolder.name_cn = (TextView) view.findViewById(R.id.init_list_name_cn);
			viewHolder.name_en = (TextView) view.findViewById(R.id.init_list_name_en);
			viewHolder.num = (TextView) view.findViewById(R.id.init_list_num);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject jsonObject = mData.get(i);
			mImageLoader.displayImage(jsonObject.getString("img"), viewHolder.image);
			viewHolder.name_cn.setText(jsonObject.getString("cname"));
			viewHolder.name_en.setText(jsonObject.getString("ename"));
			viewHolder.num.setText(jsonObject.getString("showDescription"));
			// The selected state comes from the set, not from the view, because recycled views
			// would otherwise keep the state of an earlier row.
			viewHolder.select.setSelected(mShowSet.hasShow(jsonObject.getString("tvdbid")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Caps the list at INIT_SIZE rows. With 25 items 10 are shown, and with 4 items all 4 are
	 * shown.
	 */
	@Override
	public int getCount() {
		return super.getCount() <= INIT_SIZE ? super.getCount() : INIT_SIZE;
	}

	private ShowSet mShowSet;

	private static final int INIT_SIZE = 10;

	private static class ViewHolder {
		ImageView image;
		ImageView select;
		TextView name_cn;
		TextView name_en;
		TextView num;
	}

	/**
	 * Implemented by whoever keeps the chosen shows, so the adapter can ask whether a tvdbid is
	 * chosen.
	 */
	public interface ShowSet {
		public boolean hasShow(String s);
	}
}
