package com.yzq.ikan.fragment.util;

public interface ShowDialogFragmentCreator {

    /**
     * Host callback that opens the show dialog for this tvdbid.
     */
    public void createShowDialogFragment(String tvdbid);

}
