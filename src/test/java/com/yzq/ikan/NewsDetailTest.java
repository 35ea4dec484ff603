/*
 * Opens the news dialog from the home news list and checks its author, date and HTML body, whose
 * image links point at this machine's server. It also checks related news, the related show, and
 * the Weibo comments on a second pager page of the same dialog. One test opens the dialog and
 * turns to its comments page before any response arrives, so comments bound late must still show.
 * The last test picks the first share platform and checks that ShareSDK received the news title
 * and link and that a notification reported success.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** The news dialog, its related items, its Weibo comments and share. */
public class NewsDetailTest extends AppTestCase {

    @Test
    public void newsShowsTextRelatedItemsAndComments() {
        View dialog = openFirstNews();
        assertEquals("爱看编辑部", text(dialog, R.id.news_dialog_author));
        // The shown date is today's in ISO form, as LocalDate.toString() gives it.
        assertEquals(java.time.LocalDate.now().toString(), text(dialog, R.id.news_dialog_time));
        // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, so the HTML is
        // checked without rendering.
        String html = shadowOf((WebView) dialog.findViewById(R.id.news_dialog_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("星际信使（Star Courier）") && html.contains("星际快递员"));
        // The detail's images are on the image host, which the setting points at this machine.
        assertTrue(html, html.contains("src=\"" + sServer.base() + "/img/news-9001-wide.png"));

        // Related news (the same show, newest first) and the related show.
        ListView news = (ListView) dialog.findViewById(R.id.news_dialog_related_news);
        waitFor("the related news", () -> news.getChildCount() > 0);
        // Four related news in the adapter; the first laid-out child is the newest.
        assertEquals(4, news.getAdapter().getCount());
        assertEquals("星际信使主演谈第二季拍摄", text(news.getChildAt(0), R.id.news_dialog_related_news_title));
        AdapterView<?> shows = (AdapterView<?>) dialog.findViewById(R.id.news_dialog_related_episode);
        assertEquals(1, shows.getChildCount());
        assertEquals("星际信使", text(shows.getChildAt(0), R.id.news_dialog_related_episode_name_cn));

        // The count opens the comments page: the news' Weibo comments, newest first.
        waitFor("the comment count", () -> text(dialog, R.id.news_dialog_num).equals("2"));
        click(dialog.findViewById(R.id.news_dialog_num));
        // The tap turns the dialog's pager to index 1, the comments page.
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.news_dialog_viewpager)).getCurrentItem());
        ListView remarks = (ListView) dialog.findViewById(R.id.news_dialog_remark_list);
        waitFor("the comments", () -> remarks.getChildCount() == 2);
        assertEquals("阿星", text(remarks.getChildAt(0), R.id.news_dialog_remark_name));
        assertEquals("无人星港，好期待", text(remarks.getChildAt(0), R.id.news_dialog_remark_detail));

        // A related show opens the show, a related news opens in its own dialog.
        shows.performItemClick(shows.getChildAt(0), 0, 0);
        waitForFragment("show_dialog");
        news.performItemClick(news.getChildAt(0), 0, 0);
        // The related news opens under the same tag, so the wait is on the new dialog's title
        // matching the tapped item.
        View next = waitForFragment("news_dialog").getView();
        waitFor("the related news", () -> text(next, R.id.news_dialog_title).equals("星际信使主演谈第二季拍摄"));
    }

    /** Comments that arrive while the comments page is already open show there. */
    @Test
    public void commentsArrivingOnTheCommentsPageShow() {
        ListView list = newsList();
        // the dialog is made and turned to its comments page before any answer comes in
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        // Attaches the dialog without running other queued looper tasks, so its view exists before
        // any response is handled.
        mActivity.getFragmentManager().executePendingTransactions();
        View dialog = mActivity.getFragmentManager().findFragmentByTag("news_dialog").getView();
        dialog.findViewById(R.id.news_dialog_num).performClick();
        waitFor("the comments", () -> {
            // Looked up inside the wait because the comments page may not be inflated yet when the
            // click runs.
            ListView remarks = (ListView) dialog.findViewById(R.id.news_dialog_remark_list);
            return remarks != null && remarks.getChildCount() == 2;
        });
    }

    @Test
    public void shareShowsPlatformsAndSharesTheNews() {
        View dialog = openFirstNews();
        click(dialog.findViewById(R.id.news_dialog_share));
        AlertDialog choice = null;
        // The last shown AlertDialog wins, so the platform chooser is the most recent one.
        for (android.app.Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            if (shownDialog instanceof AlertDialog) {
                choice = (AlertDialog) shownDialog;
            }
        }
        assertTrue(choice.isShowing());
        ListView platforms = choice.getListView();
        waitFor("the platforms", () -> platforms.getChildCount() > 0);
        assertEquals("SinaWeibo", ((TextView) platforms.getChildAt(0)).getText().toString());
        // Entries from earlier shares in the same process may exist, so the count before the tap
        // is kept.
        int before = ShareSDK.getPlatform("SinaWeibo").getSharedParams().size();
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        idle();

        java.util.List<Platform.ShareParams> shared = ShareSDK.getPlatform("SinaWeibo").getSharedParams();
        assertEquals(before + 1, shared.size());
        // The entry at index before is the one this share appended.
        Platform.ShareParams params = shared.get(before);
        assertEquals("星际信使第二季今晚播出第三集", params.getTitle());
        assertTrue(params.getUrl(), params.getUrl().endsWith("nid=9001"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the share result text.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("分享成功", shadowOf(notification).getContentText().toString());
    }
}
