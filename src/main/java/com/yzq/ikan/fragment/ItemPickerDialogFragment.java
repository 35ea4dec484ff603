/*
 * Shows a bottom-anchored menu dialog with a title, up to three options and a cancel row. Tapping
 * an option passes its position, 0 to 2, to the ItemSetter and then dismisses; cancel only
 * dismisses. Texts come from the arguments, and a null text hides its row, so callers pass null
 * for options they don't need. The ItemSetter is set separately and is not kept in the arguments.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

/**
 * 选项选择Dialog
 */
public class ItemPickerDialogFragment extends MyDialogFragment {

    private static final String TITLE = "title";
    private static final String S0 = "s0";
    private static final String S1 = "s1";
    private static final String S2 = "s2";
    private String title;
    private String s0;
    private String s1;
    private String s2;
    private TextView mTitle;
    private TextView mItem0;
    private TextView mItem1;
    private TextView mItem2;
    private TextView mCancel;
    /**
     * Must be set before an option is tapped, since the click listener calls it without a null
     * check.
     */
    private ItemSetter mItemSetter;

    /**
     * Any of the four strings may be null to hide that row, the title included.
     */
    public static ItemPickerDialogFragment newInstance(String title, String s0, String s1, String s2) {
        ItemPickerDialogFragment itemPickerDialogFragment = new ItemPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(S0, s0);
        bundle.putString(S1, s1);
        bundle.putString(S2, s2);
        itemPickerDialogFragment.setArguments(bundle);
        return itemPickerDialogFragment;
    }

    public void setItemSetter(ItemSetter itemSetter) {
        mItemSetter = itemSetter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        s0 = bundle.getString(S0);
        s1 = bundle.getString(S1);
        s2 = bundle.getString(S2);
        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的View直接复用
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_itempicker, null);
            mTitle = (TextView) mViewGroup.findViewById(R.id.item_title);
            mItem0 = (TextView) mViewGroup.findViewById(R.id.item_0);
            mItem1 = (TextView) mViewGroup.findViewById(R.id.item_1);
            mItem2 = (TextView) mViewGroup.findViewById(R.id.item_2);
            mCancel = (TextView) mViewGroup.findViewById(R.id.item_cancel);

            // For example, s2 == null hides item_2, leaving two options above cancel.
            buildView(mTitle, title);
            buildView(mItem0, s0);
            buildView(mItem1, s1);
            buildView(mItem2, s2);

            mItem0.setOnClickListener(onClickListener);
            mItem1.setOnClickListener(onClickListener);
            mItem2.setOnClickListener(onClickListener);
            mCancel.setOnClickListener(onClickListener);

            // Places the dialog's window at the bottom of the screen; this runs only when the view
            // is first built.
            getDialog().getWindow().setGravity(Gravity.BOTTOM);

        }
        return mViewGroup;
    }

    // 有文本则显示，否则隐藏控件
    private void buildView(TextView textView, String text) {
        // GONE rather than INVISIBLE, so a hidden row takes up no space.
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Options report their position before dismissing; cancel dismisses without calling the
     * ItemSetter.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_0:
                    mItemSetter.setItem(0);
                    dismiss();
                    break;
                case R.id.item_1:
                    mItemSetter.setItem(1);
                    dismiss();
                    break;
                case R.id.item_2:
                    mItemSetter.setItem(2);
                    dismiss();
                    break;
                case R.id.item_cancel:
                    dismiss();
            }
        }
    };

    /**
     * index is 0, 1 or 2, matching s0, s1 and s2 in order.
     */
    public interface ItemSetter {
        public abstract void setItem(int index);
    }

}
