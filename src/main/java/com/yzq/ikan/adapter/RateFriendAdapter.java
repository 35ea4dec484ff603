/*
 * Binds friend entries held as JSON objects to rows showing an avatar loaded from the "avarta" URL
 * and the "username" text. The list is supplied at construction. When Android passes back an old
 * row, it reuses that row's cached holder of the two child views.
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

public class RateFriendAdapter extends MyBaseAdapter {

    public RateFriendAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_rate_friend, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.rate_friends_image);
            holder.name = (TextView) convertView.findViewById(R.id.rate_friends_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            // The avatar is requested before the name is set, so a missing "avarta" key skips the
            // name too and leaves the row's previous name in place.
            mImageLoader.displayImage(jsonObject.getString("avarta"), holder.avatar);
            holder.name.setText(jsonObject.getString("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
