// Stand-in for ShareSDK (not the real SDK): one share target. share records the params it was
// given (getSharedParams) and reports the completed share to the action listener.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final List<ShareParams> mShared = new ArrayList<ShareParams>();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * True signs in through the web page instead of the platform's own app (single sign-on); this
     * stand-in signs in to nothing, so the choice changes nothing here.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Records the params and calls onComplete at once, on the calling thread, with an empty map,
     * and never calls onError or onCancel. The real ShareSDK sends the share to the platform and
     * reports the outcome to the listener later.
     */
    public void share(ShareParams params) {
        synchronized (mShared) {
            mShared.add(params);
        }
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * Everything shared to this platform so far, oldest first.
     */
    public List<ShareParams> getSharedParams() {
        synchronized (mShared) {
            return new ArrayList<ShareParams>(mShared);
        }
    }

    /**
     * What one share sends.
     */
    public static class ShareParams {
        private String mTitle;
        private String mTitleUrl;
        private String mText;
        private String mImageUrl;
        private String mUrl;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitleUrl() {
            return mTitleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
