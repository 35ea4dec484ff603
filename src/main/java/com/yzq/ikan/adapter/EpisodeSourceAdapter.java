/*
 * Backs a grid of playback-source logos. Each row's "sourcename" is compared, ignoring case,
 * against six source names, and each name has its own drawable. Any other name gets the generic
 * logo. Cells are recycled through a ViewHolder that holds the single ImageView.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理剧集中播放源
 */
public class EpisodeSourceAdapter extends MyBaseAdapter {

    public EpisodeSourceAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout's root layout parameters are not resolved
            // against the grid.
            convertView = mLayoutInflater.inflate(R.layout.gridview_episode_source, null);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.cur_grid_image);

            convertView.setTag(viewHolder);
        } else {
            // A recycled cell reuses its cached ImageView, and every branch below replaces the
            // image.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            String source = mData.get(position).getString("sourcename");
            if (source.equalsIgnoreCase("搜狐")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_sohu);
            } else if (source.equalsIgnoreCase("腾讯")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_tencent);
            } else if (source.equalsIgnoreCase("优酷")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_youku);
            } else if (source.equalsIgnoreCase("土豆")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_tudou);
            } else if (source.equalsIgnoreCase("爱奇艺")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_iqiyi);
            } else if (source.equalsIgnoreCase("乐视")) {
                viewHolder.image.setImageResource(R.drawable.icon_logo_letv);
            } else {
                viewHolder.image.setImageResource(R.drawable.icon_logo_other);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the logo view so findViewById runs only once per new cell.
     */
    private static class ViewHolder {
        ImageView image;
    }
}
