/*
 * Navigation helpers for the show and episode dialogs. openShowFromHome finds the home
 * recommendation row whose first show has the given tvdbid and taps it. waitForShow then waits for
 * the show dialog's season strip, and openEpisode picks a season, taps an episode card and waits
 * for the episode dialog's numbers. row, page and item find the views to tap, and waitForImage
 * checks a shown image against the image loader's memory cache.
 */
package com.yzq.ikan;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yzq.ikan.fragment.EpisodeDialogFragment;
import com.yzq.ikan.fragment.ShowDialogFragment;

import org.json.JSONObject;

import java.net.URL;

import it.sephiroth.android.library.widget.HListView;

/** The ways into the show and episode dialogs that ShowTest, EpisodeTest and RateTest share. */
public abstract class DetailTestCase extends AppTestCase {

    /** Taps the home recommendation row that offers the show; its dialog once the detail is shown. */
    protected ShowDialogFragment openShowFromHome(String tvdbid) throws Exception {
        ListView recommend = (ListView) mActivity.findViewById(R.id.home_list_recommend);
        // The adapter is set only after the home data arrives, so the wait checks both that it
        // exists and that it has rows.
        waitFor("recommendations", () -> recommend.getAdapter() != null && recommend.getAdapter().getCount() > 0);
        ListAdapter adapter = recommend.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            JSONObject row = (JSONObject) adapter.getItem(i);
            // Only the first recommended show in each row is compared. A row without
            // recommendedShows throws a JSONException, which the throws clause passes up to the
            // test.
            if (row.getJSONArray("recommendedShows").getJSONObject(0).getString("tvdbid").equals(tvdbid)) {
                // The position also serves as the item id here.
                recommend.performItemClick(row(recommend, i), i, i);
                idle();
                return waitForShow();
            }
        }
        throw new AssertionError("no recommendation row for " + tvdbid);
    }

    /** The newest show dialog, once its seasons are in. */
    protected ShowDialogFragment waitForShow() {
        ShowDialogFragment dialog = waitForFragment("show_dialog");
        HListView seasons = (HListView) dialog.getView().findViewById(R.id.show_horizontal_list);
        // An adapter on the season strip means the show detail has loaded.
        waitFor("the show detail", () -> seasons.getAdapter() != null);
        return dialog;
    }

    /** Picks the season (from the oldest) and taps the episode card at the row. */
    protected EpisodeDialogFragment openEpisode(ShowDialogFragment show, int season, int position) {
        // season is an item index within the season strip.
        click(item((HListView) show.getView().findViewById(R.id.show_horizontal_list), season));
        // Each episode row holds a ViewPager, and the card to tap is the page that contains
        // show_episode_name.
        ViewPager pager = (ViewPager) row(list(show), position).findViewById(R.id.show_episode_viewpager);
        click(page(pager, R.id.show_episode_name));
        EpisodeDialogFragment episode = waitForFragment("episode_dialog");
        // The number field fills in only once the episode detail has arrived, so a non-empty value
        // marks the load.
        waitFor("the episode detail", () -> text(episode.getView(), R.id.cur_num).length() > 0);
        return episode;
    }

    /** The pager page that holds the view with the id. */
    protected static View page(ViewPager pager, int id) {
        // Searches the pager's laid-out children in order and returns the first one that contains
        // the id.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with the view");
    }

    protected static ListView list(ShowDialogFragment show) {
        return (ListView) show.getView().findViewById(R.id.show_vertical_list);
    }

    /** Scrolls the list to the row and returns the view it shows there. */
    protected View row(ListView list, int position) {
        // setSelection followed by idle makes the list lay out the row. The child index is the
        // position minus the first visible position; for example, position 5 with row 3 first
        // visible gives child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static View item(HListView list, int position) {
        // Items are taken from the list's first child, a ViewGroup, and indexed there by position.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    /** Waits until the image view shows the bitmap the image loader loaded from the URL. */
    protected void waitForImage(ImageView view, String url) {
        // Passes only when the drawable is a bitmap and that bitmap is among those cached for this
        // URL, so a placeholder or a different image does not count.
        waitFor(url, () -> view.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

}
