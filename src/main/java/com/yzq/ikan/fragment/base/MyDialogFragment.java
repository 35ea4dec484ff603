/*
 * Base for the app's dialog fragments, giving subclasses shared network, URL, image-loader and
 * user helpers, taken from their getInstance methods when the object is built, plus the host
 * activity, which onCreate casts to DataManager and to MyActivity.
 */
package com.yzq.ikan.fragment.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yzq.ikan.MyActivity;
import com.yzq.ikan.util.DataManager;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.URLHelper;
import com.yzq.ikan.util.User;

public class MyDialogFragment extends DialogFragment {

    protected DataManager mDataManager;
    protected NetworkHelper mNetworkHelper = NetworkHelper.getInstance(getActivity());
    protected URLHelper mURLHelper = URLHelper.getInstance(getActivity());
    protected MyActivity mActivity;
    protected ImageLoader mImageLoader = ImageLoaderHelper.getInstance(getActivity());
    protected ViewGroup mViewGroup;
    protected boolean mGestureState = false;
    protected User mBaseUser = User.getInstance(getActivity());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The host activity must implement DataManager and be a MyActivity, or these casts throw
        // ClassCastException.
        mDataManager = (DataManager) getActivity();
        mActivity = (MyActivity) getActivity();

    }

}
