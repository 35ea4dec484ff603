/*
 * Checks what launch shows with no session, an expired session and a live one, and that each
 * bottom tab swaps in its fragment and marks itself selected.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.yzq.ikan.fragment.HomeFragment;
import com.yzq.ikan.fragment.KeepupFragment;
import com.yzq.ikan.fragment.LoginFragment;
import com.yzq.ikan.fragment.NewsFragment;
import com.yzq.ikan.fragment.ProfileFragment;
import com.yzq.ikan.fragment.UpcomingFragment;

import org.junit.Test;

/** The start, the session check and the nav tabs. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutSessionShowsLogin() {
        launch();
        assertTrue(shownFragment() instanceof LoginFragment);
    }

    @Test
    public void expiredSessionShowsLogin() {
        signIn();
        // After signIn, the stored expiry is moved one second into the past, so the following
        // launch must treat the session as ended.
        app().getSharedPreferences("Settings", 0).edit().putLong("expire_time", System.currentTimeMillis() - 1000).commit();
        forgetUser();
        launch();
        assertTrue(shownFragment() instanceof LoginFragment);
    }

    @Test
    public void sessionShowsHomeHidesOverlayAndTabsSwitch() {
        signIn();
        launch();
        assertTrue(shownFragment() instanceof HomeFragment);
        View overlay = mActivity.findViewById(R.id.home_load);
        assertEquals(mActivity.getString(R.string.loading_text),
                ((TextView) mActivity.findViewById(R.id.home_load_text)).getText().toString());
        // Hidden here means INVISIBLE, not GONE.
        waitFor("the overlay to hide", () -> overlay.getVisibility() == View.INVISIBLE);

        // tabs and fragments pair by index. Home comes last, so the loop ends where it began, and
        // each tab's selection is checked right after its own click. The assertion message names
        // the expected fragment class.
        int[] tabs = {R.id.my_nav_news, R.id.my_nav_follow, R.id.my_nav_upcoming, R.id.my_nav_profile, R.id.my_nav_home};
        Class<?>[] fragments = {NewsFragment.class, KeepupFragment.class, UpcomingFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shownFragment()));
            assertTrue(mActivity.findViewById(tabs[i]).isSelected());
        }
    }
}
