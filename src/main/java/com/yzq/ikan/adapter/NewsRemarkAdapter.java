/*
 * Fills comment rows from JSON objects: the comment body comes from "text", and the author's
 * display name and avatar URL come from a nested "user" object. It uses the same holder-tag reuse,
 * caching three child views per row. The avatar URL is passed with its ImageView to the image
 * loader held by the base class.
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

public class NewsRemarkAdapter extends MyBaseAdapter {

    public NewsRemarkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_news_remark, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.news_dialog_remark_name);
            holder.detail = (TextView) convertView.findViewById(R.id.news_dialog_remark_detail);
            holder.image = (ImageView) convertView.findViewById(R.id.news_dialog_remark_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            // Fields are set in order, so a missing "user" object or key leaves the text updated
            // but the name and image from the row's previous use.
            holder.detail.setText(jsonObject.getString("text"));
            JSONObject user = jsonObject.getJSONObject("user");
            holder.name.setText(user.getString("screen_name"));
            mImageLoader.displayImage(user.getString("avatar_large"), holder.image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView detail;
        ImageView image;
    }
}
