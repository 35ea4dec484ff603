/*
 * Checks the followed-shows screen, opened from the profile tab, against the test server. The
 * shows are followed on the server before sign-in and launch, so the screen's first load already
 * has them. Its rows are compared with the names in the server's ShowCountdown reply, which
 * countdownNames reads fresh on each call. Swiping one row's ViewPager to page 0 unfollows that
 * show; both the server and the list must lose it before back returns to the profile.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.yzq.ikan.fragment.ProfileFragment;
import com.yzq.ikan.fragment.ShowManagementFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Show management lists the followed shows, a swipe unfollows, back returns. */
public class ShowManagementTest extends AppTestCase {

    /** The names the list's rows show, top to bottom (rows without the name view skipped). */
    static List<String> rowNames(ListView list, int nameId) {
        List<String> names = new ArrayList<String>();
        // Walks the laid-out child views rather than the adapter, so a row scrolled off screen
        // would not be counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(nameId);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Keeps the server's order. A JSONException is rethrown unchecked, so the test and the waits'
     * lambdas can call this without declaring it.
     */
    static List<String> countdownNames() {
        try {
            JSONArray countdown = new JSONArray(server("ShowCountdown", ""));
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < countdown.length(); i++) {
                names.add(countdown.getJSONObject(i).getString("showCname"));
            }
            return names;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listsFollowedShowsSwipeUnfollowsBackReturns() {
        // Sets up the three followed shows on the server before the app starts, so nothing has to
        // be followed through the UI.
        server("UpdateSelectionBatch", "&contentID=80001,80002,80003&type=10&operation=20");
        signIn();
        launch();
        click(R.id.my_nav_profile);
        click(R.id.profile_show);
        assertTrue(shownFragment() instanceof ShowManagementFragment);
        ListView list = (ListView) mActivity.findViewById(R.id.show_management_list);
        waitFor("the followed shows", () -> list.getChildCount() == 3);

        // the fragment reverses ShowCountdown and the adapter shows its data last first, so the
        // rows come in ShowCountdown's order (星际信使 and 第九法庭 air today, 迷雾港 tomorrow)
        List<String> expected = countdownNames();
        // Pins the fixture at three, so that remove(2) below takes the last row.
        assertEquals(3, expected.size());
        assertEquals(expected, rowNames(list, R.id.show_management_list_name_cn));
        click(waitForFragment("gesture_dialog").getView().findViewById(R.id.gesture_finish));

        // swiping the last row to its first page unfollows 迷雾港
        assertEquals("迷雾港", expected.remove(2));
        ((ViewPager) list.getChildAt(2).findViewById(R.id.show_management_list_viewpager)).setCurrentItem(0);
        // The server and the list change separately, so each is awaited on its own before the
        // names are compared.
        waitFor("the unfollow", () -> !server("ShowCountdown", "").contains("80002"));
        waitFor("the row to go", () -> list.getChildCount() == 2);
        assertEquals(expected, rowNames(list, R.id.show_management_list_name_cn));
        // After the unfollow, the list and the server still agree in order.
        assertEquals(expected, countdownNames());

        click(R.id.show_management_back);
        assertTrue(shownFragment() instanceof ProfileFragment);
    }
}
