/*
 * Lists followed shows that have episodes the user has not watched. Each row has a header (poster
 * and both names) above a three-page ViewPager that opens on the middle page. The middle page
 * shows the latest air date and the last-watched progress. The third page shows the next episode
 * to watch and the latest episode. Tapping either of these pages opens the show dialog. Swiping to
 * the first page removes the row and reports the latest episode as watched through
 * EpisodeStateManager. Filtering works like the follow-all list: it matches names against
 * mFilterData and replaces mData.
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
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUnWatchAdapter extends SearchBaseAdapter implements Filterable {
    private NetworkHelper mNetworkHelper;
    private URLHelper mURLHelper;
    /**
     * Opens the show dialog with the row's tvdbid.
     */
    private ShowDialogFragmentCreator mShowDialogFragmentCreator;
    /**
     * Receives the watched report when a row is swiped away.
     */
    private ShowEpisodeAdapter.EpisodeStateManager mEpisodeStateManager;

    public FollowUnWatchAdapter(Context context, ShowDialogFragmentCreator showDialogFragmentCreator, ShowEpisodeAdapter.EpisodeStateManager episodeStateManager) {
        super(context);

        mNetworkHelper = NetworkHelper.getInstance(context);
        mURLHelper = URLHelper.getInstance(context);

        mShowDialogFragmentCreator = showDialogFragmentCreator;
        mEpisodeStateManager = episodeStateManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_follow_unwatch, null);

            // The three pager pages are inflated only when a new row is created, and the holder
            // keeps them, so recycled rows reuse the same page views.
            View view1 = mLayoutInflater.inflate(R.layout.view_follow_unwatch_1, null);
            View view2 = mLayoutInflater.inflate(R.layout.view_follow_unwatch_2, null);
            View view3 = mLayoutInflater.inflate(R.layout.view_follow_unwatch_3, null);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.unwatch_list_image);
            viewHolder.name_cn = (TextView) convertView.findViewById(R.id.unwatch_list_name_cn);
            viewHolder.name_en = (TextView) convertView.findViewById(R.id.unwatch_list_name_en);
            viewHolder.viewPager = (ViewPager) convertView.findViewById(R.id.unwatch_list_viewpager);

            // These fields belong to the second page, not to convertView, so they are looked up in
            // view2.
            viewHolder.time = (TextView) view2.findViewById(R.id.unwatch_list_time);
            viewHolder.hint = (TextView) view2.findViewById(R.id.unwatch_list_hint);

            // The next-to-watch and latest-episode fields are on the third page.
            viewHolder.watch_name = (TextView) view3.findViewById(R.id.unwatch_list_watch_name);
            viewHolder.watch_num = (TextView) view3.findViewById(R.id.unwatch_list_watch_num);
            viewHolder.latest_name = (TextView) view3.findViewById(R.id.unwatch_list_latest_name);
            viewHolder.latest_num = (TextView) view3.findViewById(R.id.unwatch_list_latest_num);

            // The order of this list is the page order, indexes 0 to 2.
            viewHolder.lists = new ArrayList<View>(3);
            viewHolder.lists.add(view1);
            viewHolder.lists.add(view2);
            viewHolder.lists.add(view3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject data = mData.get(position);
            final JSONObject latest = data.getJSONObject("latest");
            final JSONObject watch = data.getJSONObject("nextWatch");

            // Zero means no progress. With no "watched" object, or with season or episode 0, the
            // hint says the user has not started. With season 2 and episode 5, the hint names both
            // numbers.
            int watched_season = 0;
            int watched_episode = 0;
            if (data.has("watched")) {
                JSONObject watched = data.getJSONObject("watched");
                watched_season = Integer.valueOf(watched.getString("seasonNum"));
                watched_episode = Integer.valueOf(watched.getString("episodeNum"));
            }
            if (watched_season == 0 || watched_episode == 0) {
                String watched = "您还没有开始看这部剧呢";
                viewHolder.hint.setText(watched);
            } else {
                String watched = "上一次看到了第" + watched_season + "季，第" + watched_episode + "集";
                viewHolder.hint.setText(watched);
            }

            String url = latest.getString("img");
            mImageLoader.displayImage(url, viewHolder.image);

            String name_cn = latest.getString("showCname");
            viewHolder.name_cn.setText(name_cn);

            String name_en = latest.getString("showEname");
            viewHolder.name_en.setText(name_en);

            String date = latest.getString("airDate");
            date = mDateHelper.transformDate(date);
            // A fixed suffix is added after the formatted date.
            date += "更新";
            viewHolder.time.setText(date);

            String latest_name = latest.getString("episodeName");
            viewHolder.latest_name.setText(latest_name);

            // Numbers are padded to two digits. For example, season 1 and episode 12 print as 第01季
            // 第12集.
            String latest_num = String.format("第%02d季 第%02d集", Integer.valueOf(latest.getString("seasonNum")), Integer.valueOf(latest.getString("episodeNum")));
            viewHolder.latest_num.setText(latest_num);

            String watch_name = watch.getString("episodeName");
            viewHolder.watch_name.setText(watch_name);

            // The next-to-watch episode uses the same format as the latest episode.
            String watch_num = String.format("第%02d季 第%02d集", Integer.valueOf(watch.getString("seasonNum")), Integer.valueOf(watch.getString("episodeNum")));
            viewHolder.watch_num.setText(watch_num);

            final ViewPager viewPager = viewHolder.viewPager;
            // A new pager adapter is made on every bind, but it wraps the same three cached views.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewHolder.lists);
            viewPager.setAdapter(myPagerAdapter);
            // Starting on page 1 puts the swipe-to-watched page 0 one swipe away.
            viewPager.setCurrentItem(1);

            // tvdbid is read when the page is tapped, not when the row is bound.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String tvdbid = latest.getString("tvdbid");
                        mShowDialogFragmentCreator.createShowDialogFragment(tvdbid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Only pages 1 and 2 get the click listener, so page 0 does not open the dialog.
            viewHolder.lists.get(1).setOnClickListener(onClickListener);
            viewHolder.lists.get(2).setOnClickListener(onClickListener);

            // The listener is replaced on each bind, so it captures this bind's position and
            // latest object.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int page) {
                    // swiping to the first page marks the latest episode as watched
                    if (page == 0) {
                        // Removes the row at the position captured when it was bound, from the
                        // shown list and from the unfiltered one, refreshes the list, then reports
                        // the latest episode's id with 0 to the state manager.
                        mFilterData.remove(mData.remove(position));
                        notifyDataSetChanged();
                        try {
                            String episodeid = latest.getString("episodeid");
                            // The episode reported is the latest aired one, not the next-to-watch
                            // one.
                            mEpisodeStateManager.updateWatchProgress(Constants.WATCH_PROGRESS_WATCHED, episodeid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and reused afterwards.
        if (mValueFiler == null) {
            mValueFiler = new ValueFilter();
        }
        return mValueFiler;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query gives back the whole unfiltered list. Otherwise the query is a
            // case-sensitive substring test on either name of the item's "latest" object.
            if (constraint != null && constraint.length() > 0) {
                List<JSONObject> filterList = new ArrayList<JSONObject>();
                for (int i = 0, l = mFilterData.size(); i < l; i++) {
                    try {
                        JSONObject jsonObject = mFilterData.get(i);
                        JSONObject latest = jsonObject.getJSONObject("latest");
                        String name_cn = latest.getString("showCname");
                        String name_en = latest.getString("showEname");
                        if (name_cn.contains(constraint) || name_en.contains(constraint)) {
                            filterList.add(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mFilterData.size();
                // The unfiltered list itself is returned, so afterwards a swipe removes the row
                // from one shared list.
                results.values = mFilterData;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mData is replaced by the result list.
            mData = (List<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the header views, the pager with its three page views, and the fields found on pages 2
     * and 3.
     */
    private static class ViewHolder {
        TextView name_cn;
        TextView name_en;
        TextView time;
        ImageView image;
        TextView hint;
        List<View> lists;
        ViewPager viewPager;

        TextView watch_name;
        TextView watch_num;
        TextView latest_name;
        TextView latest_num;
    }
}
