/*
 * Drives the show dialog opened from the home tab against the test server, reading its views
 * through helpers of the base class. The first test walks the header, the season strip and the
 * episode, news and introduction tabs, which all fill one shared list. The second follows a show,
 * then unfollows it from another tab. After each step it checks the server replies, the activity's
 * follow and upcoming caches, and the lists of the other screens. The third swipes episode rows to
 * mark or unmark them, then counts the watched episodes in the server's Showdetail reply.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yzq.ikan.fragment.ShowDialogFragment;
import com.yzq.ikan.fragment.ShowManagementFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

/** The show dialog (Showdetail), its tabs, follow and unfollow, marking episodes. */
public class ShowTest extends DetailTestCase {

    @Test
    public void showFromHomeShowsItsDataAndSeasonsAndTabsChangeTheRows() throws Exception {
        signIn();
        launch();
        ShowDialogFragment show = openShowFromHome("80001");
        View v = show.getView();
        assertEquals("星际信使", text(v, R.id.show_name_cn));
        assertEquals("Star Courier", text(v, R.id.show_name_en));
        assertEquals("Orbit TV | 周二 21:00 | 科幻", text(v, R.id.show_info));
        waitForImage((ImageView) v.findViewById(R.id.show_image), sServer.base() + "/img/show-80001.png");
        // Before following, the follow button focus_yes is shown and the unfollow button focus_no
        // is hidden; the second test relies on this pair swapping.
        assertEquals(View.VISIBLE, v.findViewById(R.id.show_focus_yes).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.show_focus_no).getVisibility());

        HListView seasons = (HListView) v.findViewById(R.id.show_horizontal_list);
        assertEquals("第2季", text(item(seasons, 1), R.id.show_season));
        // Season 2 is shown on opening, with its episodes newest first.
        assertEquals(Arrays.asList("最后一站", "无人星港", "黑洞边缘", "新航线"), rows(list(show), R.id.show_episode_name));
        click(item(seasons, 0));
        assertEquals(Arrays.asList("返航", "错误的地址", "第一份包裹"), rows(list(show), R.id.show_episode_name));
        // the rows that showed unaired episodes now show aired ones, which can be marked
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(list(show), i).findViewById(R.id.show_episode_button).getVisibility());
        }

        click(v.findViewById(R.id.show_news));
        // The news tab hides the season strip and fills the same list with news rows.
        assertEquals(View.GONE, seasons.getVisibility());
        List<String> news = rows(list(show), R.id.show_news_title);
        assertEquals(7, news.size());
        assertEquals("星际信使第二季今晚播出第三集", news.get(0));
        click(v.findViewById(R.id.show_introduction));
        assertEquals(Arrays.asList("一名星际快递员在银河边缘送货，每一件包裹都牵出一段故事。", "第二季中，信使号驶入未知星域。"),
                rows(list(show), R.id.show_introduction_text));
        click(v.findViewById(R.id.show_episode));
        // Coming back to episodes keeps season 1, the season picked before the tabs changed.
        assertEquals(View.VISIBLE, seasons.getVisibility());
        assertEquals("返航", rows(list(show), R.id.show_episode_name).get(0));

        // a news row opens that news
        click(v.findViewById(R.id.show_news));
        // Position 0 and id 0 pick the first news row.
        list(show).performItemClick(row(list(show), 0), 0, 0);
        waitForFragment("news_dialog");
    }

    @Test
    public void followAndUnfollowReachTheServerTheCachesTheFollowTabAndShowManagement() throws Exception {
        signIn();
        launch();
        // the follow and upcoming tabs cache their (empty) lists first
        click(R.id.my_nav_follow);
        waitFor("the follow list", () -> mActivity.getFollowData() != null);
        click(R.id.my_nav_upcoming);
        waitFor("the upcoming list", () -> mActivity.getUpcomingData() != null);
        click(R.id.my_nav_home);

        ShowDialogFragment show = openShowFromHome("80001");
        click(show.getView().findViewById(R.id.show_focus_yes));
        waitFor("followed", () -> show.getView().findViewById(R.id.show_focus_no).getVisibility() == View.VISIBLE);
        assertTrue(server("MyShowList", "").contains("\"80001\""));
        assertTrue(server("ShowCountdown", "").contains("\"80001\""));
        // Following clears both cached lists to null, so each tab must load its list again.
        assertNull(mActivity.getFollowData());
        assertNull(mActivity.getUpcomingData());
        click(show.getView().findViewById(R.id.back_bar_back));

        click(R.id.my_nav_follow);
        click(R.id.follow_tab_all);
        ListView all = (ListView) mActivity.findViewById(R.id.follow_all_list);
        // An adapter still holds one row when its list is empty (see the count of 1 after the
        // unfollow), so a count above one means the show has arrived.
        waitFor("the followed show in the follow tab", () -> mActivity.getFollowData() != null && all.getAdapter().getCount() > 1);
        assertEquals("星际信使 Star Courier", text(row(all, 0), R.id.all_list_name));

        // opened again from the upcoming tab, the show is unfollowed
        click(R.id.my_nav_upcoming);
        ListView upcoming = (ListView) mActivity.findViewById(R.id.upcoming_list);
        waitFor("the followed show in the upcoming tab", () -> mActivity.getUpcomingData() != null && upcoming.getAdapter().getCount() > 1);
        ViewPager pager = (ViewPager) row(upcoming, 0).findViewById(R.id.upcoming_list_viewpager);
        // An upcoming row keeps its name on a page of a ViewPager; page() finds that page, and
        // clicking the name opens the show dialog.
        click(page(pager, R.id.upcoming_list_name_cn));
        ShowDialogFragment again = waitForShow();
        assertEquals("星际信使", text(again.getView(), R.id.show_name_cn));
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.show_focus_no).getVisibility());
        click(again.getView().findViewById(R.id.show_focus_no));
        waitFor("unfollowed", () -> again.getView().findViewById(R.id.show_focus_yes).getVisibility() == View.VISIBLE);
        assertFalse(server("MyShowList", "").contains("\"80001\""));
        assertFalse(server("ShowCountdown", "").contains("\"80001\""));
        // Unlike following, which set the caches to null, unfollowing leaves both caches loaded
        // but empty.
        assertEquals(0, mActivity.getUpcomingData().size());
        assertEquals(0, mActivity.getFollowData().size());
        click(again.getView().findViewById(R.id.back_bar_back));
        // Without any refresh, the upcoming list is back to its single extra row, and so is the
        // follow list below.
        assertEquals(1, upcoming.getAdapter().getCount());

        click(R.id.my_nav_follow);
        assertEquals(1, all.getAdapter().getCount());
        click(R.id.my_nav_profile);
        click(R.id.profile_show);
        assertTrue(shownFragment() instanceof ShowManagementFragment);
        // Unlike the two tabs, the show management list has no extra row when it is empty.
        assertEquals(0, ((ListView) mActivity.findViewById(R.id.show_management_list)).getAdapter().getCount());
    }

    @Test
    public void markingEpisodesReachesUpdateWatchProgressAndSpreadsOverSeasons() throws Exception {
        signIn();
        launch();
        ShowDialogFragment show = openShowFromHome("80001");
        // swiping 黑洞边缘 (S2E2) to its first page marks it and every earlier episode watched
        swipe(show, 2);
        // 5 is season 2's episodes up to S2E2 (S2E1 and S2E2) plus all three episodes of season 1.
        waitFor("the watch progress on the server", () -> watched(server("Showdetail", "&tvdbid=80001")) == 5);
        // A watched row offers to unwatch, so its label is show_to_unwatch, and the reverse holds
        // for an unwatched row.
        String watched = mActivity.getString(R.string.show_to_unwatch);
        String unwatched = mActivity.getString(R.string.show_to_watch);
        // Rows 1 to 3 of season 2 are S2E3, S2E2 and S2E1, newest first; row 0 is left out of the
        // check.
        assertEquals(Arrays.asList(unwatched, watched, watched), rows(list(show), R.id.show_episode_watch).subList(1, 4));
        click(item((HListView) show.getView().findViewById(R.id.show_horizontal_list), 0));
        assertEquals(Arrays.asList(watched, watched, watched), rows(list(show), R.id.show_episode_watch));

        // unmarking 第一份包裹 (S1E1) clears every later episode, the later season too
        swipe(show, 2);
        // Season 1 is the one shown now, so row 2 was S1E1, and clearing from it leaves no watched
        // episode on the server.
        waitFor("the watch progress on the server", () -> watched(server("Showdetail", "&tvdbid=80001")) == 0);
        click(item((HListView) show.getView().findViewById(R.id.show_horizontal_list), 1));
        assertEquals(Arrays.asList(unwatched, unwatched, unwatched), rows(list(show), R.id.show_episode_watch).subList(1, 4));
    }

    /** Swipes the episode row to the page before its card, as a right swipe does. */
    private void swipe(ShowDialogFragment show, int position) {
        ((ViewPager) row(list(show), position).findViewById(R.id.show_episode_viewpager)).setCurrentItem(0);
        // Lets the swipe's work run before the test reads the list or waits on the server.
        idle();
    }

    private static int watched(String showdetail) {
        // Counts matches by splitting. Limit -1 keeps trailing empty parts, so "a M b M" gives
        // three parts and a count of 2; the default limit would drop the empty last part and give
        // 1. The match is exact text, so a space after the colon or an unquoted true would not
        // count.
        return showdetail.split("\"watched\":\"true\"", -1).length - 1;
    }

    /** The text each row of the list shows in the view with the id. */
    private List<String> rows(ListView list, int id) {
        // Goes by the adapter's count rather than the child views, so every row the row helper
        // returns is read.
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }
}
