/*
 * Runs a first-launch setup wizard inside a frameless, translucent dialog. The wizard is a
 * five-page pager: the user may first pick shows to follow, then set push-notification options.
 * When the view is built, two requests start in parallel: the followed-show count decides whether
 * the two show-picking pages stay or are dropped, and the stored preferences fill the push pages
 * through setView. Picked show ids collect in one shared set that both picking lists toggle and
 * redraw against. The last page's next button sends the picks, saves the preferences through
 * saveSet, marks setup done and dismisses the dialog, which starts the next fragment.
 */
package com.yzq.ikan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.adapter.Init2Adapter;
import com.yzq.ikan.adapter.InitShowAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.adapter.base.MyPagerAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.ShowManager;
import com.yzq.ikan.util.URLHelper;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as ShowManager and ShowSet for its own adapters, which receive this instance and can ask
 * hasShow about each row.
 */
public class InitDialogFragment extends MyDialogFragment implements ShowManager, InitShowAdapter.ShowSet {
    /**
     * Back buttons of pages two to five; each moves the pager one page left.
     */
    private ImageButton mBack2;
    private ImageButton mBack3;
    private ImageButton mBack4;
    private ImageButton mBack5;
    //第一页
    private HListView mHot;
    /**
     * Page-one adapters, one per recommendation group; loadNewUserShowData fills them by group
     * index 0 to 3 in this field order.
     */
    private MyBaseAdapter mHotAdapter;
    private HListView m2014_autumn;
    private MyBaseAdapter m2014_autumnAdapter;
    private HListView m2014_summer;
    private MyBaseAdapter m2014_summerAdapter;
    private HListView m2013;
    private MyBaseAdapter m2013Adapter;
    private TextView mHint1;
    /**
     * Next buttons of the push pages; the one on the last page finishes the wizard instead of
     * paging.
     */
    private TextView mNext3;
    private TextView mNext4;
    private TextView mNext5;
    private TextView mTitle1;
    private TextView mHint2;


    //第二页
    private ListView mList2;
    /**
     * Searchable list of every show name; it must implement Filterable because the input watcher
     * casts it to that type.
     */
    private MyBaseAdapter m2Adapter;
    private EditText mInput;
    private TextView mTitle2;
    //第三页
    private ImageButton mMiandaraoButton;
    private TextView mMiandarao1Content;
    private LinearLayout mMiandarao;
    /**
     * Quiet-hours start and end, as hours of the day; -1 from the server means the feature is off,
     * and setView replaces it with the defaults before display.
     */
    private int mMiandaoraoStart;
    private int mMiandaraoEnd;
    //第四页
    private ImageButton mJujibochuButton;
    private LinearLayout mJujibochu;
    private TextView mJujibochu1Content;
    /**
     * Single hour for this push; -1 means off, as with the other time fields.
     */
    private int mJujibochuTime;

    private ImageButton mZaixianziyuanButton;
    private TextView mZaixianziyuan1Content;
    private LinearLayout mZaixianziyuan;
    private TextView mZaixianziyuan2Content;
    private LinearLayout mZaixianziyuan_time;
    /**
     * Index into mZaixianziyuanHintFrequencies: 0 pushes on every update and hides the time row, 1
     * sends one daily summary at mZaixianziyuanTime.
     */
    private int mZaixianziyuanFrequency;
    private int mZaixianziyuanTime;
    /**
     * Label order must match the frequency indexes and the item order offered by the frequency
     * picker dialog.
     */
    private final String[] mZaixianziyuanHintFrequencies = new String[]{"当在线资源更新时", "每天总结成一条消息"};
    //第五页
    private ImageButton mXinwenButton;
    private TextView mXinwen1Content;
    private TextView mXinwen2Content;
    private TextView mXinwen3Content;
    private LinearLayout mXinwen;
    private LinearLayout mXinwen_time;
    /**
     * Index 0 to 2 into mXinwenHintTypes; it is saved as the news filter whether or not news push
     * is on.
     */
    private int mXinwenType;
    private int mXinwenFrequency;
    /**
     * Daily summary hour for news; as stored on the server, 24 means per-event push and -1 means
     * off.
     */
    private int mXinwenTime;
    /**
     * Three labels matching the three options of the type picker and the clamp to 2 in
     * getAppPreference.
     */
    private final String[] mXinwenHintTypes = new String[]{"所有新闻", "重磅新闻", "超重磅新闻"};
    private final String[] mXinwenHintFrequencies = new String[]{"当新闻发生时", "每天总结成一条消息"};

    private ImageButton mRibaoButton;
    private TextView mRibao1Content;
    private LinearLayout mRibao;
    /**
     * Hour of the daily report push; -1 means off.
     */
    private int mRibaoTime;

    /**
     * Ids of the shows picked on pages one and two. One set serves both lists, hasShow and the
     * final follow request, so a show picked on either page counts once.
     */
    private Set<String> mShows;
    /**
     * Gets its adapter only when the followed-show count arrives, with either all five pages or
     * the last three.
     */
    private ViewPager mViewPager;
    /**
     * Pages in order; skipShowPicking removes by index, so the first two entries must stay the
     * picking pages.
     */
    private List<View> mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView builds the adapters, which are handed this fragment and
        // may call hasShow.
        mShows = new HashSet<>();
        // No frame and a translucent theme, so only the inflated page layouts are seen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is reused if the base class already holds one, so the listeners and
        // requests below run only on the first build.
        if (mViewGroup != null) {
            return mViewGroup;
        } else {
            // Page views are inflated with a null parent; the pager adapter attaches them later.
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_init, null);
            mViewPager = (ViewPager) mViewGroup.findViewById(R.id.init_viewpager);
            //第一页
            View view_1 = inflater.inflate(R.layout.view_init_1, null);
            mHot = (HListView) view_1.findViewById(R.id.init_list_hot);
            // Each list gets its own adapter instance, all sharing this fragment as the selection
            // source.
            mHotAdapter = new InitShowAdapter(mActivity, this);
            mHot.setAdapter(mHotAdapter);
            m2014_autumn = (HListView) view_1.findViewById(R.id.init_list_2014_autumn);
            m2014_autumnAdapter = new InitShowAdapter(mActivity, this);
            m2014_autumn.setAdapter(m2014_autumnAdapter);
            m2014_summer = (HListView) view_1.findViewById(R.id.init_list_2014_summer);
            m2014_summerAdapter = new InitShowAdapter(mActivity, this);
            m2014_summer.setAdapter(m2014_summerAdapter);
            m2013 = (HListView) view_1.findViewById(R.id.init_list_2013);
            m2013Adapter = new InitShowAdapter(mActivity, this);
            m2013.setAdapter(m2013Adapter);
            mHint1 = (TextView) view_1.findViewById(R.id.init1_hint);
            mTitle1 = (TextView) view_1.findViewById(R.id.title_bar_title);
            // This title is later replaced by the picked count, as is mTitle2.
            mTitle1.setText(R.string.init_1_title);
            //第二页
            View view_2 = inflater.inflate(R.layout.view_init_2, null);
            mList2 = (ListView) view_2.findViewById(R.id.init2_list);
            m2Adapter = new Init2Adapter(mActivity, this);
            mList2.setAdapter(m2Adapter);
            mBack2 = (ImageButton) view_2.findViewById(R.id.init2_back);
            mInput = (EditText) view_2.findViewById(R.id.init2_input);
            mHint2 = (TextView) view_2.findViewById(R.id.init2_hint);
            mTitle2 = (TextView) view_2.findViewById(R.id.init2_title);
            //第三页
            //推送第一页
            View view_3 = inflater.inflate(R.layout.view_init_3, null);
            // Pages three to five hold push settings. Each option pairs a switch button, a
            // container shown while the switch is selected, and clickable rows that open picker
            // dialogs.
            mBack3 = (ImageButton) view_3.findViewById(R.id.push_back3);
            mNext3 = (TextView) view_3.findViewById(R.id.push_next3);
            mMiandaraoButton = (ImageButton) view_3.findViewById(R.id.push_miandaorao_button);
            mMiandarao = (LinearLayout) view_3.findViewById(R.id.push_miandaorao);
            mMiandarao1Content = (TextView) view_3.findViewById(R.id.push_miandaorao_1_content);
            //第四页
            View view_4 = inflater.inflate(R.layout.view_init_4, null);
            mBack4 = (ImageButton) view_4.findViewById(R.id.push_back4);
            mNext4 = (TextView) view_4.findViewById(R.id.push_next4);
            mJujibochuButton = (ImageButton) view_4.findViewById(R.id.push_jujibochu_button);
            mJujibochu = (LinearLayout) view_4.findViewById(R.id.push_jujibochu);
            mJujibochu1Content = (TextView) view_4.findViewById(R.id.push_jujibochu_1_content);
            mZaixianziyuanButton = (ImageButton) view_4.findViewById(R.id.push_zaixianziyuan_button);
            mZaixianziyuan = (LinearLayout) view_4.findViewById(R.id.push_zaixianziyuan);
            mZaixianziyuan1Content = (TextView) view_4.findViewById(R.id.push_zaixianziyuan_1_content);
            mZaixianziyuan_time = (LinearLayout) view_4.findViewById(R.id.push_zaixianziyuan_time);
            mZaixianziyuan2Content = (TextView) view_4.findViewById(R.id.push_zaixianziyuan_2_content);


            View view_5 = inflater.inflate(R.layout.view_init_5, null);
            mBack5 = (ImageButton) view_5.findViewById(R.id.push_back5);
            mNext5 = (TextView) view_5.findViewById(R.id.push_next5);

            mXinwenButton = (ImageButton) view_5.findViewById(R.id.push_xinwen_button);
            mXinwen = (LinearLayout) view_5.findViewById(R.id.push_xinwen);
            mXinwen1Content = (TextView) view_5.findViewById(R.id.push_xinwen_1_content);
            mXinwen2Content = (TextView) view_5.findViewById(R.id.push_xinwen_2_content);
            mXinwen_time = (LinearLayout) view_5.findViewById(R.id.push_xinwen_time);
            mXinwen3Content = (TextView) view_5.findViewById(R.id.push_xinwen_3_content);

            mRibaoButton = (ImageButton) view_5.findViewById(R.id.push_ribao_button);
            mRibao = (LinearLayout) view_5.findViewById(R.id.push_ribao);
            mRibao1Content = (TextView) view_5.findViewById(R.id.push_ribao_1_content);
            // The order here fixes page positions: 0 and 1 are the picking pages, 2 to 4 the push
            // pages.
            mViews = new ArrayList<>(5);
            mViews.add(view_1);
            mViews.add(view_2);
            mViews.add(view_3);
            mViews.add(view_4);
            mViews.add(view_5);

            // On reaching a picking page its adapters are refreshed, so a show toggled on the
            // other picking page shows its new state here.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Position 0 holds four lists, so all four adapters are refreshed together.
                    if (i == 0) {
                        mHotAdapter.notifyDataSetChanged();
                        m2014_autumnAdapter.notifyDataSetChanged();
                        m2014_summerAdapter.notifyDataSetChanged();
                        m2013Adapter.notifyDataSetChanged();
                    } else if (i == 1) {
                        m2Adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // One listener serves every button and row, dispatching on view id.
            mBack2.setOnClickListener(onClickListener);
            mHint1.setOnClickListener(onClickListener);
            mHint2.setOnClickListener(onClickListener);
            mBack3.setOnClickListener(onClickListener);
            mNext3.setOnClickListener(onClickListener);
            mBack4.setOnClickListener(onClickListener);
            mNext4.setOnClickListener(onClickListener);
            mBack5.setOnClickListener(onClickListener);
            mNext5.setOnClickListener(onClickListener);
            mMiandaraoButton.setOnClickListener(onClickListener);
            mMiandarao1Content.setOnClickListener(onClickListener);
            mJujibochuButton.setOnClickListener(onClickListener);
            mJujibochu1Content.setOnClickListener(onClickListener);
            mZaixianziyuanButton.setOnClickListener(onClickListener);
            mZaixianziyuan1Content.setOnClickListener(onClickListener);
            mZaixianziyuan2Content.setOnClickListener(onClickListener);
            mXinwenButton.setOnClickListener(onClickListener);
            mXinwen1Content.setOnClickListener(onClickListener);
            mXinwen2Content.setOnClickListener(onClickListener);
            mXinwen3Content.setOnClickListener(onClickListener);
            mRibaoButton.setOnClickListener(onClickListener);
            mRibao1Content.setOnClickListener(onClickListener);
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                // Each keystroke restarts the adapter's filter on the full text typed so far,
                // narrowing the name list.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    ((Filterable) m2Adapter).getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // HListView uses its own AdapterView type, so these rows need MyOnItemClickListener
            // rather than the android listener used for mList2.
            mHot.setOnItemClickListener(new MyOnItemClickListener(mHotAdapter));
            m2014_autumn.setOnItemClickListener(new MyOnItemClickListener(m2014_autumnAdapter));
            m2014_summer.setOnItemClickListener(new MyOnItemClickListener(m2014_summerAdapter));
            m2013.setOnItemClickListener(new MyOnItemClickListener(m2013Adapter));
            // Clicking a name toggles its tvdbid in mShows; a second click on the same show
            // removes it again.
            mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        JSONObject item = (JSONObject) m2Adapter.getItem(i);
                        String tvdbid = item.getString("tvdbid");
                        // The id comes from the filtered adapter's item at the clicked position,
                        // so toggling works while a search narrows the list.
                        if (mShows.contains(tvdbid)) {
                            mShows.remove(tvdbid);
                        } else {
                            mShows.add(tvdbid);
                        }
                        // Both picking pages show the same count; for example, picking two shows
                        // on page one and one on page two shows 3 on both.
                        mTitle1.setText(mShows.size() + "已选择");
                        mTitle2.setText(mShows.size() + "已选择");
                        // Redraw so the row reflects its new selected state.
                        m2Adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The back key walks the wizard backwards instead of closing the dialog at once.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    boolean consumed = false;
                    // Only key-down acts, so one press moves one page; the matching key-up falls
                    // through and returns false.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            int currentItem = mViewPager.getCurrentItem();
                            // Any page after the first steps back one page and consumes the key.
                            if (currentItem > 0) {
                                mViewPager.setCurrentItem(currentItem - 1);
                                consumed = true;
                            } else {
                                // On the first page the dialog is dismissed, which also starts the
                                // next fragment, but the event is left unconsumed.
                                dismiss();
                            }
                        }
                    }
                    return consumed;
                }
            });

            // Both requests run asynchronously; the page set and the push values appear only when
            // their responses arrive, in either order.
            getShowNumberFromServer();
            getAppPreference();
            return mViewGroup;
        }
    }

    /**
     * Fills the four page-one lists from the recommendation response, one group per list.
     */
    private void loadNewUserShowData(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Expects a groups array whose entries each hold a shows array of show
                            // objects.
                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                            int groupLength = jsonArray.length();
                            for (int i = 0; i < groupLength; i++) {
                                JSONObject group = jsonArray.getJSONObject(i);
                                JSONArray shows = group.getJSONArray("shows");
                                int showLength = shows.length();
                                List<JSONObject> data = new ArrayList<>(showLength);
                                for (int j = 0; j < showLength; j++) {
                                    data.add(shows.getJSONObject(j));
                                }
                                // Group 0 goes to the hot list and groups 1 to 3 to the next
                                // lists; any later group falls back to the hot adapter and
                                // replaces its data.
                                MyBaseAdapter myBaseAdapter = mHotAdapter;
                                switch (i) {
                                    case 0:
                                        myBaseAdapter = mHotAdapter;
                                        break;
                                    case 1:
                                        myBaseAdapter = m2014_autumnAdapter;
                                        break;
                                    case 2:
                                        myBaseAdapter = m2014_summerAdapter;
                                        break;
                                    case 3:
                                        myBaseAdapter = m2013Adapter;
                                        break;
                                }
                                // A JSONException in one group ends the loop, and lists already
                                // filled keep their data.
                                myBaseAdapter.setData(data);
                                myBaseAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, and the lists stay empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Loads every show name for the searchable page-two list.
     */
    private void loadData(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("showList");
                    // The list is stored in the data manager first, and the adapter reads it back
                    // from there.
                    mDataManager.setAllShowData(jsonArray);
                    m2Adapter.setData(mDataManager.getAllShowData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, so the list redraws with whatever data it
                // holds.
                m2Adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }

    /**
     * Sends one request to follow shows; the id may be a comma-joined list, as built by the final
     * next button.
     */
    @Override
    public void addFocusOnShow(String tvdbid) {
        // Builds a set operation on the show selection type for the given id string.
        String url = mURLHelper.getUpdateShowSelection(tvdbid, Constants.SELECTION_TYPE_SHOW, Constants.SELECTION_OPERATION_SET);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The response body is ignored and failures are only printed, so the wizard never waits on
        // or reacts to this request.
        mNetworkHelper.add(stringRequest, mActivity);
    }

    /**
     * Does nothing; a deselected show is only removed from mShows by the click listeners.
     */
    @Override
    public void cancelFocusOnShow(String tvdbid, boolean isfromdialog) {

    }

    /**
     * Answers from the local picks only, not from the server's followed list.
     */
    @Override
    public boolean hasShow(String tvdbid) {
        return mShows.contains(tvdbid);
    }

    /**
     * Same toggle logic as the page-two list, bound to one horizontal list's adapter.
     */
    private class MyOnItemClickListener implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {
        private MyBaseAdapter myBaseAdapter;

        public MyOnItemClickListener(MyBaseAdapter adapter) {
            super();
            this.myBaseAdapter = adapter;
        }

        @Override
        public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // The position is looked up in this listener's own adapter, since each of the four
                // lists holds different data.
                JSONObject item = (JSONObject) myBaseAdapter.getItem(i);
                String tvdbid = item.getString("tvdbid");
                if (mShows.contains(tvdbid)) {
                    mShows.remove(tvdbid);
                } else {
                    mShows.add(tvdbid);
                }
                mTitle1.setText(mShows.size() + "已选择");
                mTitle2.setText(mShows.size() + "已选择");
                myBaseAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by whatever should take over once the wizard closes.
     */
    public interface FragmentStarter {
        public void startFragment();
    }

    /**
     * Every close path runs through here, so the next fragment starts both after finishing and
     * after backing out of the first page.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Falls back to the host activity when no starter was passed to getInstance; the activity
        // must then implement FragmentStarter or the cast throws.
        if (mFragmentStarter == null) {
            mFragmentStarter = (FragmentStarter) getActivity();
        }
        // Called after the dismissal is requested, so the next fragment is started as this dialog
        // goes away.
        mFragmentStarter.startFragment();
    }

    /**
     * Bound to the thread that creates the fragment, and used to run setView there.
     */
    private Handler handler = new Handler();

    /**
     * Flips the switch's selected state and shows its container only while it is selected; for
     * example, a selected switch becomes unselected and its container goes GONE.
     */
    private void setVisible(ImageButton button_switch, LinearLayout linearLayout) {
        button_switch.setSelected(!button_switch.isSelected());
        if (button_switch.isSelected()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Frequency 0 means push on every update, which needs no hour, so the hour row is hidden.
     */
    private void setZaixianziyuanTimeVisible() {
        if (mZaixianziyuanFrequency != 0) {
            mZaixianziyuan_time.setVisibility(View.VISIBLE);
        } else {
            mZaixianziyuan_time.setVisibility(View.GONE);
        }
    }

    private void setXinwenTimeVisible() {
        if (mXinwenFrequency != 0) {
            mXinwen_time.setVisibility(View.VISIBLE);
        } else {
            mXinwen_time.setVisibility(View.GONE);
        }
    }


    /**
     * Turns the fetched preferences into switch states, defaults and labels. Each switch is first
     * set to the opposite of the wanted state because setVisible flips it: a stored -1 gives
     * setSelected(true), the flip makes it false and the container GONE; a stored hour gives
     * false, then true and VISIBLE.
     */
    private void setView() {
        boolean miandarao_set = mMiandaoraoStart != -1;
        if (!miandarao_set) {
            mMiandaoraoStart = Constants.MIANDARAO_START_DEFAULT;
            mMiandaraoEnd = Constants.MIANDARAO_END_DEFAULT;
        }
        mMiandaraoButton.setSelected(!miandarao_set);
        setVisible(mMiandaraoButton, mMiandarao);
        setTimeView(mMiandarao1Content, mMiandaoraoStart, mMiandaraoEnd);

        boolean jujibochu_set = mJujibochuTime != -1;
        if (!jujibochu_set) {
            mJujibochuTime = Constants.JUJIBOCHU_TIME_DEFAULT;
        }
        mJujibochuButton.setSelected(!jujibochu_set);
        setVisible(mJujibochuButton, mJujibochu);
        setTimeView(mJujibochu1Content, mJujibochuTime);

        // For this option the time field also encodes frequency: 24 means push on every update,
        // and any other hour means a daily summary at that hour.
        boolean zaixianziyuan_set = mZaixianziyuanTime != -1;
        if (!zaixianziyuan_set) {
            mZaixianziyuanTime = 18;
            mZaixianziyuanFrequency = Constants.ZAIXIANZIYUAN_FREQUENCY_DEFAULT;
        } else {
            // For example, a stored 24 gives frequency 0, a hidden time row and a picker that
            // opens on 18; a stored 20 gives frequency 1 and shows 20.
            if (mZaixianziyuanTime == 24) {
                mZaixianziyuanFrequency = 0;
                mZaixianziyuanTime = 18;
            } else {
                mZaixianziyuanFrequency = 1;
            }
        }
        mZaixianziyuanButton.setSelected(!zaixianziyuan_set);
        setVisible(mZaixianziyuanButton, mZaixianziyuan);
        setZaixianziyuanTimeVisible();
        setItemView(mZaixianziyuan1Content, mZaixianziyuanHintFrequencies[mZaixianziyuanFrequency]);
        setTimeView(mZaixianziyuan2Content, mZaixianziyuanTime);

        // Same decoding of 24 and -1 as for the option above, with its own frequency default.
        boolean xinwen_set = mXinwenTime != -1;
        if (!xinwen_set) {
            mXinwenTime = 18;
            mXinwenFrequency = Constants.XINWEN_FREQUENCY_DEFAULT;
        } else {
            if (mXinwenTime == 24) {
                mXinwenFrequency = 0;
                mXinwenTime = 18;
            } else {
                mXinwenFrequency = 1;
            }
        }
        mXinwenButton.setSelected(!xinwen_set);
        setVisible(mXinwenButton, mXinwen);
        setXinwenTimeVisible();
        // Relies on getAppPreference having clamped values above 2, so the index fits the three
        // labels.
        setItemView(mXinwen1Content, mXinwenHintTypes[mXinwenType]);
        setItemView(mXinwen2Content, mXinwenHintFrequencies[mXinwenFrequency]);
        setTimeView(mXinwen3Content, mXinwenTime);

        // Report push has a single hour; when it is off, the hour falls back to its default.
        boolean ribao_set = mRibaoTime != -1;
        if (!ribao_set) {
            mRibaoTime = Constants.RIBAO_TIME_DEFAULT;
        }
        mRibaoButton.setSelected(!ribao_set);
        setVisible(mRibaoButton, mRibao);
        setTimeView(mRibao1Content, mRibaoTime);
    }

    /**
     * Labels one hour with a part-of-day prefix. After taking the hour modulo 24, 0 to 5 gets the
     * first prefix, 6 to 12 the second, 13 to 17 the third and 18 to 23 the fourth; for example,
     * 24 becomes 0 with the first prefix, and 20 keeps the fourth.
     */
    private void setTimeView(TextView textView, int time) {
        int hourOfDay = time % 24;
        String des = "";
        if (hourOfDay >= 0 && hourOfDay < 6) {
            des = "凌晨";
        } else if (hourOfDay >= 6 && hourOfDay < 13) {
            des = "上午";
        } else if (hourOfDay >= 13 && hourOfDay < 18) {
            des = "下午";
        } else {
            des = "晚上";
        }
        textView.setText(des + hourOfDay + "时");
    }

    /**
     * A range whose end is not later than its start wraps past midnight: 9 to 18 is labelled
     * within one day, while 23 to 7, or an equal start and end, is labelled as ending the next
     * day.
     */
    private void setTimeView(TextView textView, int start, int end) {
        if (start < end) {
            textView.setText("每日" + start + "时 - 每日" + end + "时");
        } else {
            textView.setText("每日" + start + "时 - 次日" + end + "时");
        }
    }

    private void setItemView(TextView textView, String content) {
        textView.setText(content);
    }

    /**
     * Decides the page set from how many shows the user already follows, using the shared helper
     * singletons directly.
     */
    private void getShowNumberFromServer() {
        String url = URLHelper.getInstance(mActivity).getFollowShowNumber();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int number = jsonObject.getInt("shownumber");
                            // Only a user who follows nothing sees the picking pages, and only
                            // then are recommendations and the name list fetched.
                            if (number == 0) {
                                // All five pages stay, so the pager opens on the first picking
                                // page.
                                MyPagerAdapter myPagerAdapter = new MyPagerAdapter(mViews);
                                mViewPager.setAdapter(myPagerAdapter);
                                String url = mURLHelper.getNewUserShowRecommend();
                                loadNewUserShowData(url);
                                url = mURLHelper.getShowNames();
                                loadData(url);
                            } else {
                                // The first two pages are dropped for a user who already follows
                                // shows.
                                skipShowPicking();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            skipShowPicking();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Without the count the user goes straight to the push settings, as with a
                // malformed one.
                skipShowPicking();
            }
        });
        NetworkHelper.getInstance(mActivity).add(jsonObjectRequest);
    }

    /**
     * Drops the two show-picking pages. Index 0 is removed twice because the second page moves to
     * index 0 after the first removal. The pager then opens on the first push-settings page.
     */
    private void skipShowPicking() {
        mViews.remove(0);
        mViews.remove(0);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(mViews);
        mViewPager.setAdapter(myPagerAdapter);
        // The first push page is now the pager's first page, so its back button would have nowhere
        // to go.
        mBack3.setVisibility(View.INVISIBLE);
    }

    /**
     * Static, so the starter passed to getInstance is shared by every instance and outlives this
     * one.
     */
    private static FragmentStarter mFragmentStarter;

    /**
     * Stores the callback before creating the fragment; dismiss reads it later.
     */
    public static InitDialogFragment getInstance(FragmentStarter fragmentStarter) {
        mFragmentStarter = fragmentStarter;
        InitDialogFragment initFragment = new InitDialogFragment();
        return initFragment;
    }

    /**
     * Picker callbacks write their field and refresh the matching row; saveSet reads these fields
     * when the wizard finishes.
     */
    private TimePickerDialogFragment.TimeSetter miandaraoTimeSetter = new TimePickerDialogFragment.TimeSetter() {
        @Override
        public void setTime(int start, int end) {
            mMiandaoraoStart = start;
            mMiandaraoEnd = end;
            setTimeView(mMiandarao1Content, mMiandaoraoStart, mMiandaraoEnd);
        }
    };

    private TimePickerOneDialogFragment.TimeSetter jujibochuTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
        @Override
        public void setTime(int time) {
            mJujibochuTime = time;
            setTimeView(mJujibochu1Content, mJujibochuTime);
        }
    };

    /**
     * The chosen index also toggles the time row, since only daily summaries need an hour.
     */
    private ItemPickerDialogFragment.ItemSetter zaixianziyuanFrequencySetter = new ItemPickerDialogFragment.ItemSetter() {
        @Override
        public void setItem(int item) {
            mZaixianziyuanFrequency = item;
            setItemView(mZaixianziyuan1Content, mZaixianziyuanHintFrequencies[mZaixianziyuanFrequency]);
            setZaixianziyuanTimeVisible();
        }
    };

    private TimePickerOneDialogFragment.TimeSetter zaixianziyuanTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
        @Override
        public void setTime(int time) {
            mZaixianziyuanTime = time;
            setTimeView(mZaixianziyuan2Content, mZaixianziyuanTime);
        }
    };


    /**
     * Stores the picked type index directly; the picker offers exactly the three labelled options.
     */
    private ItemPickerDialogFragment.ItemSetter xinwenTypeSetter = new ItemPickerDialogFragment.ItemSetter() {
        @Override
        public void setItem(int item) {
            mXinwenType = item;
            setItemView(mXinwen1Content, mXinwenHintTypes[mXinwenType]);
        }
    };

    private ItemPickerDialogFragment.ItemSetter xinwenFrequencySetter = new ItemPickerDialogFragment.ItemSetter() {
        @Override
        public void setItem(int item) {
            mXinwenFrequency = item;
            setItemView(mXinwen2Content, mXinwenHintFrequencies[mXinwenFrequency]);
            setXinwenTimeVisible();
        }
    };

    private TimePickerOneDialogFragment.TimeSetter xinwenTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
        @Override
        public void setTime(int time) {
            mXinwenTime = time;
            setTimeView(mXinwen3Content, mXinwenTime);
        }
    };

    private TimePickerOneDialogFragment.TimeSetter ribaoTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
        @Override
        public void setTime(int time) {
            mRibaoTime = time;
            setTimeView(mRibao1Content, mRibaoTime);

        }
    };

    /**
     * Switch cases toggle containers; row cases open a picker seeded with the current value and
     * wired to the matching setter; hint, back and next cases move the pager one page.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.push_miandaorao_button:
                    setVisible(mMiandaraoButton, mMiandarao);
                    break;
                case R.id.push_miandaorao_1_content:
                    TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newInstance(mMiandaoraoStart, mMiandaraoEnd);
                    timePickerDialogFragment.setTimeSetter(miandaraoTimeSetter);
                    // All pickers share one tag, whatever their kind.
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerDialogFragment, "timepicker_dialog");
                    break;
                case R.id.push_jujibochu_button:
                    setVisible(mJujibochuButton, mJujibochu);
                    break;
                case R.id.push_jujibochu_1_content:
                    TimePickerOneDialogFragment timePickerOneDialogFragment = TimePickerOneDialogFragment.newInstance(mJujibochuTime);
                    timePickerOneDialogFragment.setTimeSetter(jujibochuTimeSetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerOneDialogFragment, "timepicker_dialog");
                    break;
                case R.id.push_zaixianziyuan_button:
                    setVisible(mZaixianziyuanButton, mZaixianziyuan);
                    break;
                case R.id.push_zaixianziyuan_1_content:
                    // There are only two options, so the third slot is null; their order must
                    // match frequency indexes 0 and 1.
                    ItemPickerDialogFragment itemPickerDialogFragment = ItemPickerDialogFragment.newInstance("推送频率", "当在线资源更新时立即推送", "每天总结成一条消息推送", null);
                    itemPickerDialogFragment.setItemSetter(zaixianziyuanFrequencySetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), itemPickerDialogFragment, "timepicker_dialog");
                    break;
                case R.id.push_zaixianziyuan_2_content:
                    TimePickerOneDialogFragment timePickerOneDialogFragment1 = TimePickerOneDialogFragment.newInstance(mZaixianziyuanTime);
                    timePickerOneDialogFragment1.setTimeSetter(zaixianziyuanTimeSetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerOneDialogFragment1, "timepicker_dialog");
                    break;
                case R.id.push_xinwen_button:
                    setVisible(mXinwenButton, mXinwen);
                    break;
                case R.id.push_xinwen_1_content:
                    ItemPickerDialogFragment itemPickerDialogFragment1 = ItemPickerDialogFragment.newInstance("推送类型", "所有新闻", "重磅新闻", "超重磅新闻");
                    itemPickerDialogFragment1.setItemSetter(xinwenTypeSetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), itemPickerDialogFragment1, "timepicker_dialog");
                    break;
                case R.id.push_xinwen_2_content:
                    ItemPickerDialogFragment itemPickerDialogFragment2 = ItemPickerDialogFragment.newInstance("推送频率", "当新闻发生时立即推送", "每天总结成一条消息推送", null);
                    itemPickerDialogFragment2.setItemSetter(xinwenFrequencySetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), itemPickerDialogFragment2, "timepicker_dialog");
                    break;
                case R.id.push_xinwen_3_content:
                    TimePickerOneDialogFragment timePickerOneDialogFragment3 = TimePickerOneDialogFragment.newInstance(mXinwenTime);
                    timePickerOneDialogFragment3.setTimeSetter(xinwenTimeSetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerOneDialogFragment3, "timepicker_dialog");
                    break;
                case R.id.push_ribao_button:
                    setVisible(mRibaoButton, mRibao);
                    break;
                case R.id.push_ribao_1_content:
                    TimePickerOneDialogFragment timePickerOneDialogFragment4 = TimePickerOneDialogFragment.newInstance(mRibaoTime);
                    timePickerOneDialogFragment4.setTimeSetter(ribaoTimeSetter);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerOneDialogFragment4, "timepicker_dialog");
                    break;
                // The hint rows on the picking pages act as next buttons.
                case R.id.init1_hint:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                case R.id.init2_back:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    break;
                case R.id.init2_hint:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                case R.id.push_back3:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    break;
                case R.id.push_next3:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                case R.id.push_back4:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    break;
                case R.id.push_next4:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                case R.id.push_back5:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    break;
                case R.id.push_next5:
                    // Joins the picked ids with commas into one string for a single follow
                    // request; for example, ids a, b and c become a,b,c in the set's iteration
                    // order. With no picks, no request is sent.
                    int size = mShows.size();
                    if (size > 0) {
                        Iterator<String> itr = mShows.iterator();
                        String tvdbid = itr.next();
                        while (itr.hasNext()) {
                            tvdbid += ("," + itr.next());
                        }
                        addFocusOnShow(tvdbid);
                    }
                    // Preferences are saved and setup is marked done without waiting for the
                    // follow request; dismiss then hands over to the next fragment.
                    saveSet();
                    mBaseUser.setInitState();
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Converts the switch and row states back to the stored form: -1 for a switched-off option, an
     * hour otherwise, and 24 where an option pushes on every update.
     */
    private void saveSet() {
        int show, video, newsFilter, news, report, no_disturb_begin, no_disturb_end;
        if (mJujibochuButton.isSelected()) {
            show = mJujibochuTime;
        } else {
            show = -1;
        }
        // 24 stands for "push on every update" when no daily time is shown; -1 means off
        if (mZaixianziyuanButton.isSelected()) {
            // The time row's visibility stands in for the frequency here; for example, frequency 0
            // hides the row and saves 24.
            if (mZaixianziyuan_time.getVisibility() == View.VISIBLE) {
                video = mZaixianziyuanTime;
            } else {
                video = 24;
            }
        } else {
            video = -1;
        }
        // The filter is saved even when news push is switched off.
        newsFilter = mXinwenType;
        if (mXinwenButton.isSelected()) {
            if (mXinwen_time.getVisibility() == View.VISIBLE) {
                news = mXinwenTime;
            } else {
                news = 24;
            }
        } else {
            news = -1;
        }
        if (mRibaoButton.isSelected()) {
            report = mRibaoTime;
        } else {
            report = -1;
        }
        if (mMiandaraoButton.isSelected()) {
            no_disturb_begin = mMiandaoraoStart;
            no_disturb_end = mMiandaraoEnd;
        } else {
            no_disturb_begin = -1;
            no_disturb_end = -1;
        }
        // The argument order puts news before its filter, unlike the order of the local
        // declarations.
        mBaseUser.updateAppPreference(show, video, news, newsFilter, report, no_disturb_begin, no_disturb_end);
    }

    /**
     * Fetches the stored push preferences, converts their hours to local time when needed, then
     * fills the push pages.
     */
    public void getAppPreference() {
        String url = mURLHelper.getAppPreferenceGet();
        // With a null body, this Volley constructor issues a GET.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each value arrives as a string and is parsed to an int.
                            mJujibochuTime = Integer.parseInt(response.getString("show"));
                            mZaixianziyuanTime = Integer.parseInt(response.getString("video"));
                            mXinwenType = Integer.parseInt(response.getString("news_filter"));
                            // Keeps the type a valid index into the three type labels.
                            if (mXinwenType > 2) {
                                mXinwenType = Constants.XINWEN_TYPE_DEFAULT;
                            }
                            mXinwenTime = Integer.parseInt(response.getString("news"));
                            mRibaoTime = Integer.parseInt(response.getString("report"));
                            mMiandaoraoStart = Integer.parseInt(response.getString("no_disturb_begin"));
                            mMiandaraoEnd = Integer.parseInt(response.getString("no_disturb_end"));
                            // Every hour field, including both quiet-hours ends, is converted when
                            // the user's time zone is not the default.
                            if (!mBaseUser.getTimeZoneDefault()) {
                                mJujibochuTime = mBaseUser.calculateLocalTime(mJujibochuTime);
                                mZaixianziyuanTime = mBaseUser.calculateLocalTime(mZaixianziyuanTime);
                                mXinwenTime = mBaseUser.calculateLocalTime(mXinwenTime);
                                mRibaoTime = mBaseUser.calculateLocalTime(mRibaoTime);
                                mMiandaoraoStart = mBaseUser.calculateLocalTime(mMiandaoraoStart);
                                mMiandaraoEnd = mBaseUser.calculateLocalTime(mMiandaraoEnd);
                            }
                            // setView runs on the handler's thread after this callback returns,
                            // once every field is filled.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setView();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure setView never runs, and a toast reports the
                            // failure.
                            Toast.makeText(mActivity, "设置获取失败，请进入应用后在个人中心重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(mActivity, "设置获取失败，请进入应用后在个人中心重试", Toast.LENGTH_SHORT).show();
            }
        });
        mNetworkHelper.add(jsonRequest, getActivity());
    }
}
