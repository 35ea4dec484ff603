/*
 * Binds a list of JSON news items to rows that show only each item's "title" string. A row is
 * inflated and its title view cached in a holder tag only when no old row is offered for reuse.
 * Each call then rewrites the title for the requested position.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRelatedNewsAdapter extends MyBaseAdapter {

    public NewsRelatedNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // With a null parent, the layout parameters declared on the layout's root are not
            // applied to the row.
            convertView = mLayoutInflater.inflate(R.layout.listview_news_news, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.news_dialog_related_news_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            holder.title.setText(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
