/*
 * Shows one row per recommendation category, bound from the first show in that category's
 * "recommendedShows" array along with up to two example images. Tapping the focus button asks
 * ShowManager to follow that show, then drops it from the array, so the next show moves up. A
 * category whose array becomes empty is removed from mData, either at once by removeItemInArray
 * or, when it is found empty at bind time, by a task posted to the list.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.util.ShowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-推荐新剧列表适配器
 */
public class HomeRecommendAdapter extends MyBaseAdapter {

	public HomeRecommendAdapter(Context c, ShowManager m) {
		super(c);
		mShowManager = m;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The position is captured for the click listener. It is the position at bind time, and
		// the listener is set again on each bind.
		final int p = i;
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_home_recommend, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.home_list_recommend_image);
			viewHolder.ref1 = (ImageView) view.findViewById(R.id.home_list_recommend_ref1);
			viewHolder.ref2 = (ImageView) view.findViewById(R.id.home_list_recommend_ref2);
			viewHolder.name_cn = (TextView) view.findViewById(R.id.home_list_recommend_name_cn);
			viewHolder.name_en = (TextView) view.findViewById(R.id.home_list_recommend_name_en);
			viewHolder.focus = (TextView) view.findViewById(R.id.home_list_recommend_focus);
			viewHolder.hint = (TextView) view.findViewById(R.id.home_list_recommend_hint);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject jsonObject = mData.get(i);
			final JSONArray jsonArray = jsonObject.getJSONArray("recommendedShows");
			// Only the head of recommendedShows is shown. A category with an empty list is removed
			// after it is bound.
			if (jsonArray.length() > 0) {
				JSONObject firstShow = jsonArray.getJSONObject(0);
				// Kept final so the click listener follows the show that was on screen when the
				// row was bound.
				final String tvdbid = firstShow.getString("tvdbid");
				mImageLoader.displayImage(firstShow.getString("featureimage"), viewHolder.image);
				viewHolder.name_cn.setText(firstShow.getString("cname"));
				viewHolder.name_en.setText(firstShow.getString("ename"));
				// The hint is the fixed Chinese text around the category name. It reads roughly
				// "this is the [category] kind of US drama you love, just like the ones you
				// follow".
				viewHolder.hint.setText("这是你爱的" + jsonObject.getString("categoryName") + "类美剧，就像你关注的");
				// At most two example images are drawn. A value of 5 fills ref1 and ref2, a value
				// of 1 fills ref1 only and clears ref2, and 0 clears both views.
				int refNum = Integer.valueOf(jsonObject.getString("exampleShowsNumber"));
				refNum = refNum > 2 ? 2 : refNum;
				JSONArray refs = jsonObject.getJSONArray("exampleShows");
				if (refNum == 0) {
					mImageLoader.cancelDisplayTask(viewHolder.ref1);
					viewHolder.ref1.setImageDrawable(null);
				}
				if (refNum < 2) {
					mImageLoader.cancelDisplayTask(viewHolder.ref2);
					viewHolder.ref2.setImageDrawable(null);
				}
				if (refNum == 1) {
					mImageLoader.displayImage(refs.getJSONObject(0).getString("featureimage"), viewHolder.ref1);
				}
				if (refNum == 2) {
					mImageLoader.displayImage(refs.getJSONObject(0).getString("featureimage"), viewHolder.ref1);
					mImageLoader.displayImage(refs.getJSONObject(1).getString("featureimage"), viewHolder.ref2);
				}
				// Setting a new listener on each bind replaces the one a recycled view had from an
				// earlier row.
				viewHolder.focus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mShowManager.addFocusOnShow(tvdbid);
						removeItemInArray(jsonArray, p);
					}
				});
			} else {
				// The list is laying out and has counted this row, so the category is removed once
				// the layout pass is over.
				final JSONObject empty = jsonObject;
				viewGroup.post(new Runnable() {
					@Override
					public void run() {
						// The row is removed by object, not by position, since positions may have
						// shifted by the time the posted task runs. JSONObject does not override
						// equals, so only this very object is removed.
						mData.remove(empty);
						notifyDataSetChanged();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Builds a new array from elements 1 to the end, leaving the input unchanged. An element that
	 * is not a JSON object is skipped. An array of zero or one element gives an empty result.
	 */
	private JSONArray removeHeadOfJSONArray(JSONArray jsonArray) {
		JSONArray res = new JSONArray();
		for (int i = 1; i < jsonArray.length(); i++) {
			try {
				res.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Lets callers outside the list drop the head show of the category at index. A category whose
	 * array is already empty is left alone here.
	 */
	public void removeItem(int index) {
		try {
			JSONObject jsonObject = mData.get(index);
			JSONArray jsonArray = jsonObject.getJSONArray("recommendedShows");
			if (jsonArray.length() > 0) {
				removeItemInArray(jsonArray, index);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either the whole category at p goes, when its last show is dropped, or its array is swapped
	 * for the shorter copy. Either way the list is redrawn.
	 */
	private void removeItemInArray(JSONArray jsonArray, int p) {
		JSONArray res = removeHeadOfJSONArray(jsonArray);
		if (res.length() == 0) {
			// Later categories shift up one position. Rows bound before this change hold an old p
			// until they are bound again.
			mData.remove(p);
		} else {
			try {
				mData.get(p).remove("recommendedShows");
				mData.get(p).put("recommendedShows", res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}


	private static class ViewHolder {
		ImageView image;
		ImageView ref1;
		ImageView ref2;
		TextView name_cn;
		TextView name_en;
		TextView focus;
		TextView hint;
	}

	private ShowManager mShowManager;
}
