/*
 * Builds the home screen: a rotating header of news pages with indicator dots, a broadcast list
 * that switches between the user's followed episodes and all episodes, a news list with a
 * tap-to-load footer, and a list of show recommendations. onCreateView inflates and wires the
 * views once and seeds the header from backed-up news. It then starts push registration and calls
 * loadCacheView. loadCacheView fills each list from the shared data manager, or issues a Volley
 * GET whose response stores the data and refreshes the adapter. The header advances every five
 * seconds on a scheduled executor that onStart starts and onStop shuts down, with each page change
 * posted back through the handler. The fragment is also the callback target for its adapters, the
 * scroll view and the dialogs it opens.
 */
package com.yzq.ikan.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.HomeBroadcastAdapter;
import com.yzq.ikan.adapter.HomeNewsAdapter;
import com.yzq.ikan.adapter.HomeRecommendAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.base.BaseFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.EpisodeDialogFragmentCreator;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DataBackuper;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.ShowHolder;
import com.yzq.ikan.util.ShowManager;
import com.yzq.ikan.util.URLHelper;
import com.yzq.ikan.util.User;
import com.yzq.ikan.widget.MyScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks that the adapters, MyScrollView and the show dialog call back into.
 * These cover opening show, news and episode dialogs, following a show, resetting the news footer,
 * and starting or stopping header rotation.
 */
public class HomeFragment extends BaseFragment implements ShowDialogFragmentCreator, ShowManager, ShowHolder, HomeNewsAdapter.LoadMoreManager, EpisodeDialogFragmentCreator, MyScrollView.HeaderNewsServiceManager {
    private static final String TAG_YOUMENG="youmeng";
    /**
     * Becomes true once HomeNewsAdapter.loadMore reports the end. After that, footer taps do
     * nothing until resetLoad clears the flag.
     */
    private boolean mIsLoadFinished=false;

    /**
     * The footer is a separate row appended to the news list; mLoad is its label, switched between
     * the click-to-load and no-more texts.
     */
    private View mFooter;
    private TextView mLoad;

    private ViewGroup mDots;//轮播小点容器
    private ViewPager mViewPager;//顶部新闻推荐
    private ListView mBroadcast;//放送列表
    private ListView mNews;//新闻列表
    private ListView mRecommend;//推荐列表
    private ScrollView mScrollView;
    private LinearLayout mMain;
    private TextView mMy;//我的追剧
    private TextView mAll;//所有剧集
    private TextView mFilter;//过滤播放剧集
    private FilterDialogFragment mFilterDialogFragment;

    /**
     * Declared with the base adapter type and cast to the concrete adapter where a specific method
     * is needed: loadMore, removeItem, or the NewsFilter passed to the filter dialog.
     */
    private MyBaseAdapter mNewsAdapter;
    private MyBaseAdapter mBroadcastAdapter;
    private MyBaseAdapter mRecommendAdapter;

    /**
     * Starts from the backed-up news and is replaced by the data manager's header list whenever
     * news is loaded; loadHeaderView builds one page per entry.
     */
    private List<JSONObject> mHeaderData;
    private List<JSONObject> mNewsData;
    private List<JSONObject> mRecommendData;
    /**
     * The all-episode list is held only in this field, unlike the followed list, which also lives
     * in the data manager. While it is null, loadCacheView requests today's shows again.
     */
    private List<JSONObject> mAllBroadcastData;
    private List<JSONObject> mMyBroadcastData;


    private List<View> mHeaderViews;//顶部新闻View集合
    private List<ImageView> mHeaderDots;//顶部轮播小点集合
    /**
     * Shared index into mHeaderDots and the pager. Swipes, header rebuilds and the rotation
     * runnable all change it, each on the handler's thread.
     */
    private int mHeaderSelected;//当前顶部选中的小点
    private ImageLoader mImageLoader;
    private LayoutInflater mLayoutInflater;
    /**
     * Maximum finger movement along each axis, in the units of MotionEvent.getX and getY, for a
     * header touch to count as a tap.
     */
    private int mClickThreshold;
    /**
     * Position of the recommendation row last clicked, read back by refreshAfterAddFocusOnShow to
     * remove that row.
     */
    private int mRecommendIndex;//记录最近点击推荐
    /**
     * A new executor is created on each start; stopHeaderNewsService shuts down the current one.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * When it differs from PUSH_NO, it is appended to the today's-shows request as a push query
     * parameter.
     */
    private int push;//推送参数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False means the left-swipe hint over the broadcast list has not been shown yet; the
        // broadcast response and the All tab check it.
        mGestureState=mBaseUser.getHomeState();
        mImageLoader = ImageLoaderHelper.getInstance(mActivity);
        mClickThreshold=mActivity.getClickThreshold();
        // When arguments exist but lack the "push" key, getInt falls back to PUSH_NO, the same
        // value used when there are no arguments.
        if (getArguments() != null) {
            push = getArguments().getInt("push", Constants.PUSH_NO);
            // With the all-episode list null, loadCacheView takes the request branch for
            // broadcasts, so a push value is sent to the server.
            mAllBroadcastData =null;
        } else {
            push = Constants.PUSH_NO;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (mViewGroup != null) {//视图已创建时直接复用
            view = loadCacheView();
        } else {
            mLayoutInflater=inflater;
            // Inflated without a parent; the root is kept in mViewGroup so a later onCreateView
            // can return the same view tree.
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_home, null);
            mBroadcast = (ListView) mViewGroup.findViewById(R.id.home_list_broadcast);
            mNews = (ListView) mViewGroup.findViewById(R.id.home_list_news);
            mRecommend = (ListView) mViewGroup.findViewById(R.id.home_list_recommend);
            mFooter = inflater.inflate(R.layout.footer_click_to_load, null);
            mLoad=(TextView)mFooter.findViewById(R.id.home_footer_text);
            mViewPager = (ViewPager) mViewGroup.findViewById(R.id.news_header_viewpager);
            mDots = (ViewGroup) mViewGroup.findViewById(R.id.news_header_dots);
            mMy=(TextView)mViewGroup.findViewById(R.id.home_focus);
            mAll=(TextView)mViewGroup.findViewById(R.id.home_all);
            mFilter=(TextView)mViewGroup.findViewById(R.id.home_filter);

            mScrollView=(ScrollView)mViewGroup.findViewById(R.id.home_scroll);

            // The footer is added before setAdapter, which older platform versions require for
            // addFooterView.
            mNews.addFooterView(mFooter);
            mMain=(LinearLayout)mViewGroup.findViewById(R.id.home_main);
            ((MyScrollView)mScrollView).setShadowContainer(mMain);

            ((MyScrollView)mScrollView).setHeaderNewsServiceManager(this);

            // Each adapter is given this fragment, which implements the callback interfaces listed
            // on the class.
            mNewsAdapter=new HomeNewsAdapter(mActivity,this);
            mRecommendAdapter=new HomeRecommendAdapter(mActivity,this);
            mBroadcastAdapter=new HomeBroadcastAdapter(mActivity,this);

            // The followed tab starts selected, so the first broadcast response fills the list
            // with the followed episodes.
            mMy.setSelected(true);

            mBroadcast.setAdapter(mBroadcastAdapter);
            mNews.setAdapter(mNewsAdapter);
            mRecommend.setAdapter(mRecommendAdapter);

            mMy.setOnClickListener(onClickListener);
            mAll.setOnClickListener(onClickListener);
            mFilter.setOnClickListener(onClickListener);

            mNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView places the footer after the adapter's items, so its position equals
                    // getCount(). For example, with 20 news items the footer is position 20.
                    if (position==mNewsAdapter.getCount()) {//加载更多新闻监听
                        if (!mIsLoadFinished) {
                            mIsLoadFinished=((HomeNewsAdapter)mNewsAdapter).loadMore();
                            if (mIsLoadFinished) {
                                mLoad.setText(R.string.no_more_to_load);
                            }
                        }
                    } else {
                        try {
                            // Any other position is a news item; its "id" opens the news dialog,
                            // and a missing id only logs the JSONException.
                            JSONObject jsonObject = (JSONObject) mNewsAdapter.getItem(position);
                            createNewsDialogFragment(jsonObject.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {//Recommend监听
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Each recommendation row carries a recommendedShows array, and only the
                        // first show's tvdbid is opened. A row with an empty array does nothing
                        // and leaves mRecommendIndex unchanged.
                        JSONArray jsonArray = ((JSONObject) mRecommendAdapter.getItem(position)).getJSONArray("recommendedShows");
                        if (jsonArray.length() > 0) {
                            String tvdbid = jsonArray.getJSONObject(0).getString("tvdbid");
                            createShowDialogFragment(tvdbid);
                            mRecommendIndex=position;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The backed-up news lets the header show pages before any request completes;
            // loadCacheView may replace them right after.
            mHeaderData=DataBackuper.getInstance(mActivity).getCacheNews();
            loadHeaderView();//先用缓存的新闻初始化顶部轮播
            // Push registration runs only when the view is first built, not when the cached view
            // is reused.
            initPush();
            view = loadCacheView();
        }
        return view;
    }



    /**
     * In both branches onAppStart and addAlias run after the agent is enabled. If push was off,
     * they run later through mRegisterCallback; otherwise they run at once.
     */
    private void initPush() {
        mPushAgent=PushAgent.getInstance(mActivity);
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable(mRegisterCallback);
        }else {
            mPushAgent.onAppStart();
            addAlias();
        }

    }

    /**
     * Sets the user id as the push alias on a background task, then sends the device registration
     * id to the device-management URL. That response is ignored and errors are only logged.
     */
    private void addAlias() {
        new AddAliasTask(User.getInstance(mActivity).getUid()).execute();
        String device_token = UmengRegistrar.getRegistrationId(mActivity);
        URLHelper urlHelper=URLHelper.getInstance(mActivity);
        String url=urlHelper.getDeviceManagement(device_token);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        NetworkHelper.getInstance(mActivity).add(stringRequest,mActivity);
    }

    @Override
    protected View loadCacheView() {
        // News is reloaded only while the local list is empty. The data manager's copy is used
        // only if both its news list and its header list are non-empty; otherwise one request
        // refills both.
        if (mNewsData==null || mNewsData.size()==0) {
            mNewsData=mDataManager.getHomeNewsData();
            mHeaderData=mDataManager.getHeaderNewsData();
            if (mNewsData==null || mHeaderData==null
                    || mNewsData.size()==0 || mHeaderData.size()==0) {
                String url=mURLHelper.getNewsForHome();
                loadNewsData(url);
            }else {
                mNewsAdapter.setData(mNewsData);
                mNewsAdapter.notifyDataSetChanged();
                loadHeaderView();
            }
        }
        // Broadcasts count as loaded only if the data manager holds a followed list and the
        // all-episode list is set. This branch only updates the field and does not touch the
        // adapter.
        List<JSONObject> lists=mDataManager.getMyBroadcastData();
        if (lists!=null && mAllBroadcastData!=null) {
            mMyBroadcastData=lists;
        }else {
            String url = mURLHelper.getShowOfToday();
            // The URL is extended with "&push=", so it is expected to carry a query string
            // already. For example, push 2 adds "&push=2".
            if (push!=Constants.PUSH_NO) {
                url+="&push="+push;
            }
            loadBroadcastData(url);
        }
        // Recommendations are requested once per fragment instance; after the first successful
        // response mRecommendData is no longer null.
        if (mRecommendData==null) {
            String url=mURLHelper.getShowsRecommendation();
            loadShowsRecommendationData(url);
        }
        return mViewGroup;
    }

    /**
     * Rebuilds every header page and dot from mHeaderData, and does nothing when that list is null
     * or empty. A JSONException on any entry ends the rebuild before the new adapter is set.
     */
    private void loadHeaderView() {
        if (mHeaderData != null && mHeaderData.size() != 0) {
            try {
                int len = mHeaderData.size();
                mHeaderViews = new ArrayList<>(len);
                mHeaderDots = new ArrayList<>(len);
                List<TextView> list=new ArrayList<>(len);
                // Existing dots are removed so a rebuild after the news request does not append a
                // second row of dots to those built from the cache.
                mDots.removeAllViews();
                // Images are cached in memory and on disk with no placeholders. RGB_565 uses 2
                // bytes per pixel instead of the 4 of ARGB_8888.
                DisplayImageOptions options=new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .showImageOnLoading(null)
                        .showImageOnFail(null)
                        .showImageForEmptyUri(null)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject=mHeaderData.get(i);
                    View view=mLayoutInflater.inflate(R.layout.view_header_news,null);
                    ImageView imageView=(ImageView)view.findViewById(R.id.news_header_image);
                    TextView textView=(TextView)view.findViewById(R.id.news_header_title);
                    textView.setText(jsonObject.getString("title"));
                    mImageLoader.displayImage(jsonObject.getString("img1"), imageView, options);
                    mHeaderViews.add(view);
                    list.add(textView);

                    // One dot per page, in the same order, so index i of mHeaderDots marks page i.
                    ImageView dot=new ImageView(mActivity);
                    dot.setImageResource(R.drawable.banner);
                    mHeaderDots.add(dot);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin=5;
                    params.rightMargin=5;
                    dot.setLayoutParams(params);
                    mDots.addView(dot);

                    // Each page gets its own listener with its own start point. A small movement
                    // between down and up counts as a tap. For example, with a threshold of 10, a
                    // down at (100,50) and an up at (106,53) give 6 and 3, so the news opens; a
                    // 40-pixel drag does not.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        int startX;
                        int startY;
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                                startX = (int) motionEvent.getX();
                                startY = (int) motionEvent.getY();
                                return true;//事件已处理，不再向外层View分发
                            }
                            else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                                int stopX = (int) motionEvent.getX();
                                int stopY = (int) motionEvent.getY();
                                // 如果按下位置和抬起位置距离小就认为是单击事件
                                int disX=Math.abs(stopX - startX);
                                int disY=Math.abs(stopY - startY);
                                if (disX <= mClickThreshold && disY<=mClickThreshold) {
                                    try {
                                        // jsonObject is the entry for this page, captured when the
                                        // listener was made, so each page opens its own news id.
                                        String id=jsonObject.getString("id");
                                        createNewsDialogFragment(id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                            // Events other than down are not consumed; up is handled above but
                            // still returns false.
                            return false;
                        }

                    });
                }
                // A rebuild always restarts at page 0 with the first dot highlighted, and the
                // rotation continues from there.
                MyPagerAdapter myPagerAdapter=new MyPagerAdapter(mHeaderViews);
                mViewPager.setAdapter(myPagerAdapter);
                mHeaderSelected=0;
                mHeaderDots.get(mHeaderSelected).setImageResource(R.drawable.banner_select);
                mViewPager.setCurrentItem(mHeaderSelected);
                // Swipes reach onPageSelected, which keeps the highlighted dot in step with the
                // visible page.
                mViewPager.setOnPageChangeListener(onPageChangeListener);
                ((MyScrollView)mScrollView).setTitleList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // When the rotation runnable calls setCurrentItem, mHeaderSelected already holds the
            // new page, so this clears and resets the same dot. The runnable clears the old dot
            // itself.
            mHeaderDots.get(mHeaderSelected).setImageResource(R.drawable.banner);
            mHeaderSelected=i;
            mHeaderDots.get(mHeaderSelected).setImageResource(R.drawable.banner_select);

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Expects a "newsList" array and hands it to the data manager, then reads back both the header
     * list and the home list from it. The header is rebuilt before the news list refreshes. On a
     * failed request the lists keep their content.
     */
    private void loadNewsData(String url) {
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,
                url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray=jsonObject.getJSONArray("newsList");
                    mDataManager.setHomeNewsData(jsonArray);
                    mHeaderData=mDataManager.getHeaderNewsData();
                    loadHeaderView();
                    mNewsData=mDataManager.getHomeNewsData();
                    mNewsAdapter.setData(mNewsData);
                    mNewsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        mNetworkHelper.add(jsonObjectRequest,mActivity);
    }

    /**
     * Expects myList.episodeList and allList.episodeList. The followed list goes through the data
     * manager, while the all list is copied only into mAllBroadcastData. If myList is missing, the
     * JSONException skips the all list as well.
     */
    private void loadBroadcastData(String url) {
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray=jsonObject.getJSONObject("myList").getJSONArray("episodeList");
                    mDataManager.setMyBroadcastData(jsonArray);
                    mMyBroadcastData=mDataManager.getMyBroadcastData();
                    jsonArray=jsonObject.getJSONObject("allList").getJSONArray("episodeList");
                    int len=jsonArray.length();
                    mAllBroadcastData=new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        mAllBroadcastData.add(jsonArray.getJSONObject(i));
                    }
                    // The adapter shows whichever tab is selected when the response arrives, not
                    // when the request was made.
                    if (mMy.isSelected()) {
                        mBroadcastAdapter.setData(mMyBroadcastData);
                    }else {
                        mBroadcastAdapter.setData(mAllBroadcastData);
                    }
                    mBroadcastAdapter.notifyDataSetChanged();
                    // The hint is shown once, when it has not been shown and the list is
                    // non-empty. Its vertical offset is the list's top on screen minus the title
                    // bar height; for example, 400 and 75 give 325. The flag is then saved and set
                    // locally so it is not shown again.
                    if (!mGestureState && mBroadcastAdapter.getCount()>0) {
                        int[] location=new int[2];
                        mBroadcast.getLocationOnScreen(location);
                        GestureDialogFragment gestureDialogFragment =GestureDialogFragment.newInstance("左滑查看剧集信息", Constants.GESTURE_LEFT,
                                location[1]-mActivity.getTitleBarHeight());
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialogFragment,"gesture_dialog");
                        mBaseUser.setHomeState();
                        mGestureState=true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        mNetworkHelper.add(jsonObjectRequest,mActivity);
    }

    /**
     * Reads the top-level "recommendedshows" array, whose rows each hold a "recommendedShows"
     * array as read by the click listener, and replaces mRecommendData with a fresh list.
     */
    private void loadShowsRecommendationData(String url) {
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONArray jsonArray= null;
                try {
                    jsonArray = jsonObject.getJSONArray("recommendedshows");

                    int len=jsonArray.length();
                    mRecommendData=new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        mRecommendData.add(jsonArray.getJSONObject(i));
                    }
                    mRecommendAdapter.setData(mRecommendData);
                    mRecommendAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        mNetworkHelper.add(jsonObjectRequest,mActivity);
    }


    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mScrollView.layout(0,0,mScrollView.getWidth(),mScrollView.getHeight());
            switch (view.getId()){
                case R.id.home_focus:
                    mMy.setSelected(true);
                    mAll.setSelected(false);
                    // The followed tab rereads the data manager on every click and requests
                    // today's shows only when it returns null. That request carries no push
                    // parameter.
                    mMyBroadcastData =mDataManager.getMyBroadcastData();
                    if (mMyBroadcastData !=null) {
                        mBroadcastAdapter.setData(mMyBroadcastData);
                        mBroadcastAdapter.notifyDataSetChanged();
                    }else {
                        String url=mURLHelper.getShowOfToday();
                        loadBroadcastData(url);
                    }
                    break;
                case R.id.home_all:
                    mMy.setSelected(false);
                    mAll.setSelected(true);
                    // The All tab uses the locally held list and fetches only if it is still null.
                    // The hint rule is the same as in the broadcast response.
                    if (mAllBroadcastData !=null) {
                        mBroadcastAdapter.setData(mAllBroadcastData);
                        mBroadcastAdapter.notifyDataSetChanged();
                        if (!mGestureState && mBroadcastAdapter.getCount()>0) {
                            int[] location=new int[2];
                            mBroadcast.getLocationOnScreen(location);
                            GestureDialogFragment gestureDialogFragment =GestureDialogFragment.newInstance("左滑查看剧集信息", Constants.GESTURE_LEFT,
                                    location[1]-mActivity.getTitleBarHeight());
                            DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialogFragment,"gesture_dialog");
                            mBaseUser.setHomeState();
                            mGestureState=true;
                        }
                    }else {
                        String url=mURLHelper.getShowOfToday();
                        loadBroadcastData(url);
                    }
                    break;
                case R.id.home_filter:
                    mFilterDialogFragment=FilterDialogFragment.newInstance();
                    // The news adapter is passed as the filter target, so HomeNewsAdapter must
                    // implement FilterDialogFragment.NewsFilter or this cast fails.
                    mFilterDialogFragment.setNewsFilter((FilterDialogFragment.NewsFilter) mNewsAdapter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(),mFilterDialogFragment,"filter_dialog");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void createShowDialogFragment(String tvdbid) {
        // The dialog gets this fragment as its ShowHolder, so following a show from it calls
        // addFocusOnShow and refreshAfterAddFocusOnShow here.
        ShowDialogFragment showDialogFragment=ShowDialogFragment.newInstance(tvdbid, Constants.SHOW_DIALOG_EPISODE);
        showDialogFragment.setShowHolder(this);
        DialogFragmentCreator.createDialogFragment(getFragmentManager(), showDialogFragment, "show_dialog");
    }

    private void createNewsDialogFragment(String id) {
        NewsDialogFragment newsDialogFragment=NewsDialogFragment.newInstance(id);
        DialogFragmentCreator.createDialogFragment(getFragmentManager(),newsDialogFragment,"news_dialog");
    }

    /**
     * Updates the data manager first, then sends the selection change as a GET. The response body
     * is ignored and errors are only logged.
     */
    @Override
    public void addFocusOnShow(String tvdbid) {
        mDataManager.addFocusOnShow();
        String url=mURLHelper.getUpdateShowSelection(tvdbid,Constants.SELECTION_TYPE_SHOW,Constants.SELECTION_OPERATION_SET);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mNetworkHelper.add(stringRequest, mActivity);
    }

    /**
     * Cancelling a follow leaves the home lists unchanged here; refreshAfterCancelFocusOnShow is
     * likewise empty.
     */
    @Override
    public void cancelFocusOnShow(String tvdbid, boolean isfromdialog) {

    }

    @Override
    public void refreshAfterAddFocusOnShow(String tvdbid) {
        HomeRecommendAdapter homeRecommendAdapter =(HomeRecommendAdapter)mRecommendAdapter;
        // This removes the row last clicked in the recommendation list. Dialogs opened from other
        // places do not update mRecommendIndex, so the row goes only if it offers the followed show.
        try {
            // The bounds check skips removal when the list has shrunk since the click; for
            // example, index 3 with 3 rows left is out of range.
            if (mRecommendIndex < homeRecommendAdapter.getCount() && ((JSONObject) homeRecommendAdapter.getItem(mRecommendIndex))
                    .getJSONArray("recommendedShows").getJSONObject(0).getString("tvdbid").equals(tvdbid)) {
                homeRecommendAdapter.removeItem(mRecommendIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshAfterCancelFocusOnShow(String tvdbid) {

    }





    /**
     * Rotation runs only between onStart and onStop, so it is not advanced while the fragment is
     * stopped.
     */
    @Override
    public void onStart() {
        startHeaderNewsService();
        super.onStart();
    }

    @Override
    public void onStop() {
        stopHeaderNewsService();
        super.onStop();
    }

    /**
     * Called back through LoadMoreManager so the footer accepts taps again, for example after the
     * news list has been filtered.
     */
    @Override
    public void resetLoad() {
        mIsLoadFinished=false;
        mLoad.setText(R.string.click_to_load);
    }

    @Override
    public void createEpisodeDialogFragment(String episodeid) {
        EpisodeDialogFragment episodeDialogFragment=EpisodeDialogFragment.newInstance(episodeid);
        DialogFragmentCreator.createDialogFragment(getFragmentManager(),episodeDialogFragment,"episode_dialog");
    }

    @Override
    public void startHeaderNewsService() {
        // The first advance comes five seconds after start, then one every five seconds.
        mScheduledExecutorService=Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(runnable,5,5,TimeUnit.SECONDS);
    }

    @Override
    public void stopHeaderNewsService() {
        // Shutdown stops further scheduled runs; a page change already posted to the handler still
        // runs.
        mScheduledExecutorService.shutdown();
    }

    private Runnable runnable=new Runnable() {//顶部新闻定时轮播
        @Override
        public void run() {
            // Checked on the executor thread so no post is made when there are no pages; the page
            // count is read again inside the posted task.
            if (mHeaderViews==null || mHeaderViews.size()==0) {
                return;
            }
            // Views may only be touched on the thread the Handler is bound to, not on the executor
            // thread, so the page and dot changes are posted. The index is advanced there too, on
            // the thread where swipes and rebuilds change it.
            handler.post(new Runnable() {//切回主线程更新UI
                @Override
                public void run() {
                    // Capture the old index before advancing so the right dot is cleared; with 3
                    // pages and index 2, last is 2 and the next index is (2+1)%3 = 0.
                    final int last=mHeaderSelected;
                    mHeaderSelected=(mHeaderSelected+1)%mHeaderViews.size();
                    mHeaderDots.get(last).setImageResource(R.drawable.banner);
                    mViewPager.setCurrentItem(mHeaderSelected);
                    mHeaderDots.get(mHeaderSelected).setImageResource(R.drawable.banner_select);
                }
            });
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler=new Handler();
    private PushAgent mPushAgent;
    /**
     * The work is posted through the handler, so onAppStart and addAlias run on the handler's
     * thread whichever thread delivers the registration.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG_YOUMENG,"register");
                    mPushAgent.onAppStart();
                    addAlias();
                }
            });
        }
    };

    /**
     * Runs the alias call in doInBackground, off the main thread. Any exception is logged and
     * reported as false, so onPostExecute logs only success.
     */
    private class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias;
        public AddAliasTask(String aliasString) {
            alias = aliasString;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return mPushAgent.addAlias(alias, "SINA_WEIBO");
            } catch (Exception e) {
                e.printStackTrace();

            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            if (Boolean.TRUE.equals(result)) {
                Log.i(TAG_YOUMENG,"alias was set successfully.");
            }

        }
    }



}
