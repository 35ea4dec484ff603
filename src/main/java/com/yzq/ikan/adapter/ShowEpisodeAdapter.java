/*
 * Renders TV episodes as swipeable rows. Each row holds a two-page ViewPager: the second page
 * shows the episode's name, season and episode numbers, air date, image and watched state, and the
 * first page is a swipe target. Swiping an aired episode onto the first page calls updateData,
 * which flips its watched flag, reports the change through EpisodeStateManager and applies the
 * same flag to a range of other entries before redrawing. Unaired episodes snap back to the detail
 * page instead. Tapping the detail page opens an episode dialog through the supplied creator,
 * using the row's "episodeId".
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.util.EpisodeDialogFragmentCreator;
import com.yzq.ikan.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowEpisodeAdapter extends MyBaseAdapter {

    private int mThreshold;
    private int mClickThreshold;
    private EpisodeStateManager mEpisodeStateManger;
    private EpisodeDialogFragmentCreator mEpisodeDialogFragmentCreator;

    public ShowEpisodeAdapter(Context context, int threshold, int clickThreshold, EpisodeStateManager episodeStateManager,
                              EpisodeDialogFragmentCreator episodeDialogFragmentCreator) {
        super(context);
        mThreshold = threshold;
        mClickThreshold = clickThreshold;
        mEpisodeStateManger = episodeStateManager;
        mEpisodeDialogFragmentCreator = episodeDialogFragmentCreator;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_show_episode, null);
            // Both page views are built once per row and kept in the holder's list, so their child
            // views are looked up here and reused on later binds.
            View view1 = mLayoutInflater.inflate(R.layout.view_show_episode_1, null);
            View view2 = mLayoutInflater.inflate(R.layout.view_show_episode_2, null);

            holder = new ViewHolder();
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.show_episode_viewpager);
            holder.image = (ImageView) view2.findViewById(R.id.show_episode_image);
            holder.resource = (ImageView) view2.findViewById(R.id.show_episode_resource);
            holder.air = (ImageView) view2.findViewById(R.id.show_episode_air);
            holder.name = (TextView) view2.findViewById(R.id.show_episode_name);
            holder.time = (TextView) view2.findViewById(R.id.show_episode_time);
            holder.watch = (TextView) convertView.findViewById(R.id.show_episode_watch);
            holder.button = (ImageButton) convertView.findViewById(R.id.show_episode_button);
            holder.hint = (TextView) view2.findViewById(R.id.show_episode_hint);
            holder.lists = new ArrayList<View>(2);
            holder.lists.add(view1);
            holder.lists.add(view2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            holder.name.setText(jsonObject.getString("episodeName"));

            // Season and episode numbers arrive as strings and are padded to two digits. For
            // example, "3" and "7" give "S03 | E07   " followed by the air date as transformed by
            // the date helper.
            String time = String.format("S%02d | E%02d   %s", Integer.valueOf(jsonObject.getString("seasonNum")), Integer.valueOf(jsonObject.getString("episodeNum")), mDateHelper.transformDate(jsonObject.getString("airDate")));
            holder.time.setText(time);

            mImageLoader.displayImage(jsonObject.getString("img"), holder.image);

            boolean res = jsonObject.getBoolean("resourceflag");
            // INVISIBLE rather than GONE keeps the indicator's space, so the other views do not
            // shift between rows.
            if (!res) {
                holder.resource.setVisibility(View.INVISIBLE);
            } else {
                holder.resource.setVisibility(View.VISIBLE);
            }
            final String episodeid = jsonObject.getString("episodeId");

            // Only the string "false", in any letter case, counts as unwatched. Any other value is
            // shown as watched, and the button and label then offer the opposite action.
            if (jsonObject.getString("watched").equalsIgnoreCase("false")) {
                holder.watch.setText(R.string.show_to_watch);
                holder.button.setImageResource(R.drawable.icon_show_watched);
                holder.hint.setBackgroundColor(0xffffa737);
                holder.hint.setText("未\n观\n看");
            } else {
                holder.watch.setText(R.string.show_to_unwatch);
                holder.button.setImageResource(R.drawable.icon_show_unwatched);
                holder.hint.setBackgroundColor(0xff1f98ff);
                holder.hint.setText("已\n观\n看");
            }

            // The click listener is replaced on every bind because the page view is reused across
            // positions, and the captured id must belong to the current row.
            holder.lists.get(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEpisodeDialogFragmentCreator.createEpisodeDialogFragment(episodeid);
                }
            });

            // A new pager adapter is set and page 1 is selected on every bind. After updateData
            // triggers a redraw, the row therefore returns from the swipe page to the details
            // page.
            MyPagerAdapter pagerAdapter = new MyPagerAdapter(holder.lists);
            holder.viewPager.setAdapter(pagerAdapter);
            holder.viewPager.setCurrentItem(1);

            // The presence of "unair" marks an episode that has not aired. The action button is
            // hidden, the label says the state cannot be set, and the listener below sends any
            // swipe back to page 1, so the watched state cannot change.
            if (jsonObject.has("unair")) {
                holder.air.setImageResource(R.drawable.episode_upcoming);
                holder.watch.setText(R.string.show_cannot_set);
                holder.button.setVisibility(View.INVISIBLE);
                holder.hint.setBackgroundColor(Color.GRAY);
                holder.hint.setText("未\n播\n放");
                final ViewHolder holder1 = holder;
                holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            holder1.viewPager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                // Made visible again because the reused row may have come from an unaired episode
                // that hid the button.
                holder.button.setVisibility(View.VISIBLE);
                if (jsonObject.has("latestair")) {
                    holder.air.setImageResource(R.drawable.episode_latest);
                } else {
                    // Cleared so a reused row does not keep another episode's badge.
                    holder.air.setImageDrawable(null);
                }


                // The final position from getView is captured here, so a swipe updates the entry
                // this row was last bound to. The listener is reset on every bind for that reason.
                holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int page) {
                        if (page == 0) {
                            updateData(position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The flag flips from "true" to "false", and from any other value to "true". Setting watched
     * marks this entry and every later index; setting unwatched marks indexes 0 through this one.
     * For example, with five unwatched entries, swiping position 2 sets positions 2, 3 and 4 to
     * "true" and reports only entry 2's id as watched. The other entries change only locally.
     */
    private void updateData(int position) {
        try {
            String res = mData.get(position).getString("watched");
            String eid = mData.get(position).getString("episodeId");
            if (res.equalsIgnoreCase("true")) {
                res = "false";
            } else {
                res = "true";
            }
            if (res.equalsIgnoreCase("true")) {
                mEpisodeStateManger.updateWatchProgress(Constants.WATCH_PROGRESS_WATCHED, eid);
                for (int i = position; i < mData.size(); ++i) {
                    mData.get(i).put("watched", res);
                }
            } else {
                mEpisodeStateManger.updateWatchProgress(Constants.WATCH_PROGRESS_UNWATCH, eid);
                for (int i = 0; i <= position; ++i) {
                    mData.get(i).put("watched", res);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSON error, so the list always redraws and each pager returns to its
        // details page.
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<JSONObject> data) {
        mData = data;
    }

    /**
     * Callback to the host. updateData calls updateWatchProgress with one of the WATCH_PROGRESS
     * constants and the swiped entry's episode id.
     */
    public interface EpisodeStateManager {
        void setWatchProgressUpdated();

        void updateWatchProgress(int state, String episodeId);
    }

    private static class ViewHolder {
        ViewPager viewPager;
        List<View> lists;
        ImageView image;
        ImageView resource;
        ImageView air;
        TextView name;
        TextView time;
        TextView watch;
        ImageButton button;
        TextView hint;
    }
}
