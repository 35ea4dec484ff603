/*
 * Exercises the Weibo actions of a news dialog against the test server. Each test opens the first
 * news, writes through the remark dialog with send, and checks the toast and what the server
 * holds. The server side is read either by reopening the news and reading its comment list, or
 * through the server's comments endpoint and repost record for the post WID. Each test finds two
 * comments on that post, so one new comment or reply makes three.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Comment, reply, repost and like on the Weibo of a news. */
public class WeiboTest extends AppTestCase {

    /**
     * The Weibo post id of the first news; the server's comments and reposts are looked up by it.
     */
    private static final String WID = "3800000000009001";

    @Test
    public void commentReachesWeiboAndShowsOnReopening() {
        View dialog = openFirstNews();
        click(dialog.findViewById(R.id.news_dialog_hint));
        assertEquals("评论", text(waitForFragment("remark_dialog").getView(), R.id.news_dialog_remark_dialog_name));
        send("好看 & 期待!", "发送成功");

        ListView remarks = reopenComments();
        // Three is the post's two comments plus the new one, which is the newest and so comes
        // first in the list.
        assertEquals("3", text(mActivity.getFragmentManager().findFragmentByTag("news_dialog").getView(), R.id.news_dialog_num));
        assertEquals("爱看演示用户", text(remarks.getChildAt(0), R.id.news_dialog_remark_name));
        assertEquals("好看 & 期待!", text(remarks.getChildAt(0), R.id.news_dialog_remark_detail));
    }

    @Test
    public void replyLikeAndRepostReachWeibo() throws Exception {
        View dialog = openFirstNews();
        ListView remarks = comments(dialog);
        // A comment's menu: reply (no repost choice), then vote.
        remarks.performItemClick(remarks.getChildAt(0), 0, 0);
        View menu = waitForFragment("weibo_dialog").getView();
        // The menu and the reply form are as wide as the screen.
        int screen = mActivity.getWindow().getDecorView().getWidth();
        assertEquals(screen, menu.getWidth());
        click(menu.findViewById(R.id.weibo_reply));
        View remark = waitForFragment("remark_dialog").getView();
        assertEquals(screen, remark.getWidth());
        assertEquals("回复", text(remark, R.id.news_dialog_remark_dialog_name));
        assertEquals(View.GONE, remark.findViewById(R.id.news_dialog_remark_dialog_type).getVisibility());
        send("同意", "发送成功");
        click(menu.findViewById(R.id.weibo_vote));
        // The liked toast comes at once on the click, while the like reaches the server later,
        // hence the wait.
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
        waitFor("the like", () -> {
            try {
                // The reply sent above is now the newest, at index 0, which pushes the liked
                // comment to index 1.
                return serverComments().getJSONObject(1).getInt("like_count") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONArray comments = serverComments();
        // The server stores the reply with a reply-to prefix naming the comment's author in front
        // of the typed text.
        assertEquals("回复@阿星:同意", comments.getJSONObject(0).getString("text"));
        assertEquals("无人星港，好期待", comments.getJSONObject(1).getString("text"));

        // A checked remark on the news is a repost, not a comment.
        click(dialog.findViewById(R.id.news_dialog_hint));
        CheckBox repost = (CheckBox) waitForFragment("remark_dialog").getView().findViewById(R.id.news_dialog_remark_dialog_type);
        click(repost);
        assertTrue(repost.isChecked());
        send("转发一下", "发送成功");
        assertEquals(Arrays.asList("转发一下"), sServer.reposts(WID));
        // The repost goes only to the repost record; the comment count stays at three.
        assertEquals(3, serverComments().length());
    }

    @Test
    public void emptyTextIsNotSentAndAFailedSendKeepsTheText() {
        View dialog = openFirstNews();
        click(dialog.findViewById(R.id.news_dialog_hint));
        click(waitForFragment("remark_dialog").getView().findViewById(R.id.news_dialog_remark_dialog_send));
        // An empty text is refused with this toast, and the remark dialog stays open for the next
        // send.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send("先评论", "发送成功");

        // The server loses the comment before the reply to it is sent.
        ListView remarks = reopenComments();
        remarks.performItemClick(remarks.getChildAt(0), 0, 0);
        click(waitForFragment("weibo_dialog").getView().findViewById(R.id.weibo_reply));
        View remark = waitForFragment("remark_dialog").getView();
        // Resetting the server after the reply form opens removes the comment the reply points at,
        // so this send fails.
        sServer.reset();
        send("再回复", "发送失败");
        assertTrue(remark.isShown());
        assertEquals("再回复", ((EditText) remark.findViewById(R.id.news_dialog_remark_dialog_input)).getText().toString());
        // After the failed send, the form stays open with its text and an enabled send button,
        // ready for a retry.
        assertTrue(remark.findViewById(R.id.news_dialog_remark_dialog_send).isEnabled());
    }

    /** Types the text in the remark dialog, sends it and waits for the toast. */
    private void send(String text, String toast) {
        View remark = waitForFragment("remark_dialog").getView();
        ((EditText) remark.findViewById(R.id.news_dialog_remark_dialog_input)).setText(text);
        // Clearing old toasts first means the awaited text must come from this send, not from an
        // earlier toast with the same text, such as a previous 发送成功.
        ShadowToast.reset();
        click(remark.findViewById(R.id.news_dialog_remark_dialog_send));
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Closes the news, opens it again and turns to its comments. */
    private ListView reopenComments() {
        click(mActivity.getFragmentManager().findFragmentByTag("news_dialog").getView().findViewById(R.id.news_dialog_back));
        // The news list is read only after the old dialog is gone, so waitForFragment below finds
        // the new dialog.
        waitFor("the news to close", () -> mActivity.getFragmentManager().findFragmentByTag("news_dialog") == null);
        ListView list = (ListView) shownFragment().getView().findViewById(R.id.news_list);
        // Position 1, with the adapter's own id for it, reopens the same news whose comments the
        // test just changed.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        return comments(waitForFragment("news_dialog").getView());
    }

    /** Turns the news dialog to its comments, once they have come. */
    private ListView comments(View dialog) {
        // The count reads 0 until the comments load. Tapping it turns the dialog to the comment
        // list, whose rows arrive later still.
        waitFor("the comments", () -> !text(dialog, R.id.news_dialog_num).equals("0"));
        click(dialog.findViewById(R.id.news_dialog_num));
        ListView remarks = (ListView) dialog.findViewById(R.id.news_dialog_remark_list);
        waitFor("the comments", () -> remarks.getChildCount() > 0);
        return remarks;
    }

    /** The news' comments on the server, newest first. */
    private static JSONArray serverComments() throws Exception {
        // Reads the server directly over HTTP rather than through the app; readAllBytes needs Java
        // 9 or later.
        URL url = new URL(sServer.base() + "/2/comments/show.json?access_token=test-token&id=" + WID);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("comments");
        }
    }
}
