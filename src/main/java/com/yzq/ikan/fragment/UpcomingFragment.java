/*
 * Shows the cached list of upcoming shows with a footer, a refresh button and a search filter.
 * loadCacheView fills the adapter from mDataManager's upcoming cache, or fetches it through
 * loadData when the cache is null; refresh empties the cache to force that fetch. Search runs
 * through SearchDialogFragment, which calls filter, showResult and cancel here to narrow the list
 * and to switch the footer between a clickable state and a non-clickable one. A swipe hint dialog
 * appears once rows exist while mGestureState is false.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.UpcomingAdapter;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.ShowHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingFragment extends TitleFragment implements ShowDialogFragmentCreator,ShowHolder,
SearchDialogFragment.FilterManager{
			
	private View footer;
	private TextView mDisplayAll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so the hint checks in loadCacheView and loadData know whether the hint is
		// still owed.
		mGestureState = mBaseUser.getUpcomingState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mViewGroup != null) {
			return loadCacheView();
		} else {
			mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_upcoming, null);
			
			mTitle = (TextView)mViewGroup.findViewById(R.id.title_bar_title);
			mList = (ListView) mViewGroup.findViewById(R.id.upcoming_list);
			mRefresh = (ImageButton) mViewGroup.findViewById(R.id.title_bar_refresh);
			mSearch = (ImageButton) mViewGroup.findViewById(R.id.title_bar_search);
			footer =  inflater.inflate(R.layout.footer_all, null);
			mDisplayAll = (TextView)footer.findViewById(R.id.display_all);									
			
			mRefresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clearing the cache makes loadCacheView take its null branch and fetch fresh
					// data.
					mDataManager.setUpcomingData(null);									
					loadCacheView();
				}			    
			});
			
			mTitle.setText(R.string.upcoming_title);		    
		    mAdapter = new UpcomingAdapter(mActivity, this);
		    // The footer is added before setAdapter, which older ListView versions require for a
		    // footer to appear.
		    mList.addFooterView(footer);
			mList.setAdapter(mAdapter);
			// setOnClickListener also makes the footer clickable. cancel and showResult later
			// switch that flag, so clicks reach cancel only while showResult's state is in effect.
			mDisplayAll.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					cancel();										
				}			    
			});
						
			PauseOnScrollListener listener = 
					new PauseOnScrollListener(ImageLoaderHelper.getInstance(mActivity), true, true);
		    mList.setOnScrollListener(listener);
		    
		    mSearch.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SearchDialogFragment searchDialogFragment = SearchDialogFragment.newInstance();
					// The dialog reports back through this fragment's filter, showResult and
					// cancel methods.
					searchDialogFragment.setFilter(UpcomingFragment.this);
					DialogFragmentCreator.createDialogFragment(
							getFragmentManager(), searchDialogFragment, "search_dialog");					
				}			    
			});
			
			return loadCacheView();
		}
	}		
	
	@Override
	public View loadCacheView() {
		List<JSONObject> lists = mDataManager.getUpcomingData();
		if (lists == null) {
			String url = mURLHelper.getShowCountdown();
			loadData(url);
			Toast.makeText(mActivity, "正在加载更新", Toast.LENGTH_SHORT).show();
    	} else {    
    		// The cached list is passed in its stored order, not reversed.
    		mAdapter.setData(lists);    		 	    		  		
    		
    		if(!mGestureState && mAdapter.getCount() > 0) {    			
    			// Places the hint relative to the list's top below the title bar. A list starting
    			// at y = 300 on screen with a 75-pixel title bar gives an offset of 225.
    			int[] location = new int[2];
    			mList.getLocationOnScreen(location);
    			GestureDialogFragment gestureDialogFragment = GestureDialogFragment.
    	    		newInstance("左滑查看剧集信息", Constants.GESTURE_LEFT,
    	    				location[1] - mActivity.getTitleBarHeight());
				DialogFragmentCreator.createDialogFragment(getFragmentManager(),
						gestureDialogFragment, "gesture_dialog");
				mBaseUser.setUpcomingState();
    			mGestureState = true;
    		}   		 	
    	}				
		return mViewGroup;
	}		
	
	@Override
	protected void loadData(String url) {	
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, 
				new Response.Listener<JSONArray>(){
					public void onResponse(JSONArray response){												
						mDataManager.setUpcomingData(response);
			    		mAdapter.setData(mDataManager.getUpcomingData());
			    		mAdapter.notifyDataSetChanged();
			    		// After a fetch the list jumps to its first row, the search button is made
			    		// visible, and the footer gets the same non-filtered text that cancel
			    		// sets.
			    		mList.setSelection(0);
			    		mSearch.setVisibility(View.VISIBLE);
			    		mDisplayAll.setText("已显示全部剧集");
			    		if(!mGestureState && mAdapter.getCount() > 0) {    
			    			int[] location = new int[2];
			    			mList.getLocationOnScreen(location);
			    			GestureDialogFragment gestureDialogFragment = GestureDialogFragment.
			    	    		newInstance("左滑查看剧集信息", Constants.GESTURE_LEFT,
			    	    				location[1] - mActivity.getTitleBarHeight());
							DialogFragmentCreator.createDialogFragment(getFragmentManager(),
									gestureDialogFragment, "gesture_dialog");	
			    			mBaseUser.setUpcomingState();
			    			mGestureState = true;
			    		}
					}
				},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();								
						// Besides logging the error, the user sees a failure toast, and the
						// adapter keeps whatever data it had.
						Toast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}					
				});
		mNetworkHelper.add(jsonArrayRequest, mActivity);
	}

	@Override
	public void createShowDialogFragment(String tvdbid) {
		// Opens the show dialog in its episode mode with this fragment as ShowHolder for the
		// refreshAfter callbacks.
		ShowDialogFragment showDialogFragment = ShowDialogFragment.newInstance(tvdbid, Constants.SHOW_DIALOG_EPISODE);
		showDialogFragment.setShowHolder(this);
		DialogFragmentCreator.createDialogFragment(getFragmentManager(),
				showDialogFragment, "show_dialog");										
	}
	
	@Override
	public void refreshAfterAddFocusOnShow(String tvdbid) {}

	@Override
	public void refreshAfterCancelFocusOnShow(String tvdbid) {
		// Only redraws the rows; no item is removed from the adapter here.
		mAdapter.notifyDataSetChanged();									
	}
	
	/**
	 * Filter.filter runs asynchronously, so the results arrive after this returns. The footer is
	 * hidden meanwhile and comes back through showResult or cancel.
	 */
	@Override
	public void filter(CharSequence charSequence) {
		((Filterable)mAdapter).getFilter().filter(charSequence);
		mDisplayAll.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showResult() {
		// Shows the footer as a clickable prompt, and its click runs cancel to bring back the full
		// list.
		mDisplayAll.setVisibility(View.VISIBLE);
		mDisplayAll.setText("点击加载全部剧集");
		mDisplayAll.setClickable(true);		
	}

	/**
	 * Passes null as the constraint, the value this class uses to leave the search. The list
	 * scrolls back to the top, and the footer returns to its non-clickable text.
	 */
	@Override
	public void cancel() {
		((Filterable)mAdapter).getFilter().filter(null);
		mList.setSelection(0);
		mDisplayAll.setVisibility(View.VISIBLE);
		mDisplayAll.setText("已显示全部剧集");
		mDisplayAll.setClickable(false);		
	}	
}
