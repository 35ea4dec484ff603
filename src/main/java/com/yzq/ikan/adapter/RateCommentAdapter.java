/*
 * Binds rating comments held as JSON objects. Each row shows an avatar from "avarta", a
 * "username", the "comment" text and a row of five star views. The star count is parsed from the
 * "rating" string and drawn by selecting that many leading stars and clearing the rest. The list
 * is supplied at construction.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RateCommentAdapter extends MyBaseAdapter {

    public RateCommentAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_rate_comment, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.rate_comments_image);
            holder.name = (TextView) convertView.findViewById(R.id.rate_comments_name);
            holder.comment = (TextView) convertView.findViewById(R.id.rate_comments_detail);
            // The five star views are cached in order, so index i is the (i+1)th star.
            holder.scores = new ImageView[5];
            holder.scores[0] = (ImageView) convertView.findViewById(R.id.rate_comments_0);
            holder.scores[1] = (ImageView) convertView.findViewById(R.id.rate_comments_1);
            holder.scores[2] = (ImageView) convertView.findViewById(R.id.rate_comments_2);
            holder.scores[3] = (ImageView) convertView.findViewById(R.id.rate_comments_3);
            holder.scores[4] = (ImageView) convertView.findViewById(R.id.rate_comments_4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            mImageLoader.displayImage(jsonObject.getString("avarta"), holder.avatar);
            holder.name.setText(jsonObject.getString("username"));
            holder.comment.setText(jsonObject.getString("comment"));

            // A rating that is not an integer is logged and leaves the count at 0, so every star
            // is drawn unselected.
            int count = 0;
            try {
                count = Integer.valueOf(jsonObject.getString("rating"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < count; ++i) {
                holder.scores[i].setSelected(true);
            }
            // Both loops are needed because rows are reused. For example, a row last used for a
            // 5-star comment and now bound to a rating of "3" selects stars 0 to 2 and must clear
            // 3 and 4.
            for (int i = count; i < 5; ++i) {
                holder.scores[i].setSelected(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView comment;
        ImageView[] scores;
    }

}
