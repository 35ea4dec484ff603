// Stand-in for the Umeng update SDK (not the real SDK): the update service's answer. The
// stand-in service never has a newer version.
package com.umeng.update;

public class UpdateResponse {
    /**
     * Umeng's answer also carries the new version and its change log.
     */
    public boolean hasUpdate;
}
