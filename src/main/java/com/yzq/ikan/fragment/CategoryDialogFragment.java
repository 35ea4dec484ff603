/*
 * Shows a list of categories in a frameless dialog and reports the user's choice to a
 * CategoryFilter. Tapping a row passes its description and flag to setCategory, asks the adapter
 * to reorder that item and dismisses the dialog; tapping the default text calls resetCategory
 * instead. Categories come from the data manager's cache when present. Otherwise they come from a
 * GET request, whose result is first stored in the cache and then read back into the adapter.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.PlusCategoryAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDialogFragment extends MyDialogFragment {

	private TextView mDefault;
	private ListView mList;
	private MyBaseAdapter mAdapter;
	private CategoryFilter mCategoryFilter;
	 
	public static CategoryDialogFragment newInstance() {
		CategoryDialogFragment categoryDialogFragment = new CategoryDialogFragment();
		return categoryDialogFragment;
	}
	
	/**
	 * Must be called before the view is created: the adapter receives the filter then, and both
	 * click handlers call it without a null check.
	 */
	public void setCategoryFilter(CategoryFilter categoryFilter) {
		this.mCategoryFilter = categoryFilter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// The view is inflated once and reused, so listeners, the adapter and loading are set up
		// only on the first call.
		if (mViewGroup != null) {
			return mViewGroup;
		} 
		else {
			mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_category, null);
			
			mDefault = (TextView) mViewGroup.findViewById(R.id.home_filter_default);
			mList = (ListView) mViewGroup.findViewById(R.id.home_filter_list);
			
			mAdapter = new PlusCategoryAdapter(mActivity, mCategoryFilter);
			mList.setAdapter(mAdapter);
			
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					try {
						// Both fields are read before reorderItem runs, while the position still
						// refers to the tapped row.
						String flag = ((JSONObject) mAdapter.getItem(position)).getString("flag");
						String des = ((JSONObject) mAdapter.getItem(position)).getString("description");
						
						((PlusCategoryAdapter) mAdapter).reorderItem(position);
						
						mCategoryFilter.setCategory(des, flag);
						dismiss();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
			
			mDefault.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCategoryFilter.resetCategory();
					dismiss();
				}
				
			});
			
			List<JSONObject> lists = mDataManager.getCategoryData();
			// Null means nothing is cached yet, so the list stays empty until the request returns.
			if (lists==null) {
				String url = mURLHelper.getShowCategories();
				loadData(url);
			} else {
				mAdapter.setData(lists);
				mAdapter.notifyDataSetChanged();
			}
			
			return mViewGroup;
		}

    }
	
	private void loadData(String url) {
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
        		
        new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The array is stored through the data manager and then read back, so the
					// adapter gets the same list that a later opening finds cached.
					JSONArray jsonArray = response.getJSONArray("categories");
					
					mDataManager.setCategoryData(jsonArray);
					
					mAdapter.setData(mDataManager.getCategoryData());
					mAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }, 
        
        new Response.ErrorListener() {
	    	public void onErrorResponse(VolleyError error) {
	    		      
	    	}
        });  
		mNetworkHelper.add(jsonObjectRequest, mActivity);
	}
	
    /**
     * Implemented by the host; setCategory takes the description first, then the flag.
     */
    public interface CategoryFilter {
    	void setCategory(String category, String flag);
    	void resetCategory();
    }
    
}
