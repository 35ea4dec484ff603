/*
 * Shows a two-page rating dialog for one episode. Page 0 shows the average score as five stars,
 * the comment list and friends watching the show; page 1 lets the user pick 0 to 5 stars and type
 * a comment. newInstance packs the arguments, onCreate unpacks them and allocates the star arrays,
 * and onCreateView builds both pages once, wires the pager and starts Volley loads for comments
 * and friends. Sending gathers the rating into fields on the UI thread, starts a worker thread
 * that makes the HTTP request from those fields, and posts the outcome back to the UI thread.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.RateCommentAdapter;
import com.yzq.ikan.adapter.RateFriendAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.util.User;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateDialogFragment extends MyDialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a key changed in one place must change in
     * both.
     */
    private static final String EID = "eid";
    private static final String NAME = "name";
    private static final String EPISODE = "episode";
    private static final String SCORE = "score";
    private static final String NUM = "num";
    private static final String RAGEID = "rageid";
    private static final String TVDBID = "tvdbid";
    private ViewPager mViewPager;
    private TextView mTitle;
    private TextView mComment;
    private ImageButton mSend;
    private ImageButton mBack;
    private TextView mRateNo;
    private TextView mScore;
    private TextView mNum;
    private HListView mFriends;
    private ListView mComments;
    /**
     * Five stars each. mScores shows the average on page 0, mRates holds the user's choice on page
     * 1, and the number of selected mRates becomes the rating.
     */
    private ImageView[] mScores;
    private ImageView[] mRates;
    private String score;
    private String title;
    private String eid;
    private String rageid;
    private String tvdbid;
    /**
     * rating, comment, username and avatar are set by sendRate before the worker thread starts and
     * are read by runnable; Thread.start makes those writes visible to that thread.
     */
    private int rating;
    private String comment;
    private String username;
    private String avatar;
    private String num;
    private EditText mInput;

    /**
     * rating and ratingusernumber are kept as strings. The score may arrive as the text null,
     * which onCreateView checks for.
     */
    public static RateDialogFragment newInstance(String name, String episode,
                                                 String eid, String tvdbid, String rageid, String rating, String ratingusernumber) {
        RateDialogFragment fragment = new RateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(NAME, name);
        bundle.putString(EPISODE, episode);
        bundle.putString(EID, eid);
        bundle.putString(SCORE, rating);
        bundle.putString(NUM, ratingusernumber);
        bundle.putString(RAGEID, rageid);
        bundle.putString(TVDBID, tvdbid);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, so the fragment must be built through newInstance. The
        // title is the name and the episode joined by a space.
        Bundle bundle = getArguments();
        eid = bundle.getString(EID);
        title = bundle.getString(NAME) + " " + bundle.getString(EPISODE);
        score = bundle.getString(SCORE);
        num = bundle.getString(NUM);
        rageid = bundle.getString(RAGEID);
        tvdbid = bundle.getString(TVDBID);
        // Allocated here because onCreateView fills them and the click handlers index them from 0
        // to 4.
        mRates = new ImageView[5];
        mScores = new ImageView[5];

        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is kept in mViewGroup, so a re-created view returns the same pages, star
        // states and typed text without loading anything again.
        if (mViewGroup != null)
            return mViewGroup;
        else {
            mViewGroup = (ViewGroup) inflater.inflate(
                    R.layout.dialogfragment_rate, null);
            mTitle = (TextView) mViewGroup.findViewById(R.id.rate_title);
            mViewPager = (ViewPager) mViewGroup
                    .findViewById(R.id.rate_viewpager);
            mBack = (ImageButton) mViewGroup.findViewById(R.id.rate_back);
            mSend = (ImageButton) mViewGroup.findViewById(R.id.rate_send);
            mBack.setVisibility(View.INVISIBLE);
            mSend.setVisibility(View.INVISIBLE);

            View view = inflater.inflate(R.layout.view_rate_1, null);
            mScore = (TextView) view.findViewById(R.id.rate_score);
            mNum = (TextView) view.findViewById(R.id.rate_num);
            mComment = (TextView) view.findViewById(R.id.rate_comment);
            mScores[0] = (ImageView) view.findViewById(R.id.rate_star_0);
            mScores[1] = (ImageView) view.findViewById(R.id.rate_star_1);
            mScores[2] = (ImageView) view.findViewById(R.id.rate_star_2);
            mScores[3] = (ImageView) view.findViewById(R.id.rate_star_3);
            mScores[4] = (ImageView) view.findViewById(R.id.rate_star_4);
            mComments = (ListView) view.findViewById(R.id.rate_comments);
            mRateNo = (TextView) view.findViewById(R.id.rate_no);
            mFriends = (HListView) view.findViewById(R.id.rate_friends);

            View input = inflater.inflate(R.layout.view_rate_2, null);
            mRates[0] = (ImageView) input.findViewById(R.id.rate_user_0);
            mRates[1] = (ImageView) input.findViewById(R.id.rate_user_1);
            mRates[2] = (ImageView) input.findViewById(R.id.rate_user_2);
            mRates[3] = (ImageView) input.findViewById(R.id.rate_user_3);
            mRates[4] = (ImageView) input.findViewById(R.id.rate_user_4);
            mInput = (EditText) input.findViewById(R.id.rate_input);

            // Every user star starts unselected, which gives a rating of 0 until one is tapped.
            for (int i = 0; i < 5; i++)
                mRates[i].setSelected(false);

            // A score equal to the text null means no ratings. The page then shows 0.0, zero
            // raters and empty stars, and the comment list is not requested.
            if (score.equalsIgnoreCase("null")) {
                mScore.setText("0.0");
                mNum.setText("0人已评论");
                for (int i = 0; i < 5; i++)
                    mScores[i].setSelected(false);
            } else {
                // before counts the full stars and after rounds to the nearest whole. For 3.7,
                // before is 3 and after is 4, so stars 0 to 2 are lit, star 4 is cleared and star
                // 3 gets the half image. For 3.2, after equals before and star 3 is cleared. For
                // 5.0 every star is lit, and the before < 5 guard keeps index 5 out of range.
                double average = Double.valueOf(score);
                int after = (int) (average + 0.5);
                int before = (int) average;
                for (int i = 0; i < before; i++)
                    mScores[i].setSelected(true);
                for (int i = before + 1; i < 5; i++)
                    mScores[i].setSelected(false);
                if (before < 5) {
                    if (after == before)
                        mScores[before].setSelected(false);
                    else
                        mScores[before].setImageResource(R.drawable.star_half);
                }
                mScore.setText(score);
                mNum.setText(num + "人已评论");

                String url = mURLHelper.getEpisodeCommentList(rageid);
                loadCommentsData(url);
            }

            // Page 0 is the details view and page 1 the input view; onPageChangeListener switches
            // the title and the back and send buttons to match.
            List<View> views = new ArrayList<View>(2);
            views.add(view);
            views.add(input);
            MyPagerAdapter pagerAdapter = new MyPagerAdapter(views);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(0);
            mViewPager.setOnPageChangeListener(onPageChangeListener);

            mTitle.setText(title);
            mSend.setOnClickListener(onClickListener);
            mBack.setOnClickListener(onClickListener);
            mComment.setOnClickListener(onClickListener);
            for (int i = 0; i < 5; i++)
                mRates[i].setOnClickListener(onClickListener);

            // Friends are loaded whether or not a score exists, unlike the comment list.
            String url = mURLHelper.getFriendsInTheShow(tvdbid, eid);
            loadFriendsData(url);

            return mViewGroup;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // rate_comment opens page 1 and rate_back returns to page 0; a star tap passes its
            // index to updateRateView.
            switch (view.getId()) {
                case R.id.rate_back:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.rate_comment:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.rate_user_0:
                    updateRateView(0);
                    break;
                case R.id.rate_user_1:
                    updateRateView(1);
                    break;
                case R.id.rate_user_2:
                    updateRateView(2);
                    break;
                case R.id.rate_user_3:
                    updateRateView(3);
                    break;
                case R.id.rate_user_4:
                    updateRateView(4);
                    break;
                case R.id.rate_send:
                    // A true result only means the request thread was started. The runnable
                    // shows the result once the server has answered.
                    if (!sendRate()) {
                        Toast.makeText(mActivity, "评论发送失败", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    };

    /**
     * Tapping star i toggles it. If it becomes selected, the stars below are lit and those above
     * cleared, so tapping star 2 with none lit gives 3 stars. If it becomes cleared, only the
     * stars above are cleared: with stars 0 to 3 lit, tapping star 2 leaves stars 0 and 1, a
     * rating of 2.
     */
    private void updateRateView(int i) {
        boolean res = !mRates[i].isSelected();
        mRates[i].setSelected(res);
        if (res) {
            for (int j = 0; j < i; j++)
                mRates[j].setSelected(true);
            for (int j = i + 1; j < 5; j++)
                mRates[j].setSelected(false);
        } else
            for (int j = i + 1; j < 5; j++)
                mRates[j].setSelected(false);
    }

    /**
     * Counts the lit stars for a rating of 0 to 5, and URL-encodes comment and username as UTF-8
     * so they can go into the request URL. Returns false only if encoding throws; otherwise it
     * starts the worker thread and returns true at once.
     */
    private boolean sendRate() {
        rating = 0;
        for (int i = 0; i < 5; i++)
            rating += mRates[i].isSelected() ? 1 : 0;
        comment = mInput.getText().toString();
        username = User.getInstance(mActivity).getUsername();
        avatar = User.getInstance(mActivity).getAvatar();

        try {
            comment = URLEncoder.encode(comment, "utf-8");
            username = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        Thread thread = new Thread(runnable);
        thread.start();

        return true;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Set to true only after the whole response has been read without an exception.
            boolean sent = false;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(mURLHelper.getRateEpisode(eid, rating,
                        comment, username, avatar));
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.connect();

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                // The response is only written to the log. An error status throws above.
                while ((line = bufferedReader.readLine()) != null)
                    Log.i("line", line);

                bufferedReader.close();
                sent = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // also on the error path, which closes the response stream with it
                if (connection != null)
                    connection.disconnect();
            }
            final boolean res = sent;
            // The toast and dismiss must run on the UI thread. On success the dialog closes; on
            // failure it stays open and keeps the typed text for another try.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (res) {
                        Toast.makeText(mActivity, "评论发送成功", Toast.LENGTH_LONG)
                                .show();
                        RateDialogFragment.this.dismiss();
                    } else {
                        Toast.makeText(mActivity, "评论发送失败", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    };

    /**
     * Volley delivers the response on the main thread, so the adapter is set directly. A missing
     * commentList key is only logged and leaves the list without an adapter; network errors are
     * ignored.
     */
    private void loadCommentsData(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<JSONObject> infos;
                        try {
                            JSONArray array = jsonObject
                                    .getJSONArray("commentList");
                            int length = array.length();
                            infos = new ArrayList<JSONObject>(length);
                            for (int i = 0; i < length; i++) {
                                JSONObject o = array.getJSONObject(i);
                                infos.add(o);
                            }

                            MyBaseAdapter adapter = new RateCommentAdapter(
                                    mActivity, infos);
                            mComments.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Works like loadCommentsData, but the friends list replaces the mRateNo text only when the
     * array has at least one entry. An empty array, a missing key or a network error leaves page 0
     * as inflated.
     */
    private void loadFriendsData(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<JSONObject> infos;
                        try {
                            JSONArray array = jsonObject
                                    .getJSONArray("friends");
                            int length = array.length();
                            if (length > 0) {
                                infos = new ArrayList<JSONObject>(length);
                                for (int i = 0; i < length; i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    infos.add(o);
                                }

                                MyBaseAdapter adapter = new RateFriendAdapter(
                                        mActivity, infos);
                                mFriends.setAdapter(adapter);
                                mRateNo.setVisibility(View.GONE);
                                mFriends.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 hides back and send, since nothing can be sent from the details page;
            // page 1 shows both buttons and prefixes the title.
            if (position == 0) {
                mBack.setVisibility(View.INVISIBLE);
                mSend.setVisibility(View.INVISIBLE);
                mTitle.setText(title);
            } else {
                mBack.setVisibility(View.VISIBLE);
                mSend.setVisibility(View.VISIBLE);
                mTitle.setText("评论 " + title);
            }
        }
    };
}
