/*
 * Dialog that lets the user pick a start hour and an end hour, each from 0 to 23, and hands both
 * to a TimeSetter when confirmed. The initial hours travel in the argument Bundle under START and
 * END. onCreate copies them into the start and end fields, onCreateView uses them to seed the
 * pickers, and the pickers' change listeners overwrite them. setTimeSetter must be called before
 * the dialog is shown, since Sure calls it without a check.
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

public class TimePickerDialogFragment extends MyDialogFragment{
	
	private static final String START = "start";
	private static final String END = "end";
	
	private MyNumberPicker mStart;
	private MyNumberPicker mEnd;
	private TextView mCancel;
	private TextView mSure;
	
	private TimeSetter mTimeSetter;
	
	private int start;
	private int end;
	
	private MyNumberPicker.Formatter formatter = new MyNumberPicker.Formatter(){

		@Override
		public String format(int value) {			
			// Pads whole hours to two digits: 7 becomes "07 : 00" and 15 becomes "15 : 00".
			return value < 10 ? "0" + value + " : 00" : value + " : 00" ;
		}		
	};
	
	private MyNumberPicker.OnValueChangeListener onStartValueChangeListener = 
			new MyNumberPicker.OnValueChangeListener() {		
		@Override
		public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
			// Only the field changes here. Nothing is reported until Sure is pressed, so moving a
			// picker and then cancelling leaves the caller's values as they were.
			start = newVal;
		}
	};
	
	private MyNumberPicker.OnValueChangeListener onEndValueChangeListener = 
			new MyNumberPicker.OnValueChangeListener() {		
		@Override
		public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
			end = newVal;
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
				// Passes the last picked values, or the initial arguments if a picker was never
				// moved. For example, newInstance(8, 22) confirmed untouched gives setTime(8, 22).
				mTimeSetter.setTime(start, end);
				dismiss();
				break;
			}			
		}	    
    };
    
    public static TimePickerDialogFragment newInstance(int start, int end) {
    	TimePickerDialogFragment fragment = new TimePickerDialogFragment();
    	
    	Bundle arguments = new Bundle();                    
        arguments.putInt(START, start);
        arguments.putInt(END, end);                    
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
		start = arguments.getInt(START);
		end = arguments.getInt(END);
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
		// A view built by an earlier call is returned as is, with its listeners still attached,
		// rather than rebuilt.
		if(mViewGroup != null) {
			return mViewGroup;
		}
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.dialogfragment_timepicker, null);
		
		mStart = (MyNumberPicker) mViewGroup.findViewById(R.id.timepicker_start);
		mEnd = (MyNumberPicker) mViewGroup.findViewById(R.id.timepicker_end);
		mCancel = (TextView) mViewGroup.findViewById(R.id.timepicker_cancel);
		mSure = (TextView) mViewGroup.findViewById(R.id.timepicker_sure);
		
		mStart.setFormatter(formatter);
		// Hours of the day, 0 to 23; the end picker below uses the same range and formatter.
		mStart.setMinValue(0);
		mStart.setMaxValue(23);
		mStart.setValue(start);
		mStart.setOnValueChangedListener(onStartValueChangeListener);
		
		mEnd.setFormatter(formatter);
		mEnd.setMinValue(0);
		mEnd.setMaxValue(23);
		mEnd.setValue(end);		
		mEnd.setOnValueChangedListener(onEndValueChangeListener);
		
		mCancel.setOnClickListener(onClickListener);
		mSure.setOnClickListener(onClickListener);
		
		return mViewGroup;
	}

	/**
	 * Implemented by the opener to receive the confirmed start and end hours, in that order.
	 */
	public interface TimeSetter{
		void setTime(int start, int end);
	}
}
