/*
 * ScrollView that shades a header container, hides its title views and stops a header news service
 * once scrolled past a threshold, and reverses all three when scrolled back. onTouchEvent lets
 * ScrollView handle the touch first, then compares the scroll offset with mShadow; mIsChangeShadow
 * makes each change run once per crossing. Nothing changes until both the container and the
 * service are set.
 */
package com.yzq.ikan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yzq.ikan.R;

import java.util.ArrayList;
import java.util.List;

public class MyScrollView extends ScrollView {
	private List<TextView> mTitleList = new ArrayList<TextView>();
	private LinearLayout mShadowContainer;
	/**
	 * Both sizes are read from dimension resources when the view is constructed.
	 */
	private int mHeight = getResources().getDimensionPixelSize(
			R.dimen.header_news_touch);
	private int mShadow = getResources().getDimensionPixelSize(
			R.dimen.header_news_shadow);
	private boolean mIsChangeShadow = false;
	private HeaderNewsServiceManager mService;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		int scrollY = computeVerticalScrollOffset();
		if (mShadowContainer != null && mService != null) {
			if (!mIsChangeShadow && scrollY > mShadow) {
				mIsChangeShadow = true;
				mShadowContainer.setBackgroundResource(R.color.shadow_bg);
				mService.stopHeaderNewsService();
				for (int i = 0; i < mTitleList.size(); i++)
					mTitleList.get(i).setVisibility(View.INVISIBLE);
			}
			// An offset exactly equal to mShadow matches neither branch and leaves the state as it
			// is.
			if (mIsChangeShadow && scrollY < mShadow) {
				mIsChangeShadow = false;
				mShadowContainer
						.setBackgroundResource(android.R.color.transparent);
				mService.startHeaderNewsService();
				for (int i = 0; i < mTitleList.size(); i++)
					mTitleList.get(i).setVisibility(View.VISIBLE);
			}
		}
		int y = (int) ev.getY();
		// With mHeight 200 and 50 pixels scrolled, a touch above y = 150 returns false, even
		// though ScrollView has already handled it.
		if (y < (mHeight - scrollY))
			return false;
		else
			return true;
	}

	public void setShadowContainer(LinearLayout l) {
		this.mShadowContainer = l;
	}

	public void setTitleList(List<TextView> l) {
		this.mTitleList = l;
	}

	public void setHeaderNewsServiceManager(HeaderNewsServiceManager service) {
		this.mService = service;
	}

	public interface HeaderNewsServiceManager {
		public void stopHeaderNewsService();

		public void startHeaderNewsService();
	}
}
