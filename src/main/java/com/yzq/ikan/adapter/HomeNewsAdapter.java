/*
 * Lists news items, either all of them or only those tagged with one selected tvdbid, and shows
 * them in pages of five rows. An index map from each tvdbid to positions in mData is rebuilt by
 * setData and extended by addItem, and getView, getItem and getCount read through it while a
 * tvdbid is selected. setTvdbid and resetTvdbid switch the filter and restart paging, and loadMore
 * widens the page. Every notifyDataSetChanged also calls the LoadMoreManager's resetLoad.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.FilterDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-最新资讯列表适配器
 */
public class HomeNewsAdapter extends MyBaseAdapter implements FilterDialogFragment.NewsFilter {
	private static final int LOAD_PER_NUM = 5;
	private static final String DEFAULT_TVDBID = "default";

	/**
	 * How many rows getCount may report at most. It starts at one page, grows by one page per
	 * loadMore, and goes back to one page when the filter changes.
	 */
	private int mLoadNum = LOAD_PER_NUM;

	/**
	 * The full, uncapped row count under the current filter. It is saved by getCount and read by
	 * loadMore, so loadMore's result depends on getCount having run since the last change.
	 */
	private int mCount;

	/**
	 * Maps each tvdbid to the mData positions of the items that carry it. An item tagged "12,34"
	 * is listed under both "12" and "34".
	 */
	private Map<String, List<Integer>> mMap;

	private String mTvdbid;


	public HomeNewsAdapter(Context c, LoadMoreManager l) {
		super(c);
		mTvdbid = DEFAULT_TVDBID;
		mMap = new HashMap<String, List<Integer>>();
		mLoadMoreManager = l;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_home_news, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.home_news_image);
			viewHolder.title = (TextView) view.findViewById(R.id.home_news_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject jsonObject;
			// The "default" marker is compared without regard to case, so any casing of it means
			// no filter. With a filter set, row i maps through the index list to its real mData
			// position.
			if (mTvdbid.equalsIgnoreCase(DEFAULT_TVDBID)) {
				jsonObject = mData.get(i);
			} else {
				jsonObject = mData.get(mMap.get(mTvdbid).get(i));
			}
			mImageLoader.displayImage(jsonObject.getString("img2"), viewHolder.image);
			viewHolder.title.setText(jsonObject.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}


	@Override
	public int getCount() {
		int count;
		if (mTvdbid.equalsIgnoreCase(DEFAULT_TVDBID)) {
			count = super.getCount();
		} else {
			if (mMap.containsKey(mTvdbid)) {
				count = mMap.get(mTvdbid).size();
			} else count = 0;
		}
		mCount = count;
		// The count is capped at the page size. Example: with 12 matching items and mLoadNum 5,
		// the list shows 5 rows; at 10 it shows 10; at 15 it shows all 12.
		return count >= mLoadNum ? mLoadNum : count;
	}

	/**
	 * Widens the page and redraws. Returns true once the page covers every row counted by the last
	 * getCount: with 12 rows, the first call (10) returns false and the second (15) returns true.
	 */
	public boolean loadMore() {
		mLoadNum += LOAD_PER_NUM;
		notifyDataSetChanged();
		return mLoadNum >= mCount;
	}

	public void addItem(JSONObject jsonObject) {
		super.addItem(jsonObject);
		try {
			// The index saved is mData.size() - 1, the last position, so the new item must sit at
			// the end of mData. A comma-separated tvdbid gives the item one entry under each id.
			String[] tvdbids = jsonObject.getString("tvdbid").split(",");
			for (int i = 0; i < tvdbids.length; i++) {
				String tvdbid = tvdbids[i];
				if (mMap.containsKey(tvdbid)) {
					List<Integer> list = mMap.get(tvdbid);
					list.add(mData.size() - 1);
				} else {
					List<Integer> list = new ArrayList<Integer>();
					list.add(mData.size() - 1);
					mMap.put(tvdbid, list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads through the same index map as getView. Returns null when the selected tvdbid has no
	 * entry.
	 */
	@Override
	public Object getItem(int i) {
		return mTvdbid.equalsIgnoreCase(DEFAULT_TVDBID) ? super.getItem(i) : (mMap.containsKey(mTvdbid) ? mData.get(mMap.get(mTvdbid).get(i)) : null);
	}

	@Override
	public void setData(List<JSONObject> d) {
		super.setData(d);
		// The index map holds positions into the old list, so it is rebuilt from scratch for the
		// new one.
		setCount();
	}

	/**
	 * Going back to one page keeps the list from opening a new filter already scrolled out to a
	 * size left over from the last one.
	 */
	@Override
	public void setTvdbid(String tvdbid) {
		mTvdbid = tvdbid;
		mLoadNum = LOAD_PER_NUM;
		notifyDataSetChanged();
	}

	@Override
	public void resetTvdbid() {
		this.mTvdbid = DEFAULT_TVDBID;
		mLoadNum = LOAD_PER_NUM;
		notifyDataSetChanged();
	}

	/**
	 * Reports the full number of items for any tvdbid, with no page cap, and 0 for an unknown id.
	 * The filter list uses this for its count column.
	 */
	@Override
	public int getCount(String tvdbid) {
		int count;
		if (tvdbid.equalsIgnoreCase(DEFAULT_TVDBID)) {
			count = super.getCount();
		} else {
			if (mMap.containsKey(tvdbid)) {
				count = mMap.get(tvdbid).size();
			} else count = 0;
		}
		return count;
	}

	/**
	 * Clears and rebuilds the tvdbid index from every item in order. An item with no tvdbid is
	 * left out of the index but stays in the unfiltered list.
	 */
	private void setCount() {
		int length = mData.size();
		mMap.clear();
		for (int j = 0; j < length; j++) {
			JSONObject object = mData.get(j);
			try {
				String[] tvdbids = object.getString("tvdbid").split(",");
				for (int i = 0; i < tvdbids.length; i++) {
					String tvdbid = tvdbids[i];
					if (mMap.containsKey(tvdbid)) {
						List<Integer> list = mMap.get(tvdbid);
						list.add(j);
					} else {
						List<Integer> list = new ArrayList<Integer>();
						list.add(j);
						mMap.put(tvdbid, list);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every redraw, including those from loadMore and filter changes, tells the manager to
		// reset its load state.
		mLoadMoreManager.resetLoad();
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
	}


	/**
	 * Implemented by the owner of the list so it can reset its load-more state whenever this
	 * adapter redraws.
	 */
	public interface LoadMoreManager {
		public void resetLoad();
	}


	private HomeNewsAdapter.LoadMoreManager mLoadMoreManager;
}
