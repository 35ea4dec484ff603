/*
 * Shows the news tab as a list that loads one page at a time. reload cancels any pending request,
 * clears the adapter and fetches page 1. The list's page loader asks for the next page when the
 * user scrolls to the end, and each response appends its items and advances mPage. mRequest, mPage
 * and mIsLoadFinished are shared by these paths, so at most one uncancelled request is pending,
 * and an empty page stops paging until the next reload. Tapping a news row opens its detail
 * dialog.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.base.MySeparatedAdapter;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.widget.ListViewWithPageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻tab：按日期分隔的新闻列表，滑到底部时加载下一页
 */
public class NewsFragment extends TitleFragment {

    private int mPage;//下一次要加载的页数
    private boolean mIsLoadFinished;//没有更多页时为true
    private JsonObjectRequest mRequest;//等待应答的页请求，监听器运行后为null
    /**
     * Read once in onCreate. When it differs from Constants.PUSH_NO, it is appended to the
     * first-page URL only, and every reuse of the cached view then forces a reload.
     */
    private int push;//推送参数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            push = getArguments().getInt("push", Constants.PUSH_NO);
        else
            push = Constants.PUSH_NO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view outlives onCreateView calls, so a second call skips setup and only
        // lets loadCacheView decide whether to reload.
        if (mViewGroup != null) {
            return loadCacheView();
        }
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_news, null);

        mTitle = (TextView) mViewGroup.findViewById(R.id.title_bar_title);
        mRefresh = (ImageButton) mViewGroup.findViewById(R.id.title_bar_refresh);
        mList = (ListView) mViewGroup.findViewById(R.id.news_list);

        mTitle.setText(R.string.news_title);

        mAdapter = new MySeparatedAdapter(mActivity);
        mList.setAdapter(mAdapter);

        ((ListViewWithPageLoader) mList).setPageLoader(new ListViewWithPageLoader.PageLoader() {
            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public void loadMore() {
                // One page at a time: a page not cancelled is pending until one of its listeners has run.
                if (mIsLoadFinished || (mRequest != null && !mRequest.isCanceled()))
                    return;
                // Later pages never carry the push parameter; only reload adds it to page 1.
                loadData(mURLHelper.getNewsForList(mPage));
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Date header rows give null.
                JSONObject jsonObject = ((MySeparatedAdapter) mAdapter).getData(position);
                if (jsonObject != null) {
                    try {
                        NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(jsonObject.getString("id"));
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        return loadCacheView();
    }

    @Override
    public View loadCacheView() {
        // A push opens the tab afresh, as the other tabs drop their cache for it.
        if (mAdapter.getCount() == 0 || push != Constants.PUSH_NO)
            reload();
        return mViewGroup;
    }

    private void reload() {
        // Cancelling means the old request's listeners are not delivered, so a late page can
        // neither be appended to the fresh list nor bump mPage.
        if (mRequest != null)
            mRequest.cancel();
        mAdapter.resetData();
        mAdapter.notifyDataSetChanged();
        // Example: after reload, page 1 arrives and mPage becomes 2, so the next loadMore fetches
        // page 2.
        mPage = 1;
        mIsLoadFinished = false;
        String url = mURLHelper.getNewsForList(mPage);
        if (push != Constants.PUSH_NO)
            url += "&push=" + push;
        loadData(url);
    }

    @Override
    protected void loadData(String url) {
        mRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so loadMore can issue the next request even when the
                // body below is malformed.
                mRequest = null;
                try {
                    JSONArray jsonArray = response.getJSONArray("newsList");
                    int n = jsonArray.length();
                    // An empty page means every page has been loaded.
                    if (n == 0)
                        mIsLoadFinished = true;
                    for (int i = 0; i < n; ++i)
                        mAdapter.addItem(jsonArray.getJSONObject(i));
                    mAdapter.notifyDataSetChanged();
                    // mPage advances only when the whole page parsed. A malformed page leaves it
                    // unchanged, so the same page number is asked for again on the next loadMore.
                    ++mPage;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing on error lets the next scroll to the end retry the same page number.
                mRequest = null;
                volleyError.printStackTrace();
            }
        });
        mNetworkHelper.add(mRequest, mActivity);
    }
}
