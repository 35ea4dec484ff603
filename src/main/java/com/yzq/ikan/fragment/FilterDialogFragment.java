/*
 * Shows a dialog listing the shows the user follows and passes the user's choice to a NewsFilter,
 * which narrows the main content to one show or resets it. The view is built once in onCreateView
 * and then kept in mViewGroup. The list is filled from the follow data that mDataManager caches;
 * when that returns null, loadData fetches a JSON array, stores it back in mDataManager and
 * appends each element to the adapter. setNewsFilter must be called before the view is created,
 * because the adapter is built with the callback and both the item and the "show all" handlers
 * call it.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.HomeFilterAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页导航的Dialog，内容为用户关注的节目列表
 */
public class FilterDialogFragment extends MyDialogFragment {
    /**
     * Receives the chosen tvdbid or a reset; it is not kept in the arguments, so setNewsFilter is
     * its only source.
     */
    private NewsFilter mNewsFilter;
    private TextView mDefault;
    private ListView mList;
    private ImageButton mClose;

    private MyBaseAdapter mAdapter;

    /**
     * Takes no arguments, so callers follow it with setNewsFilter before showing the dialog.
     */
    public static FilterDialogFragment newInstance() {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        return filterDialogFragment;
    }

    // 设置Fragment的触发者，通过此对象更新主体内容
    public void setNewsFilter(NewsFilter newsFilter) {
        mNewsFilter = newsFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog frame and applies the MenuDialog theme instead.
        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            // Inflated with a null parent, so no parent layout params are applied to the root at
            // inflation time.
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_filter, null);
            mDefault = (TextView) mViewGroup.findViewById(R.id.home_filter_default);
            mList = (ListView) mViewGroup.findViewById(R.id.home_filter_list);
            mClose = (ImageButton) mViewGroup.findViewById(R.id.home_filter_close);

            //初始化mAdapter
            mAdapter = new HomeFilterAdapter(mActivity, mNewsFilter);
            // The adapter is built with the same NewsFilter the click handlers use.
            mList.setAdapter(mAdapter);

            //ListView的监听器
            //点击列表中某一节目后，按该节目的tvdbid过滤主体内容
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The clicked row's JSONObject must hold a "latest" object with a "tvdbid"
                        // string; if either is missing, JSONException is logged and the dialog
                        // stays open.
                        JSONObject obj = (JSONObject) mAdapter.getItem(i);
                        String tvdbid = obj.getJSONObject("latest").getString("tvdbid");
                        mNewsFilter.setTvdbid(tvdbid);
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 显示全部
            mDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the filter and dismisses; no tvdbid is read.
                    mNewsFilter.resetTvdbid();
                    dismiss();
                }
            });

            // 关闭
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            List<JSONObject> lists = mDataManager.getFollowData();
            // Only a null result triggers a fetch; an empty but non-null list is handed to setData
            // as is.
            if (lists == null) {
                String url = mURLHelper.getMyShowList();
                loadData(url);
            } else {
                mAdapter.setData(lists);
            }
        }
        return mViewGroup;
    }

    // 加载数据
    private void loadData(String url) {
        // The request completes after onCreateView has returned, so the list first appears empty
        // and is filled here.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Caching before the loop lets later openings take the setData branch instead of
                // fetching again.
                mDataManager.setFollowData(response);

                int length = response.length();
                for (int i = 0; i < length; i++) {
                    try {
                        // A bad element is logged and skipped, so the other rows still appear.
                        mAdapter.addItem(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called once after all rows are added rather than once per row.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only logged and the list stays empty.
                error.printStackTrace();
            }
        });

        mNetworkHelper.add(jsonArrayRequest, mActivity);
    }

    /**
     * The dialog calls setTvdbid to narrow the main content to one show and resetTvdbid to show
     * everything again.
     */
    public interface NewsFilter {
        public abstract void setTvdbid(String tvdbid);

        public abstract void resetTvdbid();

        public abstract int getCount(String tvdbid);
    }

}
