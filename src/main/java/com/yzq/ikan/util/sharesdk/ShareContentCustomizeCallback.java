/*
 * Hook that receives a target Platform and its ShareParams, so callers can change the parameters
 * for that platform.
 */
package com.yzq.ikan.util.sharesdk;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
