/*
 * Shows a full-screen image viewer: an ImageSwitcher holds one image from a list of URLs at a
 * time, and a row of dots marks its position. Horizontal flings longer than a third of the window
 * width step through the list. The field index is shared by makeView, the fling handler and the
 * dots. Images reached by a fling are taken from the image loader's disk cache file, or replaced
 * by a placeholder when no cached file exists.
 */
package com.yzq.ikan.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片切换的Dialog
 */
public class ImageDialogFragment extends MyDialogFragment implements ViewSwitcher.ViewFactory {
    private static String INDEX = "index";
    private static String SOURCES = "sources";
    /**
     * Position of the image on screen and of the selected dot; only flings change it after
     * onCreate.
     */
    private int index;
    private List<String> mSources;
    /**
     * One dot per source in the same order, so index addresses both lists.
     */
    private List<ImageView> mDotSources;
    private ImageSwitcher mSwitcher;
    private LinearLayout mDots;
    private ImageButton mClose;

    /**
     * index is the image shown first and must lie within the list. setSources must be called
     * before the fragment is shown: onCreate reads the list back from the arguments, and the dots,
     * the factory and the fling handler all read mSources.
     */
    public static ImageDialogFragment newInstance(int index) {
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, index);
        imageDialogFragment.setArguments(bundle);
        return imageDialogFragment;
    }

    // 设置数据Url地址列表
    public void setSources(List<String> l) {
        // onCreate replaces this reference with the copy kept in the arguments below, so later
        // changes to the caller's list have no effect after that.
        mSources = l;
        // kept in the arguments too, so a fragment the framework restores has them
        getArguments().putStringArrayList(SOURCES, new ArrayList<String>(l));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        index = bundle.getInt(INDEX);
        // Null if setSources never ran.
        mSources = bundle.getStringArrayList(SOURCES);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_image, null);
            mSwitcher = (ImageSwitcher) mViewGroup.findViewById(R.id.image_switcher);
            mDots = (LinearLayout) mViewGroup.findViewById(R.id.image_dots);
            mClose = (ImageButton) mViewGroup.findViewById(R.id.image_close);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // ViewSwitcher calls makeView for its child views as soon as the factory is set, so
            // both children load the image at the starting index.
            mSwitcher.setFactory(this);

            GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
                // Fling threshold: for example, a window 1080 pixels wide needs more than 360
                // pixels of horizontal travel; velocity is ignored.
                int widthDec = mActivity.getWindowWidth() / 3;

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true claims the gesture, so the detector keeps receiving events
                    // and can report the fling.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A leftward fling advances. index is raised first and restored at the end:
                    // with 5 sources, 4 becomes 5, which equals the size, so it goes back to 4 and
                    // nothing changes.
                    if (e1.getX() - e2.getX() > widthDec) {
                        index++;
                        if (index == mSources.size()) {
                            index--;
                            return false;
                        }

                        mSwitcher.setInAnimation(mActivity, R.anim.umeng_fb_slide_in_from_right);
                        mSwitcher.setOutAnimation(mActivity, R.anim.umeng_fb_slide_out_from_left);

                        // Only the disk cache is consulted; if the file is missing the placeholder
                        // is shown and no load is started here.
                        File file = mImageLoader.getDiskCache().get(mSources.get(index));
                        if (file.exists()) {
                            mSwitcher.setImageDrawable(Drawable.createFromPath(file.getPath()));
                        } else {
                            mSwitcher.setImageResource(R.drawable.placeholder);
                        }
                        // The previous dot returns to normal and the new one is selected.
                        mDotSources.get(index - 1).setImageResource(R.drawable.banner);
                        mDotSources.get(index).setImageResource(R.drawable.banner_select);
                    }

                    // A rightward fling goes back; at index 0 the step to -1 is undone. Both
                    // checks compare the same two points, so at most one branch can pass.
                    if (e2.getX() - e1.getX() > widthDec) {
                        index--;
                        if (index < 0) {
                            index++;
                            return false;
                        }

                        mSwitcher.setInAnimation(mActivity, R.anim.umeng_fb_slide_in_from_left);
                        mSwitcher.setOutAnimation(mActivity, R.anim.umeng_fb_slide_out_from_right);

                        File file = mImageLoader.getDiskCache().get(mSources.get(index));
                        if (file.exists()) {
                            mSwitcher.setImageDrawable(Drawable.createFromPath(file.getPath()));
                        } else {
                            mSwitcher.setImageResource(R.drawable.placeholder);
                        }
                        mDotSources.get(index + 1).setImageResource(R.drawable.banner);
                        mDotSources.get(index).setImageResource(R.drawable.banner_select);
                    }

                    // Returns false whether or not the image changed.
                    return false;
                }
            };

            final GestureDetector gestureDetector = new GestureDetector(mActivity, gestureListener);

            // Forwards every touch on the switcher to the detector, which also returns the touch
            // listener's result.
            mSwitcher.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Dots are built once per view, each with 5-pixel margins on both sides.
            int length = mSources.size();
            mDotSources = new ArrayList<ImageView>(length);
            for (int i = 0; i < length; i++) {
                ImageView dot = new ImageView(mActivity);
                dot.setImageResource(R.drawable.banner);
                mDotSources.add(dot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.rightMargin = 5;
                dot.setLayoutParams(params);
                mDots.addView(dot);
            }
            // index must lie inside the list, or this get throws.
            mDotSources.get(index).setImageResource(R.drawable.banner_select);

        }
        return mViewGroup;
    }

    /**
     * Creates a full-size ImageView for the switcher and loads the URL at the current index into
     * it through mImageLoader.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(mActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);

        mImageLoader.displayImage(mSources.get(index), imageView);

        return imageView;
    }
}
