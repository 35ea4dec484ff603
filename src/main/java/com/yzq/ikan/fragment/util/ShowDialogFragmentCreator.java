package com.yzq.ikan.fragment.util;

public interface ShowDialogFragmentCreator {

    /**
     * Host callback that opens the show dialog from this string.
     */
    public void createShowDialogFragment(String taijuString);

}
