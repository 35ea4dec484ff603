/*
 * Loads one show's detail with a single GET and spreads it over the views. Names, info, image and
 * follow state go to the header. Seasons become labels in mSeasons and episode lists in mEpisodes,
 * and news and introduction rows fill their own adapters. The current tab lives in type, and
 * displayList swaps the one ListView's adapter to match; it runs once before the data arrives and
 * again after. The follow buttons go through updateShowSelection, which changes mDataManager and
 * the optional ShowHolder only after the server answers. The episode adapter calls back into
 * updateWatchProgress and createEpisodeDialogFragment.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.ShowEpisodeAdapter;
import com.yzq.ikan.adapter.ShowIntroductionAdapter;
import com.yzq.ikan.adapter.ShowNewsAdapter;
import com.yzq.ikan.adapter.ShowSeasonAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.EpisodeDialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.ShowHolder;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail dialog for one show, looked up by tvdbid: names, image and info on top, follow or
 * unfollow in the bar, and three tabs (episodes by season, news, introduction) over one list.
 * The int given to newInstance picks the tab it opens on (Constants.SHOW_DIALOG_*); any other
 * value opens the episodes.
 */
public class ShowDialogFragment extends MyDialogFragment implements ShowEpisodeAdapter.EpisodeStateManager,
        EpisodeDialogFragmentCreator {

    private static final String TVDBID = "tvdbid";
    private static final String TYPE = "type";
    private ImageView mBack;
    private TextView mFocusYes;
    private TextView mFocusNo;
    private ImageView mImage;
    private TextView mNameCn;
    private TextView mNameEn;
    private TextView mInfo;
    private TextView mEpisode;
    private TextView mNews;
    private TextView mIntroduction;
    private HListView mSeasonList;
    private ListView mList;
    private ShowSeasonAdapter mSeasonAdapter;
    private MyBaseAdapter mEpisodeAdapter;
    private MyBaseAdapter mNewsAdapter;
    private MyBaseAdapter mIntroductionAdapter;
    /**
     * mSeasons and mEpisodes are parallel: index i in both is the same season, and season-list
     * positions index straight into mEpisodes.
     */
    private List<String> mSeasons;
    private List<List<JSONObject>> mEpisodes;
    private ShowHolder mShowHolder;
    private String tvdbid;
    /**
     * Set from the arguments, then changed by the tab buttons. The list's click listener also
     * reads it to know which adapter the tapped position belongs to.
     */
    private int type;

    public static ShowDialogFragment newInstance(String tvdbid, int type) {
        ShowDialogFragment showDialogFragment = new ShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TVDBID, tvdbid);
        bundle.putInt(TYPE, type);
        showDialogFragment.setArguments(bundle);
        return showDialogFragment;
    }

    /**
     * The fragment that opened the dialog, told after a follow or an unfollow. Dialogs opened from
     * other dialogs set none.
     */
    public void setShowHolder(ShowHolder showHolder) {
        mShowHolder = showHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        tvdbid = bundle.getString(TVDBID);
        // newInstance always stores the key, so this default matters only for arguments built
        // elsewhere. Unknown values still reach displayList's default branch.
        type = bundle.getInt(TYPE, Constants.SHOW_DIALOG_EPISODE);
        // Whether the swipe hint was shown before; displayList sets it once it shows the hint.
        mGestureState = mBaseUser.getShowState();
        // Filled only by the detail response. onCreateView returns early on reuse, so the request
        // runs and these lists fill once per fragment.
        mSeasons = new ArrayList<String>();
        mEpisodes = new ArrayList<List<JSONObject>>();
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewGroup != null) {
            return mViewGroup;
        }
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_show, null);

        mBack = (ImageView) mViewGroup.findViewById(R.id.back_bar_back);
        mFocusYes = (TextView) mViewGroup.findViewById(R.id.show_focus_yes);
        mFocusNo = (TextView) mViewGroup.findViewById(R.id.show_focus_no);
        mImage = (ImageView) mViewGroup.findViewById(R.id.show_image);
        mNameCn = (TextView) mViewGroup.findViewById(R.id.show_name_cn);
        mNameEn = (TextView) mViewGroup.findViewById(R.id.show_name_en);
        mInfo = (TextView) mViewGroup.findViewById(R.id.show_info);
        mEpisode = (TextView) mViewGroup.findViewById(R.id.show_episode);
        mNews = (TextView) mViewGroup.findViewById(R.id.show_news);
        mIntroduction = (TextView) mViewGroup.findViewById(R.id.show_introduction);
        mSeasonList = (HListView) mViewGroup.findViewById(R.id.show_horizontal_list);
        mList = (ListView) mViewGroup.findViewById(R.id.show_vertical_list);

        // Passes this fragment twice, as the EpisodeStateManager that receives watch changes and
        // as the creator that opens episode dialogs.
        mEpisodeAdapter = new ShowEpisodeAdapter(mActivity, mActivity.getWindowWidth() / 3,
                mActivity.getClickThreshold(), this, this);
        mNewsAdapter = new ShowNewsAdapter(mActivity);
        mIntroductionAdapter = new ShowIntroductionAdapter(mActivity);

        mBack.setOnClickListener(onClickListener);
        mFocusYes.setOnClickListener(onClickListener);
        mFocusNo.setOnClickListener(onClickListener);
        mEpisode.setOnClickListener(onClickListener);
        mNews.setOnClickListener(onClickListener);
        mIntroduction.setOnClickListener(onClickListener);

        // A season tap shows that season's episodes and moves the highlight to it.
        mSeasonList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                // The season is made active before the data swap, so getActive in
                // updateWatchProgress always matches the season on screen.
                mSeasonAdapter.setActive(position);
                mSeasonAdapter.notifyDataSetChanged();
                mEpisodeAdapter.setData(mEpisodes.get(position));
                mEpisodeAdapter.notifyDataSetChanged();
                // Scrolls back to the first episode of the newly chosen season.
                mList.setSelection(0);
            }
        });

        // Only news rows open something from the list; episode rows open their episode themselves.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == Constants.SHOW_DIALOG_NEWS) {
                    try {
                        JSONObject jsonObject = (JSONObject) mNewsAdapter.getItem(position);
                        NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(jsonObject.getString("id"));
                        DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // This first call runs with empty adapters, so the episode branch skips the hint; the call
        // after the response can show it.
        displayList();
        loadData(mURLHelper.getShowDetail(tvdbid));

        return mViewGroup;
    }

    /**
     * Shows the list of the current tab; the season row only goes with the episodes.
     */
    private void displayList() {
        // Clearing all three before selecting one keeps exactly one tab highlighted.
        mEpisode.setSelected(false);
        mNews.setSelected(false);
        mIntroduction.setSelected(false);
        switch (type) {
            case Constants.SHOW_DIALOG_NEWS:
                mNews.setSelected(true);
                mSeasonList.setVisibility(View.GONE);
                mList.setAdapter(mNewsAdapter);
                break;
            case Constants.SHOW_DIALOG_INTRODUCTION:
                mIntroduction.setSelected(true);
                mSeasonList.setVisibility(View.GONE);
                mList.setAdapter(mIntroductionAdapter);
                break;
            default:
                mEpisode.setSelected(true);
                mSeasonList.setVisibility(View.VISIBLE);
                mList.setAdapter(mEpisodeAdapter);
                // The hint needs rows and a laid-out list, since its offset is the list's screen
                // top minus the title bar height. Example: a list top at 300 px with a 75 px title
                // bar places it at 225.
                if (!mGestureState && mEpisodeAdapter.getCount() > 0) {
                    int[] location = new int[2];
                    mList.getLocationOnScreen(location);
                    GestureDialogFragment gestureDialogFragment = GestureDialogFragment.newInstance(
                            "右滑设置该集已观看", Constants.GESTURE_RIGHT,
                            location[1] - mActivity.getTitleBarHeight());
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), gestureDialogFragment, "gesture_dialog");
                    // setShowState stops the hint in later dialogs, and mGestureState stops a
                    // repeat on the next tab switch in this one.
                    mBaseUser.setShowState();
                    mGestureState = true;
                }
                break;
        }
    }

    /**
     * Shows "follow" for a show not followed and "unfollow" for a followed one.
     */
    private void setFocus(boolean followed) {
        if (followed) {
            mFocusYes.setVisibility(View.GONE);
            mFocusNo.setVisibility(View.VISIBLE);
        } else {
            mFocusYes.setVisibility(View.VISIBLE);
            mFocusNo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads Showdetail: showCname, showEname, img, info, followed; seasons (oldest first), each
     * with its seasonNum and its episodes (newest first, the rows ShowEpisodeAdapter reads); news
     * (id, title, img2); introduction (text).
     */
    private void loadData(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each getString throws on a missing key and skips the rest of
                            // parsing, but displayList still runs after the catch.
                            mNameCn.setText(response.getString("showCname"));
                            mNameEn.setText(response.getString("showEname"));
                            mInfo.setText(response.getString("info"));
                            mImageLoader.displayImage(response.getString("img"), mImage);
                            setFocus(response.getBoolean("followed"));

                            JSONArray jsonArray = response.getJSONArray("seasons");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; ++i) {
                                JSONObject season = jsonArray.getJSONObject(i);
                                // The season number is wrapped in the label text; for example,
                                // seasonNum "3" becomes the third-season label.
                                mSeasons.add("第" + season.getString("seasonNum") + "季");
                                JSONArray episodes = season.getJSONArray("episodes");
                                int n = episodes.length();
                                List<JSONObject> lists = new ArrayList<JSONObject>(n);
                                for (int j = 0; j < n; ++j) {
                                    lists.add(episodes.getJSONObject(j));
                                }
                                mEpisodes.add(lists);
                            }
                            // The season adapter starts on the last season, so its episodes are
                            // shown first.
                            mSeasonAdapter = new ShowSeasonAdapter(mActivity, mSeasons);
                            mSeasonList.setAdapter(mSeasonAdapter);
                            // With no seasons mEpisodes is empty, so any index into it would
                            // throw; the episode adapter then stays empty.
                            if (length > 0) {
                                mEpisodeAdapter.setData(mEpisodes.get(mSeasonAdapter.getActive()));
                            }

                            // News and introduction rows are appended without clearing; this is
                            // safe because the detail is fetched only once.
                            jsonArray = response.getJSONArray("news");
                            length = jsonArray.length();
                            for (int i = 0; i < length; ++i) {
                                mNewsAdapter.addItem(jsonArray.getJSONObject(i));
                            }

                            jsonArray = response.getJSONArray("introduction");
                            length = jsonArray.length();
                            for (int i = 0; i < length; ++i) {
                                mIntroductionAdapter.addItem(jsonArray.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so whatever parsed is shown, and the
                        // now-filled episode adapter gets its hint check.
                        displayList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Follows (Constants.SELECTION_OPERATION_SET) or unfollows (SELECTION_OPERATION_UNSET) the
     * show; once the server has it, the cached lists and the opening fragment are told.
     */
    private void updateShowSelection(final int operation) {
        // The operation goes into the URL, and the response body is ignored: any successful answer
        // counts.
        String url = mURLHelper.getUpdateShowSelection(tvdbid, Constants.SELECTION_TYPE_SHOW, operation);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The buttons flip only after the server succeeds; on error they stay as
                        // they were.
                        if (operation == Constants.SELECTION_OPERATION_SET) {
                            mDataManager.addFocusOnShow();
                            setFocus(true);
                            if (mShowHolder != null) {
                                mShowHolder.refreshAfterAddFocusOnShow(tvdbid);
                            }
                        } else {
                            mDataManager.cancelFocusOnShow(tvdbid);
                            setFocus(false);
                            if (mShowHolder != null) {
                                mShowHolder.refreshAfterCancelFocusOnShow(tvdbid);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        mNetworkHelper.add(stringRequest, mActivity);
    }

    /**
     * ShowEpisodeAdapter has already spread the change within the shown season; a watched mark
     * also covers every earlier season and an unwatched mark every later one.
     */
    @Override
    public void updateWatchProgress(int state, String episodeId) {
        // Seasons run oldest first, so lower indices are earlier seasons. Example: with 4 seasons
        // and season 2 active, watched marks seasons 0 and 1 as "true", while unwatched marks
        // season 3 as "false".
        int active = mSeasonAdapter.getActive();
        try {
            if (state == Constants.WATCH_PROGRESS_WATCHED) {
                for (int i = 0; i < active; ++i) {
                    for (JSONObject jsonObject : mEpisodes.get(i)) {
                        // Edits the shared episode objects in place, so switching to those seasons
                        // shows the new marks without another request.
                        jsonObject.put("watched", "true");
                    }
                }
            } else {
                for (int i = active + 1; i < mEpisodes.size(); ++i) {
                    for (JSONObject jsonObject : mEpisodes.get(i)) {
                        jsonObject.put("watched", "false");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The local marks were applied before this request and are not rolled back if it fails.
        String url = mURLHelper.getUpdateWatchProgress(episodeId, state);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The cache is invalidated only once the server has taken the change.
                        setWatchProgressUpdated();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        mNetworkHelper.add(stringRequest, mActivity);
    }

    /**
     * The cached follow list no longer matches the server, so it is dropped and reloaded on next
     * use.
     */
    @Override
    public void setWatchProgressUpdated() {
        mDataManager.changeWatchOnShow();
    }

    @Override
    public void createEpisodeDialogFragment(String episodeid) {
        // Opened from this dialog's fragment manager, so the episode dialog stacks above the show
        // dialog.
        EpisodeDialogFragment episodeDialogFragment = EpisodeDialogFragment.newInstance(episodeid);
        DialogFragmentCreator.createDialogFragment(getFragmentManager(), episodeDialogFragment, "episode_dialog");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_bar_back:
                    dismiss();
                    break;
                case R.id.show_focus_yes:
                    updateShowSelection(Constants.SELECTION_OPERATION_SET);
                    break;
                case R.id.show_focus_no:
                    updateShowSelection(Constants.SELECTION_OPERATION_UNSET);
                    break;
                case R.id.show_episode:
                    // Tab switches only swap adapters and highlights; no request is made, because
                    // all three adapters were filled by the one detail response.
                    type = Constants.SHOW_DIALOG_EPISODE;
                    displayList();
                    break;
                case R.id.show_news:
                    type = Constants.SHOW_DIALOG_NEWS;
                    displayList();
                    break;
                case R.id.show_introduction:
                    type = Constants.SHOW_DIALOG_INTRODUCTION;
                    displayList();
                    break;
            }
        }
    };

}
