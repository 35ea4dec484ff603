/*
 * Lists the shows the user follows and lets them follow or unfollow shows. Data comes from
 * mDataManager's upcoming cache. loadCacheView shows that cache in reverse order, or, when the
 * cache is null, starts loadData, whose response fills both the cache and the adapter. A follow or
 * unfollow updates mDataManager first and then sends a selection request. A follow appends the
 * server's reply to the adapter, while an unfollow leaves row removal to
 * refreshAfterCancelFocusOnShow. A swipe hint dialog appears once rows exist while mGestureState
 * is false.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.ShowManagementAdapter;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.ShowHolder;
import com.yzq.ikan.util.ShowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowManagementFragment extends TitleFragment implements ShowDialogFragmentCreator,
ShowManager,ShowHolder{		
	private ImageButton mBack;
	private ImageButton mPlus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, before any view exists, so the hint checks in loadCacheView and loadData know
		// whether the hint is still owed.
		mGestureState = mBaseUser.getShowManagementState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier call is reused rather than reinflated, but loadCacheView
		// still runs so the list picks up any change to the cache since it was last shown.
		if(mViewGroup != null) {
			return loadCacheView();
		} else {
			mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_show_management, null);
			
			mTitle = (TextView)mViewGroup.findViewById(R.id.title_bar_title);
			mList = (ListView) mViewGroup.findViewById(R.id.show_management_list);
			mPlus = (ImageButton) mViewGroup.findViewById(R.id.show_management_plus);
		    mBack = (ImageButton) mViewGroup.findViewById(R.id.show_management_back);								
										
			mTitle.setText(R.string.profile_show_management);		    
		    // The fragment is passed once for each interface the adapter needs.
		    // refreshAfterCancelFocusOnShow relies on this adapter being a ShowManagementAdapter.
		    mAdapter = new ShowManagementAdapter(mActivity, this, this);
		    mList.setAdapter(mAdapter);
		    
		    mPlus.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					PlusDialogFragment plusDialogFragment = PlusDialogFragment.newInstance();
					// The dialog is handed this fragment as its ShowManager before it is shown, so
					// its follow actions come back to addFocusOnShow and cancelFocusOnShow here.
					plusDialogFragment.setShowManager(ShowManagementFragment.this);
					DialogFragmentCreator.createDialogFragment(
							getFragmentManager(), plusDialogFragment, "plus_dialog");							
				}			    
			});
		    
		    mBack.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {					
					// Returns to whatever fragment sits beneath this one on the back stack.
					getFragmentManager().popBackStack();															
				}			    
			});
			
			// With both flags true, image loading pauses while the list scrolls and while it
			// flings, and resumes when it settles.
			PauseOnScrollListener listener = 
					new PauseOnScrollListener(ImageLoaderHelper.getInstance(mActivity), true, true);
			mList.setOnScrollListener(listener);
			return loadCacheView();
			
		}
	}

	@Override
	public View loadCacheView() {
		List<JSONObject> lists = mDataManager.getUpcomingData();
		// A null cache means nothing has been fetched yet. The request completes later, so the
		// view returned now stays empty until loadData's response fills the adapter.
		if (lists == null) {
			String url = mURLHelper.getShowCountdown();
			loadData(url);
			Toast.makeText(mActivity, "正在加载更新", Toast.LENGTH_SHORT).show();
    	} else {  
			int length = lists.size();
			// Builds a reversed copy, so cached [A, B, C] is shown as [C, B, A] and the cached
			// list itself is not reordered. An empty cache gives an empty list, and the hint below
			// is skipped.
			List<JSONObject> rlists = new ArrayList<JSONObject>(length);
			for (int i = length - 1; i >= 0; i--) {
				rlists.add(lists.get(i));
			}
    		mAdapter.setData(rlists);
    		// Shown only when rows exist and mGestureState is false. Setting the flag stops both
    		// this method and loadData from showing the hint again in this fragment, and
    		// setShowManagementState is the counterpart of the getter read in onCreate.
    		if(!mGestureState && mAdapter.getCount() > 0) {  
    			GestureDialogFragment gestureDialogFragment = GestureDialogFragment.
	    	    		newInstance("右滑取消剧集关注", Constants.GESTURE_RIGHT,
	    	    				mActivity.getResources().getDimensionPixelOffset(R.dimen.title_bar_height));
				DialogFragmentCreator.createDialogFragment(getFragmentManager(),
						gestureDialogFragment, "gesture_dialog");
				mBaseUser.setShowManagementState();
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
						// The raw array goes into the cache first and is read back as a list, so
						// the adapter gets the same element form that loadCacheView reads,
						// reversed the same way.
						mDataManager.setUpcomingData(response);
						List<JSONObject> lists = mDataManager.getUpcomingData();  						
						
						int length = lists.size();
						List<JSONObject> rlists = new ArrayList<JSONObject>(length); 
						for (int i = length - 1; i >= 0; i--) {
							rlists.add(lists.get(i));
						}
						
			    		mAdapter.setData(rlists);
			    		// Needed here because this data arrives after the list was first drawn.
			    		mAdapter.notifyDataSetChanged();
			    		 	
			    		if(!mGestureState && mAdapter.getCount() > 0) {  
			    			GestureDialogFragment gestureDialogFragment = GestureDialogFragment.
			    	    		newInstance("右滑取消剧集关注", Constants.GESTURE_RIGHT,
			    	    				mActivity.getResources().getDimensionPixelOffset(R.dimen.title_bar_height));
			    			DialogFragmentCreator.createDialogFragment(getFragmentManager(),
			    					gestureDialogFragment, "gesture_dialog");
			    			mBaseUser.setShowManagementState();
			    			mGestureState = true;
			    		}
					}
				},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
							// Failures are only logged. The list stays as it was and no retry is
							// made.
							error.printStackTrace();								
					}
					
				});
		mNetworkHelper.add(jsonArrayRequest, mActivity);
	}	

	@Override
	public void createShowDialogFragment(String tvdbid) {
		// Opens the show dialog in its introduction mode with this fragment as ShowHolder, so the
		// dialog's follow changes come back to the refreshAfter methods below.
		ShowDialogFragment showDialogFragment = ShowDialogFragment.newInstance(tvdbid, Constants.SHOW_DIALOG_INTRODUCTION);
		showDialogFragment.setShowHolder(this);
		DialogFragmentCreator.createDialogFragment(getFragmentManager(),
				showDialogFragment, "show_dialog");										
	}

	@Override
	public void addFocusOnShow(String tvdbid) {
		//更新本地数据
		mDataManager.addFocusOnShow();
		// This is the same call as in cancelFocusOnShow, except that SELECTION_OPERATION_SET is
		// passed where that method passes SELECTION_OPERATION_UNSET.
		String url = mURLHelper.getUpdateShowSelection(tvdbid, Constants.SELECTION_TYPE_SHOW, Constants.SELECTION_OPERATION_SET);
		// The cache already counts the follow before this request is sent, even if the request
		// then fails. The adapter gains the row only when the reply arrives, as the JSON object
		// the server returns, and errors are dropped silently.
		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
		    	new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						mAdapter.addItem(response);
						mAdapter.notifyDataSetChanged();																		
					}
		    	},
		    	new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});		    			    	
	    mNetworkHelper.add(jsonObjectRequest, mActivity);
	}
	
	@Override
	public void cancelFocusOnShow(final String tvdbid, boolean isfromdialog) {
		//更新本地数据
		mDataManager.cancelFocusOnShow(tvdbid);
		// The cache drops the show at once and the reply body is not used. The row itself is
		// removed in refreshAfterCancelFocusOnShow, not here.
		String url = mURLHelper.getUpdateShowSelection(tvdbid, Constants.SELECTION_TYPE_SHOW, Constants.SELECTION_OPERATION_UNSET);
		final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
		    	new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {																		
					}
		    	},
		    	new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();					
					}
				});		    			    	
	    mNetworkHelper.add(stringRequest, mActivity);				
	}

	/**
	 * Empty here, because in this fragment new rows come from addFocusOnShow's response.
	 */
	@Override
	public void refreshAfterAddFocusOnShow(String tvdbid) {}

	@Override
	public void refreshAfterCancelFocusOnShow(String tvdbid) {
		// The cast holds because onCreateView assigns a ShowManagementAdapter. If mAdapter held
		// another type, it would throw ClassCastException.
		ShowManagementAdapter adapter = (ShowManagementAdapter)mAdapter;		
		adapter.removeItem(tvdbid);							
	}	
}
