/*
 * Single-hour version of the start/end picker dialog. It has one picker from 0 to 23, seeded from
 * the TIME argument in onCreate and tracked in the time field by its change listener. Sure passes
 * that hour to a TimeSetter, and Cancel dismisses without calling the setter. setTimeSetter must
 * be called before the dialog is shown.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.widget.library.MyNumberPicker;

public class TimePickerOneDialogFragment extends MyDialogFragment{
	
	private static final String TIME = "time";
	
	private MyNumberPicker mTime;
	private TextView mCancel;
	private TextView mSure;
	
	private TimeSetter mTimeSetter;
	
	private int time;
	
	private MyNumberPicker.Formatter formatter = new MyNumberPicker.Formatter(){

		@Override
		public String format(int value) {			
			// Pads to two digits and adds a fixed minutes part: 9 becomes "09 : 00" and 21 becomes
			// "21 : 00".
			return value < 10 ? "0" + value + " : 00" : value + " : 00" ;
		}		
	};
	
	private MyNumberPicker.OnValueChangeListener onValueChangeListener = 
			new MyNumberPicker.OnValueChangeListener() {		
		@Override
		public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
			time = newVal;
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.timepicker_cancel:				
				dismiss();
				break;
			case R.id.timepicker_sure:
				// If the picker was never moved, this sends the value given to newInstance,
				// because onCreate copied it into time.
				mTimeSetter.setTime(time);
				dismiss();
				break;
			}			
		}	    
    };
    
    /**
     * The hour goes into the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static TimePickerOneDialogFragment newInstance(int time) {
    	TimePickerOneDialogFragment fragment = new TimePickerOneDialogFragment();
    	
    	Bundle arguments = new Bundle();                    
        arguments.putInt(TIME, time);
        fragment.setArguments(arguments); 
    	
    	return fragment;
    }
	
	public void setTimeSetter(TimeSetter timeSetter) {
		mTimeSetter = timeSetter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		time = arguments.getInt(TIME);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		// A picker the framework restores has lost its setter, which only its opener gives, so
		// it closes.
		if (mTimeSetter == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses a view built by an earlier call without applying the value or listeners again.
		if(mViewGroup != null) {
			return mViewGroup;
		}
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.dialogfragment_timepicker_one, null);
		
		mTime = (MyNumberPicker) mViewGroup.findViewById(R.id.timepicker_time);		
		mCancel = (TextView) mViewGroup.findViewById(R.id.timepicker_cancel);
		mSure = (TextView) mViewGroup.findViewById(R.id.timepicker_sure);
		
		mTime.setFormatter(formatter);
		mTime.setMinValue(0);
		mTime.setMaxValue(23);
		mTime.setValue(time);
		mTime.setOnValueChangedListener(onValueChangeListener);
				
		mCancel.setOnClickListener(onClickListener);
		mSure.setOnClickListener(onClickListener);
		
		return mViewGroup;
	}

	/**
	 * Implemented by the opener to receive the confirmed hour.
	 */
	public interface TimeSetter{
		void setTime(int time);
	}
}
