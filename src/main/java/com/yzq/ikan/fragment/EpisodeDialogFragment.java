/*
 * Shows the details of one episode, identified by the eid passed in the arguments along with a
 * push value. On first view creation it requests the episode detail, appending the push value to
 * the URL unless it is PUSH_NO. The response fills either a grid of playable sources or an HTML
 * note, plus an image gallery, the feature image and the text fields. Ids and rating values from
 * the response are kept in fields for the click handler, which uses them to open the show dialog
 * or the rating dialog.
 */
package com.yzq.ikan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.EpisodeSourceAdapter;
import com.yzq.ikan.adapter.GalleryAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DateHelper;
import com.yzq.ikan.widget.MyGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeDialogFragment extends MyDialogFragment {

	/**
	 * Argument key for the episode id; the push value uses the literal "push" key.
	 */
	private static final String EID = "eid";
	private TextView mSrc;
	private TextView mRate;
	private TextView mNext;
	private TextView mNextDate;
	private TextView mAnnounce;
	private TextView mRating;
	private TextView mIntroduction;
	private TextView mName;
	private TextView mCur;
	private TextView mNum;
	private TextView mRateMy;
	private ImageView mImage;
	private ImageView mBack;
	private ImageButton mShow;
	private MyGallery mGallery;
	private GridView mGrid;
	private String src;
	private String rageid;
	private String ratingscore;
	private String ratingusernumber;
	private String rate;
	private String next;
	private String nextDate = "";
	private String announce;
	private String rating;
	private String introduction;
	private String name;
	private String cur;
	private String num;
	private String tvdbid;
	private String eid;
	/**
	 * Read back from the arguments in onCreate, defaulting to PUSH_NO when absent.
	 */
	private int push;
	
	public static EpisodeDialogFragment newInstance(String eid) {
		return newInstance(eid, Constants.PUSH_NO);
	}
	
	public static EpisodeDialogFragment newInstance(String eid, int push) {
		EpisodeDialogFragment curDialogFragment = new EpisodeDialogFragment();
		// Values travel in the arguments bundle, which the framework keeps when it recreates the
		// fragment, and onCreate reads them back.
		Bundle bundle = new Bundle();
		bundle.putString(EID, eid);
		bundle.putInt("push", push);
		curDialogFragment.setArguments(bundle);
		return curDialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		eid = bundle.getString(EID);
		push = bundle.getInt("push", Constants.PUSH_NO);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
	}
	
	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Built once and cached in mViewGroup, so the request is sent only on the first call.
		if (mViewGroup != null) {
			return mViewGroup;
		} 
		else {
			mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_episode, null);
	    	
	    	mSrc = (TextView) mViewGroup.findViewById(R.id.cur_src);
			mRate = (TextView) mViewGroup.findViewById(R.id.cur_rate);
			mNext = (TextView) mViewGroup.findViewById(R.id.cur_next);
			mNextDate = (TextView) mViewGroup.findViewById(R.id.cur_nextdate);
			mAnnounce = (TextView) mViewGroup.findViewById(R.id.cur_announce);
			mRating = (TextView) mViewGroup.findViewById(R.id.cur_rating);
			mIntroduction = (TextView) mViewGroup.findViewById(R.id.cur_introduction);
			mName = (TextView) mViewGroup.findViewById(R.id.cur_name);
			mCur = (TextView) mViewGroup.findViewById(R.id.cur_cur);
			mNum = (TextView) mViewGroup.findViewById(R.id.cur_num);
			mImage = (ImageView) mViewGroup.findViewById(R.id.cur_image);
			mBack = (ImageView) mViewGroup.findViewById(R.id.back_bar_back);
			mShow = (ImageButton) mViewGroup.findViewById(R.id.cur_show);
			mRateMy = (TextView) mViewGroup.findViewById(R.id.cur_rate_my);
			mGallery = (MyGallery) mViewGroup.findViewById(R.id.cur_gallery);
			mGrid = (GridView) mViewGroup.findViewById(R.id.cur_grid);
			
			// One shared listener dispatches on the clicked view's id.
			mBack.setOnClickListener(onClickListener);
			mShow.setOnClickListener(onClickListener);
			mRateMy.setOnClickListener(onClickListener);
			
			String url = mURLHelper.getEpisodeDetail(eid);
			if (push != Constants.PUSH_NO) {
				// For example, a push of 1 adds &push=1 to the end of the URL.
				url = url + "&push="+push;
			}
			loadData(url);
			
			return mViewGroup;
		}
    }
	
    private void loadData(String url) {
    		
    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
        		
        		new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						
						JSONArray jsonArray;
						final List<JSONObject> sources;
						try {
							
							// Sources
							jsonArray = response.getJSONArray("sources");
							
							int length = jsonArray.length();
					    	
							// With any sources, the plain text line is hidden and a grid shows the
							// sources instead. Tapping one opens its sourcecode value as a URI
							// with ACTION_VIEW.
							if (length>0) {
						    	mSrc.setVisibility(View.GONE);
						    	sources = new ArrayList<JSONObject>(length);
					    		for (int i=0; i<length; ++i) {
					    			sources.add(jsonArray.getJSONObject(i));
					    		}
					    		
					    		final EpisodeSourceAdapter sourceAdapter = new EpisodeSourceAdapter(mActivity, sources);
					    		mGrid.setAdapter(sourceAdapter);
					    		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										JSONObject jsonObject = (JSONObject) sourceAdapter.getItem(position);
										try {
											String url = jsonObject.getString("sourcecode");
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(url));
											startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
					    		});
				    		}
					    	else {
						    	// Without sources, the resourceexp HTML is shown instead.
						    	src = response.getString("resourceexp");
						    	if (src.contains("<a href")) {
						    		// The link target is the text between the first <a href="
						    		// (nine characters, hence the +9) and the first ">. For <a
						    		// href="x">y</a> that is x.
						    		final String url = src.substring(src.indexOf("<a href=\"")+9,src.indexOf("\">"));
						    		// Every link is wrapped in larger, bold, light-colored font
						    		// tags. These patterns hold no regex metacharacters, so
						    		// replaceAll matches them literally.
						    		src = src.replaceAll("<a href", "<big><b><font color=\"#e9e9e9\"> <a href");
						    		src = src.replaceAll("</a>", "</font></b></big></a>");
						    		// Tapping the text opens a RawDialogFragment on the first
						    		// link's target.
						    		mSrc.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											RawDialogFragment rawDialogFragment = RawDialogFragment.newInstance(url);
											DialogFragmentCreator.createDialogFragment(getFragmentManager(), rawDialogFragment, "video_dialog");
										}
						    			
						    		});
						    	}
						    	mSrc.setText(Html.fromHtml(src));
					    	}
						    
					    	// Image
					    	jsonArray = response.getJSONArray("episodeimage");
					 		
					 		length = jsonArray.length();
					    	final List<String> images = new ArrayList<String>(length);
					    	for (int i=0; i<length; ++i) {
					    		images.add(jsonArray.getString(i));
					    	}
					    	
					    	// Thumbnail size is 100 scaled by the window density; for example, a
					    	// density of 2.0 gives 200.
					    	GalleryAdapter galleryAdapter = new GalleryAdapter(mActivity, images, (int) (100*mActivity.getWindowDensity()));
					    	mGallery.setAdapter(galleryAdapter);
					    	
					    	mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									// The image dialog starts at the tapped index and receives the
									// whole list.
									ImageDialogFragment imageDialogFragment = ImageDialogFragment.newInstance(position);
									imageDialogFragment.setSources(images);
									DialogFragmentCreator.createDialogFragment(getFragmentManager(), imageDialogFragment, "image_dialog");
								}
					    	});
					    	
					    	// An empty array still gets an adapter; the gallery is only hidden.
					    	if (length==0) {
					    		mGallery.setVisibility(View.GONE);
					    	}

					    	//others
					    	rate = response.getString("userating");
				    		next = response.getString("nextepisodename");
				    		// nextairdate is shown in the form DateHelper.transformDate returns.
				    		nextDate = DateHelper.getInstance().transformDate(response.getString("nextairdate"));
				    		rating = response.getString("tvratinganalysis");
				    		introduction = response.getString("episodeintro");
				    		name = response.getString("cname");
				    		cur = response.getString("episodename");
				    		// Season 3, episode 5 gives S3 | E5.
				    		num = String.format("S%s | E%s", response.getString("season"), response.getString("episode"));
				    		
				    		// Caches in memory and on disk, shows no placeholder while loading, on
				    		// failure or for an empty URI, and decodes as RGB_565 at two bytes per
				    		// pixel.
				    		DisplayImageOptions options = new DisplayImageOptions.Builder()
				    		.cacheInMemory(true)
				    		.cacheOnDisk(true)
				    		.showImageOnLoading(null)
				    		.showImageOnFail(null)
				    		.showImageForEmptyUri(null)
				    		.bitmapConfig(Bitmap.Config.RGB_565)
				    		.build();
				    		
				    		mImageLoader.displayImage(response.getString("featureimage"), mImage, options);
				    		// These ids and rating values are used only by the click handler, to
				    		// open the show and rating dialogs.
				    		tvdbid = response.getString("tvdbid");
				    		rageid = response.getString("rageid");
				    		ratingscore = response.getString("rating");
				    		ratingusernumber = response.getString("ratingusernumber");
						}
				    	catch (JSONException e) {
							e.printStackTrace();
						}

				    	// These calls run even after a JSONException, so any field not reached
				    	// before the failure keeps its earlier value, which is null if it was
				    	// never set.
				    	mRate.setText(rate);
				    	// A JSON null read with getString arrives as the text "null"; in that case
				    	// the next-episode views keep their layout text.
				    	if (!"null".equals(next)) {
				    		mNext.setText(next);
				    		mNextDate.setText(nextDate);
				    	}
				    	mAnnounce.setText(announce);
				    	mRating.setText(rating);
				    	mIntroduction.setText(introduction);
				    	mName.setText(name);
				    	mCur.setText(cur);
				    	mNum.setText(num);

					}
        }, 
        
        new Response.ErrorListener() {
	    	public void onErrorResponse(VolleyError error) {
	    		      
	    	}
        });  
		mNetworkHelper.add(jsonObjectRequest, mActivity);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.back_bar_back:
				dismiss();
				break;
				
			case R.id.cur_show:
				// Opens the show dialog in episode mode; tvdbid stays null until a response has
				// been parsed.
				ShowDialogFragment showDialogFragment = ShowDialogFragment.newInstance(tvdbid, Constants.SHOW_DIALOG_EPISODE);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), showDialogFragment, "show_dialog");
				break;
				
			case R.id.cur_rate_my:
				// name and num are set only by a parsed response, so the rating dialog cannot open
				// before one arrives.
				if (num!=null && name!=null && eid!=null) {
					RateDialogFragment rateDialogFragment = RateDialogFragment.newInstance(name, num, eid, tvdbid, rageid, ratingscore, ratingusernumber);
					DialogFragmentCreator.createDialogFragment(getFragmentManager(), rateDialogFragment, "rate_dialog");					
				}
				break;
			}
		}
	};
	
}
