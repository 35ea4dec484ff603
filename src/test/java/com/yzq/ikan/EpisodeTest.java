/*
 * Checks the episode dialog end to end against the replacement server's demo data. The first test
 * opens S2 E2 of show 80001 from the home screen and checks its fields. It then checks that the
 * sources grid opens an external play page and that the gallery opens the image viewer on the
 * tapped image. Last, it checks that the viewer keeps its images and its position when the
 * activity is recreated. The second test opens an episode that has no online source and follows
 * its resource link, show button and rate button to their dialogs.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yzq.ikan.fragment.EpisodeDialogFragment;
import com.yzq.ikan.fragment.ImageDialogFragment;
import com.yzq.ikan.fragment.RateDialogFragment;
import com.yzq.ikan.fragment.RawDialogFragment;
import com.yzq.ikan.fragment.ShowDialogFragment;
import com.yzq.ikan.widget.MyGallery;

import org.junit.Test;

import java.time.LocalDate;

/** The episode dialog (Episodedetail) and the screens its buttons open. */
public class EpisodeTest extends DetailTestCase {

    @Test
    public void episodeFromShowDialogShowsItsDataOpensItsSourceAndTheChosenImage() throws Exception {
        signIn();
        launch();
        // Season index 1 and row 2 lead to the episode shown as "S2 | E2".
        EpisodeDialogFragment episode = openEpisode(openShowFromHome("80001"), 1, 2);
        View v = episode.getView();
        assertEquals("星际信使", text(v, R.id.cur_name));
        assertEquals("黑洞边缘", text(v, R.id.cur_cur));
        assertEquals("S2 | E2", text(v, R.id.cur_num));
        assertEquals("未评分", text(v, R.id.cur_rate));
        assertEquals("无人星港", text(v, R.id.cur_next));
        LocalDate today = LocalDate.now();
        // Uses the same M月d日 form that DateHelper.transformDate produces, so the test expects the
        // server to give today as the next air date.
        assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(v, R.id.cur_nextdate));
        assertEquals("美国首播观众 6.0 百万", text(v, R.id.cur_rating));
        assertEquals("一次危险的抄近路。", text(v, R.id.cur_introduction));

        // the sources grid: 爱奇艺 opens its play page
        assertEquals(View.GONE, v.findViewById(R.id.cur_src).getVisibility());
        GridView grid = (GridView) v.findViewById(R.id.cur_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of launching anything, so the test can
        // read the action and the URL.
        Intent intent = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(sServer.base() + "/page/play/500202/0", intent.getDataString());

        // the gallery: the second image opens the image viewer on that image
        MyGallery gallery = (MyGallery) v.findViewById(R.id.cur_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // The child index is the adapter position minus the first visible position, so position 1
        // is tapped whichever item the gallery happens to show first.
        gallery.performItemClick(gallery.getChildAt(1 - gallery.getFirstVisiblePosition()), 1, 1);
        ImageDialogFragment image = waitForFragment("image_dialog");
        LinearLayout dots = (LinearLayout) image.getView().findViewById(R.id.image_dots);
        assertEquals(3, dots.getChildCount());
        // The dot at the tapped index uses banner_select and the others use banner, which marks
        // the image being shown.
        assertEquals(R.drawable.banner_select, drawableId(((ImageView) dots.getChildAt(1)).getDrawable()));
        assertEquals(R.drawable.banner, drawableId(((ImageView) dots.getChildAt(0)).getDrawable()));
        ImageView shown = (ImageView) ((ImageSwitcher) image.getView().findViewById(R.id.image_switcher)).getCurrentView();
        // Waits until the switcher's current view shows the bitmap loaded from the second image's
        // URL.
        waitForImage(shown, sServer.base() + "/img/feature-80001.png");

        // the screen turns: the viewer comes back with its images, on the same one
        recreate();
        // recreate replaces the fragment objects, so the restored viewer is looked up again by its
        // tag.
        dots = (LinearLayout) this.<ImageDialogFragment>waitForFragment("image_dialog").getView().findViewById(R.id.image_dots);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.banner_select, drawableId(((ImageView) dots.getChildAt(1)).getDrawable()));
    }

    @Test
    public void resourceLinkShowButtonAndRateOpenTheirScreens() throws Exception {
        signIn();
        launch();
        ShowDialogFragment show = openShowFromHome("80001");
        // 返航 (S1E3) has no online source, only a link to its resource page
        EpisodeDialogFragment episode = openEpisode(show, 0, 0);
        View v = episode.getView();
        assertEquals("返航", text(v, R.id.cur_cur));
        assertEquals(View.VISIBLE, v.findViewById(R.id.cur_src).getVisibility());
        assertTrue(text(v, R.id.cur_src).contains("查看资源页"));
        // With no online source the grid is given no adapter at all.
        assertNull(((GridView) v.findViewById(R.id.cur_grid)).getAdapter());

        click(v.findViewById(R.id.cur_src));
        RawDialogFragment raw = waitForFragment("video_dialog");
        WebView web = (WebView) raw.getView().findViewById(R.id.video_webview);
        assertEquals(sServer.base() + "/page/raw/500103", shadowOf(web).getLastLoadedUrl());
        // The web dialog is closed before the episode dialog's other buttons are tapped through v.
        click(raw.getView().findViewById(R.id.video_back));

        click(v.findViewById(R.id.cur_show));
        ShowDialogFragment opened = waitForShow();
        // The show button opens a new show dialog rather than returning to the one the episode was
        // opened from.
        assertNotSame(show, opened);
        assertEquals("星际信使", text(opened.getView(), R.id.show_name_cn));
        click(opened.getView().findViewById(R.id.back_bar_back));

        click(v.findViewById(R.id.cur_rate_my));
        RateDialogFragment rate = waitForFragment("rate_dialog");
        // The rate title joins the show name with the season and episode numbers.
        assertEquals("星际信使 S1 | E3", text(rate.getView(), R.id.rate_title));
    }

    private static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
