/*
 * Shows one news article as a full-screen dialog with two swipeable pages: the article itself
 * (HTML body in a WebView, header image, related news and related shows) and a list of comments
 * tied to the article's mSinaID. The fragment is built through newInstance, whose id and push
 * arguments onCreate reads back; onCreateView wires the views and then starts loadDetailData. That
 * response fills the article page and only then starts loadWeiboData, so comments are never
 * requested without a successful detail load. Two one-time gesture hints are shown and recorded
 * through mBaseUser, and tapping related items or comments opens further dialog fragments on top
 * of this one.
 */
package com.yzq.ikan.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yzq.ikan.MyActivity;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.NewsRelatedEpisodeAdapter;
import com.yzq.ikan.adapter.NewsRelatedNewsAdapter;
import com.yzq.ikan.adapter.NewsRemarkAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.sharesdk.OnekeyShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields inherited from MyDialogFragment (mViewGroup, mActivity, mBaseUser,
 * mGestureState, mURLHelper, mNetworkHelper, mImageLoader); the views and adapters declared below
 * exist only after onCreateView has run.
 */
public class NewsDialogFragment extends MyDialogFragment
{
    /**
     * Argument key for the news id; the push value uses the literal key "push" in both newInstance
     * and onCreate, so the two must stay in step.
     */
    private static final String ID = "id";

    /**
     * Article id from the arguments; used both for the detail request URL and for the share link.
     */
    private String mID;

    private ImageButton mBack;
    private ImageButton mShare;
    private TextView mTitle;
    private TextView mHint;
    private TextView mNum;
    private TextView mAuthor;
    private TextView mTime;
    private ImageView mImage;
    private TextView mMainTitle;
    private WebView mWeb;
    private ListView mRelatedNews;
    private GridView mRelatedEpisode;
    private ListView mRemarks;
    private TextView mTextShare;

    private ViewPager mViewPager;

    private String mTitleStr;
    private String mImageUrl;
    private String mAuthorStr;
    private String mTimestampStr;
    private String mDetailStr;

    /**
     * Comment thread id taken from the detail response's "wid"; parsed as a long to build the
     * comments URL, and passed as a string to WeiboDialogFragment and RemarkDialogFragment.
     */
    private String mSinaID;

    /**
     * True once the comments-page hint has been shown; seeded from mBaseUser.getRemarkState and
     * written back with setRemarkState.
     */
    private boolean mRemarkState;
    /**
     * Set when comments arrive and cleared the next time page 1 is selected, which triggers one
     * extra notifyDataSetChanged on that page.
     */
    private boolean mRemarkLoad;

    private MyBaseAdapter mRemarkAdapter;
    private MyBaseAdapter mRelatedNewsAdapter;
    private MyBaseAdapter mRelatedEpisodeAdapter;

    /**
     * Push value from the arguments; anything other than Constants.PUSH_NO is forwarded to the
     * detail request.
     */
    private int mPush;

    /**
     * Opens an article that was not reached from a push, i.e. with Constants.PUSH_NO.
     */
    public static NewsDialogFragment newInstance(String id)
    {
        return newInstance(id, Constants.PUSH_NO);
    }

    /**
     * Arguments go into a Bundle rather than fields so the framework can restore them when it
     * recreates the fragment; onCreate reads them back.
     */
    public static NewsDialogFragment newInstance(String id, int push)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putInt("push", push);
        NewsDialogFragment newsDialogFragment = new NewsDialogFragment();
        newsDialogFragment.setArguments(bundle);
        return newsDialogFragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them,
     * which is why creation goes through newInstance.
     */
    public NewsDialogFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mID = bundle.getString(ID);
        mPush = bundle.getInt("push", Constants.PUSH_NO);
        // mGestureState gates the swipe-left hint shown after comments load; mRemarkState gates
        // the swipe-right hint on the comments page.
        mGestureState = mBaseUser.getNewsState();
        mRemarkState = mBaseUser.getRemarkState();
        mRemarkLoad = false;
        // A DialogFragment style takes effect only if set before the dialog is created, hence here
        // in onCreate rather than in onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in mViewGroup, so a second onCreateView call returns it
        // unchanged and neither rebinds listeners nor reissues the detail request.
        if (mViewGroup != null)
            return mViewGroup;
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_news, null);
        mBack = (ImageButton) mViewGroup.findViewById(R.id.news_dialog_back);
        mShare = (ImageButton) mViewGroup.findViewById(R.id.news_dialog_share);
        mTitle = (TextView) mViewGroup.findViewById(R.id.news_dialog_title);
        mHint = (TextView) mViewGroup.findViewById(R.id.news_dialog_hint);
        mNum = (TextView) mViewGroup.findViewById(R.id.news_dialog_num);
        mViewPager = (ViewPager) mViewGroup.findViewById(R.id.news_dialog_viewpager);

        // The two pages are inflated separately and handed to MyPagerAdapter in order: index 0 is
        // the article, index 1 the comment list, which the listeners below rely on.
        View newsView = inflater.inflate(R.layout.view_news_1, null);

        mAuthor = (TextView) newsView.findViewById(R.id.news_dialog_author);
        mTime = (TextView) newsView.findViewById(R.id.news_dialog_time);
        mImage = (ImageView) newsView.findViewById(R.id.news_dialog_image);
        mMainTitle = (TextView) newsView.findViewById(R.id.news_dialog_main_title);
        mWeb = (WebView) newsView.findViewById(R.id.news_dialog_web);
        mRelatedNews = (ListView) newsView.findViewById(R.id.news_dialog_related_news);
        mRelatedEpisode = (GridView) newsView.findViewById(R.id.news_dialog_related_episode);
        mTextShare = (TextView) newsView.findViewById(R.id.news_dialog_text_share);

        View remarkView = inflater.inflate(R.layout.view_news_2, null);

        mRemarks = (ListView) remarkView.findViewById(R.id.news_dialog_remark_list);

        List<View> viewList = new ArrayList<View>();
        viewList.add(newsView);
        viewList.add(remarkView);

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewList);

        mViewPager.setAdapter(myPagerAdapter);

        // A swipe to the right over a third of the screen on the first page closes the dialog
        mViewPager.setOnTouchListener(new View.OnTouchListener()
        {
            // 0 means no drag start has been recorded for the current gesture.
            private int startX = 0;

            @SuppressWarnings("all")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mViewPager.getCurrentItem() == 0)
                {
                    // The first MOVE of a gesture records where the drag began and consumes that
                    // one event; later MOVE events fall through to the pager.
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        if (startX == 0)
                        {
                            startX = (int) event.getX();
                            return true;
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Example: with getWindowWidth 1080 the threshold is 360, so lifting the
                        // finger more than 360 px right of the recorded start closes the dialog; a
                        // shorter drag just resets the start.
                        int x = (int) event.getX();
                        if (x - startX > ((MyActivity) getActivity()).getWindowWidth() / 3)
                        {
                            dismiss();
                            return false;
                        }
                        startX = 0;
                    }
                    else
                        startX = 0;
                }
                // Returning false leaves the touch to the ViewPager, so normal page swiping still
                // works.
                return false;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // The first time the comments page is reached, a swipe-right hint is shown and
                // recorded in mBaseUser so it is not shown again.
                if (!mRemarkState)
                    if (i == 1)
                    {
                        GestureDialogFragment gestureDialogFragment = GestureDialogFragment.newInstance("右滑返回新闻页", Constants.GESTURE_RIGHT, mActivity.getWindowHeight() / 2);
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialogFragment, "gesture_dialog");
                        mBaseUser.setRemarkState();
                        mRemarkState = true;
                    }
                // If comments arrived since the last visit, the list is refreshed once on entering
                // page 1 and the flag is cleared.
                if (mRemarkLoad)
                    if (i == 1)
                    {
                        mRemarkAdapter.notifyDataSetChanged();
                        mRemarkLoad = false;
                    }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // JavaScript is enabled before any HTML is loaded into mWeb by loadDetailData.
        mWeb.getSettings().setJavaScriptEnabled(true);

        // Adapters start empty; loadDetailData and loadWeiboData fill them through addItem
        // followed by notifyDataSetChanged.
        mRemarkAdapter = new NewsRemarkAdapter(mActivity);
        mRemarks.setAdapter(mRemarkAdapter);

        mRelatedNewsAdapter = new NewsRelatedNewsAdapter(mActivity);
        mRelatedNews.setAdapter(mRelatedNewsAdapter);

        mRelatedEpisodeAdapter = new NewsRelatedEpisodeAdapter(mActivity);
        mRelatedEpisode.setAdapter(mRelatedEpisodeAdapter);

        // All five clickable views share onClickListener, which dispatches on the view id.
        mBack.setOnClickListener(onClickListener);
        mShare.setOnClickListener(onClickListener);
        mHint.setOnClickListener(onClickListener);
        mNum.setOnClickListener(onClickListener);
        mTextShare.setOnClickListener(onClickListener);

        mRelatedNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // If the item has no "newsid", getString throws, the fragment stays null and
                // nothing opens.
                NewsDialogFragment newsDialogFragment = null;

                JSONObject object = (JSONObject) mRelatedNewsAdapter.getItem(i);
                if (object != null)
                {
                    try
                    {
                        newsDialogFragment = NewsDialogFragment.newInstance(object.getString("newsid"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (newsDialogFragment != null)
                {
                    // Pausing and reloading the same article HTML resets the page before the new
                    // dialog covers it, so content running inside it, such as an embedded iframe,
                    // starts over.
                    mWeb.onPause();
                    mWeb.loadDataWithBaseURL("", mDetailStr, "text/html", "utf-8", "");
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                }
            }
        });

        mRelatedEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                ShowDialogFragment showDialogFragment = null;
                JSONObject object = (JSONObject) mRelatedEpisodeAdapter.getItem(i);
                if (object != null)
                {
                    try
                    {
                        // Opens the show by its "tvdbid" in episode mode.
                        showDialogFragment = ShowDialogFragment.newInstance(object.getString("tvdbid"), Constants.SHOW_DIALOG_EPISODE);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (showDialogFragment != null)
                {
                    mWeb.onPause();
                    mWeb.loadDataWithBaseURL("", mDetailStr, "text/html", "utf-8", "");
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), showDialogFragment, "show_dialog");
                }
            }
        });

        mRemarks.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                WeiboDialogFragment weiboDialogFragment = null;
                // Each comment is opened with the thread's mSinaID plus the comment's own "id".
                JSONObject object = (JSONObject) mRemarkAdapter.getItem(i);
                if (object != null)
                {
                    try
                    {
                        weiboDialogFragment = WeiboDialogFragment.newInstance(mSinaID, object.getString("id"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                DialogFragmentCreator.createDialogFragment(getFragmentManager(), weiboDialogFragment, "weibo_dialog");
            }
        });

        // Example: with push 2 the detail URL gets "&push=2" appended; the default PUSH_NO adds
        // nothing.
        String url = mURLHelper.getNewsDetailV2(mID);
        if (mPush!=Constants.PUSH_NO)
            url = url + "&push="+mPush;

        // Loading starts only after every view and adapter above exists, because the response
        // handler writes to all of them.
        loadDetailData(url);

        return mViewGroup;
    }

    /**
     * Expects a JSON object with a "comments" array; each element becomes one row in
     * mRemarkAdapter.
     */
    private void loadWeiboData(String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    JSONArray jsonArray = response.getJSONArray("comments");
                    int n = jsonArray.length();
                    // The counter shows how many comments this response held, not the adapter's
                    // running total.
                    mNum.setText(String.valueOf(n));
                    for (int i = 0; i < n; ++i)
                        mRemarkAdapter.addItem(jsonArray.getJSONObject(i));
                    // The comments page may already be open, so the list is told at once.
                    mRemarkAdapter.notifyDataSetChanged();
                    mRemarkLoad = true;
                    // The swipe-left hint appears only once and only when there is at least one
                    // comment to swipe to; mBaseUser.setNewsState records that it was shown.
                    if (!mGestureState && mRemarkAdapter.getCount() > 0)
                    {
                        GestureDialogFragment gestureDialogFragment = GestureDialogFragment.newInstance("左滑查看微博评论", Constants.GESTURE_LEFT, mActivity.getWindowHeight() / 2);
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialogFragment, "gesture_dialog");
                        mBaseUser.setNewsState();
                        mGestureState = true;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            // Failures are ignored, so the counter and list keep whatever they showed before.
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {

            }
        });

        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Fills the article page from the detail JSON, then chains loadWeiboData. Any missing key
     * throws JSONException and stops the handler at that point, so later steps such as the related
     * lists and the comment request are skipped.
     */
    private void loadDetailData(String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    mTitleStr = response.getString("title");
                    mImageUrl = response.getString("img2");
                    mAuthorStr = response.getString("author");
                    mTimestampStr = response.getString("timestamp");
                    mDetailStr = response.getString("detail");
                    mSinaID = response.getString("wid");
                    // Curly quotes become straight ones so attribute values written with them are
                    // found by the quoted width/height search below and read correctly as HTML.
                    mDetailStr = mDetailStr.replace("“", "\"");
                    mDetailStr = mDetailStr.replace("”", "\"");

                    // Scale an embedded iframe to the full window width, keeping its aspect ratio
                    int iframeStart = mDetailStr.indexOf("<iframe");
                    if (iframeStart >= 0)
                    {
                        // Runs from the first "<iframe" to the end of the text; the attribute
                        // search looks only at this tail.
                        String iframe = mDetailStr.substring(iframeStart);

                        int ind1 = iframe.indexOf("width=\"");
                        int ind2 = iframe.indexOf("height=\"");

                        if (ind1 >= 0 && ind2 >= 0)
                        {
                            // 7 and 8 are the lengths of width=" and height=", so these substrings
                            // start at the value's first character, and the next quote ends the
                            // value.
                            String widthStr = iframe.substring(ind1 + 7);
                            ind1 = widthStr.indexOf("\"");
                            String width = widthStr.substring(0, ind1);

                            String heightStr = iframe.substring(ind2 + 8);
                            ind2 = heightStr.indexOf("\"");
                            String height = heightStr.substring(0, ind2);

                            // A percentage size gives no ratio, so such an iframe is left as it is.
                            try
                            {
                                int w = Integer.valueOf(width);
                                int h = Integer.valueOf(height);
                                // Example: width 640, height 360, getWindowWidth 1080 and
                                // getWindowDensity 3.0 give 360/640*1080/3 = 202.5, truncated to
                                // 202; dividing by the density scales the height to the window
                                // width in density-independent pixels.
                                int nh = (int) ((h * 1.0 / w) * mActivity.getWindowWidth() / mActivity.getWindowDensity());

                                // Only the iframe's own size changes, not that of the elements before or after it.
                                mDetailStr = mDetailStr.substring(0, iframeStart) + iframe.replaceFirst("width=\"[0-9]+%?\"", "width=\"100%\" ")
                                        .replaceFirst("height=\"[0-9]+%?\"", "height=\"" + nh + "\"");
                            }
                            catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // No quoted pair was found, so this branch looks for unquoted values
                            // such as width=640.
                            ind1 = iframe.indexOf("width=");
                            ind2 = iframe.indexOf("height=");

                            if (ind1 >= 0 && ind2 >= 0)
                            {
                                // An unquoted value ends at a space or at the tag's end.
                                String widthStr = iframe.substring(ind1 + 6);
                                // Splitting with limit 2 keeps the text before the first space,
                                // slash or '>', e.g. "640 height=360>" gives "640".
                                String width = widthStr.split("[ />]", 2)[0];

                                String heightStr = iframe.substring(ind2 + 7);
                                String height = heightStr.split("[ />]", 2)[0];

                                try
                                {
                                    int w = Integer.valueOf(width);
                                    int h = Integer.valueOf(height);
                                    int nh = (int) ((h * 1.0 / w) * mActivity.getWindowWidth() / mActivity.getWindowDensity());

                                    // The replacement writes quoted values, so the rewritten tag
                                    // ends up in the same form as the quoted branch produces.
                                    mDetailStr = mDetailStr.substring(0, iframeStart) + iframe.replaceFirst("width=[0-9]+%?", "width=\"100%\" ")
                                            .replaceFirst("height=[0-9]+%?", "height=\"" + nh + "\"");
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // When the body lacks Constants.URL_IMAGE, image sources are treated as
                    // relative and get that prefix; either way every img tag is stretched to the
                    // full page width and centred.
                    if (!mDetailStr.contains(Constants.URL_IMAGE))
                        mDetailStr = mDetailStr.replaceAll("img src=\"", "img width=\"100%\" align=\"middle\" src=\"" + Constants.URL_IMAGE);
                    else
                        mDetailStr = mDetailStr.replaceAll("img src=", "img width=\"100%\" align=\"middle\" src=");

                    mWeb.loadDataWithBaseURL("", mDetailStr, "text/html", "utf-8", "");

                    mTitle.setText(mTitleStr);
                    mAuthor.setText(mAuthorStr);
                    // Keeps only the text before the first space of the timestamp, e.g. the date
                    // part of a date-and-time string.
                    mTime.setText(mTimestampStr.split(" ")[0]);

                    mMainTitle.setText(mTitleStr);

                    // Images are cached on disk but not in memory, and RGB_565 uses two bytes per
                    // pixel instead of four; the null drawables mean nothing is shown while
                    // loading, on failure or for an empty URL.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false).cacheOnDisk(true).showImageOnLoading(null)
                            .showImageOnFail(null).showImageForEmptyUri(null).bitmapConfig(Bitmap.Config.RGB_565).build();

                    mImageLoader.displayImage(mImageUrl, mImage, options);

                    JSONArray jsonArray = response.getJSONArray("relatedNews");
                    int n = jsonArray.length();
                    for (int i = 0; i < n; ++i)
                        mRelatedNewsAdapter.addItem(jsonArray.getJSONObject(i));

                    jsonArray = response.getJSONArray("relatedShows");
                    n = jsonArray.length();
                    for (int i = 0; i < n; ++i)
                        mRelatedEpisodeAdapter.addItem(jsonArray.getJSONObject(i));

                    // Both lists are notified once after all their items are added rather than
                    // once per item.
                    mRelatedNewsAdapter.notifyDataSetChanged();
                    mRelatedEpisodeAdapter.notifyDataSetChanged();

                    try
                    {
                        // A "wid" that is not a valid long throws NumberFormatException here, and
                        // comments are then not requested at all.
                        String url = mURLHelper.getWeiboComments(Long.parseLong(mSinaID));
                        loadWeiboData(url);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Only logged; the article page stays as inflated, with no retry.
                volleyError.printStackTrace();
            }
        });

        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Created as a field initializer, so it exists before onCreateView assigns it to the buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.news_dialog_back:
                    dismiss();
                    break;
                case R.id.news_dialog_share:
                    shareNews();
                    break;
                case R.id.news_dialog_text_share:
                    shareNews();
                    break;
                case R.id.news_dialog_hint:
                    // Opens RemarkDialogFragment for the current mSinaID, which stays null until
                    // the detail response has set it.
                    RemarkDialogFragment remarkDialogFragment = RemarkDialogFragment.newInstance(mSinaID);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), remarkDialogFragment, "remark_dialog");
                    break;
                case R.id.news_dialog_num:
                    // Switching to page 1 also runs onPageSelected, so the hint and refresh logic
                    // there apply just as for a swipe.
                    mViewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    /**
     * Title, text and image come from fields set by loadDetailData, while the link is built from
     * mID alone.
     */
    private void shareNews()
    {
        // The SDK is initialised on every share rather than once per fragment.
        ShareSDK.initSDK(mActivity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(mTitleStr);
        final String url = "http://share.example/post.jsp?nid="+mID;
        oks.setTitleUrl(url);
        oks.setText(mTitleStr);
        oks.setImageUrl(mImageUrl);
        oks.setUrl(url);
        oks.show(mActivity);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pausing and loading blank HTML replaces the article, so nothing inside mWeb keeps
        // running after the fragment is destroyed.
        mWeb.onPause();
        mWeb.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
    }
}
