/*
 * Builds the request URLs the app sends to its own AppService endpoints and to the Weibo API.
 * Every AppService URL carries the user's uid, a millisecond timestamp and a verify value. The
 * verify value is an MD5 hex of the uid, that same timestamp and a fixed secret suffix, so the
 * three must match. getTimeStamp() stores the timestamp in a field and getVerify() reads it, which
 * is why every format call lists getTimeStamp() before getVerify(). Weibo URLs instead carry the
 * user's access token and are built by plain concatenation.
 */
package com.yzq.ikan.util;

import android.content.Context;

import java.security.MessageDigest;

public class URLHelper implements Constants {
    // Base addresses, settable for runs and tests (system properties), defaulting to the real ones.
    private static final String SERVER = System.getProperty("ikan.server", "http://203.0.113.10:8080");
    private static final String WEIBO_API = System.getProperty("ikan.weibo.api", "https://api.weibo.com");
    private static final String WEIBO_CN = System.getProperty("ikan.weibo.cn", "https://api.weibo.cn");
    /**
     * Created on the first getInstance call, which also fetches the User once, so later calls
     * reuse it whatever context they pass.
     */
    private static URLHelper mInstance;
    private String timestamp, verify;
    private User user;

    private URLHelper(Context context) {
        user = User.getInstance(context);
    }

    public static synchronized URLHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new URLHelper(context);
        }
        return mInstance;
    }

    /**
     * 根据播出时间排序获取用户下次更新时间
     */
    public String getShowCountdown() {
        // Java evaluates the format arguments left to right, so getTimeStamp() runs and stores the
        // timestamp before getVerify() hashes it. Swapping these two arguments would sign with the
        // previous call's timestamp, or with the text null on the very first call.
        return String.format(SERVER + "/AppService/ShowCountdown.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取用户所有关注的电视剧列表
     */
    public String getMyShowList() {
        return String.format(SERVER + "/AppService/MyShowList.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 用rageid获取episode的详细信息
     *
     * @param eid rageid
     */
    public String getEpisodeDetail(String eid) {
        return String.format(SERVER + "/AppService/Episodedetail.jsp?eid=%s&wuid=%s&timestamp=%s&verify=%s",
                eid, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取用户关注的所有剧的动态
     *
     * @param page 页数，与首页分开
     */
    public String getNewsForList(int page) {
        // page goes through %d, so an int such as 2 yields page=2.
        return String.format(SERVER + "/AppService/NewsForList.jsp?page=%d&wuid=%s&timestamp=%s&verify=%s",
                page, user.getUid(), getTimeStamp(), getVerify());


    }

    /**
     * 获取某条动态的评论列表
     *
     * @param wid 微博id
     */
    public String getCommentList(String wid) {
        return String.format(SERVER + "/AppService/CommentList.jsp?wid=%s&wuid=%s&timestamp=%s&verify=%s",
                wid, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 用tvdbid获取show的详细信息
     *
     * @param tvdbid tvdbid
     */
    public String getShowDetail(String tvdbid) {
        return String.format(SERVER + "/AppService/Showdetail.jsp?tvdbid=%s&wuid=%s&timestamp=%s&verify=%s",
                tvdbid, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取动态内容的新版接口
     *
     * @param id 动态id
     */
    public String getNewsDetailV2(String id) {
        return String.format(SERVER + "/AppService/NewsDetailV2.jsp?id=%s&wuid=%s&timestamp=%s&verify=%s",
                id, user.getUid(), getTimeStamp(), getVerify());

    }

    /**
     * 获取当天播出的电视剧列表
     */
    public String getShowOfToday() {
        return String.format(SERVER + "/AppService/ShowOfToday.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取当前登录用户首页的消息动态列表
     */
    public String getNewsForHome() {
        return String.format(SERVER + "/AppService/NewsForHome.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取手机关注推荐的Show列表
     */
    public String getShowsRecommendation() {
        return String.format(SERVER + "/AppService/ShowsRecommendation.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());

    }

    /**
     * 根据用户选择关注或不关注某电视剧
     *
     * @param tvdbid    tvdbid
     * @param type      	1=关注2=取消关注
     * @param operation 1=>每天没有催更的电视剧2=>关注的电视剧3=>已被你标记为不关注的电视剧列表
     */
    public String getUpdateShowSelection(String tvdbid, int type, int operation) {
        // type and operation are written as decimal through %d; for example, type 1 and operation
        // 2 give type=1&operation=2. tvdbid is sent as contentID.
        return String.format(SERVER + "/AppService/UpdateSelectionBatch.jsp?contentID=%s&type=%d&operation=%d&wuid=%s&timestamp=%s&verify=%s",
                tvdbid, type, operation, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 更新用户online的剧集
     *
     * @param eid   rageeid
     * @param state 0=未看1=已看
     */
    public String getUpdateWatchProgress(String eid, int state) {
        return String.format(SERVER + "/AppService/UpdateWatchProgress.jsp?eid=%s&state=%d&wuid=%s&timestamp=%s&verify=%s",
                eid, state, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取一共收录的剧的信息
     **/
    public String getShowNames() {
        return String.format(SERVER + "/AppService/ShowNames.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * @param eid     用户当前打分的剧集id
     * @param rating  用户打得分
     * @param comment 用户review内容
     * @param uname   用户名
     * @param uthumb  用户头像url
     */
    public String getRateEpisode(String eid, int rating, String comment, String uname, String uthumb) {
        // Parameters are renamed in the URL: uname goes out as username and uthumb as avarta.
        return String.format(SERVER + "/AppService/RateEpisodeUTF8.jsp?eid=%s&rating=%d&comment=%s&username=%s&avarta=%s&wuid=%s&timestamp=%s&verify=%s",
                eid, rating, comment, uname, uthumb, user.getUid(), getTimeStamp(), getVerify());
    }

    public String getFriendsInTheShow(String tvdbid, String eid) {
        return String.format(SERVER + "/AppService/FriendsInterestedIntheShowList.jsp?tvdbid=%s&eid=%s&wuid=%s&timestamp=%s&verify=%s",
                tvdbid, eid, user.getUid(), getTimeStamp(), getVerify());
    }

    public String getEpisodeCommentList(String rageeid) {
        return String.format(SERVER + "/AppService/EpisodeCommentList.jsp?rageeid=%s&wuid=%s&timestamp=%s&verify=%s",
                rageeid, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取用户偏好
     **/
    public String getAppPreferenceGet() {
        return String.format(SERVER + "/AppService/AppPreferenceGet.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 更新用户消息偏好
     *
     * @param newShow 是否新Show有更新;1表示接收，0表示不接收
     * @param video   是否接收视频通知：1表示接收，0表示不接收
     * @param news    是否接收消息（转发或回复）：1表示接收，0表示不接收
     * @param filter  是否过滤近期陌生用户消息：1表示过滤，0表示不过滤
     * @param report  是否接收举报1表示接收，0表示不接收
     * @param noBegin 免打扰模式开始时间(0=无限制)
     * @param noEnd   免打扰模式结束时间(0=无限制)
     */
    public String getAppPreferenceUpdate(int newShow, int video, int news, int filter, int report, int noBegin, int noEnd) {
        return String.format(SERVER + "/AppService/AppPreferenceUpdate.jsp?show=%d&video=%d&news=%d&newsFilter=%d&report=%d&noDisturbBegin=%d&noDisturbEnd=%d&wuid=%s&timestamp=%s&verify=%s",
                newShow, video, news, filter, report, noBegin, noEnd, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 更新accesstoken到后台
     *
     * @param token accesstoken
     * @param time  过期时间
     */
    public String getCallbackNew(String token, long time) {
        // %d accepts the long time, so 7200 gives expiretime=7200, and the token is sent as
        // accesstoken.
        return String.format(SERVER + "/AppService/callbacknew.jsp?accesstoken=%s&expiretime=%d&wuid=%s&timestamp=%s&verify=%s",
                token, time, user.getUid(), getTimeStamp(), getVerify());
    }

    public String getDeviceManagement(String device) {
        // type is always sent as 0 for every device token.
        return String.format(SERVER + "/AppService/DeviceManagement.jsp?deviceToken=%s&type=%d&wuid=%s&timestamp=%s&verify=%s",
                device, 0, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取新用户最新的均值推荐
     **/
    public String getNewUserShowRecommend() {
        return String.format(SERVER + "/AppService/NewUserShowRecommend.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取所有的电视剧分类
     **/
    public String getShowCategories() {
        return String.format(SERVER + "/AppService/ShowCategories.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取不同分类的电视剧和名称列表
     *
     * @param flag 分类标记, 1 => 追剧人气 2 => 追剧累计Like 3 => 评分
     **/
    public String getShowCategoryNames(String flag) {
        // flag is a String placed with %s, so a value such as 1 appears as flag=1.
        return String.format(SERVER + "/AppService/ShowCategoryNames.jsp?flag=%s&wuid=%s&timestamp=%s&verify=%s",
                flag, user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取启屏页的海报图
     **/
    public String getLoadingPage() {
        return String.format(SERVER + "/AppService/LoadingPage.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 获取用户最新的关注电视剧数
     **/
    public String getFollowShowNumber() {
        return String.format(SERVER + "/AppService/FollowShowNumber.jsp?wuid=%s&timestamp=%s&verify=%s",
                user.getUid(), getTimeStamp(), getVerify());
    }

    /**
     * 以下为新浪api
     **/

    /**
     * 获取用户作为id，更新User（单例）中的数据
     **/
    public String getWeiboUserInfo() {
        // Weibo URLs skip the timestamp and verify signing and carry only the access token from
        // User.
        return WEIBO_API + "/2/users/show.json" + "?access_token=" + user.getAccessToken() + "&uid=" + user.getUid();
    }

    /**
     * 根据微博id，获取该微博下评论
     *
     * @param wid 微博id
     **/
    public String getWeiboComments(long wid) {
        return WEIBO_API + "/2/comments/show.json" + "?access_token=" + user.getAccessToken() + "&id=" + wid;
    }

    /**
     * 根据微博id，发表一条评论
     *
     * @param wid 微博id,使用long型
     * @param txt 发表评论的内容
     **/
    public String getWeiboCommentsCreate(long wid, String txt) {
        return WEIBO_API + "/2/comments/create.json" + "?access_token=" + user.getAccessToken() + "&id=" + wid + "&comment=" + txt;
    }

    /**
     * 根据微博id，转发一条微博
     *
     * @param wid 微博id
     * @param txt 转发内容
     **/
    public String getWeiboStatusesRepost(long wid, String txt) {
        return WEIBO_API + "/2/statuses/repost.json" + "?access_token=" + user.getAccessToken() + "&id=" + wid + "&status=" + txt;
    }

    /**
     * 点赞某条weibo
     *
     * @param wid 微博id，使用long型
     * @return like接口地址
     */
    public String getWeiboLikeSet(long wid) {
        // Unlike the other Weibo URLs, this one uses the WEIBO_CN base and also sends a fixed
        // source parameter before the access token.
        return WEIBO_CN + "/2/like/set_like.json" + "?source=" + "YOUR_WEIBO_APP_KEY" + "&access_token=" + user.getAccessToken() + "&id=" + wid;
    }

    /**
     * 回复评论
     *
     * @param wid     微博id,使用long型
     * @param cid     评论id,使用long型
     * @param content 评论内容
     * @return 回复评论的url
     */
    public String getWeiboCommentsReply(long wid, long cid, String content) {
        // wid and cid are longs appended in decimal by concatenation; for example, wid 5 and cid 9
        // give id=5&cid=9.
        return WEIBO_API + "/2/comments/reply.json" + "?access_token=" + user.getAccessToken() + "&id=" + wid + "&cid=" + cid + "&comment=" + content;
    }

    private String getTimeStamp() {
        // The value is milliseconds since the epoch as a decimal string, and each call overwrites
        // the shared field that getVerify reads.
        timestamp = String.valueOf(System.currentTimeMillis());
        return timestamp;
    }

    // uses the timestamp stored by the last getTimeStamp() call
    private String getVerify() {
        // If uid is null, the concatenation inserts the text null, so a hash is still produced
        // rather than failing.
        return MD5(user.getUid() + timestamp + "YOUR_APP_SECRET");
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the input, or an empty string if the MD5
     * algorithm can't be obtained.
     */
    private String MD5(String inStr) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] inChar = inStr.toCharArray();
        int length = inChar.length;
        byte[] inByte = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each char is cast to byte, keeping only its low 8 bits, so ASCII input hashes as its
            // ASCII bytes while chars above 0xFF lose their high byte.
            inByte[i] = (byte) inChar[i];
        }
        StringBuffer hexValue = new StringBuffer();
        byte[] outByte = md5.digest(inByte);
        for (int i = 0; i < outByte.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString yields
            // ff rather than ffffffff.
            int val = ((int) outByte[i]) & 0xff;
            // toHexString drops leading zeros, so a value such as 5 gets a 0 prefix to form 05,
            // keeping two digits per byte.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
