/*
 * Shows introduction paragraphs, one per JSON entry, taken from its "text" value. Each call
 * inflates a new row and ignores the offered convertView, so no holder is cached and every bind
 * inflates the layout again.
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

public class ShowIntroductionAdapter extends MyBaseAdapter {

    public ShowIntroductionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mLayoutInflater.inflate(R.layout.listview_show_introduction, null);

        TextView textView = (TextView) convertView.findViewById(R.id.show_introduction_text);
        // The entry lookup sits outside the try block. Only a missing "text" key is caught, which
        // leaves the new view's text as the layout defines it.
        JSONObject jsonObject = mData.get(position);
        try {
            textView.setText(jsonObject.getString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
