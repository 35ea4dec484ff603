package com.yzq.ikan.util;

public interface ShowManager {
    void cancelFocusOnShow(String Tvdbid, boolean needToInteractWithServer);
    void addFocusOnShow(String Tvdbid);
}
