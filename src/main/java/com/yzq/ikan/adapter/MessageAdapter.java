/*
 * Lists messages in reverse order of mData, so the last entry is shown first, with a delete button
 * on each row. Screen positions are turned into mData positions as size - 1 - position by getView,
 * getItem and delete alike. Deleting removes the record through DBHelper, and when the list ends
 * up empty the MessageHolder is told to dismiss.
 */
package com.yzq.ikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.util.DBHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心列表适配器
 */
public class MessageAdapter extends MyBaseAdapter {

	public MessageAdapter(Context c, List<JSONObject> d, MessageHolder m) {
		super(c, d);
		mMessageHolder = m;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_message, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.message_list_title);
			viewHolder.content = (TextView) view.findViewById(R.id.message_list_content);
			viewHolder.time = (TextView) view.findViewById(R.id.message_list_time);
			viewHolder.delete = (ImageView) view.findViewById(R.id.message_list_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			// Reversed position: with 5 messages, row 0 shows mData[4] and row 4 shows mData[0].
			JSONObject jsonObject = mData.get(mData.size() - 1 - i);
			viewHolder.title.setText(jsonObject.getString("title"));
			viewHolder.content.setText(jsonObject.getString("content"));
			viewHolder.time.setText(jsonObject.getString("time"));
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row position is captured at bind time, and delete turns it back into the
					// mData position.
					delete(i);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public void delete(int id) {
		delete(id, true);
	}

	/**
	 * Converts the screen position back to an mData position before asking DBHelper to delete it.
	 * With 5 messages, deleting row 0 removes position 4.
	 */
	public void delete(int id, boolean isDismiss) {
		DBHelper.getInstance(mContext).delete(mData.size() - 1 - id);
		notifyDataSetChanged();
		// The dismiss step only runs when isDismiss is true, so a caller can empty the list
		// without closing the holder.
		if (mData.size() == 0 && isDismiss) {
			mMessageHolder.dismissHolder();
		}
	}

	/**
	 * Uses the same reversed mapping as getView, so position 0 is the last element of mData.
	 */
	public Object getItem(int i) {
		return mData.get(mData.size() - 1 - i);
	}

	/**
	 * Dismisses the holder at once, with no check of the list size.
	 */
	public void clear() {
		DBHelper.getInstance(mContext).clear();
		mMessageHolder.dismissHolder();
	}

	private MessageHolder mMessageHolder;

	private static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
		public ImageView delete;
	}

	public interface MessageHolder {
		public void dismissHolder();
	}
}
