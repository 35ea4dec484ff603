/*
 * Shows the user's followed shows in two tabs: one list of shows with unwatched episodes and one
 * list of all followed shows. The follow list is fetched once through mDataManager and cached
 * there. loadCacheView reuses the cache, or fetches a fresh list when it is null, and loadData's
 * response fills both adapters. displayList switches the visible tab and moves one shared footer
 * between the two lists. That footer doubles as the search result control: filter, showResult and
 * cancel are called by SearchDialogFragment and drive the footer's label and clickability. Show
 * dialogs opened from rows report back through the ShowHolder callbacks.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.FollowAllAdapter;
import com.yzq.ikan.adapter.FollowUnWatchAdapter;
import com.yzq.ikan.adapter.ShowEpisodeAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.ShowDialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.ShowHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepupFragment extends TitleFragment implements ShowDialogFragmentCreator, ShowEpisodeAdapter.EpisodeStateManager, ShowHolder, SearchDialogFragment.FilterManager {

    private TextView mTextUnwatch;
    private TextView mTextAll;
    /**
     * Footer label. By default it reads as "all shown" and is not clickable. After showResult it
     * becomes a button whose click calls cancel to clear the search filter.
     */
    private TextView mDisplayAll;

    private ListView mUnwatchList;
    private ListView mAllList;

    /**
     * One footer view is shared by both lists, so displayList moves it to whichever list is
     * visible.
     */
    private View footer;

    private MyBaseAdapter mUnwatchAdapter;
    private MyBaseAdapter mAllAdapter;

    private final int DISPLAY_LIST_TYPE_UNWATCH = 0;
    private final int DISPLAY_LIST_TYPE_ALL = 1;
    /**
     * Chooses which tab displayList shows; a new fragment starts on the unwatched tab.
     */
    private int mType = DISPLAY_LIST_TYPE_UNWATCH;

    private boolean mIsWatchProgressUpdated;//判断关注信息是否有更新
    /**
     * Push type taken from the arguments, or PUSH_NO. When set, it is appended to every follow
     * list URL, including manual refreshes.
     */
    private int push;

    /**
     * Lifecycle Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True once the swipe hint has been shown. It mirrors mBaseUser's keepup state, which is
        // set right after the hint is shown.
        mGestureState = mBaseUser.getKeepupState();
        if (getArguments() != null){
            push = getArguments().getInt("push", Constants.PUSH_NO);
            // Arriving with arguments, for example from a push message, drops the cached follow
            // list so that loadCacheView fetches a fresh one with the push parameter.
            mDataManager.setFollowData(null);
        }
        else
            push = Constants.PUSH_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsWatchProgressUpdated = false;
        // The inflated view is kept across onCreateView calls, so a second call only refills the
        // adapters from the cache or refetches.
        if (mViewGroup != null) {
            return loadCacheView();
        }
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_keepup, null);

        mTitle = (TextView) mViewGroup.findViewById(R.id.title_bar_title);
        mTextUnwatch = (TextView) mViewGroup.findViewById(R.id.follow_tab_unwatch);
        mTextAll = (TextView) mViewGroup.findViewById(R.id.follow_tab_all);
        mUnwatchList = (ListView) mViewGroup.findViewById(R.id.follow_unwatch_list);
        mAllList = (ListView) mViewGroup.findViewById(R.id.follow_all_list);
        mRefresh = (ImageButton) mViewGroup.findViewById(R.id.title_bar_refresh);
        mSearch = (ImageButton) mViewGroup.findViewById(R.id.title_bar_search);

        footer = inflater.inflate(R.layout.footer_all, null);
        mDisplayAll = (TextView) footer.findViewById(R.id.display_all);
        mDisplayAll.setClickable(false);

        mUnwatchAdapter = new FollowUnWatchAdapter(mActivity, this, this);
        mAllAdapter = new FollowAllAdapter(mActivity, this);

        // The footer goes into both lists before setAdapter is called; displayList then removes it
        // from the hidden list at once.
        mUnwatchList.addFooterView(footer);
        mAllList.addFooterView(footer);
        mUnwatchList.setAdapter(mUnwatchAdapter);
        mAllList.setAdapter(mAllAdapter);

        mTitle.setText(R.string.follow_title);

        mTextUnwatch.setOnClickListener(onClickListener);
        mTextAll.setOnClickListener(onClickListener);
        mRefresh.setOnClickListener(onClickListener);
        mSearch.setOnClickListener(onClickListener);
        mDisplayAll.setOnClickListener(onClickListener);

        // Pauses image loading while either list scrolls or flings, and resumes it when scrolling
        // stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderHelper.getInstance(mActivity), true, true);
        mUnwatchList.setOnScrollListener(listener);
        mAllList.setOnScrollListener(listener);

        // On a fresh view the adapters are still empty here, so the hint check in displayList
        // fails. The hint is then handled in loadData's response instead.
        displayList();
        return loadCacheView();
    }

    @Override
    public View loadCacheView() {
        // Null means the list was never loaded, was cleared by a refresh or by the arguments, or
        // the last fetch failed.
        List<JSONObject> data = mDataManager.getFollowData();
        if (data == null){
            String url = mURLHelper.getMyShowList();
            if (push != Constants.PUSH_NO){
                // For example, push 2 turns the base URL into the base URL plus "&push=2".
                url += "&push=" + push;
            }
            loadData(url);
            // The toast appears at once; the adapters are filled only when the response arrives in
            // loadData.
            Toast.makeText(mActivity, "正在加载更新", Toast.LENGTH_SHORT).show();
        }
        else {
            mAllAdapter.setData(data);
            // The unwatched list comes from mDataManager and is derived from the same cached
            // follow data.
            mUnwatchAdapter.setData(mDataManager.getUnwatchData());
        }
        return mViewGroup;
    }

    /**
     * Event Response Methods
     */

    private void displayList() {
        // One footer view can sit in one list only, so it leaves the hidden list at once (a hidden
        // list does not lay out) and joins the shown one.
        ListView shown = mType == DISPLAY_LIST_TYPE_UNWATCH ? mUnwatchList : mAllList;
        ListView hidden = shown == mUnwatchList ? mAllList : mUnwatchList;
        hidden.removeFooterView(footer);
        hidden.removeViewInLayout(footer);
        // The guard stops the footer being added twice when the already visible tab is tapped
        // again.
        if (shown.getFooterViewsCount() == 0) {
            shown.addFooterView(footer);
        }
        if (mType == DISPLAY_LIST_TYPE_UNWATCH) {
            mAllList.setVisibility(View.GONE);
            mUnwatchList.setVisibility(View.VISIBLE);
            mUnwatchAdapter.notifyDataSetChanged();
            mTextUnwatch.setSelected(true);
            mTextAll.setSelected(false);
            // The swipe hint is shown at most once, and only when there is a row to swipe. Its y
            // offset is the list's top on screen minus the title bar height; for example, 300 − 75
            // gives 225.
            if (!mGestureState && mUnwatchAdapter.getCount() > 0) {
                int[] location = new int[2];
                mUnwatchList.getLocationOnScreen(location);
                GestureDialogFragment gestureDialog = GestureDialogFragment.newInstance(
                        "右滑设置该剧已观看", Constants.GESTURE_RIGHT,
                        location[1] - mActivity.getTitleBarHeight(), true);
                DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialog, "gesture_dialog");
                mBaseUser.setKeepupState();
                mGestureState = true;
            }
        } else {
            mAllList.setVisibility(View.VISIBLE);
            mUnwatchList.setVisibility(View.GONE);
            mAllAdapter.notifyDataSetChanged();
            mTextUnwatch.setSelected(false);
            mTextAll.setSelected(true);
        }
    }

    /**
     * Network Related Methods
     */

    @Override
    protected void loadData(String url) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The response is stored first, so that getFollowData and getUnwatchData return
                // the new lists for both adapters.
                mDataManager.setFollowData(response);
                mAllAdapter.setData(mDataManager.getFollowData());
                mAllAdapter.notifyDataSetChanged();
                mUnwatchAdapter.setData(mDataManager.getUnwatchData());
                mUnwatchAdapter.notifyDataSetChanged();
                // Both lists jump back to the top after their data is replaced.
                mAllList.setSelection(0);
                mUnwatchList.setSelection(0);
                // The search button is shown once data exists to filter, and the footer label is
                // reset to "all shown".
                mSearch.setVisibility(View.VISIBLE);
                mDisplayAll.setText("已显示全部剧集");
                // Same hint rule as in displayList, but it fires only while the unwatched tab is
                // selected, since the hint is about that list.
                if (!mGestureState && mTextUnwatch.isSelected() && mUnwatchAdapter.getCount() > 0) {
                    int[] location = new int[2];
                    mUnwatchList.getLocationOnScreen(location);
                    GestureDialogFragment gestureDialog = GestureDialogFragment.newInstance(
                            "右滑设置该剧已观看", Constants.GESTURE_RIGHT,
                            location[1] - mActivity.getTitleBarHeight(), true);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialog, "gesture_dialog");
                    mBaseUser.setKeepupState();
                    mGestureState = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Nothing is cached on failure, so the next loadCacheView call or refresh fetches
                // again.
                volleyError.printStackTrace();
                Toast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        mNetworkHelper.add(request, mActivity);
    }

    @Override
    public void createShowDialogFragment(String showID) {
        // Passing this fragment as ShowHolder lets the dialog call refreshAfterAddFocusOnShow and
        // refreshAfterCancelFocusOnShow on it.
        ShowDialogFragment showDialogFragment = ShowDialogFragment.newInstance(showID, Constants.SHOW_DIALOG_EPISODE);
        showDialogFragment.setShowHolder(this);
        DialogFragmentCreator.createDialogFragment(getFragmentManager(), showDialogFragment, "show_dialog");
    }

    @Override
    public void updateWatchProgress(int state, String episodeID) {
        // Builds the URL from the episode ID and new state and sends a GET request. The response
        // body is ignored and only a failure shows a toast. No list data is changed or rolled back
        // here.
        String url = mURLHelper.getUpdateWatchProgress(episodeID, state);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mActivity, "观看进度更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
        mNetworkHelper.add(request, mActivity);
    }

    @Override
    public void setWatchProgressUpdated() {
        // The flag is reset to false each time onCreateView runs.
        mIsWatchProgressUpdated = true;
    }

    @Override
    public void refreshAfterAddFocusOnShow(String showID) {
    }

    @Override
    public void refreshAfterCancelFocusOnShow(String showID) {
        // Only redraws both lists from the data they already hold; nothing is refetched.
        mAllAdapter.notifyDataSetChanged();
        mUnwatchAdapter.notifyDataSetChanged();
    }
    //搜索所用方法
    @Override
    public void filter(CharSequence s) {
        ((Filterable) mAllAdapter).getFilter().filter(s);
        ((Filterable) mUnwatchAdapter).getFilter().filter(s);
        // Both adapters are filtered so that switching tabs shows the same query. The footer is
        // hidden meanwhile, because "all shown" would not be true of a filtered list.
        mDisplayAll.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showResult() {
        // The footer turns into a button; its display_all click routes to cancel, which clears the
        // filter.
        mDisplayAll.setVisibility(View.VISIBLE);
        mDisplayAll.setText("点击加载全部剧集");
        mDisplayAll.setClickable(true);
    }

    @Override
    public void cancel() {
        ((Filterable) mAllAdapter).getFilter().filter(null);
        ((Filterable) mUnwatchAdapter).getFilter().filter(null);
        // After both filters get a null constraint, the lists return to the top and the footer
        // goes back to its unclickable "all shown" state.
        mAllList.setSelection(0);
        mUnwatchList.setSelection(0);
        mDisplayAll.setVisibility(View.VISIBLE);
        mDisplayAll.setText("已显示全部剧集");
        mDisplayAll.setClickable(false);
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab clicks set mType before calling displayList, because displayList reads mType to
            // decide what to show.
            switch (v.getId()){
                case R.id.follow_tab_all:
                    mType = DISPLAY_LIST_TYPE_ALL;
                    displayList();
                    break;
                case R.id.follow_tab_unwatch:
                    mType = DISPLAY_LIST_TYPE_UNWATCH;
                    displayList();
                    break;
                case R.id.title_bar_refresh:
                    // Clearing the cache makes loadCacheView fetch again, with the push parameter
                    // when one was given.
                    mDataManager.setFollowData(null);
                    loadCacheView();
                    break;
                case R.id.display_all:
                    cancel();
                    break;
                case R.id.title_bar_search:
                    SearchDialogFragment dialogFragment = SearchDialogFragment.newInstance();
                    // The fragment is passed as FilterManager, so the dialog calls filter,
                    // showResult and cancel on it.
                    dialogFragment.setFilter(KeepupFragment.this);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), dialogFragment, "search_dialog");
                    break;
            }
        }
    };
}
