/*
 * Feeds UMessage objects through the push agent's message and notification-click handlers and
 * checks what the app does with them. It covers which messages are stored and counted, the
 * newest-first list, what a tap on a row or notification opens, and that the stored list survives
 * a restart with entries over a week old dropped. A message's type travels in extra "t" and its
 * target id in "i". deliver() idles after the handler so the count and list see the change;
 * tapNotification() does not, so each test controls when the resume happens.
 */
package com.yzq.ikan;

import static com.yzq.ikan.ShowManagementTest.rowNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.yzq.ikan.fragment.HomeFragment;
import com.yzq.ikan.fragment.KeepupFragment;
import com.yzq.ikan.fragment.NewsFragment;
import com.yzq.ikan.fragment.ProfileFragment;
import com.yzq.ikan.util.DBHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Pushed messages are stored, counted, listed, opened, routed on resume and kept a week. */
public class PushMessageTest extends AppTestCase {

    private static UMessage message(String id, String title, String text, String type, String content) {
        UMessage message = new UMessage();
        message.msg_id = id;
        message.title = title;
        message.ticker = title;
        message.text = text;
        // A null type still puts the key "t" into extra; untyped() removes it where the key must
        // be absent.
        message.extra.put("t", type);
        message.extra.put("i", content);
        return message;
    }

    /** Delivers the message through the handler MyApplication gave the push agent. */
    private void deliver(UMessage message) {
        PushAgent.getInstance(app()).getMessageHandler().dealWithNotificationMessage(app(), message);
        idle();
    }

    /** The user taps the message's notification. */
    private void tapNotification(UMessage message) {
        PushAgent.getInstance(app()).getNotificationClickHandler().dealWithCustomAction(app(), message);
    }

    /**
     * The unread count shown on the profile tab, as text.
     */
    private String count() {
        return ((TextView) mActivity.findViewById(R.id.profile_message_num)).getText().toString();
    }

    private ListView openMessages() {
        click(R.id.profile_message);
        return (ListView) waitForFragment("message_dialog").getView().findViewById(R.id.message_list);
    }

    private Fragment tagged(String tag) {
        return mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void deliveredMessagesAreCountedListedAndATapOpensAndRemovesOne() {
        signIn();
        launch();
        click(R.id.my_nav_profile);
        deliver(message("m1", "新闻", "星际信使今晚播出", "3", "9001"));
        deliver(message("m2", "更新", "第一份包裹已更新", "2", "500101"));
        deliver(message("m3", "欢迎", "打开爱看", "1", ""));
        deliver(message("m4", "空消息", "", "3", "9002"));
        // Four delivered, two counted: neither the type "1" message nor the one with empty text is
        // among them.
        assertEquals("2", count());

        // newest first; a tap opens the episode, then the news, each removed from the list
        ListView list = openMessages();
        waitFor("two rows", () -> list.getChildCount() == 2);
        assertEquals(List.of("更新", "新闻"), rowNames(list, R.id.message_list_title));
        // Position 0 is the newer, episode message; its tap opens episode_dialog and drops the
        // count from 2 to 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("500101", waitForFragment("episode_dialog").getArguments().getString("eid"));
        assertEquals("1", count());
        // Back closes the episode dialog so the list is reached again.
        mActivity.onBackPressed();
        idle();
        waitFor("one row", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("9001", waitForFragment("news_dialog").getArguments().getString("id"));
        assertEquals("0", count());
    }

    private static UMessage untyped(String id) {
        UMessage message = message(id, "通知", "没有类型", null, "");
        message.extra.remove("t");
        return message;
    }

    @Test
    public void aMessageWithoutIdOpensItsTabWithThePushType() {
        signIn();
        launch();
        click(R.id.my_nav_profile);
        // a message without a type, or with one that is no number, is stored and counted too
        deliver(untyped("m0"));
        deliver(message("m00", "通知", "类型不是数字", "x", ""));
        deliver(message("m1", "新闻", "今日资讯", "4", ""));
        deliver(message("m2", "更新", "追剧更新", "2", ""));
        // All four count here, even those with no content id; getMessageNum is the activity's
        // number behind the shown count.
        assertEquals(4, mActivity.getMessageNum());
        ListView list = openMessages();
        waitFor("the rows", () -> list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 is always the newest remaining message: first the type 2 one, then type 4, then
        // the one typed "x".
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(shownFragment() instanceof KeepupFragment);
        // The message type reaches the tab as its "push" argument.
        assertEquals(2, shownFragment().getArguments().getInt("push"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(shownFragment() instanceof NewsFragment);
        assertEquals(4, shownFragment().getArguments().getInt("push"));

        // a tap on the one whose type is no number opens nothing
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(shownFragment() instanceof NewsFragment);
        // Four stored and two removed by the taps that opened tabs; the tap on the "x" message
        // keeps its row, so 2 remain.
        assertEquals(2, mActivity.getMessageNum());
    }

    @Test
    public void aTappedNotificationRoutesTheNextResumeOnce() {
        signIn();
        // tapped while no activity runs: news opens at start and the news dialog on resume
        UMessage news = message("m1", "新闻", "星际信使今晚播出", "3", "9001");
        deliver(news);
        // The handler stores into DBHelper directly, so the count is there before any activity
        // exists.
        assertEquals(1, DBHelper.getInstance(app()).getCount());
        tapNotification(news);
        // Tapping the notification takes the message out of storage.
        assertEquals(0, DBHelper.getInstance(app()).getCount());
        launch();
        assertTrue(shownFragment() instanceof NewsFragment);
        Fragment dialog = waitForFragment("news_dialog");
        assertEquals("9001", dialog.getArguments().getString("id"));
        // The back stack depth is saved so the repeat resume can be shown to add nothing.
        int entries = mActivity.getFragmentManager().getBackStackEntryCount();
        mController.pause().resume();
        idle();
        // The same instance and the same depth show the route was used by the first resume and not
        // replayed.
        assertSame(dialog, tagged("news_dialog"));
        assertEquals(entries, mActivity.getFragmentManager().getBackStackEntryCount());
        ((DialogFragment) dialog).dismiss();
        idle();

        // tapped while the app runs in the background: the episode, or home for type 1
        mController.pause();
        tapNotification(message("m2", "更新", "第一份包裹已更新", "2", "500101"));
        mController.resume();
        assertEquals("500101", waitForFragment("episode_dialog").getArguments().getString("eid"));
        mActivity.onBackPressed();
        // Moving to profile first makes the switch to home observable.
        click(R.id.my_nav_profile);
        assertTrue(shownFragment() instanceof ProfileFragment);
        mController.pause();
        tapNotification(message("m3", "欢迎", "打开爱看", "1", ""));
        mController.resume();
        idle();
        assertTrue(shownFragment() instanceof HomeFragment);

        // a notification without a type opens the app where it was
        click(R.id.my_nav_profile);
        mController.pause();
        tapNotification(untyped("m4"));
        mController.resume();
        idle();
        assertTrue(shownFragment() instanceof ProfileFragment);
    }

    @Test
    public void messagesUnderAWeekOldSurviveARestart() throws Exception {
        signIn();
        launch();
        deliver(message("m1", "新闻", "星际信使今晚播出", "3", "9001"));
        deliver(message("m2", "更新", "第一份包裹已更新", "2", "500101"));
        JSONObject old = new JSONObject();
        old.put("id", "m0").put("title", "旧消息").put("content", "八天前").put("t", "3").put("i", "9002")
                .put("time", "2000-01-01").put("ticker", "旧消息")
                .put("l", System.currentTimeMillis() - 8 * 86400000L);
        DBHelper.getInstance(app()).add(old);
        assertEquals(3, DBHelper.getInstance(app()).getCount());

        // onDestroy writes the messages; a new process reads them back with a new DBHelper
        mController.pause().stop().destroy();
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the next DBHelper.getInstance build a new helper
        // that must read from storage, as a fresh process would.
        instance.set(null, null);
        launch();
        click(R.id.my_nav_profile);
        // Of three written, the eight-day-old one is dropped, leaving 2.
        assertEquals("2", count());
        ListView list = openMessages();
        waitFor("two rows", () -> list.getChildCount() == 2);
        // A set is compared so the order read back does not matter.
        assertEquals(Set.of("更新", "新闻"), new HashSet<String>(rowNames(list, R.id.message_list_title)));
    }
}
