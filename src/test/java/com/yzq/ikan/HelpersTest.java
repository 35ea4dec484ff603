/*
 * Exercises date formatting and paging through the running screens: each test signs in, follows
 * shows on the server, launches the activity and reads the bound views. The first test compares
 * upcoming-row dates with today's date in the "M月d日" pattern. It then opens an episode dialog
 * whose next date is the "null" text, and checks that the String items of the news list are day
 * headers counting back from today. The second test moves pagers far enough to detach pages, then
 * checks that the same page view objects come back, including across a refresh of the upcoming
 * list.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yzq.ikan.fragment.EpisodeDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.URLHelper;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** DateHelper (dates, weekdays) and MyPagerAdapter (row and header pages). */
public class HelpersTest extends AppTestCase {

    /**
     * Indexed by ISO day-of-week minus one, so Monday (value 1) maps to index 0 and Sunday (value
     * 7) to index 6.
     */
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /** Server dates show as "M月d日" beside a "待定" row; a "null" date passes through; news headers carry the weekday. */
    @Test
    public void datesAndWeekdaysAsTheScreensShowThem() throws Exception {
        signIn();
        // Following happens before launch, so the data the activity first loads already lists both
        // shows.
        follow("80005", "80004");
        launch();

        click(R.id.my_nav_upcoming);
        ListView upcoming = (ListView) shownFragment().getView().findViewById(R.id.upcoming_list);
        // At least two laid-out children are needed because row() searches only child views
        // attached to the list, not adapter items.
        waitFor("the upcoming rows", () -> upcoming.getChildCount() >= 2);
        View dated = row(upcoming, "厨房战争");
        // The expected text is built from today's date, so the assertion holds only if the server
        // dates this show three days after the run day.
        assertEquals(shown(LocalDate.now().plusDays(3)), text(dated, R.id.upcoming_list_time_small));
        View undated = row(upcoming, "北境之冬");
        // An undated row shows "--" and hides its day view as GONE, not INVISIBLE, so that view
        // takes no layout space.
        assertEquals("--", text(undated, R.id.upcoming_list_time_small));
        assertEquals(View.GONE, undated.findViewById(R.id.upcoming_list_day).getVisibility());

        // The last episode has no next one: its "null" next date passes through and the rest binds.
        DialogFragmentCreator.createDialogFragment(mActivity.getFragmentManager(),
                EpisodeDialogFragment.newInstance("530103", 0), "episode_dialog");
        EpisodeDialogFragment episode = waitForFragment("episode_dialog");
        TextView name = (TextView) episode.getView().findViewById(R.id.cur_name);
        waitFor("the episode detail", () -> name.getText().length() > 0);
        assertEquals("北境之冬", name.getText().toString());
        // The dismissal is a fragment transaction that runs later, so idle() is needed before the
        // tab switch for shownFragment() to stop seeing the dialog.
        episode.dismiss();
        idle();

        click(R.id.my_nav_news);
        ListView news = (ListView) shownFragment().getView().findViewById(R.id.news_list);
        waitFor("the news page", () -> news.getAdapter().getCount() > 0);
        List<String> headers = new ArrayList<>();
        // Adapter items are scanned rather than child views, so off-screen headers count too;
        // String items are headers and any other item is a news entry.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            if (news.getAdapter().getItem(i) instanceof String) {
                headers.add((String) news.getAdapter().getItem(i));
            }
        }
        assertTrue(headers.toString(), headers.size() >= 3);
        for (int i = 0; i < headers.size(); i++) {
            LocalDate day = LocalDate.now().minusDays(i);
            // Header i must be today minus i days in ISO form, two spaces, then the weekday; for
            // example a Wednesday has getValue() 3 and uses WEEKDAYS[2].
            assertEquals(day + "  " + WEEKDAYS[day.getDayOfWeek().getValue() - 1], headers.get(i));
        }
    }

    /** Pages leave the pager past its reach and come back; a rebound row keeps its own pages once. */
    @Test
    public void pagesComeBackAndRowsKeepTheirPagesOnRebind() throws Exception {
        signIn();
        follow("80002", "80003");
        launch();

        ViewPager header = (ViewPager) mActivity.findViewById(R.id.news_header_viewpager);
        waitFor("the header news", () -> header.getAdapter() != null && header.getAdapter().getCount() == 4);
        idle();
        // Captures a page view attached while the pager still shows position 0.
        View first = header.getChildAt(0);
        // Not idled in between, so the carousel's own rotation cannot move the pager meanwhile.
        header.setCurrentItem(3, false);
        // With the ViewPager default offscreen limit of one, jumping to position 3 of 4 keeps only
        // positions 2 and 3, so the page for 0 is removed and loses its parent.
        assertNull(first.getParent());
        header.setCurrentItem(0, false);
        // Returning to 0 must reattach the very same view object rather than a newly inflated one,
        // which assertSame checks.
        assertSame(header, first.getParent());

        click(R.id.my_nav_upcoming);
        ListView upcoming = (ListView) shownFragment().getView().findViewById(R.id.upcoming_list);
        waitFor("the upcoming rows", () -> upcoming.getChildCount() >= 2);
        View row = row(upcoming, "迷雾港");
        ViewPager pager = (ViewPager) row.findViewById(R.id.upcoming_list_viewpager);
        // The two page views are recorded before the refresh so the rebind can be checked against
        // them.
        View page1 = pager.getChildAt(0);
        View page2 = pager.getChildAt(1);
        click(shownFragment().getView().findViewById(R.id.title_bar_refresh));
        // Waits until the activity holds refreshed upcoming data; idle() then lets the list rebind
        // its rows.
        waitFor("the refreshed rows", () -> mActivity.getUpcomingData() != null);
        idle();
        // Looked up again because after the refresh the show may be bound to a different child
        // view.
        row = row(upcoming, "迷雾港");
        pager = (ViewPager) row.findViewById(R.id.upcoming_list_viewpager);
        // Exactly two children shows that the rebind added no pages on top of the original pair.
        assertEquals(2, pager.getChildCount());
        assertSame(pager, page1.getParent());
        assertSame(pager, page2.getParent());
        assertEquals(shown(LocalDate.now().plusDays(1)), text(row, R.id.upcoming_list_time_small));
    }

    private void follow(String... tvdbids) throws Exception {
        for (String tvdbid : tvdbids) {
            // Each id is followed by a plain HTTP GET to the update-selection URL, with the same
            // 10 and 20 that InitTest sends as type and operation. The body is read fully and
            // discarded, so each request finishes before the next starts.
            try (InputStream in = new URL(URLHelper.getInstance(app()).getUpdateShowSelection(tvdbid, 10, 20)).openStream()) {
                in.readAllBytes();
            }
        }
    }

    private static String shown(LocalDate day) {
        // Month and day carry no leading zeros, so March 5 formats as "3月5日".
        return day.format(DateTimeFormatter.ofPattern("M月d日"));
    }

    /** The shown row whose Chinese name is the given one. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cname = (TextView) list.getChildAt(i).findViewById(R.id.upcoming_list_name_cn);
            if (cname != null && name.equals(cname.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a missing or scrolled-off row fails with its name
        // in the message.
        throw new AssertionError("no row " + name);
    }
}
