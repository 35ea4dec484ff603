/*
 * Lists upcoming episodes with a poster and a two-page ViewPager per row, and filters them by
 * name. The first page shows the countdown and a day label, the second the air date and both show
 * names. Tapping either page opens the show's dialog through ShowDialogFragmentCreator. The filter
 * searches mFilterData and puts the matches into mData, which getView reads, then refreshes the
 * list.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.adapter.base.SearchBaseAdapter;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingAdapter extends SearchBaseAdapter implements Filterable {

	/**
	 * Text the data uses for an unknown air date; airDate is compared against it, ignoring case,
	 * to choose how the row is shown.
	 */
	private final String DATA_NULL = mContext.getString(R.string.upcoming_data_null);
	private ShowDialogFragmentCreator mShowDialogFragmentCreator;


	public UpcomingAdapter(Context context,
			ShowDialogFragmentCreator showDialogFragmentCreator) {
		super(context);
		mShowDialogFragmentCreator = showDialogFragmentCreator;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (contentView == null) {
			view = mLayoutInflater.inflate(R.layout.listview_upcoming, null);

			View view1 = mLayoutInflater.inflate(R.layout.view_upcoming_1, null);
			View view2 = mLayoutInflater.inflate(R.layout.view_upcoming_2, null);

			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.upcoming_list_image);
			holder.viewPager = (ViewPager) view.findViewById(R.id.upcoming_list_viewpager);
			holder.time_big = (TextView) view1.findViewById(R.id.upcoming_list_time_big);
			holder.time_small = (TextView) view2.findViewById(R.id.upcoming_list_time_small);
			holder.name_cn = (TextView) view2.findViewById(R.id.upcoming_list_name_cn);
			holder.name_en = (TextView) view2.findViewById(R.id.upcoming_list_name_en);
			holder.day = (TextView) view1.findViewById(R.id.upcoming_list_day);

			List<View> lists = new ArrayList<View>(2);
			lists.add(view1);
			lists.add(view2);
			holder.lists = lists;
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (ViewHolder) view.getTag();
		}

		try {
			JSONObject jsonObject = mData.get(position);
			mImageLoader.displayImage(jsonObject.getString("img"), holder.image);

			String time = jsonObject.getString("airDate");
			String countdown = jsonObject.getString("countdown");

			if (!time.equalsIgnoreCase(DATA_NULL)) {
				// The countdown is shown plus one, so a countdown of 3 displays 4. A non-numeric
				// countdown throws NumberFormatException, which the catch of Exception below
				// handles.
				holder.time_big.setText(String.valueOf(Integer.valueOf(countdown) + 1));
				time = mDateHelper.transformDate(time);
				holder.time_small.setText(time);
				holder.day.setVisibility(View.VISIBLE);
			} else {
				holder.day.setVisibility(View.GONE);
				holder.time_big.setText(R.string.upcoming_display_null);
				holder.time_small.setText(R.string.upcoming_display_null);
			}

			holder.name_cn.setText(jsonObject.getString("showCname"));
			holder.name_en.setText(jsonObject.getString("showEname"));

			MyPagerAdapter myPagerAdapter = new MyPagerAdapter(holder.lists);
			holder.viewPager.setAdapter(myPagerAdapter);

			// One listener serves both pages, so a tap on either page opens the same show.
			final String tvdbid = jsonObject.getString("tvdbid");
			View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mShowDialogFragmentCreator.createShowDialogFragment(tvdbid);
				}
			};
			holder.lists.get(0).setOnClickListener(click);
			holder.lists.get(1).setOnClickListener(click);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/* 获取过滤器对象 */
	@Override
	public Filter getFilter() {
		// The filter is created on first request and reused for later calls.
		if (mValueFiler == null) {
			mValueFiler = new ValueFilter();
		}
		return mValueFiler;
	}

	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();
			// A non-empty constraint keeps entries whose showCname or showEname contains it,
			// matched case-sensitively, and skips entries missing either name. A null or empty
			// constraint returns the whole mFilterData list object.
			if (constraint != null && constraint.length() > 0) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				int size = mFilterData.size();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject jsonObject = mFilterData.get(i);
						String showCname = jsonObject.getString("showCname");
						String showEname = jsonObject.getString("showEname");
						if (showCname.contains(constraint)
								|| showEname.contains(constraint)) {
							list.add(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				filterResults.count = list.size();
				filterResults.values = list;
			} else {
				filterResults.count = mFilterData.size();
				filterResults.values = mFilterData;
			}

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// mData is replaced by the result list, which for an empty constraint is the
			// mFilterData list object itself.
			mData = (List<JSONObject>) results.values;
			notifyDataSetChanged();
		}

	}

	/**
	 * time_big and day sit on the first page, and time_small and both names on the second; lists
	 * holds those two pages in order.
	 */
	private static class ViewHolder {
		ViewPager viewPager;
		ImageView image;
		TextView time_big;
		TextView time_small;
		TextView name_cn;
		TextView name_en;
		TextView day;
		List<View> lists;
	}

}
