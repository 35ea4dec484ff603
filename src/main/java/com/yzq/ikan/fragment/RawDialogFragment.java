/*
 * Shows one URL in a WebView inside a frameless, translucent dialog, with a back button that
 * dismisses it. newInstance stores the URL in the arguments, onCreate reads it back, and
 * onCreateView builds the view once and starts the load.
 */
package com.yzq.ikan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

public class RawDialogFragment extends MyDialogFragment {

    private static final String URL = "url";

    private WebView mWebView;
    private ImageButton mBack;

    /**
     * Set in onCreate from the arguments and loaded in onCreateView, so the fragment must be built
     * through newInstance.
     */
    private String url;

    public static RawDialogFragment newInstance(String url) {
        RawDialogFragment fragment = new RawDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(URL, url);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        url = bundle.getString(URL);

        setStyle(STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached tree is returned as it is, so loadUrl runs only the first time and the page is
        // not reloaded when the view is re-created.
        if (mViewGroup != null)
            return mViewGroup;
        else {
            mViewGroup = (ViewGroup) inflater.inflate(
                    R.layout.dialogfragment_video, null);
            mWebView = (WebView) mViewGroup.findViewById(R.id.video_webview);
            mBack = (ImageButton) mViewGroup.findViewById(R.id.video_back);

            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RawDialogFragment.this.dismiss();
                }
            });

            // setBackgroundColor gives the page a transparent base, and the loading9 drawable set
            // next becomes the view's background, visible wherever the page draws nothing.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundResource(R.drawable.loading9);
            mWebView.loadUrl(url);

            return mViewGroup;
        }
    }
}
