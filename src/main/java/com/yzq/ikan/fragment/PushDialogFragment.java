/*
 * Builds a full-screen dialog for push-notification settings with five toggleable sections, loads
 * their current values from the server and sends edited values back through mBaseUser.
 * onCreateView inflates the layout once, binds views and seeds defaults, routes every click to one
 * shared listener, then starts the network fetch. When the JSON arrives, the hour fields are
 * filled (converted to local time when needed) and setView is posted to rebuild the screen.
 * Section buttons toggle their selected state and show or hide their body. Text rows open picker
 * dialogs whose callbacks write the chosen value into a field and refresh the row. Button
 * selection and time-row visibility are the state saveSet reads, so they must stay in step with
 * the fields.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mViewGroup, mBaseUser, mURLHelper, mNetworkHelper and mActivity inherited from
 * MyDialogFragment.
 */
public class PushDialogFragment extends MyDialogFragment {
	private ImageButton mBack;
	private TextView mSave;

	private ImageButton mMiandaraoButton;
	private LinearLayout mMiandarao;
	private TextView mMiandarao1Content;
	/**
	 * Range start and end hours. A -1 from the server means the range is off, and setView replaces
	 * it with the defaults before display.
	 */
	private int mMiandaoraoStart;
	private int mMiandaraoEnd;

	private ImageButton mJujibochuButton;
	private LinearLayout mJujibochu;
	private TextView mJujibochu1Content;
	/**
	 * Hour of day for this push, or -1 when the server reports it off.
	 */
	private int mJujibochuTime;

	private ImageButton mZaixianziyuanButton;
	private LinearLayout mZaixianziyuan;
	private TextView mZaixianziyuan1Content;
	private LinearLayout mZaixianziyuan_time;
	private TextView mZaixianziyuan2Content;
	/**
	 * Holds an hour, but the server also sends 24 for the immediate mode, which setView decodes
	 * into the frequency field below.
	 */
	private int mZaixianziyuanTime;
	/**
	 * 0 for immediate and 1 for daily. It indexes mZaixianziyuanHintFrequencies and stays 0 until
	 * setView or a picker sets it.
	 */
	private int mZaixianziyuanFrequency;

	private ImageButton mXinwenButton;
	private LinearLayout mXinwen;
	private TextView mXinwen1Content;
	/**
	 * Indexes mXinwenHintTypes, so it must stay in 0..2; getAppPreference clamps larger server
	 * values to the default.
	 */
	private int mXinwenType;
	private TextView mXinwen2Content;
	private LinearLayout mXinwen_time;
	private TextView mXinwen3Content;
	private int mXinwenTime;
	/**
	 * Same encoding as mZaixianziyuanFrequency: 0 hides the time row, 1 shows it.
	 */
	private int mXinwenFrequency;

	private ImageButton mRibaoButton;
	private LinearLayout mRibao;
	private TextView mRibao1Content;
	private int mRibaoTime;

	/**
	 * Row labels indexed by picker subscripts: three type labels, and two frequency labels where
	 * index 0 hides the time row and index 1 shows it.
	 */
	private final String[] mXinwenHintTypes = { "所有新闻", "重磅新闻", "超重磅新闻" };
	private final String[] mXinwenHintFrequencies = { "当新闻发生时", "每天总结成一条消息" };
	private final String[] mZaixianziyuanHintFrequencies = { "当在线资源更新时", "每天总结成一条消息" };

	/**
	 * Takes no arguments; all state comes from the server fetch started in onCreateView.
	 */
	public static PushDialogFragment newInstance() {
		PushDialogFragment pushFragment = new PushDialogFragment();
		return pushFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless translucent style, set in onCreate so it applies before the dialog window is
		// built.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses a view already inflated in an earlier pass. This also skips rewiring listeners
		// and fetching preferences again, so values held in the fields survive.
		if (mViewGroup != null) {
			return mViewGroup;
		}

		mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_push, null);

		// Order matters: views must be bound before listeners are attached, and the fetch comes
		// last because its posted setView touches every bound view.
		initialView();
		setOnclickListener();
		getAppPreference();

		return mViewGroup;
	}

	/**
	 * Binds each section's toggle button, collapsible body and text rows, and seeds the hour
	 * fields with defaults so pickers opened before the fetch returns still start from a value.
	 * Frequencies are not seeded here and stay 0.
	 */
	private void initialView() {
		mBack = (ImageButton) mViewGroup.findViewById(R.id.push_back);

		mSave = (TextView) mViewGroup.findViewById(R.id.push_save);

		mMiandaraoButton = (ImageButton) mViewGroup.findViewById(R.id.push_miandaorao_button);
		mMiandarao = (LinearLayout) mViewGroup.findViewById(R.id.push_miandaorao);
		mMiandarao1Content = (TextView) mViewGroup.findViewById(R.id.push_miandaorao_1_content);
		mMiandaoraoStart = Constants.MIANDARAO_START_DEFAULT;
		mMiandaraoEnd = Constants.MIANDARAO_END_DEFAULT;

		mJujibochuButton = (ImageButton) mViewGroup.findViewById(R.id.push_jujibochu_button);
		mJujibochu = (LinearLayout) mViewGroup.findViewById(R.id.push_jujibochu);
		mJujibochu1Content = (TextView) mViewGroup.findViewById(R.id.push_jujibochu_1_content);
		mJujibochuTime = Constants.JUJIBOCHU_TIME_DEFAULT;

		mZaixianziyuanButton = (ImageButton) mViewGroup.findViewById(R.id.push_zaixianziyuan_button);
		mZaixianziyuan = (LinearLayout) mViewGroup.findViewById(R.id.push_zaixianziyuan);
		mZaixianziyuan1Content = (TextView) mViewGroup.findViewById(R.id.push_zaixianziyuan_1_content);
		mZaixianziyuan_time = (LinearLayout) mViewGroup.findViewById(R.id.push_zaixianziyuan_time);
		mZaixianziyuan2Content = (TextView) mViewGroup.findViewById(R.id.push_zaixianziyuan_2_content);
		mZaixianziyuanTime = Constants.ZAIXIANZIYUAN_TIME_DEFAULT;

		mXinwenButton = (ImageButton) mViewGroup.findViewById(R.id.push_xinwen_button);
		mXinwen = (LinearLayout) mViewGroup.findViewById(R.id.push_xinwen);
		mXinwen1Content = (TextView) mViewGroup.findViewById(R.id.push_xinwen_1_content);
		mXinwen2Content = (TextView) mViewGroup.findViewById(R.id.push_xinwen_2_content);
		mXinwen_time = (LinearLayout) mViewGroup.findViewById(R.id.push_xinwen_time);
		mXinwen3Content = (TextView) mViewGroup.findViewById(R.id.push_xinwen_3_content);
		mXinwenType = Constants.XINWEN_TYPE_DEFAULT;
		mXinwenTime = Constants.XINWEN_TIME_DEFAULT;

		mRibaoButton = (ImageButton) mViewGroup.findViewById(R.id.push_ribao_button);
		mRibao = (LinearLayout) mViewGroup.findViewById(R.id.push_ribao);
		mRibao1Content = (TextView) mViewGroup.findViewById(R.id.push_ribao_1_content);
		mRibaoTime = Constants.RIBAO_TIME_DEFAULT;
	}

	private void setOnclickListener() {
		mBack.setOnClickListener(this.onClickListener);

		mSave.setOnClickListener(this.onClickListener);

		mMiandaraoButton.setOnClickListener(this.onClickListener);
		mMiandarao1Content.setOnClickListener(this.onClickListener);

		mJujibochuButton.setOnClickListener(this.onClickListener);
		mJujibochu1Content.setOnClickListener(this.onClickListener);

		mZaixianziyuanButton.setOnClickListener(this.onClickListener);
		mZaixianziyuan1Content.setOnClickListener(this.onClickListener);
		mZaixianziyuan2Content.setOnClickListener(this.onClickListener);

		mXinwenButton.setOnClickListener(this.onClickListener);
		mXinwen1Content.setOnClickListener(this.onClickListener);
		mXinwen2Content.setOnClickListener(this.onClickListener);
		mXinwen3Content.setOnClickListener(this.onClickListener);

		mRibaoButton.setOnClickListener(this.onClickListener);
		mRibao1Content.setOnClickListener(this.onClickListener);
	}

	/**
	 * One listener for all clicks, dispatched on view id. Toggle buttons expand or collapse their
	 * section. Content rows open a picker preloaded with the current field value and register the
	 * matching setter, so the result flows back into this fragment. All pickers share one tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.push_back:
				PushDialogFragment.this.dismiss();
				break;
			case R.id.push_save:
				PushDialogFragment.this.saveSet();
				break;
			case R.id.push_miandaorao_button:
				PushDialogFragment.this.setVisible(mMiandaraoButton, mMiandarao);
				break;
			case R.id.push_miandaorao_1_content:
				TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newInstance(mMiandaoraoStart, mMiandaraoEnd);
				timePickerDialogFragment.setTimeSetter(miandaraoTimeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), timePickerDialogFragment, "timepicker_dialog");
				break;

			case R.id.push_jujibochu_button:
				PushDialogFragment.this.setVisible(mJujibochuButton, mJujibochu);
				break;
			case R.id.push_jujibochu_1_content:
				TimePickerOneDialogFragment jujibochuOne = TimePickerOneDialogFragment.newInstance(mJujibochuTime);
				jujibochuOne.setTimeSetter(jujibochuTimeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), jujibochuOne, "timepicker_dialog");
				break;

			case R.id.push_zaixianziyuan_button:
				PushDialogFragment.this.setVisible(mZaixianziyuanButton, mZaixianziyuan);
				break;
			case R.id.push_zaixianziyuan_1_content:
				// Only two options are passed (the third is null), matching the two-entry array
				// that the returned subscript indexes.
				ItemPickerDialogFragment zaixianziyuanFrequency = ItemPickerDialogFragment.newInstance("推送频率", "当在线资源更新时立即推送", "每天总结成一条消息推送", null);
				zaixianziyuanFrequency.setItemSetter(zaixianziyuanFrequencySetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), zaixianziyuanFrequency, "timepicker_dialog");
				break;
			case R.id.push_zaixianziyuan_2_content:
				TimePickerOneDialogFragment zaixianziyuanOne = TimePickerOneDialogFragment.newInstance(mZaixianziyuanTime);
				zaixianziyuanOne.setTimeSetter(zaixianziyuanTimeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), zaixianziyuanOne, "timepicker_dialog");
				break;

			case R.id.push_xinwen_button:
				PushDialogFragment.this.setVisible(mXinwenButton, mXinwen);
				break;
			case R.id.push_xinwen_1_content:
				// Three options, matching the three entries of mXinwenHintTypes.
				ItemPickerDialogFragment xinwenType = ItemPickerDialogFragment.newInstance("推送类型", "所有新闻", "重磅新闻", "超重磅新闻");
				xinwenType.setItemSetter(xinwenTypeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), xinwenType, "timepicker_dialog");
				break;
			case R.id.push_xinwen_2_content:
				ItemPickerDialogFragment xinwenFrequency = ItemPickerDialogFragment.newInstance("推送频率", "当新闻发生时立即推送", "每天总结成一条消息推送", null);
				xinwenFrequency.setItemSetter(xinwenFrequencySetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), xinwenFrequency, "timepicker_dialog");
				break;
			case R.id.push_xinwen_3_content:
				TimePickerOneDialogFragment xinwenOne = TimePickerOneDialogFragment.newInstance(mXinwenTime);
				xinwenOne.setTimeSetter(xinwenTimeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), xinwenOne, "timepicker_dialog");
				break;

			case R.id.push_ribao_button:
				PushDialogFragment.this.setVisible(mRibaoButton, mRibao);
				break;
			case R.id.push_ribao_1_content:
				TimePickerOneDialogFragment ribaoOne = TimePickerOneDialogFragment.newInstance(mRibaoTime);
				ribaoOne.setTimeSetter(ribaoTimeSetter);
				DialogFragmentCreator.createDialogFragment(getFragmentManager(), ribaoOne, "timepicker_dialog");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Stores the picked range and redraws the row in the two-hour format. The button's selected
	 * state is untouched, so picking a time does not turn the section on.
	 */
	private TimePickerDialogFragment.TimeSetter miandaraoTimeSetter = new TimePickerDialogFragment.TimeSetter() {
		@Override
		public void setTime(final int hourStart, final int hourEnd) {
			PushDialogFragment.this.mMiandaoraoStart = hourStart;
			PushDialogFragment.this.mMiandaraoEnd = hourEnd;
			PushDialogFragment.this.setTimeView(mMiandarao1Content, mMiandaoraoStart, mMiandaraoEnd);
		}
	};
	private TimePickerOneDialogFragment.TimeSetter jujibochuTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
		@Override
		public void setTime(final int hourOfDay) {
			PushDialogFragment.this.mJujibochuTime = hourOfDay;
			PushDialogFragment.this.setTimeView(mJujibochu1Content, mJujibochuTime);
		}
	};

	/**
	 * Picking a frequency also re-evaluates the time row. Subscript 0 hides it, and saveSet later
	 * reads that hidden row as the value 24.
	 */
	private ItemPickerDialogFragment.ItemSetter zaixianziyuanFrequencySetter = new ItemPickerDialogFragment.ItemSetter() {
		@Override
		public void setItem(final int subscript) {
			PushDialogFragment.this.mZaixianziyuanFrequency = subscript;
			PushDialogFragment.this.setItemView(mZaixianziyuan1Content, mZaixianziyuanHintFrequencies[mZaixianziyuanFrequency]);
			PushDialogFragment.this.setZaixianziyuanTimeVisible();
		}
	};
	private TimePickerOneDialogFragment.TimeSetter zaixianziyuanTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
		@Override
		public void setTime(final int hourOfDay) {
			PushDialogFragment.this.mZaixianziyuanTime = hourOfDay;
			PushDialogFragment.this.setTimeView(mZaixianziyuan2Content, mZaixianziyuanTime);
		}
	};

	private ItemPickerDialogFragment.ItemSetter xinwenTypeSetter = new ItemPickerDialogFragment.ItemSetter() {
		@Override
		public void setItem(final int subscript) {
			PushDialogFragment.this.mXinwenType = subscript;
			PushDialogFragment.this.setItemView(mXinwen1Content, mXinwenHintTypes[mXinwenType]);
		}
	};
	/**
	 * Same flow as zaixianziyuanFrequencySetter, acting on the news frequency row and its time
	 * row.
	 */
	private ItemPickerDialogFragment.ItemSetter xinwenFrequencySetter = new ItemPickerDialogFragment.ItemSetter() {
		@Override
		public void setItem(final int subscript) {
			PushDialogFragment.this.mXinwenFrequency = subscript;
			PushDialogFragment.this.setItemView(mXinwen2Content, mXinwenHintFrequencies[mXinwenFrequency]);
			PushDialogFragment.this.setXinwenTimeVisible();
		}
	};
	private TimePickerOneDialogFragment.TimeSetter xinwenTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
		@Override
		public void setTime(final int hourOfDay) {
			PushDialogFragment.this.mXinwenTime = hourOfDay;
			PushDialogFragment.this.setTimeView(mXinwen3Content, mXinwenTime);
		}
	};

	private TimePickerOneDialogFragment.TimeSetter ribaoTimeSetter = new TimePickerOneDialogFragment.TimeSetter() {
		@Override
		public void setTime(final int hourOfDay) {
			PushDialogFragment.this.mRibaoTime = hourOfDay;
			PushDialogFragment.this.setTimeView(mRibao1Content, mRibaoTime);
		}
	};

	/**
	 * Rebuilds every section from the fetched fields. Each button is first set to the opposite of
	 * the wanted state because setVisible flips it. For a stored hour of 20, isSet is true, the
	 * button is set unselected, and setVisible flips it to selected and shows the body. A -1 value
	 * ends with the button unselected, the body gone, and defaults in the fields so the pickers
	 * still open with an hour.
	 */
	private void setView() {
		boolean isSetMiandarao = mMiandaoraoStart != -1;
		if (!isSetMiandarao) {
			mMiandaoraoStart = Constants.MIANDARAO_START_DEFAULT;
			mMiandaraoEnd = Constants.MIANDARAO_END_DEFAULT;
		}
		mMiandaraoButton.setSelected(!isSetMiandarao);
		setVisible(mMiandaraoButton, mMiandarao);
		setTimeView(mMiandarao1Content, mMiandaoraoStart, mMiandaraoEnd);

		boolean isSetJujibochu = mJujibochuTime != -1;
		if (!isSetJujibochu) {
			mJujibochuTime = Constants.JUJIBOCHU_TIME_DEFAULT;
		}
		mJujibochuButton.setSelected(!isSetJujibochu);
		setVisible(mJujibochuButton, mJujibochu);
		setTimeView(mJujibochu1Content, mJujibochuTime);

		// Decodes the server value into frequency and hour. A value of 24 becomes frequency 0 with
		// the hour reset to 18, so the hidden time row still holds a real hour if the user later
		// switches to daily. Any other hour, e.g. 9, means daily at 9.
		boolean isSetZaixianziyuan = mZaixianziyuanTime != -1;
		if (!isSetZaixianziyuan) {
			mZaixianziyuanTime = 18;
			mZaixianziyuanFrequency = Constants.ZAIXIANZIYUAN_FREQUENCY_DEFAULT;
		} else {
			if (mZaixianziyuanTime == 24) {
				mZaixianziyuanFrequency = 0;
				mZaixianziyuanTime = 18;
			} else {
				mZaixianziyuanFrequency = 1;
			}
		}
		mZaixianziyuanButton.setSelected(!isSetZaixianziyuan);
		setVisible(mZaixianziyuanButton, mZaixianziyuan);
		// Must follow the decode above, since it reads mZaixianziyuanFrequency.
		setZaixianziyuanTimeVisible();
		setItemView(mZaixianziyuan1Content, mZaixianziyuanHintFrequencies[mZaixianziyuanFrequency]);
		setTimeView(mZaixianziyuan2Content, mZaixianziyuanTime);

		boolean isSetXinwen = mXinwenTime != -1;
		if (!isSetXinwen) {
			mXinwenTime = 18;
			mXinwenFrequency = Constants.XINWEN_FREQUENCY_DEFAULT;
		} else {
			// Same 24 decoding as the section above, applied to the news time and frequency.
			if (mXinwenTime == 24) {
				mXinwenFrequency = 0;
				mXinwenTime = 18;
			} else {
				mXinwenFrequency = 1;
			}
		}
		mXinwenButton.setSelected(!isSetXinwen);
		setVisible(mXinwenButton, mXinwen);
		setXinwenTimeVisible();
		// The type label is shown whether or not the section is on.
		setItemView(mXinwen1Content, mXinwenHintTypes[mXinwenType]);
		setItemView(mXinwen2Content, mXinwenHintFrequencies[mXinwenFrequency]);
		setTimeView(mXinwen3Content, mXinwenTime);

		boolean isSetRibao = mRibaoTime != -1;
		if (!isSetRibao) {
			mRibaoTime = Constants.RIBAO_TIME_DEFAULT;
		}
		mRibaoButton.setSelected(!isSetRibao);
		setVisible(mRibaoButton, mRibao);
		setTimeView(mRibao1Content, mRibaoTime);
	}

	// -1 turns a push off; 24 means push right away instead of a daily summary
	private void saveSet() {
		// Each value starts as -1 and is replaced only when the section's button is selected, so a
		// collapsed section is saved as off even if its fields hold an hour.
		int jujibochuTime = -1;
		if (mJujibochuButton.isSelected()) {
			jujibochuTime = mJujibochuTime;
		}
		int zaixianziyuanTime = -1;
		if (mZaixianziyuanButton.isSelected()) {
			// The time row's visibility stands for the frequency: a visible row sends the chosen
			// hour, a hidden one sends 24.
			if (mZaixianziyuan_time.getVisibility() == View.VISIBLE) {
				zaixianziyuanTime = mZaixianziyuanTime;
			} else {
				zaixianziyuanTime = 24;
			}
		}
		// The type is sent as is, even when the news section is off.
		int xinwenType = mXinwenType;
		int xinwenTime = -1;
		if (mXinwenButton.isSelected()) {
			if (mXinwen_time.getVisibility() == View.VISIBLE) {
				xinwenTime = mXinwenTime;
			} else {
				xinwenTime = 24;
			}
		}
		int ribaoTime = -1;
		if (mRibaoButton.isSelected()) {
			ribaoTime = mRibaoTime;
		}
		int miandaoraoStart = -1;
		int miandaraoEnd = -1;
		if (mMiandaraoButton.isSelected()) {
			miandaoraoStart = mMiandaoraoStart;
			miandaraoEnd = mMiandaraoEnd;
		}
		// Positional arguments: the three single hours, the news type, the report hour, then the
		// range start and end. The dialog is not dismissed here.
		mBaseUser.updateAppPreference(jujibochuTime, zaixianziyuanTime, xinwenTime, xinwenType, ribaoTime, miandaoraoStart, miandaraoEnd);
	}

	/**
	 * Flips the button's selected state and shows the body only when it ends up selected. That
	 * selected flag is the on/off state saveSet reads.
	 */
	private void setVisible(ImageButton button, LinearLayout group) {
		button.setSelected(!button.isSelected());
		if (button.isSelected()) {
			group.setVisibility(View.VISIBLE);
		} else {
			group.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the daily time row for any frequency other than 0.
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
	 * Formats an hour range. When the end is not after the start, e.g. 22 to 7, or equal hours,
	 * the end is labelled as the next day.
	 */
	private void setTimeView(TextView view, final int hourStart, final int hourEnd) {
		if (hourStart < hourEnd) {
			view.setText("每日" + hourStart + "时" + " - " + "每日" + hourEnd + "时");
		} else {
			view.setText("每日" + hourStart + "时" + " - " + "次日" + hourEnd + "时");
		}
	}

	/**
	 * Wraps the hour with % 24, so 24 shows as 0, then picks a period label by range: 0–5, 6–12,
	 * 13–17, and 18 onward. For 20, the text is the last label followed by 20 and the hour suffix.
	 */
	private void setTimeView(TextView view, int hour) {
		int hourOfDay = hour % 24;
		String description = null;
		if (hourOfDay >= 0 && hourOfDay < 6) {
			description = "凌晨";
		} else if (hourOfDay >= 6 && hourOfDay < 13) {
			description = "上午";
		} else if (hourOfDay >= 13 && hourOfDay < 18) {
			description = "下午";
		} else {
			description = "晚上";
		}
		view.setText(description + hourOfDay + "时");
	}

	private void setItemView(TextView view, String text) {
		view.setText(text);
	}

	/**
	 * Created with the fragment on the thread that built it, and used to post setView from the
	 * response callback.
	 */
	private Handler handler = new Handler();

	/**
	 * Sends a GET for the current settings through Volley. Each field is read as a string and
	 * parsed to int, so a missing key raises JSONException and shows a toast instead of updating
	 * the screen.
	 */
	public void getAppPreference() {
		String path = mURLHelper.getAppPreferenceGet();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(path, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					mJujibochuTime = Integer.parseInt(response.getString("show"));
					mZaixianziyuanTime = Integer.parseInt(response.getString("video"));
					mXinwenType = Integer.parseInt(response.getString("news_filter"));
					// Type indexes above 2 are clamped because mXinwenType indexes the three-entry
					// mXinwenHintTypes.
					if (mXinwenType > 2) {
						mXinwenType = Constants.XINWEN_TYPE_DEFAULT;
					}
					mXinwenTime = Integer.parseInt(response.getString("news"));
					mRibaoTime = Integer.parseInt(response.getString("report"));
					mMiandaoraoStart = Integer.parseInt(response.getString("no_disturb_begin"));
					mMiandaraoEnd = Integer.parseInt(response.getString("no_disturb_end"));
					// Server hours are converted with calculateLocalTime only when the user is not
					// on the default time zone.
					if (!mBaseUser.getTimeZoneDefault()) {
						mJujibochuTime = mBaseUser.calculateLocalTime(mJujibochuTime);
						mZaixianziyuanTime = mBaseUser.calculateLocalTime(mZaixianziyuanTime);
						mXinwenTime = mBaseUser.calculateLocalTime(mXinwenTime);
						mRibaoTime = mBaseUser.calculateLocalTime(mRibaoTime);
						mMiandaoraoStart = mBaseUser.calculateLocalTime(mMiandaoraoStart);
						mMiandaraoEnd = mBaseUser.calculateLocalTime(mMiandaraoEnd);
					}
					// setView runs only after every field is assigned, posted through the handler
					// rather than called inline.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setView();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "设置获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error, setView is never called, so the fields keep the
				// defaults from initialView and the buttons and rows stay as inflated.
				error.printStackTrace();
				Toast.makeText(mActivity, "设置获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		// The request runs asynchronously; onCreateView returns before any values arrive.
		mNetworkHelper.add(jsonObjectRequest, getActivity());
	}
}
