/*
 * Lists every followed show, one row per item, built from the item's "latest" object: poster,
 * Chinese and English name, formatted air date, episode name and an SxxEyy code. Tapping a row
 * passes its tvdbid to ShowDialogFragmentCreator. getFilter hands out one ValueFilter, which
 * matches the query against the unfiltered mFilterData and replaces mData. getView reads from
 * mData.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.SearchBaseAdapter;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理追剧->所有folder
 */
public class FollowAllAdapter extends SearchBaseAdapter implements Filterable {
    /**
     * Opens the show dialog for a tapped row.
     */
    private ShowDialogFragmentCreator mShowDialogFragmentCreator;

    public FollowAllAdapter(Context context, ShowDialogFragmentCreator showDialogFragmentCreator) {
        super(context);

        mShowDialogFragmentCreator = showDialogFragmentCreator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and cache their five views in a ViewHolder. Recycled rows reuse
        // the holder from the view's tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_follow_all, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.all_list_name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.all_list_num);
            viewHolder.cur = (TextView) convertView.findViewById(R.id.all_list_cur);
            viewHolder.time = (TextView) convertView.findViewById(R.id.all_list_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.all_list_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position).getJSONObject("latest");
            mImageLoader.displayImage(jsonObject.getString("img"), viewHolder.image);

            // Both names are joined with a single space.
            String name = jsonObject.getString("showCname") + " " + jsonObject.getString("showEname");
            viewHolder.name.setText(name);

            String date = jsonObject.getString("airDate");
            // The raw airDate string is passed through the base class's date helper before
            // display.
            date = mDateHelper.transformDate(date);
            viewHolder.time.setText(date);

            String cur = jsonObject.getString("episodeName");
            viewHolder.cur.setText(cur);

            // seasonNum and episodeNum are stored as strings and must parse as integers. For
            // example, "3" and "7" give "S03E07", and numbers of three or more digits print in
            // full.
            int seasonNum = Integer.valueOf(jsonObject.getString("seasonNum"));
            int episodeNum = Integer.valueOf(jsonObject.getString("episodeNum"));
            String num = String.format("S%02dE%02d", seasonNum, episodeNum);
            viewHolder.num.setText(num);

            final String tvdbid = jsonObject.getString("tvdbid");
            // The listener is set again on every bind, so a recycled row opens the show at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShowDialogFragmentCreator.createShowDialogFragment(tvdbid);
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

            // A null or empty query gives back the whole unfiltered list.
            if (constraint != null && constraint.length() > 0) {
                List<JSONObject> filterList = new ArrayList<JSONObject>();
                for (int i = 0, l = mFilterData.size(); i < l; i++) {
                    try {
                        JSONObject jsonObject = mFilterData.get(i);
                        JSONObject latest = jsonObject.getJSONObject("latest");
                        String name_cn = latest.getString("showCname");
                        String name_en = latest.getString("showEname");
                        // The match is a case-sensitive substring test on either name. For
                        // example, the query "Lost" matches the English name "Lost Girl" but not
                        // "lost".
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
                // The same list object is returned, so after publishing, mData and mFilterData
                // refer to one list.
                results.values = mFilterData;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced by the result, and the list view is refreshed.
            mData = (List<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView num;
        TextView cur;
        TextView time;
        ImageView image;
    }
}
