package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.message.UmengRegistrar;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.URLHelper;
import com.yzq.ikan.util.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

/**
 * The replacement server's rules, one short test per endpoint group: each answer goes through URLHelper,
 * NetworkHelper and the app's Volley requests (or its DataManager setters), and the next call shows the change.
 */
public class ServerTest extends AppTestCase {

    private Object mAnswer;

    @Test
    public void followsReachEveryListAndAnUnfollowLeavesThem() throws Exception {
        signIn();
        launch();
        URLHelper urls = URLHelper.getInstance(app());
        // A follow answers the first show's countdown entry, as ShowManagementFragment adds it.
        JSONObject entry = get(urls.getUpdateShowSelection("80001,80004", 10, 20));
        assertEquals("80001", entry.getString("tvdbid"));
        assertEquals(LocalDate.now().toString(), entry.getString("airDate"));

        mActivity.setFollowData(array(urls.getMyShowList()));
        assertEquals(2, mActivity.getFollowData().size());
        mActivity.setUpcomingData(array(urls.getShowCountdown()));
        List<JSONObject> upcoming = mActivity.getUpcomingData();
        assertEquals("80001", upcoming.get(0).getString("tvdbid"));
        assertEquals("-1", upcoming.get(0).getString("countdown"));
        assertEquals("待定", upcoming.get(1).getString("airDate"));
        JSONObject today = get(urls.getShowOfToday());
        mActivity.setMyBroadcastData(today.getJSONObject("myList").getJSONArray("episodeList"));
        assertEquals("500203", mActivity.getMyBroadcastData().get(0).getString("episodeid"));
        JSONArray all = today.getJSONObject("allList").getJSONArray("episodeList");
        assertTrue(all.length() > mActivity.getMyBroadcastData().size());
        for (int i = 0; i < all.length(); i++) {
            assertEquals(LocalDate.now().toString(), all.getJSONObject(i).getString("airDate"));
        }
        assertEquals(2, get(urls.getFollowShowNumber()).getInt("shownumber"));

        assertEquals(1, get(urls.getUpdateShowSelection("80004", 10, 21)).getInt("shownumber"));
        mActivity.setUpcomingData(array(urls.getShowCountdown()));
        assertEquals(1, mActivity.getUpcomingData().size());
        assertEquals(1, get(urls.getFollowShowNumber()).getInt("shownumber"));
    }

    /** State 0 marks the episode and every earlier one watched, state 1 it and every later one unwatched. */
    @Test
    public void watchProgressMovesTheNextEpisodeToWatch() throws Exception {
        signIn();
        launch();
        URLHelper urls = URLHelper.getInstance(app());
        get(urls.getUpdateShowSelection("80001", 10, 20));

        get(urls.getUpdateWatchProgress("500202", 0));
        mActivity.setFollowData(array(urls.getMyShowList()));
        JSONObject show = mActivity.getUnwatchData().get(0);
        assertEquals("2", show.getJSONObject("watched").getString("episodeNum"));
        assertEquals("500203", show.getJSONObject("nextWatch").getString("episodeid"));

        get(urls.getUpdateWatchProgress("500203", 0));
        mActivity.setFollowData(array(urls.getMyShowList()));
        assertEquals(1, mActivity.getFollowData().size());
        assertTrue(mActivity.getUnwatchData().isEmpty());

        get(urls.getUpdateWatchProgress("500201", 1));
        mActivity.setFollowData(array(urls.getMyShowList()));
        show = mActivity.getUnwatchData().get(0);
        assertEquals("500103", show.getJSONObject("watched").getString("episodeid"));
        assertEquals("500201", show.getJSONObject("nextWatch").getString("episodeid"));
    }

    /** A rating joins the episode's comment list and average; the same user's next one replaces it. */
    @Test
    public void ratingsReachTheCommentListAndTheEpisode() throws Exception {
        signIn();
        URLHelper urls = URLHelper.getInstance(app());
        String name = URLEncoder.encode("爱看演示用户", "utf-8");
        String avatar = sServer.base() + "/img/user-demo.png";
        JSONObject rated = get(urls.getRateEpisode("500202", 3, URLEncoder.encode("还行，下集见", "utf-8"), name, avatar));
        assertEquals("4.0", rated.getString("rating"));

        JSONArray comments = get(urls.getEpisodeCommentList("500202")).getJSONArray("commentList");
        assertEquals(3, comments.length());
        assertEquals("还行，下集见", comments.getJSONObject(0).getString("comment"));
        assertEquals("爱看演示用户", comments.getJSONObject(0).getString("username"));
        assertEquals("3", comments.getJSONObject(0).getString("rating"));

        get(urls.getRateEpisode("500202", 5, "", name, avatar));
        JSONObject episode = get(urls.getEpisodeDetail("500202"));
        assertEquals("3", episode.getString("ratingusernumber"));
        assertEquals("4.7", episode.getString("rating"));
        assertEquals("我的评分 5", episode.getString("userating"));
    }

    /** User.updateAppPreference saves in the server's hours; read back as PushDialogFragment converts them. */
    @Test
    public void preferencesSavedAreTheOnesReadBack() throws Exception {
        signIn();
        User user = User.getInstance(app());
        user.updateAppPreference(21, 0, -1, 1, 8, 23, 7);
        waitFor("the saved toast", () -> "设置保存成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved = get(URLHelper.getInstance(app()).getAppPreferenceGet());
        String[] keys = {"show", "video", "news", "news_filter", "report", "no_disturb_begin", "no_disturb_end"};
        int[] expected = {21, 0, -1, 1, 8, 23, 7};
        for (int i = 0; i < keys.length; i++) {
            int value = Integer.parseInt(saved.getString(keys[i]));
            if (!user.getTimeZoneDefault() && !keys[i].equals("news_filter")) {
                value = user.calculateLocalTime(value);
            }
            assertEquals(keys[i], expected[i], value);
        }
    }

    /** Comments, replies and likes show in the next comment list; a repost counts on its original. */
    @Test
    public void weiboCommentsRepliesLikesAndReposts() throws Exception {
        signIn();
        URLHelper urls = URLHelper.getInstance(app());
        long wid = 3800000000009005L;
        JSONObject earlier = get(urls.getWeiboComments(wid)).getJSONArray("comments").getJSONObject(0);

        // RemarkDialogFragment posts, WeiboDialogFragment likes with a GET.
        JSONObject mine = post(urls.getWeiboCommentsCreate(wid, URLEncoder.encode("主题曲也好听", "utf-8")));
        post(urls.getWeiboCommentsReply(wid, earlier.getLong("id"), URLEncoder.encode("同意", "utf-8")));
        assertEquals(1, get(urls.getWeiboLikeSet(mine.getLong("id"))).getInt("like_count"));

        JSONArray comments = get(urls.getWeiboComments(wid)).getJSONArray("comments");
        assertEquals(3, comments.length());
        assertEquals("回复@" + earlier.getJSONObject("user").getString("screen_name") + ":同意",
                comments.getJSONObject(0).getString("text"));
        assertEquals("主题曲也好听", comments.getJSONObject(1).getString("text"));
        assertEquals("爱看演示用户", comments.getJSONObject(1).getJSONObject("user").getString("screen_name"));
        assertEquals(1, comments.getJSONObject(1).getInt("like_count"));

        JSONObject repost = post(urls.getWeiboStatusesRepost(wid, URLEncoder.encode("一起追", "utf-8")));
        assertEquals(String.valueOf(wid), repost.getJSONObject("retweeted_status").getString("idstr"));
        assertEquals(1, repost.getJSONObject("retweeted_status").getInt("reposts_count"));
    }

    /** A device registers once per token; User.getUserDetail's callbacknew stores the session's token. */
    @Test
    public void devicesAndCallbackAreKept() throws Exception {
        signIn();
        launch();
        URLHelper urls = URLHelper.getInstance(app());
        assertEquals(1, get(urls.getDeviceManagement(UmengRegistrar.getRegistrationId(app()))).getInt("devices"));
        assertEquals(2, get(urls.getDeviceManagement("second-device")).getInt("devices"));

        app().getSharedPreferences("Settings", 0).edit().putString("access_token", "next-token").commit();
        forgetUser();
        User.getInstance(app()).getUserDetail(null);
        waitFor("callbacknew", () -> "next-token".equals(sServer.callbackToken(sServer.demoUid())));
    }

    /** Unknown ids answer an error status with a JSON body, which reaches the app's error listener. */
    @Test
    public void unknownIdsReachTheErrorListener() throws Exception {
        signIn();
        URLHelper urls = URLHelper.getInstance(app());
        VolleyError app = fail(new JsonObjectRequest(Request.Method.GET, urls.getEpisodeDetail("999999"), null, this::take, this::take));
        assertEquals(404, app.networkResponse.statusCode);
        assertEquals("404", new JSONObject(new String(app.networkResponse.data, StandardCharsets.UTF_8)).getString("status"));
        VolleyError weibo = fail(new JsonObjectRequest(Request.Method.GET, urls.getWeiboComments(1L), null, this::take, this::take));
        assertEquals(400, weibo.networkResponse.statusCode);
        assertEquals(20101, new JSONObject(new String(weibo.networkResponse.data, StandardCharsets.UTF_8)).getInt("error_code"));
    }

    private JSONObject get(String url) {
        return (JSONObject) send(new JsonObjectRequest(Request.Method.GET, url, null, this::take, this::take));
    }

    private JSONObject post(String url) {
        return (JSONObject) send(new JsonObjectRequest(Request.Method.POST, url, null, this::take, this::take));
    }

    private JSONArray array(String url) {
        return (JSONArray) send(new JsonArrayRequest(url, this::take, this::take));
    }

    private void take(Object answer) {
        mAnswer = answer;
    }

    private Object send(Request<?> request) {
        mAnswer = null;
        NetworkHelper.getInstance(app()).add(request);
        waitFor(request.getUrl(), () -> mAnswer != null);
        assertFalse(request.getUrl() + " answered " + mAnswer, mAnswer instanceof VolleyError);
        return mAnswer;
    }

    private VolleyError fail(Request<?> request) {
        mAnswer = null;
        NetworkHelper.getInstance(app()).add(request);
        waitFor(request.getUrl(), () -> mAnswer != null);
        assertTrue(request.getUrl() + " answered " + mAnswer, mAnswer instanceof VolleyError);
        return (VolleyError) mAnswer;
    }
}
