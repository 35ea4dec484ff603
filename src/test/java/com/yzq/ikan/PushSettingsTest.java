/*
 * Sets the JVM default time zone, edits push settings through the push dialog and its pickers,
 * then checks both what the mock server stores and what the dialog shows on reopening. The server
 * keeps hours in UTC+8, so the app shifts each local hour by the zone difference before saving and
 * after reading, while 24 and -1 pass through unchanged. The @Before and @After pair restores the
 * default zone, since TimeZone.setDefault is process-wide and would otherwise leak into other
 * tests.
 */
package com.yzq.ikan;

import static com.yzq.ikan.InitTest.tapWheelDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.yzq.ikan.util.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/** Push settings from the profile, and the shift between local hours and the server's UTC+8. */
public class PushSettingsTest extends AppTestCase {

    /**
     * The default zone in force before the test.
     */
    private TimeZone mZone;

    @Before
    public void keepZone() {
        mZone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private View openPush() {
        click(R.id.profile_push);
        View push = ((DialogFragment) waitForFragment("push_dialog")).getView();
        // the server's default "show" is 20 (UTC+8), 7 in UTC-5
        waitFor("the stored settings", () -> text(push, R.id.push_jujibochu_1_content).equals("上午7时"));
        return push;
    }

    /**
     * Opens the picker for the given content row and returns the picker dialog's view.
     */
    private View picker(View push, int content) {
        click(push.findViewById(content));
        return ((DialogFragment) waitForFragment("timepicker_dialog")).getView();
    }

    @Test
    public void settingsSavedInUtcMinus5ReachServerShiftedAndReadBackLocal() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        signIn();
        launch();
        click(R.id.my_nav_profile);
        View push = openPush();

        click(push.findViewById(R.id.push_ribao_button));
        View one = picker(push, R.id.push_ribao_1_content);
        tapWheelDown((NumberPicker) one.findViewById(R.id.timepicker_time));
        click(one.findViewById(R.id.timepicker_sure));
        click(push.findViewById(R.id.push_miandaorao_button));
        View range = picker(push, R.id.push_miandaorao_1_content);
        tapWheelDown((NumberPicker) range.findViewById(R.id.timepicker_start));
        click(range.findViewById(R.id.timepicker_sure));
        click(push.findViewById(R.id.push_xinwen_button));
        click(picker(push, R.id.push_xinwen_1_content).findViewById(R.id.item_2));
        click(picker(push, R.id.push_xinwen_2_content).findViewById(R.id.item_1));
        assertEquals(View.VISIBLE, push.findViewById(R.id.push_xinwen_time).getVisibility());
        click(push.findViewById(R.id.push_save));

        // local hours + 13 on the server; 24 (at once) and the news type are not hours
        waitFor("the saved settings", () -> server("AppPreferenceGet", "").contains("\"report\":\"8\""));
        JSONObject saved = new JSONObject(server("AppPreferenceGet", ""));
        assertEquals("20", saved.getString("show"));
        assertEquals("24", saved.getString("video"));
        // News 7 is local 18 (18 + 13 = 31, wrapped to 7); news_filter 2 is the item picked, not
        // an hour, so it is not shifted.
        assertEquals("7", saved.getString("news"));
        assertEquals("2", saved.getString("news_filter"));
        // Quiet hours picked as local 1 and 7 arrive as 14 and 20.
        assertEquals("14", saved.getString("no_disturb_begin"));
        assertEquals("20", saved.getString("no_disturb_end"));

        click(push.findViewById(R.id.push_back));
        View again = openPush();
        // On reading, each server hour is shifted back by 13, e.g. 8 − 13 = −5, wrapped to 19.
        assertEquals("晚上19时", text(again, R.id.push_ribao_1_content));
        assertEquals("每日1时 - 每日7时", text(again, R.id.push_miandaorao_1_content));
        assertEquals("超重磅新闻", text(again, R.id.push_xinwen_1_content));
        assertEquals("晚上18时", text(again, R.id.push_xinwen_3_content));
        assertTrue(again.findViewById(R.id.push_miandaorao_button).isSelected());
        assertTrue(again.findViewById(R.id.push_ribao_button).isSelected());
        // The time row of a switch left off stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.push_zaixianziyuan_time).getVisibility());

        // the screen turns while a picker is open: the picker, whose setter is gone, closes
        picker(again, R.id.push_ribao_1_content);
        // recreate() rebuilds the activity as a rotation would; the push dialog comes back but the
        // time picker does not.
        recreate();
        assertNull(mActivity.getFragmentManager().findFragmentByTag("timepicker_dialog"));
        assertNotNull(mActivity.getFragmentManager().findFragmentByTag("push_dialog"));
    }

    /** Server hour to local hour and back, wrapping past midnight both ways; -1 and 24 are no hours. */
    @Test
    public void hourShiftRules() {
        signIn();
        // Each row holds a zone, a server hour and the expected local hour: in UTC-5, 3 − 13 = −10
        // wraps to 14; in UTC+12, 22 + 4 = 26 wraps to 2; in UTC+5:30, counted as +5, 2 − 3 = −1
        // wraps to 23; in UTC+8, 5 stays 5.
        Object[][] zones = {
                {"GMT-05:00", 3, 14},
                {"GMT+12:00", 22, 2},
                {"GMT+05:30", 2, 23}, // the part hour is dropped: +5
                {"GMT+08:00", 5, 5},
        };
        for (Object[] zone : zones) {
            TimeZone.setDefault(TimeZone.getTimeZone((String) zone[0]));
            // forgetUser drops the User so getInstance builds it again under the zone just set.
            forgetUser();
            User user = User.getInstance(app());
            String server = String.valueOf(zone[1]);
            int local = (Integer) zone[2];
            assertEquals(zone[0] + "", local, user.calculateLocalTime((Integer) zone[1]));
            assertEquals(-1, user.calculateLocalTime(-1));
            assertEquals(24, user.calculateLocalTime(24));

            // The arguments go in order show, video, news, news_filter, report and the two quiet
            // hours; show and report take the local hour and must arrive as the server hour.
            user.updateAppPreference(local, 24, -1, 2, local, -1, -1);
            waitFor(zone[0] + " saved", () -> server("AppPreferenceGet", "").contains("\"show\":\"" + server + "\""));
            // Matching the exact string also fixes the key order, and shows that -1, 24 and the
            // filter pass through unshifted.
            assertEquals(zone[0] + "", "{\"show\":\"" + server + "\",\"video\":\"24\",\"news_filter\":\"2\",\"news\":\"-1\",\"report\":\""
                    + server + "\",\"no_disturb_begin\":\"-1\",\"no_disturb_end\":\"-1\"}", server("AppPreferenceGet", ""));
        }
    }
}
