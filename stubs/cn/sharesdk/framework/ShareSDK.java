// Stand-in for ShareSDK (not the real SDK): the share service's platforms. initSDK sets up one
// Platform per target; each keeps what was shared to it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;

public class ShareSDK {
    private static final String[] PLATFORM_NAMES = {"SinaWeibo", "TencentWeibo", "QZone", "Wechat", "WechatMoments", "Email"};
    private static LinkedHashMap<String, Platform> mPlatforms;

    /**
     * The context goes unused and the platforms are fixed here, whereas ShareSDK reads them from
     * the app's configuration.
     */
    public static synchronized void initSDK(Context context) {
        if (mPlatforms == null) {
            mPlatforms = new LinkedHashMap<String, Platform>();
            for (String name : PLATFORM_NAMES) {
                mPlatforms.put(name, new Platform(name));
            }
        }
    }

    public static synchronized Platform[] getPlatformList() {
        return mPlatforms == null ? null : mPlatforms.values().toArray(new Platform[0]);
    }

    public static synchronized Platform getPlatform(String name) {
        return mPlatforms == null ? null : mPlatforms.get(name);
    }
}
