/*
 * Lists JSON entries by their "cname" and "ename" strings and lets the list be narrowed by a text
 * constraint. Two list fields share the work: mData is what getView shows, while mFilterData keeps
 * the full list that each filter pass searches, so narrowing never loses entries. Android runs
 * performFiltering off the main thread and publishResults on it, where the shown list is swapped
 * before the redraw. setData points both fields at the new list, and removals go to both lists so
 * a removed entry does not come back on the next filter.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusAdapter extends MyBaseAdapter implements Filterable {

    /**
     * Set after the base constructor has run, so it starts as the same list object as mData. The
     * two differ only while a non-empty filter is applied.
     */
    private List<JSONObject> mFilterData = mData;
    private ValueFilter mValueFiler;

    public PlusAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_plus, null);

            holder = new ViewHolder();
            holder.name_cn = (TextView) convertView.findViewById(R.id.plus_list_name_cn);
            holder.name_en = (TextView) convertView.findViewById(R.id.plus_list_name_en);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            holder.name_cn.setText(jsonObject.getString("cname"));
            holder.name_en.setText(jsonObject.getString("ename"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Removes the item from the shown list and from the unfiltered one, so it stays off the list
     * when the filter changes.
     */
    public void removeItemAndRefresh(int position) {
        // With no filter applied both fields hold the same list. The outer remove has then already
        // taken the entry, and the inner remove of that same object finds nothing unless the entry
        // appears twice.
        mFilterData.remove(mData.remove(position));
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so repeated calls return the same filter.
        if (mValueFiler == null) {
            mValueFiler = new ValueFilter();
        }
        return mValueFiler;
    }

    @Override
    public void setData(List<JSONObject> data) {
        super.setData(data);
        mFilterData = mData;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Matching is a case-sensitive substring test on either name. For example, the
            // constraint "Lo" keeps an entry with ename "Lost" but not one with "lost". Entries
            // lacking either key are logged and left out of the result.
            if (constraint != null && constraint.length() > 0) {
                List<JSONObject> filterList = new ArrayList<JSONObject>();
                int size = mFilterData.size();
                JSONObject jsonObject;
                for (int i = 0; i < size; ++i) {
                    try {
                        jsonObject = mFilterData.get(i);
                        String cname = jsonObject.getString("cname");
                        String ename = jsonObject.getString("ename");

                        if (cname.contains(constraint) || ename.contains(constraint)) {
                            filterList.add(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                results.count = filterList.size();
                results.values = filterList;

            } else {
                // A null or empty constraint returns the full list object itself, so publishing it
                // makes mData and mFilterData the same list again.
                results.count = mFilterData.size();
                results.values = mFilterData;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Assigned by reference, not copied, before the redraw, so getView indexes into the
            // matching entries.
            mData = (List<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView name_cn;
        TextView name_en;
    }
}
