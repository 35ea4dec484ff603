/*
 * Shows a translucent overlay that teaches a swipe: hint text, a hand image animated to the right
 * or to the left according to type, and a finish label. In single mode the finish label dismisses
 * at once. In keep-up mode the first tap rewrites the same view into a second, left-swipe page
 * with fixed text and clears mIsKeepup, so the second tap dismisses. Every setting is read from
 * the arguments in onCreate, so instances must come from newInstance.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.util.Constants;

public class GestureDialogFragment extends MyDialogFragment {
    private static final String HINT = "hint";
    private static final String TYPE = "type";
    private static final String MARGIN = "margin";
    private static final String KEEPUP = "keepup";
    private String hint;
    private int type;
    private int margin;
    private boolean mIsKeepup; // 连续显示标志
    private Animation mAnimation;
    private TextView mHint;
    private ImageView mImage;
    private TextView mFinish;
    private LinearLayout mTop;

    /**
     * Single-page version: KEEPUP is stored as false, so finish dismisses on the first tap.
     */
    public static GestureDialogFragment newInstance(String hint, int type,int margin) {
        GestureDialogFragment gestureDialogFragment = new GestureDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HINT, hint);
        bundle.putInt(TYPE, type);
        bundle.putInt(MARGIN, margin);
        bundle.putBoolean(KEEPUP, false);
        gestureDialogFragment.setArguments(bundle);
        return gestureDialogFragment;
    }

    // 连续显示的版本，总是开启连续显示
    public static GestureDialogFragment newInstance(String hint, int type, int margin, boolean keepup) {
        GestureDialogFragment gestureDialogFragment = new GestureDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HINT, hint);
        bundle.putInt(TYPE, type);
        bundle.putInt(MARGIN, margin);
        bundle.putBoolean(KEEPUP, true);
        gestureDialogFragment.setArguments(bundle);
        return gestureDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        hint = bundle.getString(HINT);
        type = bundle.getInt(TYPE);
        margin = bundle.getInt(MARGIN);
        // Read from the arguments, but later changed by the finish handler as the pages advance.
        mIsKeepup = bundle.getBoolean(KEEPUP);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_gesture, null);
            mHint = (TextView) mViewGroup.findViewById(R.id.gesture_hint);
            mFinish = (TextView) mViewGroup.findViewById(R.id.gesture_finish);
            mImage = (ImageView) mViewGroup.findViewById(R.id.gesture_image);
            mTop = (LinearLayout) mViewGroup.findViewById(R.id.gesture_top);

            mHint.setText(hint);
            // The margin moves the whole mTop block; LinearLayout params require mTop's parent to
            // be a LinearLayout.
            LinearLayout.LayoutParams positionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positionLayoutParams.topMargin = margin;
            mTop.setLayoutParams(positionLayoutParams);

            // 1右划，其他左划
            if (type == Constants.GESTURE_RIGHT) {
                // The right-swipe image keeps its layout params from the XML.
                mImage.setImageResource(R.drawable.gesture_right);
                mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.gesture_swipe_to_right);
            } else {
                mImage.setImageResource(R.drawable.gesture_left);
                // The left-swipe image is pushed to the right edge by gravity RIGHT inside its
                // LinearLayout parent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                mImage.setLayoutParams(layoutParams);
                mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.gesture_swipe_to_left);
            }
            // The animation starts once here; the second page starts its own freshly loaded
            // left-swipe animation.
            mImage.startAnimation(mAnimation);
            //  继续显示
            if (!mIsKeepup) {
                // Shares onClickListener, which matches on the view id.
                mFinish.setOnClickListener(onClickListener);
            } else {
                mFinish.setText("下一组");
                // The first tap rewrites image, hint, label, gravity and animation in place
                // instead of opening a new dialog. The second page always shows the left swipe
                // with fixed text, whatever hint and type were passed. Setting mIsKeepup to false
                // sends the next tap to the dismiss branch.
                mFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsKeepup) {
                            mImage.setImageResource(R.drawable.gesture_left);
                            mHint.setText("左滑查看剧集信息");
                            mFinish.setText("我知道了");
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.RIGHT;
                            mImage.setLayoutParams(layoutParams);
                            mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.gesture_swipe_to_left);
                            mImage.startAnimation(mAnimation);
                            mIsKeepup = false;
                        }else{
                            dismiss();
                        }
                    }
                });
            }
        }
        return mViewGroup;
    }

    /**
     * Only the gesture_finish id dismisses; any other id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gesture_finish:
                    dismiss();
            }
        }
    };
}
