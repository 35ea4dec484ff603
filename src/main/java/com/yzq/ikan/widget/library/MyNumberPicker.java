/*
 * Wraps NumberPicker so that a value listener receives the picker as a MyNumberPicker, and so that
 * the value cannot be typed in. Every constructor calls init after the superclass has built its
 * child views, which init then adjusts. The nested Formatter and OnValueChangeListener types let
 * callers work with this class without naming NumberPicker's own types.
 */
package com.yzq.ikan.widget.library;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 数字选择器：在NumberPicker上把数值变化回调给带MyNumberPicker参数的监听器
 *
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
        init();
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The value is picked by swiping or tapping only. The shown value is the Formatter's text,
     * which the picker's own input filter (digits only) would blank out, so the filter goes.
     */
    private void init() {
        // Blocking focus for descendants keeps the inner text field from taking focus, so the
        // picker never opens a keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Only direct children are searched, so an EditText nested any deeper keeps its filters.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setFilters(new InputFilter[0]);
            }
        }
    }

    /**
     * Called when the user moves the picker to another value, not on setValue.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // The caller's listener is wrapped so that it gets this picker, typed as MyNumberPicker,
        // with oldVal and newVal passed through unchanged.
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(MyNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Turns a value into the text shown for it.
     */
    public interface Formatter extends NumberPicker.Formatter {
    }

    public interface OnValueChangeListener {
        void onValueChange(MyNumberPicker picker, int oldVal, int newVal);
    }
}
