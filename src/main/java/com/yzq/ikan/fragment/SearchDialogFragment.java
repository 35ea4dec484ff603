/*
 * Shows a search dialog that passes the text to a caller-supplied FilterManager on every edit.
 * When the view is destroyed, the dialog tells the filter to cancel or to show results, depending
 * on how it was closed. The cancel flag starts true, so any close other than the confirm button
 * counts as cancel. The filter must be set through setFilter, or typing and closing have no
 * effect.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

/**
 * 搜索展示界面
 * 
 */
public class SearchDialogFragment extends MyDialogFragment {
	/**
	 * The filter gets filter on each text change, then one of showResult or cancel when the view
	 * is destroyed.
	 */
	public interface FilterManager {
		void filter(CharSequence charSequence);
		void showResult();
		void cancel();
	}

	// 过滤器
	private FilterManager mFilter;

	public void setFilter(FilterManager filter) {
		mFilter = filter;
	}

	// 文本框
	private EditText mInput;
	// 取消和确定按钮
	private TextView mCancel;
	private TextView mSure;
	// 是否为取消
	private boolean mIsCancel;

	/**
	 * The flag is set before dismiss because onDestroyView, which runs after dismissal, reads it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_cancel:
				mIsCancel = true;
				dismiss();
				break;
			case R.id.search_sure:
				mIsCancel = false;
				dismiss();
				break;
			}
		}
	};

	/**
	 * 初始化方法<br>
	 * 过滤器需通过setFilter设置。
	 * 
	 */
	public static SearchDialogFragment newInstance() {
		SearchDialogFragment newFragment = new SearchDialogFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
		mIsCancel = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the base class still holds the built view, it is returned so the listeners and typed
		// text are not rebuilt.
		if (mViewGroup != null) {
			return mViewGroup;
		}

		mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_search, null);
		mCancel = (TextView) mViewGroup.findViewById(R.id.search_cancel);
		mSure = (TextView) mViewGroup.findViewById(R.id.search_sure);
		mInput = (EditText) mViewGroup.findViewById(R.id.search_input);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Without a filter, edits are ignored.
				if (mFilter != null)
					mFilter.filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCancel.setOnClickListener(onClickListener);
		mSure.setOnClickListener(onClickListener);
		return mViewGroup;
	}

	// 销毁时根据操作取消或展示结果
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The last button choice decides which callback runs.
		if (mFilter != null) {
			if (mIsCancel)
				mFilter.cancel();
			else
				mFilter.showResult();
		}
	}
}
