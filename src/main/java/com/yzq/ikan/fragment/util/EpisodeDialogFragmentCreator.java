package com.yzq.ikan.fragment.util;

public interface EpisodeDialogFragmentCreator {

    /**
     * Host callback that opens the episode dialog for this URL.
     */
    void createEpisodeDialogFragment(String updateWatchProgressUrl);

}
