/*
 * Single host screen that shows one fragment at a time in the fragment container and switches
 * between them with five bottom navigation buttons. onCreate checks the stored session: with a
 * valid one it shows a timed loading overlay and opens News or Home, and otherwise it opens the
 * login fragment and locks the navigation. onResume then routes a pending push launch to a
 * fragment or a dialog, only once per launch. The activity also holds in-memory JSON lists, filled
 * by the set methods and handed out by the get methods. cancelFocusOnShow, addFocusOnShow and
 * changeWatchOnShow remove entries from these lists or drop them.
 */
package com.yzq.ikan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.yzq.ikan.fragment.EpisodeDialogFragment;
import com.yzq.ikan.fragment.HomeFragment;
import com.yzq.ikan.fragment.InitDialogFragment;
import com.yzq.ikan.fragment.KeepupFragment;
import com.yzq.ikan.fragment.LoginFragment;
import com.yzq.ikan.fragment.NewsDialogFragment;
import com.yzq.ikan.fragment.NewsFragment;
import com.yzq.ikan.fragment.ProfileFragment;
import com.yzq.ikan.fragment.ShowManagementFragment;
import com.yzq.ikan.fragment.UpcomingFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.FragmentRouter;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DBHelper;
import com.yzq.ikan.util.DataBackuper;
import com.yzq.ikan.util.DataManager;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.URLHelper;
import com.yzq.ikan.util.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every fragment instance is created lazily and kept in a field, so switching tabs reuses the same
 * object and only replaces it in the container.
 */
public class MyActivity extends BaseActivity implements FragmentRouter, DataManager,InitDialogFragment.FragmentStarter {
    /**
     * Log tag used for the push-alias and registration messages.
     */
    private static final String TAG_YOUMENG="youmeng";

    private FragmentManager mFragmentManager;

    private float mWindowDensity;
    private int mWindowWidth;
    private int mWindowHeight;
    private int mTitleBarHeight;
    /**
     * Pixel distance derived from screen density and exposed through getClickThreshold; it is
     * computed once in onCreate.
     */
    private int mClickThreshold;

    private LinearLayout mHome;
    private LinearLayout mNews;
    private LinearLayout mFollow;
    private LinearLayout mProfile;
    private LinearLayout mUpcoming;

    private Fragment mHomeFragment;
    private Fragment mNewsFragment;
    private Fragment mFollowFragment;
    private Fragment mUpcomingFragment;
    private Fragment mProfileFragment;
    private Fragment mLoginFragment;
    /**
     * Reached only through onFragmentChange with FRAGMENT_ID_SHOW_MANAGEMENT; it is the only
     * screen pushed onto the back stack.
     */
    private Fragment mShowManagementFragment;

    private FrameLayout mLoadLayout;
    private ImageView mLoadImage;
    private TextView mLoadText;

    /**
     * The set methods rebuild these lists from JSON arrays, and the get methods return the same
     * list instances, so changes made here through cancelFocusOnShow are visible to anyone holding
     * a returned list.
     */
    private List<JSONObject> mFollowData;
    private List<JSONObject> mUpcomingData;
    private List<JSONObject> mHeaderNewsData;
    private List<JSONObject> mHomeNewsData;
    private List<JSONObject> mAllShowData;
    private List<JSONObject> mCategoryData;
    private List<JSONObject> mMessageData;
    private List<JSONObject> mMyBroadcastData;
    /**
     * Subset of mFollowData holding the entries that have a "nextWatch" key; both lists share the
     * same JSONObject instances.
     */
    private List<JSONObject> mUnwatchData;

    /**
     * True when onCreate showed the login fragment; onResume then skips push routing.
     */
    private boolean mIsLogin;
    private Timer mTimer;
    private PushAgent mPushAgent;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pops first so that an open show-management screen, the only back-stack entry, is
            // removed before the new tab replaces the container.
            getFragmentManager().popBackStack();
            switch (view.getId()) {
                case R.id.my_nav_home:
                    onFragmentChange(Constants.FRAGMENT_ID_HOME, null);
                    break;
                case R.id.my_nav_news:
                    onFragmentChange(Constants.FRAGMENT_ID_NEWS, null);
                    break;
                case R.id.my_nav_follow:
                    onFragmentChange(Constants.FRAGMENT_ID_FOLLOW, null);
                    break;
                case R.id.my_nav_upcoming:
                    onFragmentChange(Constants.FRAGMENT_ID_UPCOMING, null);
                    break;
                case R.id.my_nav_profile:
                    onFragmentChange(Constants.FRAGMENT_ID_PROFILE, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update check and feedback sync are started before any layout work, using the Umeng
        // agents.
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        setContentView(R.layout.activity_my);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWindowWidth = metrics.widthPixels;
        mWindowHeight = metrics.heightPixels;
        mWindowDensity = metrics.density;
        // Sizes the shared image loader to the full screen dimensions just measured.
        ImageLoaderHelper.getInstance(this, mWindowWidth, mWindowHeight);
        // Reads the system status bar height by looking up the platform dimension resource by
        // name.
        mTitleBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));

        // Truncated to an int: a density of 1.5 gives 3 px, and 2.75 gives 5.5, which truncates to
        // 5.
        mClickThreshold = (int) (mWindowDensity * 2);

        mFragmentManager = getFragmentManager();
        mHome = (LinearLayout) findViewById(R.id.my_nav_home);
        mNews = (LinearLayout) findViewById(R.id.my_nav_news);
        mFollow = (LinearLayout) findViewById(R.id.my_nav_follow);
        mUpcoming = (LinearLayout) findViewById(R.id.my_nav_upcoming);
        mProfile = (LinearLayout) findViewById(R.id.my_nav_profile);
        mLoadLayout = (FrameLayout) findViewById(R.id.home_load);
        mLoadImage = (ImageView) findViewById(R.id.home_load_image);
        mLoadText = (TextView) findViewById(R.id.home_load_text);

        mHome.setOnClickListener(onClickListener);
        mNews.setOnClickListener(onClickListener);
        mFollow.setOnClickListener(onClickListener);
        mUpcoming.setOnClickListener(onClickListener);
        mProfile.setOnClickListener(onClickListener);

        // A session counts as valid only when a uid exists and its expiry time in milliseconds is
        // not yet past; an expiry equal to the current time still passes.
        User user=User.getInstance(getApplicationContext());
        String uid=user.getUid();
        long expireTime =user.getExpireTime();
        mIsLogin =false;
        if(uid!=null&& expireTime >=System.currentTimeMillis()){
            String url = URLHelper.getInstance(getApplicationContext()).getLoadingPage();
            // Sent before the overlay is configured; the request tag is this activity, which is
            // also what onStop passes to cancelAll.
            loadLoadingData(url);

            mLoadText.setText(R.string.loading_text);
            mLoadText.setTextColor(0xffdddddd);
            mLoadImage.setImageResource(R.drawable.home_loading);

            // hide the loading overlay after a short delay
            mTimer = new Timer();
            // The overlay is hidden 2500 ms after start. timerTask is a single field instance, and
            // a TimerTask can be scheduled only once, so this must stay the only schedule call per
            // activity. The task cancels the timer, which ends its thread.
            mTimer.schedule(timerTask, 2500);

        	// News and daily-report launches open the News tab straight away; every other launch
        	// type starts on Home. onResume later reads the same launch type again and may switch
        	// fragments or open a dialog.
        	int type = ((MyApplication) getApplication()).getLaunchType();
        	if(type==Constants.PUSH_TYPE_NEWS||type==Constants.PUSH_TYPE_DAILY_REPORT){
        		onFragmentChange(Constants.FRAGMENT_ID_NEWS, null);
        	}else{
                onFragmentChange(Constants.FRAGMENT_ID_HOME, null);
        	}
        }
        else{
        	// The login screen disables the nav buttons inside onFragmentChange, so the user
        	// cannot leave it by tapping a tab until Home is shown.
        	onFragmentChange(Constants.FRAGMENT_ID_LOGIN, null);
            mIsLogin=true;
        }
    }

    /**
     * Clears the highlighted state of all five nav buttons; onFragmentChange then highlights at
     * most one of them.
     */
    private void resetNavSelect(){
        mHome.setSelected(false);
        mNews.setSelected(false);
        mFollow.setSelected(false);
        mUpcoming.setSelected(false);
        mProfile.setSelected(false);
    }
    /**
     * Despite the shared name, this overload toggles clickability, not selection. Login passes
     * false, and only the Home branch of onFragmentChange passes true again.
     */
    private void resetNavSelect(boolean clickable){
        mHome.setClickable(clickable);
        mNews.setClickable(clickable);
        mFollow.setClickable(clickable);
        mUpcoming.setClickable(clickable);
        mProfile.setClickable(clickable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentChange(int fragmentID, Bundle bundle) {
        boolean isCreate = false;
        Fragment tmpFragment = null;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Selection is cleared before the switch so that only the target tab ends up highlighted.
        // Login clears the highlight entirely, and show management highlights Profile.
        resetNavSelect();

        switch (fragmentID) {
            case Constants.FRAGMENT_ID_HOME:
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    isCreate = true;
                }
                tmpFragment = mHomeFragment;
                mHome.setSelected(true);
                // Home is the only target that re-enables the nav buttons, so leaving login must
                // go through Home, as startFragment does.
                resetNavSelect(true);
                break;
            case Constants.FRAGMENT_ID_NEWS:
                if (mNewsFragment == null) {
                    mNewsFragment = new NewsFragment();
                    isCreate = true;
                }
                tmpFragment = mNewsFragment;
                mNews.setSelected(true);
                break;
            case Constants.FRAGMENT_ID_FOLLOW:
                if (mFollowFragment == null) {
                    mFollowFragment = new KeepupFragment();
                    isCreate = true;
                }
                tmpFragment = mFollowFragment;
                mFollow.setSelected(true);
                break;
            case Constants.FRAGMENT_ID_UPCOMING:
                if (mUpcomingFragment == null) {
                    mUpcomingFragment = new UpcomingFragment();
                    isCreate = true;
                }
                tmpFragment = mUpcomingFragment;
                mUpcoming.setSelected(true);
                break;
            case Constants.FRAGMENT_ID_PROFILE:
                if (mProfileFragment == null) {
                    mProfileFragment = new ProfileFragment();
                    isCreate = true;
                }
                tmpFragment = mProfileFragment;
                mProfile.setSelected(true);
                break;
            case Constants.FRAGMENT_ID_LOGIN:
                if(mLoginFragment==null){
                    mLoginFragment=new LoginFragment();
                    isCreate=true;
                }
                tmpFragment=mLoginFragment;
                break;
            case Constants.FRAGMENT_ID_SHOW_MANAGEMENT:
                if(mShowManagementFragment==null){
                    mShowManagementFragment=new ShowManagementFragment();
                    isCreate=true;
                }
                tmpFragment=mShowManagementFragment;
                mProfile.setSelected(true);
                break;
            default:
                throw new RuntimeException("Fragment ID not found");
        }
        if (isCreate) {
            tmpFragment.setArguments(bundle == null ? new Bundle() : bundle);
        } else {
            // A null bundle on a reused fragment leaves its previous arguments untouched, so keys
            // such as "push" stay set from an earlier call.
            if (bundle != null) {
                tmpFragment.getArguments().putAll(bundle);
            }
        }

        // Enter, exit, pop-enter and pop-exit animations; the pop pair applies only when a
        // back-stack entry is popped, which is the show-management case.
        transaction.setCustomAnimations(R.animator.right_fade_in, R.animator.left_fade_out,
                R.animator.left_fade_in, R.animator.right_fade_out);
        if(fragmentID==Constants.FRAGMENT_ID_LOGIN){
            resetNavSelect(false);
        }
        if(fragmentID==Constants.FRAGMENT_ID_SHOW_MANAGEMENT){
            // Only this screen goes onto the back stack, so Back or a nav click returns from it to
            // the previous fragment.
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.my_fragment_container,tmpFragment );
        // Allows the commit even after the activity state has been saved, for example when it runs
        // from onResume push routing; the cost is that this change may be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }


    public float getWindowDensity() {
        return mWindowDensity;
    }

    public int getClickThreshold() {
        return mClickThreshold;
    }

    public int getTitleBarHeight() {
        return mTitleBarHeight;
    }

    @Override
    public void setFollowData(JSONArray jsonArray) {
        if(jsonArray==null){
            mFollowData=null;
        }
        else {
            int len = jsonArray.length();
            mFollowData = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                try {
                    mFollowData.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mUnwatchData=new ArrayList<JSONObject>();
            for(int i=0;i<mFollowData.size();i++){
                JSONObject jsonObject=mFollowData.get(i);
                if(jsonObject.has("nextWatch")){
                    mUnwatchData.add(jsonObject);
                }
            }
        }
    }

    @Override
    public List<JSONObject> getFollowData() {
        return mFollowData;
    }

    @Override
    public void setUpcomingData(JSONArray jsonArray) {
        if(jsonArray==null){
            mUpcomingData=null;
        }
        else {
            int len = jsonArray.length();
            mUpcomingData = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                try {
                    mUpcomingData.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public List<JSONObject> getUpcomingData() {
        return mUpcomingData;
    }

    @Override
    public List<JSONObject> getHeaderNewsData() {
        return mHeaderNewsData;
    }

    @Override
    public void setMyBroadcastData(JSONArray jsonArray) {
        if(jsonArray==null){
            mMyBroadcastData=null;
        }
        else {
            int len = jsonArray.length();
            mMyBroadcastData = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                try {
                    mMyBroadcastData.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public List<JSONObject> getMyBroadcastData() {
        return mMyBroadcastData;
    }

    @Override
    public void setHomeNewsData(JSONArray jsonArray) {
        if(jsonArray==null){
            mHomeNewsData=null;
            mHeaderNewsData=null;
        }
        else {
            int len = jsonArray.length();

            mHeaderNewsData=new ArrayList<JSONObject>();
            mHomeNewsData=new ArrayList<JSONObject>();

            // rank 0 goes to the home list, ranked items to the header (deduplicated by id)
            Set<String> idSet=new HashSet<String>();
            for(int i=0;i<len;i++){
                try {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    int rank= jsonObject.getInt("rank");
                    if(rank==0){
                        mHomeNewsData.add(jsonObject);
                    }
                    else{
                        String id= jsonObject.getString("id");
                        if(!idSet.contains(id)) {
                            mHeaderNewsData.add(jsonObject);
                            idSet.add(id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // highest rank first
            Collections.sort(mHeaderNewsData, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    int result;
                    try {
                        // Subtracting rhs from lhs orders the list by descending rank. Entries
                        // whose rank cannot be read compare equal, so they keep their relative
                        // order under this stable sort.
                        result = rhs.getInt("rank") - lhs.getInt("rank");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = 0;
                    }
                    return result;
                }
            });
        }

    }

    @Override
    public List<JSONObject> getHomeNewsData() {
        return mHomeNewsData;
    }

    @Override
    public void cancelFocusOnShow(String tvdbid) {
        removeFollowData(mFollowData, tvdbid);
        removeFollowData(mUnwatchData,tvdbid);
        removeData(mUpcomingData, tvdbid);
        removeData(mMyBroadcastData, tvdbid);
    }

    /**
     * Finds the first entry whose top-level "tvdbid" equals the given id, ignoring case, and
     * removes only that one; entries without the key are skipped. A null list is ignored, and a
     * null tvdbid never matches.
     */
    private void removeData(List<JSONObject> list,String tvdbid){
        if(list!=null) {
            int size = list.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                try {
                    if (list.get(i).getString("tvdbid").equalsIgnoreCase(tvdbid)) {
                        index = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(index!=-1){
                // Removal happens after the loop, by index, so the list is not modified while
                // being scanned.
                list.remove(index);
            }
        }
    }

    /**
     * Like removeData, but it compares the "tvdbid" inside each entry's "latest" object. An entry
     * without "latest" is skipped through the caught JSONException.
     */
    private void removeFollowData(List<JSONObject> list,String tvdbid){
        if(list!=null) {
            int size = list.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                try {
                    if (list.get(i).getJSONObject("latest").getString("tvdbid").equalsIgnoreCase(tvdbid)) {
                        index = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(index!=-1){
                list.remove(index);
            }
        }
    }

    @Override
    public void setAllShowData(JSONArray jsonArray) {
        if(jsonArray==null){
            mAllShowData=null;
        }
        else {
            int len = jsonArray.length();
            mAllShowData = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                try {
                    mAllShowData.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public List<JSONObject> getAllShowData() {
        return mAllShowData;
    }

    @Override
    public List<JSONObject> getUnwatchData() {
        return mUnwatchData;
    }

    @Override
    public void setCategoryData(JSONArray jsonArray) {
        if (jsonArray==null){
            mCategoryData=null;
        }
        else {
            int len = jsonArray.length();
            mCategoryData = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                try {
                    mCategoryData.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public List<JSONObject> getCategoryData() {
        return mCategoryData;
    }

    @Override
    public int getMessageNum() {
        // Counts rows through the shared DBHelper, so the number comes from the database rather
        // than from an in-memory list.
        return DBHelper.getInstance(this).getCount();
    }

    @Override
    public List<JSONObject> getMessageData() {
        return null;
    }

    @Override
    public void addFocusOnShow() {
        mUpcomingData=null;
        mFollowData=null;
        mMyBroadcastData=null;
    }

    @Override
    public void changeWatchOnShow() {
        mFollowData=null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Caches the header news list, which may be null, each time the activity stops.
        DataBackuper.getInstance(getApplicationContext()).saveCacheNews(mHeaderNewsData);

        // Passes this activity to cancelAll, the same object loadLoadingData used when adding its
        // request.
        NetworkHelper.getInstance(this).cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Push routing runs only when the login screen was not shown at create time. The launch
        // data is read and then reset right away, so a later onResume does not act on the same
        // push again.
        if(!mIsLogin){
            int type=((MyApplication)getApplication()).getLaunchType();
            String objectID=((MyApplication)getApplication()).getLaunchContent();
            ((MyApplication)getApplication()).resetLaunch();
            if(type!=Constants.PUSH_NO) {
                // Show pushes open Home with the push type in the arguments. For news,
                // daily-report and video pushes, an empty or missing object id opens the matching
                // list tab, and a real id opens a detail dialog instead. Any other push type falls
                // back to Home.
                if(type==Constants.PUSH_TYPE_SHOW){
                    Bundle bundle=new Bundle();
                    bundle.putInt("push",type);
                    onFragmentChange(Constants.FRAGMENT_ID_HOME, bundle);
                }
                else if(type==Constants.PUSH_TYPE_NEWS||type==Constants.PUSH_TYPE_DAILY_REPORT) {
                    if(objectID==null||objectID.equalsIgnoreCase("")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("push", type);
                        onFragmentChange(Constants.FRAGMENT_ID_NEWS, bundle);
                    }else{
                        NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(objectID, type);
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                    }
                }
                else if(type==Constants.PUSH_TYPE_VIDEO){
                    if(objectID==null||objectID.equalsIgnoreCase("")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("push", type);
                        onFragmentChange(Constants.FRAGMENT_ID_FOLLOW, bundle);
                    }else{
                        EpisodeDialogFragment episodeDialogFragment = EpisodeDialogFragment.newInstance(objectID, type);
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), episodeDialogFragment, "episode_dialog");
                    }
                }
                else{
                    onFragmentChange(Constants.FRAGMENT_ID_HOME, null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void startFragment(){
        onFragmentChange(Constants.FRAGMENT_ID_HOME, null);
    }
    //**********************************push*********************************************
    private void initPush(){
        mPushAgent = PushAgent.getInstance(getApplicationContext());
        if(!mPushAgent.isEnabled()){
            mPushAgent.enable(mRegisterCallback);
        }
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        new AddAliasTask(User.getInstance(getApplicationContext()).getUid()).execute();

        String device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
        String url= URLHelper.getInstance(getApplicationContext()).getDeviceManagement(device_token);
        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        NetworkHelper.getInstance(getApplicationContext()).add(stringRequest, getApplication());
    }

    private class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias;

        public AddAliasTask(String aliasString){
            alias = aliasString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                result = mPushAgent.addAlias(alias, "SINA_WEIBO");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (Boolean.TRUE.equals(result))
                Log.i(TAG_YOUMENG, "alias was set successfully.");
        }
    }

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG_YOUMENG, "register");
                }
            });
        }
    };

    private Handler handler = new Handler();
    //************************************load********************************************
    private	TimerTask timerTask=new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread. Cancelling the timer ends that thread once this task
            // returns, and the view change is posted to the handler because views may only be
            // touched on the UI thread.
            mTimer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the overlay's layout space while hiding it.
                    mLoadLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    /**
     * GET request for the loading-page JSON, queued through NetworkHelper with this activity as
     * tag.
     */
    private void loadLoadingData(String loadUrl){
        JsonObjectRequest jsonRequest= new JsonObjectRequest(Request.Method.GET, loadUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("res",response.toString());
                            response.getString("buttoncontents");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        NetworkHelper.getInstance(getApplicationContext()).add(jsonRequest, this);
    }

    @Override
    protected void onDestroy() {
        // The shared database is closed before the framework teardown in super.onDestroy.
        DBHelper.getInstance(this).closeDatabase();
        super.onDestroy();
    }
}
