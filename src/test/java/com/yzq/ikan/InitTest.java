/*
 * Covers the first-run setup dialog shown after a first sign-in: picking shows on two pages,
 * setting push options on the pages after, and checking what the server saved. Before each test
 * the default zone becomes the server's and the stored user is forgotten; after each test the
 * earlier zone is restored. The first test walks all five pages, then reads follows and
 * preferences back through server(). The second follows a show beforehand, so setup opens with
 * only the three push pages. The third cuts the network right after sign-in and expects the same
 * shortened setup when the follow count cannot be fetched.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yzq.ikan.fragment.HomeFragment;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The first-run setup after a first sign-in. */
public class InitTest extends AppTestCase {

    /**
     * Holds the default zone seen before each test so restoreZone can put it back; otherwise later
     * tests in the same JVM would run in GMT+08:00.
     */
    private TimeZone mZone;

    /** Setup runs in the server's own zone, so the saved hours are the ones picked. */
    @Before
    public void serverZone() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // Clears the stored user so that the sign-in in each test counts as a first one.
        forgetUser();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** A person taps the lower part of a wheel picker; the screen draws the frames that turn it one step. */
    static void tapWheelDown(NumberPicker picker) {
        long t = SystemClock.uptimeMillis();
        // The touch lands 10 pixels above the picker's bottom edge, at half its width.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() - 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() - 10, 0));
        View screen = picker.getRootView();
        // NumberPicker advances its wheel scroll while drawing, so the loop moves the looper clock
        // forward and draws the whole root view into an off-screen bitmap on every pass.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty passes of 20 ms give the scroll 600 ms of looper time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(frame));
        }
    }

    private DialogFragment signInFirstTime() {
        launch();
        // With no setup state stored, login ends in the setup dialog, whose fragment is returned
        // so callers can reach its view.
        click(R.id.login_login);
        return waitForFragment("init_dialog");
    }

    private static ViewGroup row(HListView list) {
        // Show cells are children of the list's first child, so tests index cells through this
        // row.
        return (ViewGroup) list.getChildAt(0);
    }

    @Test
    public void setupFollowsPickedShowsSavesPushAndOpensHome() throws Exception {
        View init = signInFirstTime().getView();
        // The two lists sit on different pager pages; both must exist before their adapters and
        // data are checked.
        waitFor("the setup pages", () -> init.findViewById(R.id.init_list_2013) != null && init.findViewById(R.id.init2_list) != null);
        ViewPager pager = (ViewPager) init.findViewById(R.id.init_viewpager);
        HListView shows2013 = (HListView) init.findViewById(R.id.init_list_2013);
        ListView all = (ListView) init.findViewById(R.id.init2_list);
        // More than one cell is needed because cells 0 and 1 are tapped below.
        waitFor("recommendations and show names", () -> pager.getAdapter() != null
                && row(shows2013).getChildCount() > 1 && all.getAdapter().getCount() > 0);
        TextView title = (TextView) init.findViewById(R.id.title_bar_title);

        // page 1: pick two shows in a row, then unpick the second
        String picked = ((JSONObject) shows2013.getAdapter().getItem(0)).getString("tvdbid");
        click(row(shows2013).getChildAt(0));
        click(row(shows2013).getChildAt(1));
        // The title counts picks: two after both taps, one after the second cell is tapped again.
        assertEquals("2已选择", title.getText().toString());
        click(row(shows2013).getChildAt(1));
        assertEquals("1已选择", title.getText().toString());
        assertTrue(row(shows2013).getChildAt(0).findViewById(R.id.init_list_select).isSelected());
        assertFalse(row(shows2013).getChildAt(1).findViewById(R.id.init_list_select).isSelected());

        // page 2: search all shows by name and pick the one found
        click(init.findViewById(R.id.init1_hint));
        // init1_hint moves the pager to page index 1.
        assertEquals(1, pager.getCurrentItem());
        ((EditText) init.findViewById(R.id.init2_input)).setText("厨房");
        // Setting the text starts the search; the wait needs exactly one match both in the adapter
        // and laid out.
        waitFor("the search", () -> all.getAdapter().getCount() == 1 && all.getChildCount() == 1);
        all.performItemClick(all.getChildAt(0), 0, 0);
        idle();
        // The count goes on from page 1's pick, so picks are shared across both show pages.
        assertEquals("2已选择", ((TextView) init.findViewById(R.id.init2_title)).getText().toString());
        assertTrue(all.getChildAt(0).findViewById(R.id.list2_select).isSelected());

        // page 3: no-disturb on, its start moved one hour on the picker
        click(init.findViewById(R.id.init2_hint));
        assertEquals(2, pager.getCurrentItem());
        // Turns no-disturb on; the content view then opens the picker for its range.
        click(init.findViewById(R.id.push_miandaorao_button));
        click(init.findViewById(R.id.push_miandaorao_1_content));
        View picker = ((DialogFragment) waitForFragment("timepicker_dialog")).getView();
        // The start moves one step on its wheel, and after confirming, the label shows hours 1 and
        // 7.
        tapWheelDown((NumberPicker) picker.findViewById(R.id.timepicker_start));
        click(picker.findViewById(R.id.timepicker_sure));
        assertEquals("每日1时 - 每日7时", ((TextView) init.findViewById(R.id.push_miandaorao_1_content)).getText().toString());

        // pages 4 and 5: the daily report on, then finish
        click(init.findViewById(R.id.push_next3));
        click(init.findViewById(R.id.push_next4));
        // next3 and next4 lead to page index 4, the last page.
        assertEquals(4, pager.getCurrentItem());
        click(init.findViewById(R.id.push_ribao_button));
        click(init.findViewById(R.id.push_next5));

        waitFor("home", () -> shownFragment() instanceof HomeFragment);
        // Finishing removes the setup dialog from the fragment manager.
        assertNull(mActivity.getFragmentManager().findFragmentByTag("init_dialog"));
        // The follows reach the server after home shows, so the test waits until it counts two
        // followed shows before reading the list.
        waitFor("the follows", () -> server("FollowShowNumber", "").contains("\"shownumber\":2"));
        JSONArray followed = new JSONArray(server("MyShowList", ""));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < followed.length(); i++) {
            // The show's tvdbid is read from each followed entry's latest episode.
            ids.add(followed.getJSONObject(i).getJSONObject("latest").getString("tvdbid"));
        }
        // One show from page 1 and 80005 found by the search on page 2.
        assertEquals(new HashSet<>(Arrays.asList(picked, "80005")), ids);
        JSONObject push = new JSONObject(server("AppPreferenceGet", ""));
        // No-disturb begin and end, report and show hours come back from the server as strings.
        assertEquals("1", push.getString("no_disturb_begin"));
        assertEquals("7", push.getString("no_disturb_end"));
        assertEquals("18", push.getString("report"));
        assertEquals("20", push.getString("show"));
    }

    /** A user who already follows shows skips the two show pages and starts on the push settings. */
    @Test
    public void followerSkipsShowPages() throws Exception {
        // Follows 80002 directly on the server before the first sign-in, so the follow count
        // fetched during setup is not zero.
        server("UpdateSelectionBatch", "&contentID=80002&type=10&operation=20");
        View init = signInFirstTime().getView();
        ViewPager pager = (ViewPager) init.findViewById(R.id.init_viewpager);
        waitFor("the pages", () -> pager.getAdapter() != null && init.findViewById(R.id.push_back3) != null);
        // Three pages: the two show pages are left out of the adapter.
        assertEquals(3, pager.getAdapter().getCount());
        // The back button on the first push page is hidden because no page comes before it.
        assertEquals(View.INVISIBLE, init.findViewById(R.id.push_back3).getVisibility());
        click(init.findViewById(R.id.push_next3));
        click(init.findViewById(R.id.push_next4));
        click(init.findViewById(R.id.push_next5));
        waitFor("home", () -> shownFragment() instanceof HomeFragment);
        // Only the show followed beforehand remains followed, since nothing was picked.
        assertEquals(1, new JSONArray(server("MyShowList", "")).length());
    }

    /** Offline once signed in, the count of followed shows fails: setup goes on with the push settings. */
    @Test
    public void setupWithoutTheFollowCountStartsOnThePushSettings() throws Exception {
        launch();
        click(R.id.login_login);
        // Waits, without running the main looper, until sign-in has posted work to it; going
        // offline at this point makes the follow-count request fail.
        waitWithoutLooper("the token", () -> !shadowOf(Looper.getMainLooper()).isIdle());
        offline(() -> {
            View init = waitForFragment("init_dialog").getView();
            ViewPager pager = (ViewPager) init.findViewById(R.id.init_viewpager);
            waitFor("the pages", () -> pager.getAdapter() != null);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(View.INVISIBLE, init.findViewById(R.id.push_back3).getVisibility());
        });
    }
}
