/*
 * Shows followed shows in reverse data order, and each row is a two-page ViewPager: the second
 * page holds the poster and both names, the first is a separate view. getView opens each row on
 * the second page. Swiping to the first page drops that entry from mData, refreshes the list and
 * tells ShowManager to stop following the show by its tvdbid. Tapping the second page asks
 * ShowDialogFragmentCreator to open the show's dialog, and removeItem drops an entry by tvdbid
 * from outside.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;
import com.yzq.ikan.util.ShowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowManagementAdapter extends MyBaseAdapter {

	private ShowManager mShowManager;
	private ShowDialogFragmentCreator mShowDialogFragmentCreator;

	
	public ShowManagementAdapter(Context context, ShowManager showManager,
			ShowDialogFragmentCreator showDialogFragmentCreator) {
		super(context);
		mShowManager = showManager;
		mShowDialogFragmentCreator = showDialogFragmentCreator;
	}

	@Override
	public View getView(final int index, View contentView, ViewGroup parent) {
		// items are shown in reverse order
		final int position = mData.size() - 1 - index;
		final View view;
		final ViewHolder holder;

		if (contentView == null) {
			view = mLayoutInflater.inflate(R.layout.listview_show_management,
					null);
			holder = new ViewHolder();

			// The two page views are inflated only when a fresh row is built and are kept in the
			// holder, so recycled rows reuse the same page views.
			View view1 = mLayoutInflater.inflate(
					R.layout.view_show_management_1, null);
			View view2 = mLayoutInflater.inflate(
					R.layout.view_show_management_2, null);

			holder.viewPager = (ViewPager) view
					.findViewById(R.id.show_management_list_viewpager);
			holder.image = (ImageView) view2
					.findViewById(R.id.show_management_list_image);
			holder.name_cn = (TextView) view2
					.findViewById(R.id.show_management_list_name_cn);
			holder.name_en = (TextView) view2
					.findViewById(R.id.show_management_list_name_en);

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
			final JSONObject jsonObject = mData.get(position);

			mImageLoader.displayImage(jsonObject.getString("img"), holder.image);
			holder.name_cn.setText(jsonObject.getString("showCname"));
			holder.name_en.setText(jsonObject.getString("showEname"));
			
			// A new pager adapter is set on every bind so the pager shows this row's pages again;
			// setCurrentItem(1) then brings the details page into view, leaving page 0 one swipe
			// away.
			MyPagerAdapter myPagerAdapter = new MyPagerAdapter(holder.lists);
			holder.viewPager.setAdapter(myPagerAdapter);
			holder.viewPager.setCurrentItem(1);

			holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					// swiping to the first page unfollows the show
					if (page == 0) {
						mData.remove(mData.size() - 1 - index);
						notifyDataSetChanged();

						try {
							// The entry is removed and the list refreshed before tvdbid is read,
							// so the row disappears even if that key is missing.
							String tvdbid = jsonObject.getString("tvdbid");
							mShowManager.cancelFocusOnShow(tvdbid, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			final String tvdbid = jsonObject.getString("tvdbid");
			holder.lists.get(1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mShowDialogFragmentCreator.createShowDialogFragment(tvdbid);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Removes the first entry whose tvdbid matches, ignoring case, and skips entries without a
	 * tvdbid. The list is refreshed even when nothing matched.
	 */
	public void removeItem(String tvdbid) {
		int index = -1;
		int size = mData.size();

		for (int i = 0; i < size; i++) {
			try {
				String tmpTvdbid = mData.get(i).getString("tvdbid");
				if (tmpTvdbid.equalsIgnoreCase(tvdbid)) {
					index = i;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (index != -1) {
			mData.remove(index);
		}
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row; lists holds the two pager pages in order.
	 */
	private static class ViewHolder {
		ViewPager viewPager;
		ImageView image;
		TextView name_cn;
		TextView name_en;
		List<View> lists;
	}

}
