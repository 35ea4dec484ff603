/*
 * Drives the home tab against the test server: after signIn() and launch() it waits for the news
 * and recommendation lists, then checks the header carousel, today's broadcasts, paged news and
 * the genre recommendations. The second test changes server state by following recommended shows,
 * then checks that the broadcasts and the news filter reflect those follows. The texts helper
 * reads bound text only from children currently laid out, so its results depend on what is on
 * screen. tapRow and tap both end with idle() so the next assertion sees the effects of the touch.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yzq.ikan.fragment.NewsDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab. */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsServerDataAndLoadsMoreNews() throws JSONException {
        signIn();
        launch();
        ViewPager header = (ViewPager) mActivity.findViewById(R.id.news_header_viewpager);
        ListView broadcast = (ListView) mActivity.findViewById(R.id.home_list_broadcast);
        ListView news = (ListView) mActivity.findViewById(R.id.home_list_news);
        ListView recommend = (ListView) mActivity.findViewById(R.id.home_list_recommend);
        // The news list has a footer row, so a count above one means at least one news item is
        // loaded.
        waitFor("the news", () -> news.getCount() > 1 && recommend.getCount() > 0);

        // header: the four ranked news, highest rank first, one dot each; a tap opens the news
        assertEquals(4, header.getAdapter().getCount());
        // One dot view per header page, so the dot container's child count equals the page count.
        assertEquals(4, ((ViewGroup) mActivity.findViewById(R.id.news_header_dots)).getChildCount());
        assertEquals("星际信使第二季今晚播出第三集", texts(header, R.id.news_header_title).get(0));
        // The touch goes to the parent of home_scroll at (100, 60) and must land on the current
        // header page, the top-ranked news whose id is 9001.
        tap((View) mActivity.findViewById(R.id.home_scroll).getParent(), 100, 60);
        // The explicit type argument is needed because the result is used directly in a call
        // chain, where Java cannot infer the fragment type.
        assertEquals("9001", this.<NewsDialogFragment>waitForFragment("news_dialog").getArguments().getString("id"));

        // today's broadcasts: the demo user follows nothing; all shows two episodes
        assertEquals(0, broadcast.getCount());
        // home_all switches the broadcast list from followed shows to all shows.
        click(R.id.home_all);
        assertEquals(Arrays.asList("星际信使", "第九法庭"), texts(broadcast, R.id.home_list_broadcast_view1_title));

        // news: five rows a page, the footer loads more until the 21 are shown
        assertEquals(5, texts(news, R.id.home_news_title).size());
        TextView footer = (TextView) mActivity.findViewById(R.id.home_footer_text);
        // Each footer tap adds up to five news: 5 becomes 10, 15, 20, then 21. getCount() is one
        // higher than the news count because of the footer row.
        for (int shown : new int[] {10, 15, 20, 21}) {
            assertEquals(mActivity.getString(R.string.click_to_load), footer.getText().toString());
            // The footer is the last row, at position getCount() - 1.
            tapRow(news, news.getCount() - 1);
            assertEquals(shown + 1, news.getCount());
        }
        assertEquals(mActivity.getString(R.string.no_more_to_load), footer.getText().toString());

        // recommendations: one row a genre, the most followed show first
        assertEquals(3, recommend.getCount());
        assertEquals("第九法庭", texts(recommend, R.id.home_list_recommend_name_cn).get(0));

        // a genre left without recommendations leaves the list, and the rows after it move up
        ((JSONObject) recommend.getAdapter().getItem(0)).put("recommendedShows", new JSONArray());
        ((BaseAdapter) recommend.getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals(2, recommend.getCount());
        assertEquals(Arrays.asList("星际信使", "厨房战争"), texts(recommend, R.id.home_list_recommend_name_cn));
    }

    @Test
    public void followingRecommendationsAndFilteringNews() {
        signIn();
        launch();
        ListView recommend = (ListView) mActivity.findViewById(R.id.home_list_recommend);
        ListView news = (ListView) mActivity.findViewById(R.id.home_list_news);
        // Waits for exactly three genres and loaded news so the follow taps act on a fully bound
        // first row.
        waitFor("the recommendations", () -> recommend.getCount() == 3 && news.getCount() > 1);

        // following the head of the mystery row shows its next show; following that one too
        // uses the row up
        click(recommend.getChildAt(0).findViewById(R.id.home_list_recommend_focus));
        assertEquals("迷雾港", texts(recommend, R.id.home_list_recommend_name_cn).get(0));
        click(recommend.getChildAt(0).findViewById(R.id.home_list_recommend_focus));
        assertEquals(2, recommend.getCount());
        assertEquals("星际信使", texts(recommend, R.id.home_list_recommend_name_cn).get(0));

        // the server now counts both as followed: my broadcasts show today's episode of one
        ListView broadcast = (ListView) mActivity.findViewById(R.id.home_list_broadcast);
        // home_focus switches back to followed shows; exactly one of the two airs an episode
        // today.
        click(R.id.home_focus);
        waitFor("my broadcasts", () -> broadcast.getCount() == 1);
        assertEquals(Arrays.asList("第九法庭"), texts(broadcast, R.id.home_list_broadcast_view1_title));

        // the filter lists the followed shows with their news counts and narrows the news
        click(R.id.home_filter);
        // Same explicit type argument, here the framework DialogFragment.
        ListView shows = (ListView) this.<android.app.DialogFragment>waitForFragment("filter_dialog")
                .getView().findViewById(R.id.home_filter_list);
        waitFor("the followed shows", () -> shows.getChildCount() == 2);
        assertEquals(Arrays.asList("第九法庭", "迷雾港"), texts(shows, R.id.home_filter_list_name_cn));
        // News counts per followed show, in the same order as the names above.
        assertEquals(Arrays.asList("5", "6"), texts(shows, R.id.home_filter_list_num));
        // Picking the first show narrows the news to five rows, each containing that show's name
        // or one of the other two expected words.
        tapRow(shows, 0);
        List<String> titles = texts(news, R.id.home_news_title);
        assertEquals(5, titles.size());
        for (String title : titles) {
            assertTrue(title, title.contains("第九法庭") || title.contains("悬疑剧") || title.contains("时间表"));
        }
    }

    /** The texts of the views with the id in the list's (or pager's) shown rows, in order. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Children without the id, such as a footer row, are skipped instead of failing the
            // cast.
            if (view != null) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Scrolls the row into view and taps it. */
    void tapRow(ListView list, int position) {
        // setSelection scrolls the position into the laid-out range, and idle() lets layout run so
        // getChildAt can find the row.
        list.setSelection(position);
        idle();
        // Child indexes start at the first visible position, so the adapter position is converted
        // to a child index.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Goes through the list's item-click listener with the real row view and the adapter's id
        // for that position.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A finger down and up at (x, y) of the view. */
    void tap(View view, float x, float y) {
        // Both events share one down time and the up is stamped 50 ms later, well inside the
        // long-press timeout, so the pair counts as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
