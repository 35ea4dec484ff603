/*
 * Signs in and stores one pushed message before launch, then checks the profile tab. It covers the
 * fetched profile's name and avatar, the version, the stored message count, the update toast, the
 * feedback dialog, the help and question pages, and logout. Each page is dismissed and the looper
 * idled before the next row is clicked.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.yzq.ikan.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile tab. */
public class ProfileTest extends AppTestCase {

    @Test
    public void profileShowsUserVersionMessagesAndActions() {
        signIn();
        UMessage message = new UMessage();
        message.msg_id = "m1";
        message.text = "迷雾港今晚更新";
        message.extra.put("t", "3");
        message.extra.put("i", "9003");
        // Delivered before the activity starts, so the count of 1 shown later must come from what
        // the handler stored.
        PushAgent.getInstance(app()).getMessageHandler().dealWithNotificationMessage(app(), message);
        launch();
        click(R.id.my_nav_profile);

        // the Weibo profile's name and avatar, the app's version, the stored message count
        TextView name = (TextView) mActivity.findViewById(R.id.profile_name);
        ImageView avatar = (ImageView) mActivity.findViewById(R.id.profile_avatar);
        // The profile arrives asynchronously; the name and a set drawable are awaited together.
        waitFor("the Weibo profile", () -> name.getText().toString().equals("爱看演示用户") && avatar.getDrawable() != null);
        assertEquals("V1.0", text(R.id.profile_version));
        assertEquals("1", text(R.id.profile_message_num));

        // only a tapped update check tells that the app is the latest
        assertNull(ShadowToast.getLatestToast());
        click(R.id.profile_update);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        click(R.id.profile_feedback);
        // ShadowAlertDialog keeps the most recently shown AlertDialog.
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        feedback.dismiss();

        // help and question open their pages in the news dialog
        int[] rows = {R.id.profile_help, R.id.profile_question};
        String[] titles = {"使用帮助", "常见问题"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            DialogFragment page = waitForFragment("news_dialog");
            TextView title = (TextView) page.getView().findViewById(R.id.news_dialog_title);
            String expected = titles[i];
            waitFor(expected, () -> title.getText().toString().equals(expected));
            page.dismiss();
            // Dismissing and idling lets the next loop's waitForFragment find the new page rather
            // than this one.
            idle();
        }

        // logout forgets the session and shows login
        click(R.id.profile_logout);
        assertTrue(shownFragment() instanceof LoginFragment);
        // Mode 0 is MODE_PRIVATE; a missing uid means logout cleared the stored session.
        assertNull(app().getSharedPreferences("Settings", 0).getString("uid", null));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
