// Stand-in for the Umeng update SDK (not the real SDK): told the answer of an update check.
// Status 0 means a newer version exists, any other status means there is none.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
