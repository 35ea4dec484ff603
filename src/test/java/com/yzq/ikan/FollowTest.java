/*
 * Exercises the follow tab with shows followed for the demo user directly on the server. The first
 * test covers the one-time gesture hint, the unwatched and all tabs, a swipe that marks the latest
 * episode watched on the server, search with the show-all footer, and refresh. The second checks
 * that a show marked watched while a search filter is on stays off the unwatched list once the
 * filter is cleared. The third checks that the single footer view moves into whichever list is
 * shown. follow supplies the server setup and swipeRight the gesture.
 */
package com.yzq.ikan;

import static com.yzq.ikan.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.net.URL;
import java.util.Arrays;

/** The follow tab. */
public class FollowTest extends AppTestCase {

    @Test
    public void tabsSwipeWatchedSearchAndRefresh() {
        signIn();
        // The shows are followed on the server before launch, so the first load of the tab
        // includes them.
        follow("80001", "80002", "80005");
        launch();
        click(R.id.my_nav_follow);
        ListView unwatched = (ListView) mActivity.findViewById(R.id.follow_unwatch_list);
        ListView all = (ListView) mActivity.findViewById(R.id.follow_all_list);
        // One followed row plus the footer make two children, so more than one child means at
        // least one row has arrived.
        waitFor("the followed shows", () -> unwatched.getChildCount() > 1);

        // the one-time hint over the list takes two steps to close
        DialogFragment hint = waitForFragment("gesture_dialog");
        click(hint.getView().findViewById(R.id.gesture_finish));
        click(hint.getView().findViewById(R.id.gesture_finish));
        assertNull(mActivity.getFragmentManager().findFragmentByTag("gesture_dialog"));

        // unwatched: the shows with an aired episode not yet watched; all: every followed show
        assertEquals(Arrays.asList("星际信使", "迷雾港"), texts(unwatched, R.id.unwatch_list_name_cn));
        assertEquals("您还没有开始看这部剧呢", texts(unwatched, R.id.unwatch_list_hint).get(0));
        click(R.id.follow_tab_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        // The footer is counted in the adapter, so it is subtracted, leaving the 3 followed shows.
        assertEquals(3, all.getAdapter().getCount() - all.getFooterViewsCount());
        assertEquals("厨房战争 Kitchen Wars", texts(all, R.id.all_list_name).get(0));
        click(R.id.follow_tab_unwatch);

        // a swipe to the first page marks the latest episode watched on the server; the row goes
        swipeRight(unwatched.getChildAt(0).findViewById(R.id.unwatch_list_viewpager));
        assertEquals(Arrays.asList("迷雾港"), texts(unwatched, R.id.unwatch_list_name_cn));
        waitFor("the server's watch progress", () -> server("MyShowList", "")
                .contains("\"watched\":{\"seasonNum\":\"2\",\"episodeNum\":\"3\",\"episodeid\":\"500203\"}"));

        // search: typing narrows both lists, 确定 keeps the result, the footer brings all back
        click(R.id.title_bar_search);
        DialogFragment search = waitForFragment("search_dialog");
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("Kitchen");
        waitFor("the search result", () -> all.getAdapter().getCount() - all.getFooterViewsCount() == 1);
        // The unwatched adapter counts the footer too, so 0 means no unwatched row matches
        // "Kitchen".
        assertEquals(0, unwatched.getAdapter().getCount() - 1);
        click(search.getView().findViewById(R.id.search_sure));
        TextView displayAll = (TextView) mActivity.findViewById(R.id.display_all);
        assertEquals("点击加载全部剧集", displayAll.getText().toString());
        click(displayAll);
        // An unwatched count of 2 is 迷雾港 plus the footer, because 星际信使 was marked watched earlier.
        waitFor("all rows again", () -> all.getAdapter().getCount() - all.getFooterViewsCount() == 3 && unwatched.getAdapter().getCount() == 2);

        // refresh asks the server again and shows a show followed meanwhile
        follow("80003");
        click(R.id.title_bar_refresh);
        // 3 is two rows plus the footer, after the newly followed 80003.
        waitFor("the refreshed list", () -> unwatched.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("第九法庭", "迷雾港"), texts(unwatched, R.id.unwatch_list_name_cn));
    }

    @Test
    public void showWatchedDuringSearchStaysOffUnwatched() {
        signIn();
        follow("80001", "80002");
        launch();
        click(R.id.my_nav_follow);
        ListView unwatched = (ListView) mActivity.findViewById(R.id.follow_unwatch_list);
        // 3 is the two followed shows plus the footer.
        waitFor("the followed shows", () -> unwatched.getAdapter().getCount() == 3);

        click(R.id.title_bar_search);
        DialogFragment search = waitForFragment("search_dialog");
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("迷雾");
        // 2 is the 迷雾港 row plus the footer.
        waitFor("the search result", () -> unwatched.getAdapter().getCount() == 2);
        click(search.getView().findViewById(R.id.search_sure));
        // Marks 迷雾港 watched while the search filter is still on.
        swipeRight(unwatched.getChildAt(0).findViewById(R.id.unwatch_list_viewpager));
        click(mActivity.findViewById(R.id.display_all));
        // After the filter is cleared, 2 is the 星际信使 row plus the footer.
        waitFor("all rows again", () -> unwatched.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("星际信使"), texts(unwatched, R.id.unwatch_list_name_cn));
    }

    @Test
    public void theFooterSitsInTheShownListOnly() {
        signIn();
        follow("80001");
        launch();
        click(R.id.my_nav_follow);
        ListView unwatched = (ListView) mActivity.findViewById(R.id.follow_unwatch_list);
        ListView all = (ListView) mActivity.findViewById(R.id.follow_all_list);
        waitFor("the followed show", () -> unwatched.getChildCount() == 2);
        // The footer is the parent of the display_all text.
        View footer = (View) mActivity.findViewById(R.id.display_all).getParent();
        click(R.id.follow_tab_all);
        // -1 means the footer is not a child of that list; 1 means it sits right after the single
        // row.
        assertEquals(Arrays.asList(-1, 1), Arrays.asList(unwatched.indexOfChild(footer), all.indexOfChild(footer)));
        click(R.id.follow_tab_unwatch);
        assertEquals(Arrays.asList(1, -1), Arrays.asList(unwatched.indexOfChild(footer), all.indexOfChild(footer)));
    }

    /** Follows the shows for the demo user through the server's own URL. */
    static void follow(String... tvdbids) {
        // The ids are joined with commas into contentID, and the server's answer is ignored.
        server("UpdateSelectionBatch", "&contentID=" + String.join(",", tvdbids) + "&type=10&operation=20");
    }

    /** A finger dragged from the left to the right across the pager. */
    void swipeRight(View pager) {
        // DOWN at x=10, then ten MOVE events 10 ms apart, spread evenly toward width-10, then UP
        // at 110 ms. For a width of 500, the moves go 58, 106, and on up to 490.
        long t = SystemClock.uptimeMillis();
        int width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * (width - 20) / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, width - 10, y, 0));
        // Runs what the swipe posted to the main looper before the test checks the list.
        idle();
    }
}
