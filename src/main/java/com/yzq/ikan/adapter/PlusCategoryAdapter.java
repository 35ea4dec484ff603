/*
 * Shows category rows from JSON entries by their "description" and marks each entry that has a
 * "select" key with a fixed label. reorderItem moves an entry to the end of the list and adds that
 * key. Handled categories therefore sink below the unhandled ones and show the label the next time
 * the list is drawn.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.CategoryDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusCategoryAdapter extends MyBaseAdapter {

    private CategoryDialogFragment.CategoryFilter mCategorFilter;

    public PlusCategoryAdapter(Context context, CategoryDialogFragment.CategoryFilter categoryFilter) {
        super(context);
        mCategorFilter = categoryFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_category, null);

            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.category_list_type);
            holder.select = (TextView) convertView.findViewById(R.id.category_list_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mData.get(position);
            holder.type.setText(jsonObject.getString("description"));
            // Only whether the key is present matters, not its value. The else branch clears a
            // label that a recycled row may still show.
            if (jsonObject.has("select")) {
                holder.select.setText("已操作");
            } else {
                holder.select.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * For example, with entries A, B, C, reorderItem(0) leaves B, C, A with A marked. No
     * notifyDataSetChanged is issued here, so the move appears only after the caller refreshes the
     * list.
     */
    public void reorderItem(int position) {
        JSONObject jsonObject = mData.remove(position);
        try {
            jsonObject.put("select", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mData.add(jsonObject);
    }

    private static class ViewHolder {
        TextView type;
        TextView select;
    }
}
