/*
 * Checks the upcoming tab with four shows followed on the server: the countdown order and day
 * counts, the search dialog narrowing the list as text is typed, and refresh picking up a show
 * followed after the first load.
 */
package com.yzq.ikan;

import static com.yzq.ikan.FollowTest.follow;
import static com.yzq.ikan.HomeTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

/** The upcoming tab. */
public class UpcomingTest extends AppTestCase {

    @Test
    public void countdownSearchAndRefresh() {
        signIn();
        follow("80001", "80002", "80004", "80005");
        launch();
        click(R.id.my_nav_upcoming);
        ListView list = (ListView) mActivity.findViewById(R.id.upcoming_list);
        // Four shows give five adapter rows, so the adapter holds one row beyond the shows;
        // likewise, the search count of 2 below means a single show.
        waitFor("the countdown", () -> list.getAdapter().getCount() == 5);

        // soonest first; the count of days shown; a show with no next episode last, without a date
        assertEquals(Arrays.asList("星际信使", "迷雾港", "厨房战争", "北境之冬"), texts(list, R.id.upcoming_list_name_cn));
        assertEquals(Arrays.asList("0", "1", "3", "--"), texts(list, R.id.upcoming_list_time_big));
        // Row 3 is the show with no next episode: it shows -- and hides its day label.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.upcoming_list_day).getVisibility());

        // search narrows the list while typing; 取消 brings every row back
        click(R.id.title_bar_search);
        DialogFragment search = waitForFragment("search_dialog");
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("雾");
        waitFor("the search result", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("迷雾港"), texts(list, R.id.upcoming_list_name_cn));
        click(search.getView().findViewById(R.id.search_cancel));
        waitFor("all rows again", () -> list.getAdapter().getCount() == 5);

        // refresh asks the server again
        follow("80003");
        click(R.id.title_bar_refresh);
        waitFor("the refreshed list", () -> list.getAdapter().getCount() == 6);
        assertEquals("第九法庭", texts(list, R.id.upcoming_list_name_cn).get(1));
    }
}
