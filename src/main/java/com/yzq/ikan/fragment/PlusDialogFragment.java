/*
 * Lets the user pick shows to follow from a filterable list of show names. The full list comes
 * from mDataManager's cache or, failing that, from the network. A category chosen in
 * CategoryDialogFragment replaces it through setCategory, and resetCategory goes back to the full
 * list. Every list passes through showList, which reapplies the filter typed in mInput. Tapping a
 * row hands its tvdbid to the ShowManager set by setShowManager and drops the row. The first time
 * the list has rows, a one-off hint dialog is shown and recorded in mBaseUser.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.PlusAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.ShowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加剧集的Dialog：所有剧名（或某一分类的剧名），输入时过滤，点击即关注
 */
public class PlusDialogFragment extends MyDialogFragment implements CategoryDialogFragment.CategoryFilter {
    private EditText mInput;
    private ListView mList;
    private TextView mCategory;
    private TextView mCancel;

    /**
     * Declared as MyBaseAdapter but always created as PlusAdapter, which the code also casts to
     * Filterable and PlusAdapter.
     */
    private MyBaseAdapter mAdapter;
    /**
     * newInstance does not set this; onItemClick uses it without a check.
     */
    private ShowManager mShowManager;

    /**
     * setShowManager must be called before a show in the list is tapped.
     */
    public static PlusDialogFragment newInstance() {
        PlusDialogFragment plusDialogFragment = new PlusDialogFragment();
        return plusDialogFragment;
    }

    // 设置关注剧集的执行者
    public void setShowManager(ShowManager showManager) {
        mShowManager = showManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
        // Whether the tap hint was already shown in an earlier dialog; showList sets it once it
        // shows the hint.
        mGestureState = mBaseUser.getPlusState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_plus, null);
            mInput = (EditText) mViewGroup.findViewById(R.id.plus_input);
            mList = (ListView) mViewGroup.findViewById(R.id.plus_list);
            mCategory = (TextView) mViewGroup.findViewById(R.id.plus_category);
            mCancel = (TextView) mViewGroup.findViewById(R.id.plus_cancel);

            mAdapter = new PlusAdapter(mActivity);
            mList.setAdapter(mAdapter);

            // 输入时按中英文名过滤
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((Filterable) mAdapter).getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // 点击即关注，并从列表中去掉该剧
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The row is read at the tapped position before it is removed, so the
                        // tvdbid belongs to the row the user saw.
                        JSONObject item = (JSONObject) mAdapter.getItem(i);
                        String tvdbid = item.getString("tvdbid");
                        // The follow is handed on before the row is removed; a JSONException from
                        // getString leaves both the follow list and the rows untouched.
                        mShowManager.addFocusOnShow(tvdbid);
                        ((PlusAdapter) mAdapter).removeItemAndRefresh(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 分类选择
            mCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryDialogFragment categoryDialogFragment = CategoryDialogFragment.newInstance();
                    // Registers this dialog as the listener, so the category dialog's choice comes
                    // back through setCategory or resetCategory.
                    categoryDialogFragment.setCategoryFilter(PlusDialogFragment.this);
                    DialogFragmentCreator.createDialogFragment(
                            getFragmentManager(), categoryDialogFragment, "category_dialog");
                }
            });

            // 关闭
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Loading happens only on first creation; a reused view keeps whatever list it last
            // showed.
            loadAllShowData();
        }
        return mViewGroup;
    }

    // 所有剧名：有缓存用缓存，否则从网络获取
    private void loadAllShowData() {
        // null means nothing is cached yet; the network answer is then stored, so later openings
        // skip the request.
        List<JSONObject> lists = mDataManager.getAllShowData();
        if (lists == null) {
            String url = mURLHelper.getShowNames();
            loadData(url, true);
        } else {
            showList(lists);
        }
    }

    /**
     * ShowNames and ShowCategoryNames both answer {"showList": [...]}. Only the full list
     * (ShowNames) is cached in mDataManager.
     */
    private void loadData(String url, final boolean isAll) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("showList");
                            if (isAll) {
                                // The full list is stored first and then read back, so the rows
                                // shown are the same cached list that the next loadAllShowData
                                // returns.
                                mDataManager.setAllShowData(jsonArray);
                                showList(mDataManager.getAllShowData());
                            } else {
                                // Category lists are built here and not cached, so each category
                                // choice fetches again.
                                int length = jsonArray.length();
                                List<JSONObject> lists = new ArrayList<JSONObject>(length);
                                for (int i = 0; i < length; i++) {
                                    lists.add(jsonArray.getJSONObject(i));
                                }
                                showList(lists);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    // 换上新的列表，按当前输入重新过滤，首次有内容时显示一次提示
    private void showList(List<JSONObject> lists) {
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();
        ((Filterable) mAdapter).getFilter().filter(mInput.getText());

        // mGestureState makes this run at most once per fragment, and setPlusState keeps later
        // dialogs from showing the hint again.
        if (!mGestureState && mAdapter.getCount() > 0) {
            FingerDialogFragment fingerDialogFragment = FingerDialogFragment.newInstance("点击剧集即可关注",
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.title_bar_height));
            DialogFragmentCreator.createDialogFragment(getFragmentManager(),
                    fingerDialogFragment, "finger_dialog");
            mBaseUser.setPlusState();
            mGestureState = true;
        }
    }

    @Override
    public void setCategory(String category, String flag) {
        mCategory.setText(category);
        // flag picks the category in the request URL; the label only shows the chosen name.
        String url = mURLHelper.getShowCategoryNames(flag);
        loadData(url, false);
    }

    @Override
    public void resetCategory() {
        mCategory.setText("分类");
        // The cached full list is reused if present, so resetting usually costs no request.
        loadAllShowData();
    }
}
