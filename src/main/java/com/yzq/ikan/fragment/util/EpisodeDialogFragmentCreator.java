package com.yzq.ikan.fragment.util;

public interface EpisodeDialogFragmentCreator {

    /**
     * Host callback that opens the episode dialog for this episode id.
     */
    void createEpisodeDialogFragment(String episodeid);

}
