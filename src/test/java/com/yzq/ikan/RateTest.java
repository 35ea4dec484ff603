/*
 * Opens an episode's rate dialog from a show reached from home and checks what it shows from the
 * mock server: the average score drawn as stars, the comment count, the comment rows and the
 * friends strip. The second test rates an unrated episode, sending once offline and once online,
 * then reopens the dialog to find its own comment with its star count. stars() counts the selected
 * star views of a comment row through STARS.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.yzq.ikan.fragment.EpisodeDialogFragment;
import com.yzq.ikan.fragment.RateDialogFragment;
import com.yzq.ikan.fragment.ShowDialogFragment;
import com.yzq.ikan.util.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.sephiroth.android.library.widget.HListView;

/** The rate dialog: comments (EpisodeCommentList), friends, and sending a rating. */
public class RateTest extends DetailTestCase {

    /**
     * The five star views of one comment row, first to fifth.
     */
    private static final int[] STARS = {R.id.rate_comments_0, R.id.rate_comments_1, R.id.rate_comments_2,
            R.id.rate_comments_3, R.id.rate_comments_4};

    @Test
    public void rateDialogShowsTheScoreCommentsAndFriendsWatching() throws Exception {
        signIn();
        launch();
        // 黑洞边缘 (S2E2), rated 5 and 4
        View v = openRate(openShowFromHome("80001"), 2).getView();
        assertEquals("星际信使 S2 | E2", text(v, R.id.rate_title));
        // Ratings of 5 and 4 average 4.5, drawn as four full stars and a half fifth.
        assertEquals("4.5", text(v, R.id.rate_score));
        assertEquals("2人已评论", text(v, R.id.rate_num));
        // Index 3 is the fourth star, the last full one.
        assertTrue(v.findViewById(R.id.rate_star_3).isSelected());
        assertEquals(R.drawable.star_half, shadowOf(((ImageView) v.findViewById(R.id.rate_star_4)).getDrawable()).getCreatedFromResId());

        ListView comments = (ListView) v.findViewById(R.id.rate_comments);
        waitFor("the comments", () -> comments.getAdapter() != null);
        assertEquals(2, comments.getAdapter().getCount());
        View first = row(comments, 0);
        assertEquals("阿星", text(first, R.id.rate_comments_name));
        assertEquals("节奏有点慢，但结尾很好", text(first, R.id.rate_comments_detail));
        // The first row's four selected stars match its rating of 4.
        assertEquals(4, stars(first));

        HListView friends = (HListView) v.findViewById(R.id.rate_friends);
        waitFor("the friends", () -> friends.getVisibility() == View.VISIBLE);
        // With friends to show, the no-friends view stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.rate_no).getVisibility());
        assertEquals("小林", text(item(friends, 0), R.id.rate_friends_name));
        assertEquals("阿星", text(item(friends, 1), R.id.rate_friends_name));
    }

    @Test
    public void starsAndCommentReachTheServerAndShowAmongTheCommentsOnReopening() throws Exception {
        signIn();
        launch();
        // the Weibo profile (the name sent with the rating), fetched as the profile tab does
        click(R.id.my_nav_profile);
        // The username is sent with the rating, so it must be loaded before sending; the profile
        // tab is what loads it.
        waitFor("the profile", () -> User.getInstance(app()).getUsername() != null);
        click(R.id.my_nav_home);

        // 新航线 (S2E1) has no rating yet, so no comment list is asked for
        ShowDialogFragment show = openShowFromHome("80001");
        // Row 3 of the latest season is the episode with no rating yet.
        RateDialogFragment rate = openRate(show, 3);
        View v = rate.getView();
        assertEquals("0.0", text(v, R.id.rate_score));
        assertEquals("0人已评论", text(v, R.id.rate_num));
        assertNull(((ListView) v.findViewById(R.id.rate_comments)).getAdapter());

        click(v.findViewById(R.id.rate_comment));
        assertEquals("评论 星际信使 S2 | E1", text(v, R.id.rate_title));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rate_send).getVisibility());
        // five stars, then a tap on the fourth keeps three
        click(v.findViewById(R.id.rate_user_4));
        click(v.findViewById(R.id.rate_user_3));
        // The user stars count from zero, so rate_user_2 is the third.
        assertTrue(v.findViewById(R.id.rate_user_2).isSelected());
        assertFalse(v.findViewById(R.id.rate_user_3).isSelected());
        ((EditText) v.findViewById(R.id.rate_input)).setText("第二季开篇不错");
        // offline, the send fails and the dialog stays for another try
        offline(() -> {
            // The failure toast is awaited inside the offline block, so the failed request ends
            // before the server can be reached again.
            click(v.findViewById(R.id.rate_send));
            waitFor("the failed send", () -> "评论发送失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed send leaves the dialog added.
        assertTrue(rate.isAdded());
        click(v.findViewById(R.id.rate_send));
        // A successful send closes the dialog.
        waitFor("the sent rating", () -> !rate.isAdded());
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
        // The server's comment list for the rated episode must now hold the text.
        waitFor("the rating on the server", () -> server("EpisodeCommentList", "&rageeid=500201").contains("第二季开篇不错"));

        // Closing the episode dialog returns to the show, from which the same row is opened again
        // so the dialog loads fresh data.
        click(((EpisodeDialogFragment) mActivity.getFragmentManager().findFragmentByTag("episode_dialog"))
                .getView().findViewById(R.id.back_bar_back));
        View again = openRate(show, 3).getView();
        // A single rating of 3 gives 3.0 and one comment.
        assertEquals("3.0", text(again, R.id.rate_score));
        assertEquals("1人已评论", text(again, R.id.rate_num));
        ListView comments = (ListView) again.findViewById(R.id.rate_comments);
        waitFor("the comments", () -> comments.getAdapter() != null);
        View mine = row(comments, 0);
        assertEquals(Arrays.asList("爱看演示用户", "第二季开篇不错"),
                Arrays.asList(text(mine, R.id.rate_comments_name), text(mine, R.id.rate_comments_detail)));
        // The row's three selected stars match the three chosen.
        assertEquals(3, stars(mine));
    }

    /** Opens the episode at the row of the show's latest season, then its rate dialog. */
    private RateDialogFragment openRate(ShowDialogFragment show, int position) {
        // Season row 1 and the given episode row go to openEpisode; cur_rate_my then opens the
        // rate dialog.
        EpisodeDialogFragment episode = openEpisode(show, 1, position);
        click(episode.getView().findViewById(R.id.cur_rate_my));
        return waitForFragment("rate_dialog");
    }

    private static int stars(View row) {
        // A row with no star selected gives 0.
        int n = 0;
        for (int id : STARS) {
            n += row.findViewById(id).isSelected() ? 1 : 0;
        }
        return n;
    }
}
