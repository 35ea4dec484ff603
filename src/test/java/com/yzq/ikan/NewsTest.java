/*
 * Drives the news tab after a signed-in launch and checks three things: pages of news are grouped
 * under date headers, a drag to the end loads exactly one more page, and only news rows open the
 * news dialog. A second test builds MySeparatedAdapter by hand to check day order, header rows,
 * row ids and reset. The expected headers come from header(), which counts days back from today,
 * so the served news must be dated relative to the current day. drag() and currentRequests() let
 * the paging test keep the main looper still while a page's answer is pending.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.yzq.ikan.adapter.base.MySeparatedAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The news tab, and MySeparatedAdapter's sections under it. */
public class NewsTest extends AppTestCase {

    @Test
    public void newsTabListsPagesUnderDatesLoadsMoreAndOpensNews() throws Exception {
        signIn();
        launch();
        click(R.id.my_nav_news);
        View tab = shownFragment().getView();
        assertEquals("新闻", ((TextView) tab.findViewById(R.id.title_bar_title)).getText().toString());
        ListView list = (ListView) tab.findViewById(R.id.news_list);
        // Rows past the first header appear only once page 1 has been bound.
        waitFor("page 1", () -> list.getChildCount() > 1);
        // 10 news of 5 days, newest first, each day under its header.
        assertEquals(15, list.getAdapter().getCount());
        // Position 0 is today's header, so the newest news is from today.
        assertEquals(header(0), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("星际信使第二季今晚播出第三集", rowText(list.getChildAt(1)));

        // The drag that brings up the last row loads the next page; a second drag while its answer is on
        // its way to the main thread asks for nothing more, and the page is added once.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 14; i++) {
            // At most ten drags, stopping once position 14, the last of page 1's 15 rows, is
            // visible; the bound ends the loop if the list never gets there.
            drag(list);
        }
        // Polls without running the main looper, so Volley has delivered page 2 off the main
        // thread but the adapter has not been given it yet; the next drag lands in that window.
        waitWithoutLooper("page 2's answer", () -> currentRequests().stream()
                .anyMatch(request -> request.getUrl().contains("page=2") && request.hasHadResponseDelivered()));
        drag(list);
        waitFor("page 2", () -> list.getAdapter().getCount() > 15);
        // An empty set means neither drag started a third request.
        waitFor("no request left", () -> currentRequests().isEmpty());
        // The first news of page 2 is of the last day of page 1: it joins that day, a header follows it.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("星际信使黑洞边缘幕后特效揭秘", ((JSONObject) list.getAdapter().getItem(15)).getString("title"));
        // Page 1 ran from today back to four days ago, so the next new day is five days back: 15
        // rows, plus 10 news and 5 new headers, give 30.
        assertEquals(header(-5), list.getAdapter().getItem(16));

        // A header row opens nothing; a news row opens its news.
        int header = list.getFirstVisiblePosition();
        // Walks down from the first visible row to the first header; header items are Strings,
        // news items are JSONObjects.
        while (!(list.getAdapter().getItem(header) instanceof String)) {
            header++;
        }
        // The child index is the adapter position minus the first visible position; the id -1 is
        // the id the adapter gives headers.
        list.performItemClick(list.getChildAt(header - list.getFirstVisiblePosition()), header, -1);
        idle();
        // idle() lets any pending fragment transaction run first, so a null tag means nothing was
        // opened.
        assertNull(mActivity.getFragmentManager().findFragmentByTag("news_dialog"));
        View row = list.getChildAt(header + 1 - list.getFirstVisiblePosition());
        list.performItemClick(row, header + 1, list.getAdapter().getItemId(header + 1));
        View dialog = waitForFragment("news_dialog").getView();
        TextView title = (TextView) dialog.findViewById(R.id.news_dialog_title);
        // The dialog fills its title asynchronously, so the comparison waits for non-empty text.
        waitFor("the news", () -> title.getText().length() > 0);
        assertEquals(rowText(row), title.getText().toString());
    }

    @Test
    public void separatedAdapterKeepsDatesNewestFirstWithOneHeaderEach() throws Exception {
        MySeparatedAdapter adapter = new MySeparatedAdapter(app());
        adapter.addItem(news("a1", "2014-03-07 20:00:00"));
        adapter.addItem(news("b1", "2014-03-09 10:00:00"));
        adapter.addItem(news("a2", "2014-03-07 08:00:00"));
        // A news without a timestamp is added as well; the count of 6 shows it gets no row.
        adapter.addItem(new JSONObject().put("title", "no time"));
        adapter.addItem(news("b2", "2014-03-09 09:00:00"));
        adapter.notifyDataSetChanged();

        // Rows: 0 header 9th, 1-2 b1 b2, 3 header 7th, 4-5 a1 a2.
        assertEquals(6, adapter.getCount());
        assertEquals("2014-03-09  星期日", adapter.getItem(0));
        assertEquals("2014-03-07  星期五", adapter.getItem(3));
        // The arrays run one past the last row, to index 6, where getData gives null and getItemId
        // gives -1, as for headers; news ids count 0 to 3 in shown order and skip headers.
        String[] titles = {null, "b1", "b2", null, "a1", "a2", null};
        long[] ids = {-1, 0, 1, -1, 2, 3, -1};
        for (int i = 0; i < titles.length; i++) {
            JSONObject data = adapter.getData(i);
            assertEquals("row " + i, titles[i], data == null ? null : data.getString("title"));
            assertEquals("row " + i, ids[i], adapter.getItemId(i));
        }
        // A header row renders as a bare TextView, and a news row as a layout holding
        // news_list_main_text.
        assertEquals("2014-03-07  星期五", ((TextView) adapter.getView(3, null, null)).getText().toString());
        assertEquals("a1", rowText(adapter.getView(4, null, null)));

        // resetData drops the old days too, so a single news afterwards yields just one header and
        // one row.
        adapter.resetData();
        assertEquals(0, adapter.getCount());
        adapter.addItem(news("c1", "2014-03-08 10:00:00"));
        adapter.notifyDataSetChanged();
        assertEquals("2014-03-08  星期六", adapter.getItem(0));
        assertEquals("c1", adapter.getData(1).getString("title"));
    }

    /**
     * The id reuses the title, and img1 is left empty.
     */
    private static JSONObject news(String title, String timestamp) throws Exception {
        return new JSONObject().put("id", title).put("title", title).put("timestamp", timestamp).put("img1", "");
    }

    /** The header of the day so many days from today, as the app writes it. */
    private static String header(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        // LocalDate prints as ISO year-month-day; then come two spaces and the full weekday in
        // Chinese, for example a Sunday gives the day followed by "  星期日". The date comes from the
        // default time zone.
        return day + "  " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA);
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.news_list_main_text)).getText().toString();
    }

    /** The app's requests that Volley has not yet finished on the main thread. */
    @SuppressWarnings("unchecked")
    private List<Request<?>> currentRequests() {
        try {
            // Volley's private set of requests the queue has taken but not finished; it empties
            // once every answer has been delivered.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<Request<?>> requests = (Set<Request<?>>) current.get(queue());
            // Copied while holding the set's monitor, which the queue also locks to add or finish
            // a request, so the copy never catches a change halfway.
            synchronized (requests) {
                return new ArrayList<Request<?>>(requests);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger drags the list up by half its height, holds still and lifts; the main looper is not run. */
    private void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The drag runs down the middle from three quarters to one quarter of the height in ten 20
        // ms steps; with a height of 800, y goes from 600 to 200 in 40 px steps.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        float dy = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        // The last move repeats the end point 800 ms later, so the speed tracked at lift is near
        // zero and the list does not fling on past where it was put.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
