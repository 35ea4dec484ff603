/*
 * Callbacks for refreshing a view after a show's follow state changes, keyed by tvdbid.
 */
package com.yzq.ikan.util;

public interface ShowHolder {
    void refreshAfterCancelFocusOnShow(String tvdbid);
    void refreshAfterAddFocusOnShow(String tvdbid);
}
