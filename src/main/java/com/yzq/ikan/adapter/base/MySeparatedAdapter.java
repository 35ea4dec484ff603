/*
 * Groups news JSON items into sections by the date part of their timestamp, with one NewsAdapter
 * per key, held in a TreeMap ordered by descending key. The list shows each section as one header
 * row followed by its items, so every position lookup walks the sections and subtracts one for
 * each header plus each section's item count. Header strings live in a separate ArrayAdapter,
 * which must stay in the map's order so that header index i belongs to section i.
 */
package com.yzq.ikan.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.NewsAdapter;
import com.yzq.ikan.util.DateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将News分隔开，加上分隔条
 *
 */
public class MySeparatedAdapter extends MyBaseAdapter {

	private ArrayAdapter<String> mHeaders;
	private TreeMap<String, NewsAdapter> mSections;
	private DateHelper mDateParser;
	
	public MySeparatedAdapter(Context context) {
		super(context, null);
		mHeaders = new ArrayAdapter<String> (context, R.layout.listview_news_header);
		mSections = new TreeMap<String, NewsAdapter> (comparator);
		mDateParser = DateHelper.getInstance();
	}

	public void addSection(String section, NewsAdapter adapter) {
		// Header text is the key, then two spaces, then what parseDate returns for the integers at
		// characters 0-4, 5-7 and 8-10. Keys therefore need at least ten characters, with digits
		// in those places.
		mHeaders.add(section+"  "+mDateParser.parseDate(Integer.valueOf(section.substring(0, 4)), 
				                                          Integer.valueOf(section.substring(5, 7)), 
				                                          Integer.valueOf(section.substring(8, 10))
				                                         ));
		mSections.put(section, adapter);
	}
	
	/**
	 * Header positions yield null. With sections of 2 and 3 items, position 4 becomes 3, fails 3 <
	 * 2 and drops to 1; in the second section it becomes 0 and returns that section's first item.
	 */
	public JSONObject getData(int position) {
		JSONObject ret = null;
		for (NewsAdapter adapter : mSections.values()) {
			if (position == 0)
				break;
			int size = adapter.getCount();
			if (--position < size) {
				ret = adapter.getData(position);
				break;
			} else {
				position -= size;
			}
		}
		return ret;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Headers arrive in insertion order while the map keeps itself sorted. Each header begins
		// with its key, so sorting headers with the same comparator restores the index match that
		// getItem and getView rely on.
		mHeaders.sort(comparator);
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		for (NewsAdapter adapter : mSections.values()) {
			count += adapter.getCount() + 1;
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		Object ret = null;
		int index = 0;
		for (NewsAdapter adapter : mSections.values()) {
			if (position == 0) {
				ret = mHeaders.getItem(index);
				break;
			}
			int size = adapter.getCount();
			if (--position < size) {
				ret = adapter.getItem(position);
				break;
			} else {
				position -= size;
				index += 1;
			}
		}
		return ret;
	}
	
	@Override
	public long getItemId(int position) {
		// Headers give -1. An item gives the total size of all earlier sections plus the id its
		// own adapter reports.
		long ret = -1;
		int totalSize = 0;
		for (NewsAdapter adapter : mSections.values()) {
			if (position == 0)
				break;
			int size = adapter.getCount();
			if (--position < size) {
				ret = totalSize + adapter.getItemId(position);
				break;
			} else {
				position -= size;
				totalSize += size;
			}
		}
		return ret;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View ret = null;
	    int index = 0; 
	    for (NewsAdapter adapter : mSections.values()) {
	        if (position == 0) {
	        	// A null convertView is passed down, so every row is built afresh rather than
	        	// reused.
	        	ret = mHeaders.getView(index, null, parent);
	        	break;
	        }
	        position -= 1;
	        int size = adapter.getCount();
	        if (position < size) {
	            ret = adapter.getView(position, null, parent);
	            break;
	        } 
	        else {
	            position -= size;
	            index += 1;
	        }
	    }
	    return(ret);
	}
	
	// 先按timestamp分隔，同时section按key降序排列
	@Override
	public void addItem(JSONObject jsonObject) {
		try {
			String timestamp = jsonObject.getString("timestamp");
			// The key is the timestamp text before its first space. A missing timestamp prints the
			// error and the item is dropped.
			String key = timestamp.split(" ")[0];
			if (mSections.keySet().contains(key)) {
				mSections.get(key).addItem(jsonObject);
			} else {
				List<JSONObject> data = new ArrayList<JSONObject>();
				data.add(jsonObject);
				NewsAdapter adapter = new NewsAdapter(mContext, data);
				addSection(key, adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void resetData() {
		mHeaders.clear();
		mSections.clear();
	}
	
	/**
	 * Reverses natural order so larger keys come first, and treats a null on either side as equal.
	 * Field initializers run before the constructor body, so this is already set when the TreeMap
	 * is built.
	 */
	private Comparator<String> comparator = new Comparator<String>() {
		
		@Override
		public int compare(String lhs, String rhs) {
			int ret = 0;
			if (lhs!=null && rhs!=null) {
				ret = rhs.compareTo(lhs);
			}
			return ret;
		}
	};
	
}
