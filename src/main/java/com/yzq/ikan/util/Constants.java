/*
 * Holds the app's shared constants: endpoint addresses built from one base, the login scope, tags
 * for dialog fragments, screen ids, and small int codes for push, selection, watch and gesture
 * options, plus display labels and default values for push settings. Because it is an interface,
 * every field is implicitly public static final, and classes implementing it can use the names
 * without qualification. Ints within one group are distinct, but the same number can appear in two
 * groups, so a code only has meaning within its own group.
 */
package com.yzq.ikan.util;

/**
 * 常量接口
 *
 */
public interface Constants {

    // network
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String REDIRECT_URL = "http://203.0.113.9/atRec/callback.jsp";
    /**
     * Every URL_ endpoint below, except URL_IMAGE and URL_APPPREFERENCE, is this base plus a page
     * name plus URL_TYPE.
     */
    public static final String URL_DEFAULT = "http://203.0.113.9:8080/AppService/";
    public static final String MD5_MEIJUFANS = "YOUR_MD5_SALT";
    /**
     * One comma-separated string with no spaces; the three literals join end to end because the
     * first two each end with a comma.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
    /**
     * Ends in a question mark so the query string can follow directly.
     */
    public static final String URL_TYPE = ".jsp?";
    /**
     * Three %s slots for String.format, filled in the order wuid, timestamp, verify; there is no
     * leading '?' or '&' because the endpoint constants already end in '?'.
     */
    public static final String URL_ARGUMENT = "wuid=%s&timestamp=%s&verify=%s";
    /**
     * Constant expressions like this one are inlined by javac into every class that uses them, so
     * changing the base means rebuilding those classes too.
     */
    public static final String URL_SHOWNAMES = URL_DEFAULT + "ShowNames" + URL_TYPE;
    /**
     * Not a compile-time constant: it is read once, when Constants is initialised, from the
     * ikan.image system property, falling back to the default given.
     */
    public static final String URL_IMAGE = System.getProperty("ikan.image", "http://203.0.113.9");
    public static final String URL_LOADINGPAGE = URL_DEFAULT + "LoadingPage" + URL_TYPE;
    public static final String URL_NEWSFORHOME = URL_DEFAULT + "NewsForHome" + URL_TYPE;
    public static final String URL_SHOWCOUNTDOWN = URL_DEFAULT + "ShowCountdown" + URL_TYPE;
    public static final String URL_SHOWSRECMMENDATION =  URL_DEFAULT + "ShowsRecommendation" + URL_TYPE;
    public static final String URL_SHOWCATEGORIES = URL_DEFAULT + "ShowCategories" + URL_TYPE;
    public static final String URL_SHOWCATEGORIENAMES = URL_DEFAULT + "ShowCategoryNames" + URL_TYPE;
    public static final String URL_NEWUSERSHOWRECOMMEND = URL_DEFAULT + "NewUserShowRecommend" + URL_TYPE;
    public static final String URL_SHOWOFTODAY = URL_DEFAULT + "ShowOfToday" + URL_TYPE;
    public static final String URL_DEVICEMANAGEMENT = URL_DEFAULT + "DeviceManagement" + URL_TYPE;
    public static final String URL_RATEEPISODE = URL_DEFAULT + "RateEpisodeUTF8" + URL_TYPE;
    public static final String URL_COMMENTLIST = URL_DEFAULT + "CommentList" + URL_TYPE;
    public static final String URL_EPISODECOMMENTLIST = URL_DEFAULT + "EpisodeCommentList" + URL_TYPE;
    public static final String URL_SHOWDETAIL = URL_DEFAULT +  "Showdetail" + URL_TYPE;
    public static final String URL_FRIENDSINTHESHOW = URL_DEFAULT + "FriendsInterestedIntheShowList" + URL_TYPE;
    public static final String URL_UPDATESELECTION = URL_DEFAULT + "UpdateSelectionBatch" + URL_TYPE;
    public static final String URL_UPDATEWATCHPROGRESS = URL_DEFAULT + "UpdateWatchProgress" + URL_TYPE;
    public static final String URL_FOLLOWSHOWNUMBER = URL_DEFAULT + "FollowShowNumber" + URL_TYPE;
    public static final String URL_MYSHOWLIST = URL_DEFAULT + "MyShowList" + URL_TYPE;
    public static final String URL_EPISODEDETAIL = URL_DEFAULT + "Episodedetail" + URL_TYPE;
    public static final String URL_NEWSDETAILV2 = URL_DEFAULT + "NewsDetailV2" + URL_TYPE;
    public static final String URL_NEWSFORLIST = URL_DEFAULT + "NewsForList" + URL_TYPE;
    public static final String URL_CALLBACKNEW = URL_DEFAULT + "callbacknew" + URL_TYPE;
    /**
     * Only a name piece, with neither base nor suffix; the three constants below put it between
     * URL_DEFAULT and Add, Update or Get plus URL_TYPE, giving for example URL_DEFAULT +
     * "AppPreferenceAdd.jsp?".
     */
    public static final String URL_APPPREFERENCE = "AppPreference";
    public static final String URL_APPPREFENENCE_ADD = URL_DEFAULT + URL_APPPREFERENCE + "Add" + URL_TYPE;
    public static final String URL_APPPREFENENCE_UPDATE = URL_DEFAULT + URL_APPPREFERENCE + "Update" + URL_TYPE;
    public static final String URL_APPPREFERENCE_GET = URL_DEFAULT + URL_APPPREFERENCE +"Get" + URL_TYPE;


    // dialog
    public static final String DIALOG_VIDEO = "video_dialog";
    /**
     * Tags under which dialog fragments are shown; WeiboDialogFragment passes DIALOG_REMARK when
     * it opens the remark dialog.
     */
    public static final String DIALOG_INIT = "init_dialog";
    public static final String DIALOG_PLUS = "plus_dialog";
    public static final String DIALOG_SEARCH = "search_dialog";
    public static final String DIALOG_EPISODE = "episode_dialog";
    public static final String DIALOG_FILTER = "filter_dialog";
    public static final String DIALOG_RATE = "rate_dialog";
    public static final String DIALOG_MESSAGE = "message_dialog";
    public static final String DIALOG_TIMEPICKER = "timepicker_dialog";
    public static final String DIALOG_WEIBO = "weibo_dialog";
    public static final String DIALOG_REMARK = "remark_dialog";
    public static final String DIALOG_PUSH = "push_dialog";
    public static final String DIALOG_SHOW = "show_dialog";
    public static final String DIALOG_NEWS = "news_dialog";
    public static final String DIALOG_IMAGE = "image_dialog";
    public static final String DIALOG_GESTURE = "gesture_dialog";


    // fragment id
    public static final int FRAGMENT_ID_HOME = 17;
    /**
     * Screen ids run from 17 to 21 and then jump to 24 and 25; no constant here uses 22 or 23.
     */
    public static final int FRAGMENT_ID_NEWS = 18;
    public static final int FRAGMENT_ID_FOLLOW = 19;
    public static final int FRAGMENT_ID_UPCOMING = 20;
    public static final int FRAGMENT_ID_PROFILE = 21;
    public static final int FRAGMENT_ID_LOGIN = 24;
    public static final int FRAGMENT_ID_SHOW_MANAGEMENT = 25;

    // show dialog
    public static final int SHOW_DIALOG_EPISODE = 0;
    public static final int SHOW_DIALOG_NEWS = 1;
    public static final int SHOW_DIALOG_INTRODUCTION = 2;

    // setting
    public static final String SETTING_FILE = "Settings";

    // selection
    public static final int SELECTION_OPERATION_SET = 20;
    /**
     * SET and UNSET reuse 20 and 21, the same numbers as FRAGMENT_ID_UPCOMING and
     * FRAGMENT_ID_PROFILE, so a selection code must never be compared with a screen id.
     */
    public static final int SELECTION_OPERATION_UNSET = 21;
    public static final int SELECTION_TYPE_SHOW = 10;

    // watch
    public static final int WATCH_PROGRESS_UNWATCH = 1;
    /**
     * Unwatched is 1 and watched is 0, the reverse of a usual true/false reading, so do not treat
     * this as a boolean.
     */
    public static final int WATCH_PROGRESS_WATCHED = 0;

    // gesture
    public static final int GESTURE_LEFT = 0;
    public static final int GESTURE_RIGHT = 1;

    // staff
    public static final String SOURCE_YOUKU = "优酷";
    public static final String SOURCE_TUDOU = "土豆";
    public static final String SOURCE_SOHU = "搜狐";
    public static final String SOURCE_TENCENT = "腾讯";
    public static final String SOURCE_IQIYI = "爱奇艺";
    public static final String SOURCE_LETV = "乐视";

    // 占位
    public static final int PUSH_NO = 0;

    // 推送类型
    public static final int PUSH_TYPE_SHOW = 1;
    /**
     * Push types start at 1, which keeps PUSH_NO at 0 clear of any real type.
     */
    public static final int PUSH_TYPE_VIDEO = 2;
    public static final int PUSH_TYPE_NEWS = 3;
    public static final int PUSH_TYPE_DAILY_REPORT = 4;

    // 推送
    public static final String PUSH = "push";
    public final static String TYPE_TITLE = "推送类型";
    public final static String FREQUENCY_TITLE = "推送频率";

    // 新闻
    public static final String XINWEN_TYPE_0 = "所有新闻";
    public static final String XINWEN_TYPE_1 = "重磅新闻";
    public static final String XINWEN_TYPE_2 = "超重磅新闻";
    /**
     * Like XINWEN_FREQUENCY_DEFAULT and ZAIXIANZIYUAN_FREQUENCY_DEFAULT, this is 0, the lowest
     * numeric suffix among its label constants.
     */
    public static final int XINWEN_TYPE_DEFAULT = 0;
    public static final String XINWEN_FREQUENCY_0 = "当新闻发生时立即推送";
    public static final String XINWEN_FREQUENCY_1 = "每天总结成一条消息推送";
    public static final int XINWEN_FREQUENCY_DEFAULT = 0;
    public static final String XINWEN_HINT_TYPE_0 = "所有新闻";
    public static final String XINWEN_HINT_TYPE_1 = "重磅新闻";
    public static final String XINWEN_HINT_TYPE_2 = "超重磅新闻";
    public static final String XINWEN_HINT_FREQUENCY_0 = "当新闻发生时";
    public static final String XINWEN_HINT_FREQUENCY_1 = "每天总结成一条消息";
    public static final int XINWEN_TIME_DEFAULT = 24;

    // 在线资源
    public static final String ZAIXIANZIYUAN_FREQUENCY_0 = "当在线资源更新时立即推送";
    public static final String ZAIXIANZIYUAN_FREQUENCY_1 = "每天总结成一条消息推送";
    public static final int ZAIXIANZIYUAN_FREQUENCY_DEFAULT = 0;
    public static final String ZAIXIANZIYUAN_HINT_FREQUENCY_0 = "当在线资源更新时";
    public static final String ZAIXIANZIYUAN_HINT_FREQUENCY_1 = "每天总结成一条消息";
    public static final int ZAIXIANZIYUAN_TIME_DEFAULT = 24;

    // 日报
    public static final int RIBAO_TIME_DEFAULT = 18;

    // 剧集播出
    public static final int JUJIBOCHU_TIME_DEFAULT = 18;

    // 免打扰
    public static final int MIANDARAO_START_DEFAULT = 0;
    public static final int MIANDARAO_END_DEFAULT = 7;

}
