/*
 * Actions to follow or unfollow a show by tvdbid, with unfollow optionally skipping the server.
 */
package com.yzq.ikan.util;

public interface ShowManager {
    void cancelFocusOnShow(String tvdbid, boolean needToInteractWithServer);
    void addFocusOnShow(String tvdbid);
}
