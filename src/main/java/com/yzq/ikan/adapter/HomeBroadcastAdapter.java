/*
 * Builds the home-page broadcast list. Each row has a poster and a two-page ViewPager. The first
 * page shows the Chinese title. The second page shows both titles and a line with the
 * season/episode and the formatted air date. Tapping either page passes the row's episodeid to
 * EpisodeDialogFragmentCreator. Rows are read from the base class's mData, and new rows cache
 * their views and the two page views in a ViewHolder.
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
import com.yzq.ikan.fragment.util.EpisodeDialogFragmentCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理首页->放送
 */
public class HomeBroadcastAdapter extends MyBaseAdapter {
    /**
     * Opens the episode dialog when either pager page is tapped.
     */
    private EpisodeDialogFragmentCreator mEpisodeDialogFragmentCreator;

    public HomeBroadcastAdapter(Context context, EpisodeDialogFragmentCreator episodeDialogFragmentCreator) {
        super(context);

        mEpisodeDialogFragmentCreator = episodeDialogFragmentCreator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_home_broadcast, null);

            // Both page views are inflated only when a new row is created, and the holder reuses
            // them for recycled rows.
            View view1 = mLayoutInflater.inflate(R.layout.view_home_broadcast_1, null);
            View view2 = mLayoutInflater.inflate(R.layout.view_home_broadcast_2, null);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.home_list_broadcast_image);
            viewHolder.viewPager = (ViewPager) convertView.findViewById(R.id.home_list_broadcast_viewpager);

            viewHolder.view1_title = (TextView) view1.findViewById(R.id.home_list_broadcast_view1_title);

            viewHolder.view2_title_cn = (TextView) view2.findViewById(R.id.home_list_broadcast_view2_title_cn);
            viewHolder.view2_title_en = (TextView) view2.findViewById(R.id.home_list_broadcast_view2_title_en);
            viewHolder.view2_date = (TextView) view2.findViewById(R.id.home_list_broadcast_view2_date);

            viewHolder.lists = new ArrayList<View>(2);
            viewHolder.lists.add(view1);
            viewHolder.lists.add(view2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            final JSONObject jsonObject = mData.get(position);

            String url = jsonObject.getString("img");
            mImageLoader.displayImage(url, viewHolder.image);

            String title = jsonObject.getString("showCname");
            viewHolder.view1_title.setText(title);

            title = jsonObject.getString("showCname");
            viewHolder.view2_title_cn.setText(title);

            title = jsonObject.getString("showEname");
            viewHolder.view2_title_en.setText(title);

            // Unlike the follow lists, the numbers here are not padded. seasonNum "2" and
            // episodeNum "10" give "S2E10", and the date line becomes "S2E10 | " followed by the
            // formatted date.
            String num = "S" + jsonObject.getString("seasonNum") + "E" + jsonObject.getString("episodeNum");
            String date = jsonObject.getString("airDate");
            date = mDateHelper.transformDate(date);
            date = num + " | " + date;
            viewHolder.view2_date.setText(date);

            ViewPager viewPager = viewHolder.viewPager;
            // A new pager adapter is made on every bind over the same two cached page views, and
            // no starting page is set here.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewHolder.lists);
            viewPager.setAdapter(myPagerAdapter);

            // The id is captured when the row is bound, so the click handler needs no JSON lookup.
            final String episodeid = jsonObject.getString("episodeid");
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEpisodeDialogFragmentCreator.createEpisodeDialogFragment(episodeid);
                }
            };
            // Both pages share one listener, so a tap on either page opens the same episode.
            viewHolder.lists.get(0).setOnClickListener(onClickListener);
            viewHolder.lists.get(1).setOnClickListener(onClickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the poster, the pager, its two page views, and the title and date fields found inside
     * those pages.
     */
    private static class ViewHolder {
        ImageView image;

        TextView view1_title;

        TextView view2_title_cn;
        TextView view2_title_en;
        TextView view2_date;

        List<View> lists;
        ViewPager viewPager;

    }
}
