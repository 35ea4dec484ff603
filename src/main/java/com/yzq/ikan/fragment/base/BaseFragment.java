package com.yzq.ikan.fragment.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.yzq.ikan.MyActivity;
import com.yzq.ikan.util.DataManager;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.URLHelper;
import com.yzq.ikan.util.User;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

    protected DataManager mDataManager;
    protected NetworkHelper mNetworkHelper = NetworkHelper.getInstance(getActivity());
    protected MyActivity mActivity;
    protected ViewGroup mViewGroup;
    protected URLHelper mURLHelper = URLHelper.getInstance(getActivity());
    protected boolean mGestureState = false;
    protected User mBaseUser = User.getInstance(getActivity());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The host activity must implement DataManager and extend MyActivity, or these casts throw
        // ClassCastException.
        mDataManager = (DataManager) getActivity();
        mActivity = (MyActivity) getActivity();

    }

    /**
     * 载入缓存
     */
    protected abstract View loadCacheView();

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Subclasses must have set mViewGroup by now. Taking the cached view out of its old parent
        // lets it be attached again on the next onCreateView; only this view goes, as the tab
        // replacing this one may already have put its view in the same container.
        ViewGroup parent = (ViewGroup) mViewGroup.getParent();
        if (parent != null) {
            parent.removeView(mViewGroup);
        }

    }

}
