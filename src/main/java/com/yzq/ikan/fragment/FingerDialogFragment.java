/*
 * Shows a full-screen translucent hint with its text placed margin pixels from the top, closed by
 * tapping a finish label. Hint and margin travel in the arguments bundle, while the GestureShower
 * is set separately. After each dismiss() call the GestureShower's showGesture runs, so the next
 * hint can follow this one.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

public class FingerDialogFragment extends MyDialogFragment {
    private static final String HINT = "hint";
    private static final String MARGIN = "margin";
    private String hint;
    private int margin;
    private TextView mHint;
    private TextView mFinish;
    private GestureShower mGestureShower;

    /**
     * margin becomes the hint's top margin in pixels.
     */
    public static FingerDialogFragment newInstance(String hint, int margin) {
        FingerDialogFragment fingerDialogFragment = new FingerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HINT, hint);
        bundle.putInt(MARGIN, margin);
        fingerDialogFragment.setArguments(bundle);
        return fingerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        hint = bundle.getString(HINT);
        margin = bundle.getInt(MARGIN);
        // The translucent theme without a title bar lets the screen behind show through the
        // overlay.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    // 设置mGestureShower,供dismiss时调用
    public void setGestureShower(GestureShower g) {
        mGestureShower = g;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_finger, null);
            // 提示文本控件
            mHint = (TextView) mViewGroup.findViewById(R.id.finger_hint);
            mFinish = (TextView) mViewGroup.findViewById(R.id.finger_finish);

            mHint.setText(hint);
            // New LinearLayout params replace the hint's XML params, so the hint's parent must be
            // a LinearLayout; width fills the parent and height wraps the text.
            LinearLayout.LayoutParams positionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positionLayoutParams.topMargin = margin;
            mHint.setLayoutParams(positionLayoutParams);

            mFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        return mViewGroup;
    }

    /**
     * The dialog is dismissed first and showGesture runs afterwards; a null shower skips the
     * callback.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(mGestureShower != null){
            mGestureShower.showGesture();
        }
    }

    /**
     * Implemented by whoever shows the hint, to display the next step once this one closes.
     */
    public interface GestureShower {
        public abstract void showGesture();
    }
}
