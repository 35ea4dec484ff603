/*
 * Serves the app's and Weibo's endpoints from memory instead of from the live services, so
 * anything a run changes is lost when the process ends, and two server instances never share
 * state. Every request is parsed in handle and routed under a lock on the server, so requests are
 * answered one at a time.
 */
package replacement;

// Replacement for the app's server (http://203.0.113.10:8080/AppService/*.jsp) and for the Weibo
// REST API (https://api.weibo.com/2/..., https://api.weibo.cn/2/like/set_like.json and the OAuth2
// token endpoint). It is NOT the real service: a small local HTTP server, bound to 127.0.0.1, that
// answers every URL URLHelper builds from the made-up data in data.json (shows, episodes, news,
// categories, users) and from state it keeps in memory per wuid (follows, watch progress, ratings,
// preferences, device tokens) and per Weibo object (comments, reposts, likes).
//
// Paths: /AppService/<Name>.jsp, /2/<api>.json, POST /oauth2/access_token, /img/<name>.png (solid
// colour PNGs), /page/play/<eid>/<n> and /page/raw/<eid> (small HTML pages).
// Dates: episode and news dates are day offsets from today in data.json; airDate is "yyyy-MM-dd",
// news timestamp "yyyy-MM-dd HH:mm:ss". Unknown ids answer HTTP 404 (app paths) or 400 (Weibo
// paths) with a JSON error body; missing parameters answer 400.
// Start: ReplacementServer.start(0).pointSettingsHere(), or main([port]) which prints the base;
// reset() drops all state. /oauth2/access_token signs in as demoUid() and remembers the token; the
// Weibo paths need a non-empty access_token (401 otherwise) and act as the token's uid (unknown
// tokens, e.g. a session stored before this server started, act as the demo user).
//
// Answer keys follow the app's parsing code. Where the first commit lacks the parser, the shapes are:
//   NewsForList?page=N (N from 1, 10 a page): {"page","pageCount","newsList":[news as in NewsForHome]}
//   Showdetail: {"tvdbid","showCname","showEname","img","featureimage","info","followers","followed":bool,
//     "seasons":[{"seasonNum","name","episodes":[ShowEpisodeAdapter items, newest first]}] (oldest
//     season first), "news":[{"id","title","img2","timestamp"}], "introduction":[{"text"}]}
//   ShowCategoryNames?flag=F: {"flag","description","showList":[{"tvdbid","cname","ename","img",
//     "showDescription"}]}, a chart: the top 3 by followers (1), likes (2) or average rating (3)
//   UpdateSelectionBatch (operation 20 follow, 21 unfollow; contentID may be "a,b"): a follow answers
//     the first show's ShowCountdown entry, an unfollow {"status":"1","tvdbid","shownumber"}
//   UpdateWatchProgress: state is the episode's state before the tap, as the adapters send it:
//     0 marks it and all earlier episodes watched, 1 marks it and all later ones unwatched.
//   NewsDetailV2 also answers the "pages" of data.json (the profile's help 2838 and questions 3013),
//     news-shaped with "text" paragraphs, that no news list holds.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ReplacementServer {
    private static final int NEWS_PER_PAGE = 10;
    private static final String NO_DATE = "待定";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter WEIBO_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    private final HttpServer mServer;
    private final String mBase;

    // data.json
    private final Map<String, Object> mData;
    private final String mDemoUid;
    private final Map<String, Map<String, Object>> mShows = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mEpisodes = new HashMap<>();
    private final Map<String, Map<String, Object>> mNews = new LinkedHashMap<>();
    /** News-shaped pages (help, questions) that NewsDetailV2 answers but no news list holds. */
    private final Map<String, Map<String, Object>> mPages = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mPeople = new LinkedHashMap<>();

    // state
    private final Map<String, UserState> mUsers = new HashMap<>();
    private final List<Map<String, Object>> mRatings = new ArrayList<>();
    private final Map<String, Map<String, Object>> mStatuses = new LinkedHashMap<>();
    private final List<Map<String, Object>> mComments = new ArrayList<>();
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private long mNextCommentId = 4100000000000001L;
    private long mNextStatusId = 3900000000000001L;

    private ReplacementServer(HttpServer server) throws IOException {
        mServer = server;
        mBase = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/replacement/data.json")) {
            if (in == null) {
                throw new IOException("replacement/data.json is not on the class path");
            }
            mData = map(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        mDemoUid = (String) mData.get("demoUid");
        for (Object o : list(mData.get("users"))) {
            Map<String, Object> person = map(o);
            mPeople.put((String) person.get("uid"), person);
        }
        for (Object o : list(mData.get("shows"))) {
            Map<String, Object> show = map(o);
            mShows.put((String) show.get("tvdbid"), show);
            List<Map<String, Object>> episodes = new ArrayList<>();
            for (Object e : list(show.get("episodes"))) {
                episodes.add(map(e));
            }
            episodes.sort(Comparator.comparingInt((Map<String, Object> e) -> num(e.get("season")))
                    .thenComparingInt(e -> num(e.get("episode"))));
            for (int i = 0; i < episodes.size(); i++) {
                episodes.get(i).put("show", show);
                episodes.get(i).put("index", i);
                mEpisodes.put((String) episodes.get(i).get("id"), episodes.get(i));
            }
            show.put("episodes", episodes);
        }
        List<Map<String, Object>> news = new ArrayList<>();
        for (Object o : list(mData.get("news"))) {
            news.add(map(o));
        }
        news.sort(Comparator.comparing(this::timestamp).reversed());
        for (Map<String, Object> n : news) {
            mNews.put((String) n.get("id"), n);
        }
        for (Object o : list(mData.get("pages"))) {
            mPages.put((String) map(o).get("id"), map(o));
        }
        reset();
    }

    /** Drops all state and starts again from the data file, as a freshly started server. */
    public synchronized void reset() {
        mUsers.clear();
        mRatings.clear();
        mStatuses.clear();
        mComments.clear();
        mLikes.clear();
        mTokens.clear();
        mNextCommentId = 4100000000000001L;
        mNextStatusId = 3900000000000001L;
        for (Map<String, Object> person : mPeople.values()) {
            user((String) person.get("uid")).follows.addAll(strings(person.get("follows")));
        }
        for (Map<String, Object> n : mNews.values()) {
            mStatuses.put((String) n.get("wid"), n);
        }
        for (Map<String, Object> n : mPages.values()) {
            mStatuses.put((String) n.get("wid"), n);
        }
        for (Object o : list(mData.get("ratings"))) {
            Map<String, Object> r = map(o);
            Map<String, Object> person = mPeople.get(r.get("uid"));
            addRating((String) r.get("uid"), (String) r.get("eid"), num(r.get("rating")),
                    (String) r.get("comment"), (String) person.get("screen_name"),
                    url((String) person.get("avatar")));
        }
        for (Object o : list(mData.get("weiboComments"))) {
            Map<String, Object> c = map(o);
            addComment((String) c.get("wid"), (String) c.get("uid"), (String) c.get("text"), null);
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ReplacementServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReplacementServer replacement = new ReplacementServer(server);
        server.createContext("/", replacement::handle);
        server.start();
        return replacement;
    }

    /** The uid /oauth2/access_token signs in as. */
    public String demoUid() {
        return mDemoUid;
    }

    /** The Weibo token callbacknew last sent for the wuid, or null. */
    public synchronized String callbackToken(String wuid) {
        UserState u = mUsers.get(wuid);
        return u == null ? null : u.accessToken;
    }

    /** The texts of the reposts of a status, oldest first (no Weibo URL the app builds lists them). */
    public synchronized List<String> reposts(String wid) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> status : mStatuses.values()) {
            if (status.get("retweeted") != null && wid.equals(statusId(map(status.get("retweeted"))))) {
                texts.add((String) status.get("title"));
            }
        }
        return texts;
    }

    /** "http://127.0.0.1:PORT" */
    public String base() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Points the app's settings (read once, when URLHelper is loaded) at this server.
     */
    public ReplacementServer pointSettingsHere() {
        System.setProperty("ikan.server", mBase);
        System.setProperty("ikan.weibo.api", mBase);
        System.setProperty("ikan.weibo.cn", mBase);
        System.setProperty("ikan.image", mBase);
        return this;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.pointSettingsHere();
        System.out.println(server.base());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String type;
        byte[] body;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
            }
            status = 200;
            if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else if (answer instanceof Page) {
                type = "text/html; charset=utf-8";
                body = ((Page) answer).html.getBytes(StandardCharsets.UTF_8);
            } else {
                type = "application/json; charset=utf-8";
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            type = "application/json; charset=utf-8";
            body = Json.write(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "application/json; charset=utf-8";
            body = Json.write(obj("status", "500", "error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, Map<String, String> q) {
        if (path.startsWith("/AppService/") && path.endsWith(".jsp")) {
            return app(path.substring("/AppService/".length(), path.length() - 4), q);
        }
        if (path.startsWith("/2/") && path.endsWith(".json")) {
            return weibo(path, path.substring(3, path.length() - 5), q);
        }
        if (path.equals("/oauth2/access_token")) {
            return accessToken(method, q);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return png(path);
        }
        if (path.startsWith("/page/")) {
            return page(path);
        }
        throw new Failure(404, obj("status", "404", "error", "no such path: " + path));
    }

    // ------------------------------------------------------------------ app server

    private Object app(String name, Map<String, String> q) {
        UserState u = user(need(q, "wuid"));
        switch (name) {
            case "LoadingPage":
                return obj("buttoncontents", "进入爱看", "img", url("/img/loading.png"));
            case "NewsForHome": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : mNews.values()) {
                    list.add(newsItem(n));
                }
                return obj("newsList", list);
            }
            case "NewsForList": {
                int page = intParam(q, "page");
                if (page < 1) {
                    throw bad("page starts at 1");
                }
                List<Map<String, Object>> all = new ArrayList<>(mNews.values());
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * NEWS_PER_PAGE; i < Math.min(all.size(), page * NEWS_PER_PAGE); i++) {
                    list.add(newsItem(all.get(i)));
                }
                int pages = (all.size() + NEWS_PER_PAGE - 1) / NEWS_PER_PAGE;
                return obj("page", page, "pageCount", pages, "newsList", list);
            }
            case "NewsDetailV2":
                return newsDetail(news(need(q, "id")));
            case "CommentList": {
                List<Object> comments = commentsOf(status(need(q, "wid"), null));
                return obj("comments", comments, "total_number", comments.size());
            }
            case "ShowOfToday": {
                List<Object> mine = new ArrayList<>();
                List<Object> all = new ArrayList<>();
                for (Map<String, Object> show : mShows.values()) {
                    for (Map<String, Object> e : episodes(show)) {
                        if (num(e.get("day")) == 0) {
                            Map<String, Object> item = episodeItem(e);
                            all.add(item);
                            if (u.follows.contains(show.get("tvdbid"))) {
                                mine.add(item);
                            }
                        }
                    }
                }
                return obj("myList", obj("episodeList", mine), "allList", obj("episodeList", all));
            }
            case "ShowsRecommendation":
                return obj("recommendedshows", recommendations(u));
            case "MyShowList": {
                List<Map<String, Object>> shows = followedShows(u);
                shows.sort(Comparator.comparing((Map<String, Object> s) -> airDate(latest(s))).reversed());
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> show : shows) {
                    list.add(followEntry(show, u));
                }
                return list;
            }
            case "ShowCountdown": {
                List<Map<String, Object>> shows = followedShows(u);
                shows.sort(Comparator.comparing((Map<String, Object> s) -> next(s) == null ? "9999" : airDate(next(s))));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> show : shows) {
                    list.add(countdownEntry(show));
                }
                return list;
            }
            case "Showdetail":
                return showDetail(show(need(q, "tvdbid")), u);
            case "Episodedetail":
                return episodeDetail(episode(need(q, "eid")), need(q, "wuid"));
            case "UpdateSelectionBatch": {
                List<Map<String, Object>> shows = new ArrayList<>();
                for (String id : need(q, "contentID").split(",")) {
                    shows.add(show(id.trim()));
                }
                intParam(q, "type");
                int operation = intParam(q, "operation");
                if (operation != 20 && operation != 21) {
                    throw bad("operation must be 20 (follow) or 21 (unfollow)");
                }
                for (Map<String, Object> show : shows) {
                    if (operation == 20) {
                        u.follows.add((String) show.get("tvdbid"));
                    } else {
                        u.follows.remove(show.get("tvdbid"));
                    }
                }
                if (operation == 21) {
                    return obj("status", "1", "tvdbid", q.get("contentID"), "shownumber", u.follows.size());
                }
                Map<String, Object> entry = countdownEntry(shows.get(0));
                entry.put("status", "1");
                return entry;
            }
            case "UpdateWatchProgress": {
                Map<String, Object> e = episode(need(q, "eid"));
                int state = intParam(q, "state");
                if (state != 0 && state != 1) {
                    throw bad("state must be 0 or 1");
                }
                // state is the episode's state before the tap: 0 (unwatched) marks it and every
                // earlier episode watched; 1 (watched) marks it and every later one unwatched.
                Map<String, Object> show = showOf(e);
                u.progress.put((String) show.get("tvdbid"), num(e.get("index")) - state);
                Map<String, Object> answer = obj("status", "1", "tvdbid", show.get("tvdbid"));
                answer.put("watched", watched(show, u));
                return answer;
            }
            case "ShowNames": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> show : mShows.values()) {
                    list.add(showName(show, followers(show) + "人在追"));
                }
                return obj("showList", list);
            }
            case "ShowCategories": {
                List<Object> list = new ArrayList<>();
                for (Object c : list(mData.get("categories"))) {
                    list.add(new LinkedHashMap<>(map(c)));
                }
                return obj("categories", list);
            }
            case "ShowCategoryNames":
                return categoryNames(need(q, "flag"));
            case "NewUserShowRecommend":
                return newUserRecommend();
            case "FollowShowNumber":
                return obj("shownumber", u.follows.size());
            case "RateEpisodeUTF8": {
                Map<String, Object> e = episode(need(q, "eid"));
                int rating = intParam(q, "rating");
                if (rating < 0 || rating > 5) {
                    throw bad("rating is 0 to 5");
                }
                addRating(need(q, "wuid"), (String) e.get("id"), rating, q.getOrDefault("comment", ""),
                        q.getOrDefault("username", ""), q.getOrDefault("avarta", ""));
                return obj("status", "1", "rating", average((String) e.get("id")),
                        "ratingusernumber", String.valueOf(ratingsOf((String) e.get("id")).size()));
            }
            case "EpisodeCommentList": {
                Map<String, Object> e = episode(need(q, "rageeid"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> r : ratingsOf((String) e.get("id"))) {
                    list.add(obj("username", r.get("username"), "avarta", r.get("avarta"),
                            "comment", r.get("comment"), "rating", String.valueOf(r.get("rating")),
                            "time", r.get("time")));
                }
                return obj("commentList", list);
            }
            case "FriendsInterestedIntheShowList": {
                Map<String, Object> show = show(need(q, "tvdbid"));
                String eid = q.get("eid");
                if (eid != null && !eid.isEmpty() && !"null".equals(eid)) {
                    episode(eid);
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> person : mPeople.values()) {
                    String uid = (String) person.get("uid");
                    if (!uid.equals(q.get("wuid")) && user(uid).follows.contains(show.get("tvdbid"))) {
                        list.add(obj("uid", uid, "username", person.get("screen_name"),
                                "avarta", url((String) person.get("avatar"))));
                    }
                }
                return obj("friends", list);
            }
            case "AppPreferenceGet":
                return new LinkedHashMap<>(u.preferences);
            case "AppPreferenceUpdate": {
                String[][] keys = {{"show", "show"}, {"video", "video"}, {"news", "news"},
                        {"newsFilter", "news_filter"}, {"report", "report"},
                        {"noDisturbBegin", "no_disturb_begin"}, {"noDisturbEnd", "no_disturb_end"}};
                Map<String, Object> values = new LinkedHashMap<>();
                for (String[] key : keys) {
                    values.put(key[1], String.valueOf(intParam(q, key[0])));
                }
                u.preferences.putAll(values);
                return obj("status", "1");
            }
            case "callbacknew":
                u.accessToken = need(q, "accesstoken");
                u.expireTime = longParam(q, "expiretime");
                return obj("status", "1");
            case "DeviceManagement": {
                String device = need(q, "deviceToken");
                if (!u.devices.contains(device)) {
                    u.devices.add(device);
                }
                return obj("status", "1", "devices", u.devices.size());
            }
            default:
                throw new Failure(404, obj("status", "404", "error", "no such service: " + name));
        }
    }

    private Map<String, Object> newsItem(Map<String, Object> n) {
        return obj("id", n.get("id"), "title", n.get("title"), "tvdbid", n.get("tvdbid"),
                "rank", num(n.get("rank")), "img1", url("/img/news-" + n.get("id") + ".png"),
                "img2", url("/img/news-" + n.get("id") + "-wide.png"), "timestamp", timestamp(n),
                "author", n.get("author"), "wid", n.get("wid"));
    }

    private Map<String, Object> newsDetail(Map<String, Object> n) {
        Map<String, Object> answer = newsItem(n);
        List<String> ids = tvdbids(n);
        StringBuilder detail = new StringBuilder("<p>" + html((String) n.get("title")) + "</p>"
                + "<p><img src=\"/img/news-" + n.get("id") + "-wide.png\"></p>");
        if (n.get("text") != null) {
            for (String text : strings(n.get("text"))) {
                detail.append("<p>").append(html(text)).append("</p>");
            }
        }
        List<Object> shows = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> show = mShows.get(id);
            detail.append("<p>").append(html(show.get("cname") + "（" + show.get("ename") + "）"))
                    .append(html("，" + show.get("network") + " " + show.get("airtime") + "播出。"))
                    .append(html((String) list(show.get("intro")).get(0))).append("</p>");
            shows.add(obj("tvdbid", id, "cname", show.get("cname"), "ename", show.get("ename"),
                    "featureimage", url((String) show.get("featureimage")), "img", url((String) show.get("img"))));
        }
        List<Object> related = new ArrayList<>();
        for (Map<String, Object> other : mNews.values()) {
            if (related.size() < 4 && other != n && !Collections.disjoint(ids, tvdbids(other))) {
                related.add(obj("newsid", other.get("id"), "title", other.get("title"),
                        "img2", url("/img/news-" + other.get("id") + "-wide.png"), "timestamp", timestamp(other)));
            }
        }
        answer.put("detail", detail.toString());
        answer.put("relatedNews", related);
        answer.put("relatedShows", shows);
        return answer;
    }

    /** An episode in the ShowOfToday lists. */
    private Map<String, Object> episodeItem(Map<String, Object> e) {
        Map<String, Object> show = showOf(e);
        return obj("episodeid", e.get("id"), "tvdbid", show.get("tvdbid"), "img", url((String) show.get("img")),
                "showCname", show.get("cname"), "showEname", show.get("ename"),
                "seasonNum", String.valueOf(e.get("season")), "episodeNum", String.valueOf(e.get("episode")),
                "episodeName", e.get("name"), "airDate", airDate(e));
    }

    /** A MyShowList entry: latest aired episode, next episode to watch (if aired), last watched. */
    private Map<String, Object> followEntry(Map<String, Object> show, UserState u) {
        Map<String, Object> entry = obj("latest", episodeItem(latest(show)));
        int watched = u.watchedIndex((String) show.get("tvdbid"));
        List<Map<String, Object>> episodes = episodes(show);
        if (watched + 1 < episodes.size() && num(episodes.get(watched + 1).get("day")) <= 0) {
            entry.put("nextWatch", episodeItem(episodes.get(watched + 1)));
        }
        entry.put("watched", watched(show, u));
        return entry;
    }

    private Map<String, Object> watched(Map<String, Object> show, UserState u) {
        int watched = u.watchedIndex((String) show.get("tvdbid"));
        if (watched < 0) {
            return obj("seasonNum", "0", "episodeNum", "0");
        }
        Map<String, Object> e = episodes(show).get(watched);
        return obj("seasonNum", String.valueOf(e.get("season")), "episodeNum", String.valueOf(e.get("episode")),
                "episodeid", e.get("id"));
    }

    /** A ShowCountdown entry: the show's next episode from today on, or airDate "待定". */
    private Map<String, Object> countdownEntry(Map<String, Object> show) {
        Map<String, Object> entry = obj("tvdbid", show.get("tvdbid"), "img", url((String) show.get("img")),
                "showCname", show.get("cname"), "showEname", show.get("ename"));
        Map<String, Object> next = next(show);
        if (next == null) {
            entry.put("airDate", NO_DATE);
            entry.put("countdown", "");
        } else {
            entry.put("airDate", airDate(next));
            // whole days between today and the air date; the app shows countdown + 1
            entry.put("countdown", String.valueOf(num(next.get("day")) - 1));
            entry.put("episodeid", next.get("id"));
            entry.put("episodeName", next.get("name"));
            entry.put("seasonNum", String.valueOf(next.get("season")));
            entry.put("episodeNum", String.valueOf(next.get("episode")));
        }
        return entry;
    }

    private Map<String, Object> showDetail(Map<String, Object> show, UserState u) {
        String tvdbid = (String) show.get("tvdbid");
        Map<String, Object> latest = latest(show);
        int watched = u.watchedIndex(tvdbid);
        Map<Integer, List<Object>> bySeason = new LinkedHashMap<>();
        for (Map<String, Object> e : episodes(show)) {
            Map<String, Object> item = obj("episodeId", e.get("id"), "episodeName", e.get("name"),
                    "seasonNum", String.valueOf(e.get("season")), "episodeNum", String.valueOf(e.get("episode")),
                    "airDate", airDate(e), "img", url((String) e.get("img")),
                    "resourceflag", num(e.get("day")) <= 0,
                    "watched", String.valueOf(num(e.get("index")) <= watched));
            if (num(e.get("day")) > 0) {
                item.put("unair", true);
            } else if (e == latest) {
                item.put("latestair", true);
            }
            bySeason.computeIfAbsent(num(e.get("season")), k -> new ArrayList<>()).add(0, item);
        }
        List<Object> seasons = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> season : bySeason.entrySet()) {
            seasons.add(obj("seasonNum", String.valueOf(season.getKey()), "name", "第" + season.getKey() + "季",
                    "episodes", season.getValue()));
        }
        List<Object> news = new ArrayList<>();
        for (Map<String, Object> n : mNews.values()) {
            if (tvdbids(n).contains(tvdbid)) {
                news.add(obj("id", n.get("id"), "title", n.get("title"),
                        "img2", url("/img/news-" + n.get("id") + "-wide.png"), "timestamp", timestamp(n)));
            }
        }
        List<Object> introduction = new ArrayList<>();
        for (Object text : list(show.get("intro"))) {
            introduction.add(obj("text", text));
        }
        return obj("tvdbid", tvdbid, "showCname", show.get("cname"), "showEname", show.get("ename"),
                "img", url((String) show.get("img")), "featureimage", url((String) show.get("featureimage")),
                "info", show.get("network") + " | " + show.get("airtime") + " | " + show.get("genre"),
                "followers", followers(show), "followed", u.follows.contains(tvdbid),
                "seasons", seasons, "news", news, "introduction", introduction);
    }

    private Map<String, Object> episodeDetail(Map<String, Object> e, String wuid) {
        Map<String, Object> show = showOf(e);
        String eid = (String) e.get("id");
        boolean aired = num(e.get("day")) <= 0;
        List<Object> sources = new ArrayList<>();
        List<String> names = aired ? strings(e.get("sources")) : new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            sources.add(obj("sourcename", names.get(i), "sourcecode", url("/page/play/" + eid + "/" + i)));
        }
        String resource = !aired ? "本集尚未播出"
                : "暂无在线播放，<a href=\"" + url("/page/raw/" + eid) + "\">查看资源页</a>";
        List<Object> images = new ArrayList<>();
        images.add(url((String) e.get("img")));
        images.add(url((String) show.get("featureimage")));
        images.add(url((String) show.get("img")));
        List<Map<String, Object>> episodes = episodes(show);
        int index = num(e.get("index"));
        Map<String, Object> next = index + 1 < episodes.size() ? episodes.get(index + 1) : null;
        String mine = "未评分";
        for (Map<String, Object> r : ratingsOf(eid)) {
            if (r.get("uid").equals(wuid)) {
                mine = "我的评分 " + r.get("rating");
            }
        }
        Object viewers = e.get("viewers");
        Map<String, Object> answer = obj("rageid", eid, "tvdbid", show.get("tvdbid"),
                "cname", show.get("cname"), "ename", show.get("ename"), "episodename", e.get("name"),
                "season", String.valueOf(e.get("season")), "episode", String.valueOf(e.get("episode")),
                "airdate", airDate(e), "featureimage", url((String) e.get("img")),
                "episodeintro", e.get("intro"), "sources", sources, "resourceexp", resource,
                "episodeimage", images, "userating", mine,
                "tvratinganalysis", viewers == null ? "暂无收视数据" : "美国首播观众 " + viewers + " 百万",
                "nextepisodename", next == null ? null : next.get("name"),
                "nextairdate", next == null ? null : airDate(next),
                "rating", average(eid), "ratingusernumber", String.valueOf(ratingsOf(eid).size()));
        return answer;
    }

    private List<Object> recommendations(UserState u) {
        Map<String, List<Map<String, Object>>> byGenre = new LinkedHashMap<>();
        for (Map<String, Object> show : byFollowers()) {
            byGenre.computeIfAbsent((String) show.get("genre"), k -> new ArrayList<>()).add(show);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> genre : byGenre.entrySet()) {
            List<Object> examples = new ArrayList<>();
            List<Object> recommended = new ArrayList<>();
            for (Map<String, Object> show : genre.getValue()) {
                Map<String, Object> item = obj("tvdbid", show.get("tvdbid"), "cname", show.get("cname"),
                        "ename", show.get("ename"), "featureimage", url((String) show.get("featureimage")),
                        "img", url((String) show.get("img")));
                (u.follows.contains(show.get("tvdbid")) ? examples : recommended).add(item);
            }
            if (!recommended.isEmpty()) {
                rows.add(obj("categoryName", genre.getKey(), "exampleShowsNumber", String.valueOf(examples.size()),
                        "exampleShows", examples, "recommendedShows", recommended));
            }
        }
        // categories the user already follows shows of come first
        rows.sort(Comparator.comparingInt((Map<String, Object> r) -> -Integer.parseInt((String) r.get("exampleShowsNumber"))));
        return new ArrayList<>(rows);
    }

    private Map<String, Object> categoryNames(String flag) {
        Map<String, Object> category = null;
        for (Object c : list(mData.get("categories"))) {
            if (flag.equals(map(c).get("flag"))) {
                category = map(c);
            }
        }
        if (category == null) {
            throw new Failure(404, obj("status", "404", "error", "no such category: " + flag));
        }
        List<Map<String, Object>> shows = new ArrayList<>(mShows.values());
        List<Object> list = new ArrayList<>();
        switch (flag) {
            case "1":
                shows.sort(Comparator.comparingInt(s -> -followers(s)));
                for (Map<String, Object> show : shows) {
                    list.add(showName(show, followers(show) + "人在追"));
                }
                break;
            case "2":
                shows.sort(Comparator.comparingInt(s -> -likes(s)));
                for (Map<String, Object> show : shows) {
                    list.add(showName(show, likes(show) + "人喜欢"));
                }
                break;
            default:
                shows.sort(Comparator.comparingDouble(s -> -showRating(s)));
                for (Map<String, Object> show : shows) {
                    double rating = showRating(show);
                    list.add(showName(show, rating > 0 ? String.format(Locale.US, "评分 %.1f", rating) : "暂无评分"));
                }
                break;
        }
        // A category is a chart: its top shows only.
        return obj("flag", flag, "description", category.get("description"), "showList", list.subList(0, Math.min(3, list.size())));
    }

    private Map<String, Object> newUserRecommend() {
        String[][] groups = {{"", "热门"}, {"2014_autumn", "2014秋季新剧"}, {"2014_summer", "2014夏季新剧"}, {"2013", "2013经典"}};
        List<Object> list = new ArrayList<>();
        for (String[] group : groups) {
            List<Object> shows = new ArrayList<>();
            for (Map<String, Object> show : byFollowers()) {
                if (group[0].isEmpty() ? shows.size() < 4 : group[0].equals(show.get("group"))) {
                    shows.add(showName(show, followers(show) + "人在追"));
                }
            }
            list.add(obj("name", group[1], "shows", shows));
        }
        return obj("groups", list);
    }

    private Map<String, Object> showName(Map<String, Object> show, String description) {
        return obj("tvdbid", show.get("tvdbid"), "cname", show.get("cname"), "ename", show.get("ename"),
                "img", url((String) show.get("img")), "showDescription", description);
    }

    // ------------------------------------------------------------------ Weibo API

    private Object weibo(String path, String api, Map<String, String> q) {
        // A token from /oauth2/access_token acts as its uid; any other (e.g. a session stored
        // before this server started) as the demo user.
        String token = q.get("access_token");
        // Only the access_token parameter counts here; Weibo also takes the token in an
        // Authorization header, which this server treats as absent and answers with 401.
        if (token == null || token.isEmpty() || token.equals("null")) {
            throw weiboError(path, 21332, "invalid_access_token", 401);
        }
        // Tokens never expire and are never revoked here, whereas Weibo's tokens stop working
        // after the expires_in given at sign-in.
        String uid = mTokens.getOrDefault(token, mDemoUid);
        switch (api) {
            case "users/show": {
                // Only uid is accepted; Weibo's users/show also finds a user by screen_name, which
                // here gets the missing-parameter error 10016.
                Map<String, Object> person = mPeople.get(weiboNeed(path, q, "uid"));
                if (person == null) {
                    throw weiboError(path, 20003, "User does not exists!", 400);
                }
                return profile(person);
            }
            case "comments/show": {
                // All comments come back in one answer with both cursors at 0; count, page,
                // since_id and max_id, which Weibo uses for paging, are not read.
                List<Object> comments = commentsOf(status(weiboNeed(path, q, "id"), path));
                return obj("comments", comments, "total_number", comments.size(), "previous_cursor", 0, "next_cursor", 0);
            }
            case "comments/create": {
                Map<String, Object> status = status(weiboNeed(path, q, "id"), path);
                // The text is stored at any length and comment_ori is not read, whereas Weibo
                // limits a comment to 140 characters.
                return comment(addComment(statusId(status), uid, weiboNeed(path, q, "comment"), null));
            }
            case "comments/reply": {
                String wid = statusId(status(weiboNeed(path, q, "id"), path));
                Map<String, Object> target = null;
                for (Map<String, Object> c : mComments) {
                    if (c.get("id").equals(weiboNeed(path, q, "cid")) && c.get("wid").equals(wid)) {
                        target = c;
                    }
                }
                if (target == null) {
                    throw weiboError(path, 20201, "target weibo comment does not exist", 400);
                }
                return comment(addComment(wid, uid, weiboNeed(path, q, "comment"), target));
            }
            case "statuses/repost": {
                Map<String, Object> original = status(weiboNeed(path, q, "id"), path);
                String text = q.get("status");
                String id = String.valueOf(mNextStatusId++);
                // is_comment is not read. A repost of a repost keeps that repost as its retweeted
                // status, so statusObject nests them, whereas Weibo points retweeted_status at the
                // first original.
                Map<String, Object> repost = obj("wid", id, "uid", uid,
                        "title", text == null || text.isEmpty() ? "转发微博" : text,
                        "created", LocalDateTime.now(), "retweeted", original);
                mStatuses.put(id, repost);
                return statusObject(repost);
            }
            case "like/set_like": {
                String id = weiboNeed(path, q, "id");
                boolean known = mStatuses.containsKey(id);
                for (Map<String, Object> c : mComments) {
                    known |= c.get("id").equals(id);
                }
                if (!known) {
                    throw weiboError(path, 20101, "target weibo does not exist", 400);
                }
                Set<String> likes = mLikes.computeIfAbsent(id, k -> new LinkedHashSet<>());
                likes.add(uid);
                return obj("result", true, "id", Long.parseLong(id), "liked", true, "like_count", likes.size());
            }
            default:
                throw weiboError(path, 10014, "no such api", 404);
        }
    }

    private Object accessToken(String method, Map<String, String> q) {
        // client_id, client_secret and redirect_uri are not read, and any code is accepted any
        // number of times; Weibo checks the app's credentials and accepts each code only once.
        String code = q.get("code");
        if (!"POST".equals(method) || code == null || code.isEmpty()
                || !"authorization_code".equals(q.get("grant_type"))) {
            throw new Failure(400, obj("error", "invalid_request", "error_code", 21323,
                    "error_description", "POST grant_type=authorization_code with a code"));
        }
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, mDemoUid);
        return obj("uid", mDemoUid, "access_token", token, "expires_in", "157679999");
    }

    private Map<String, Object> profile(Map<String, Object> person) {
        String avatar = url((String) person.get("avatar"));
        // Only a small part of Weibo's user object: counts, description and the other fields are
        // absent, so a client that reads them gets nothing.
        return obj("id", Long.parseLong((String) person.get("uid")), "idstr", person.get("uid"),
                "screen_name", person.get("screen_name"), "name", person.get("screen_name"),
                "profile_image_url", avatar, "avatar_large", avatar);
    }

    private Map<String, Object> addComment(String wid, String uid, String text, Map<String, Object> replyTo) {
        if (replyTo != null) {
            // The reply prefix is always added; Weibo leaves it out when without_mention is 1, a
            // parameter that is not read here.
            text = "回复@" + mPeople.get(replyTo.get("uid")).get("screen_name") + ":" + text;
        }
        Map<String, Object> c = obj("id", String.valueOf(mNextCommentId++), "wid", wid, "uid", uid, "text", text,
                "created", LocalDateTime.now(), "reply", replyTo);
        mComments.add(c);
        return c;
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        Set<String> likes = mLikes.get(c.get("id"));
        Map<String, Object> answer = obj("created_at", weiboDate(c), "id", Long.parseLong((String) c.get("id")),
                "idstr", c.get("id"), "text", c.get("text"), "like_count", likes == null ? 0 : likes.size(),
                "user", profile(mPeople.get(c.get("uid"))),
                "status", obj("id", Long.parseLong((String) c.get("wid")), "idstr", c.get("wid")));
        if (c.get("reply") != null) {
            answer.put("reply_comment", comment(map(c.get("reply"))));
        }
        return answer;
    }

    /** Comments on a status, newest first. */
    private List<Object> commentsOf(Map<String, Object> status) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : mComments) {
            if (c.get("wid").equals(statusId(status))) {
                list.add(0, comment(c));
            }
        }
        return list;
    }

    private Map<String, Object> statusObject(Map<String, Object> status) {
        // Has no comments_count or attitudes_count, both of which Weibo's status object carries.
        Map<String, Object> answer = obj("created_at", weiboDate(status), "id", Long.parseLong(statusId(status)),
                "idstr", statusId(status), "text", status.get("title"));
        if (status.get("uid") != null) {
            answer.put("user", profile(mPeople.get(status.get("uid"))));
        }
        if (status.get("retweeted") != null) {
            answer.put("retweeted_status", statusObject(map(status.get("retweeted"))));
        }
        int reposts = 0;
        for (Map<String, Object> other : mStatuses.values()) {
            reposts += other.get("retweeted") == status ? 1 : 0;
        }
        answer.put("reposts_count", reposts);
        return answer;
    }

    private String weiboDate(Map<String, Object> o) {
        LocalDateTime time = o.get("created") != null ? (LocalDateTime) o.get("created")
                : LocalDateTime.parse(timestamp(o).replace(' ', 'T'));
        return WEIBO_DATE.format(time.atZone(ZoneId.systemDefault()));
    }

    // ------------------------------------------------------------------ images and pages

    /** A solid-colour PNG, its colour taken from the name; avatars are square. */
    private byte[] png(String path) {
        int w = path.startsWith("/img/user") ? 96 : 320;
        int h = path.startsWith("/img/user") ? 96 : 180;
        int hash = path.hashCode();
        byte[] rgb = {(byte) (64 + (hash & 0x7f)), (byte) (64 + ((hash >> 8) & 0x7f)), (byte) (64 + ((hash >> 16) & 0x7f))};
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                System.arraycopy(rgb, 0, raw, y * (1 + 3 * w) + 1 + 3 * x, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** /page/play/EID/N: the episode on its N-th source; /page/raw/EID: the episode's resource page. */
    private Page page(String path) {
        String[] parts = path.split("/");
        if (parts.length >= 4 && mEpisodes.containsKey(parts[3])) {
            Map<String, Object> e = mEpisodes.get(parts[3]);
            Map<String, Object> show = showOf(e);
            String title = show.get("cname") + " " + show.get("ename")
                    + String.format(" S%02dE%02d ", num(e.get("season")), num(e.get("episode"))) + e.get("name");
            List<String> sources = strings(e.get("sources"));
            if (parts[2].equals("play") && parts.length == 5 && parts[4].matches("\\d+")
                    && Integer.parseInt(parts[4]) < sources.size()) {
                return new Page(title + " - " + sources.get(Integer.parseInt(parts[4])), (String) e.get("intro"));
            }
            if (parts[2].equals("raw") && parts.length == 4) {
                return new Page(title + " - 资源", e.get("intro") + " 播出日期 " + airDate(e));
            }
        }
        throw new Failure(404, obj("status", "404", "error", "no such page: " + path));
    }

    private static final class Page {
        final String html;

        Page(String title, String text) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>"
                    + "<body><h1>" + html(title) + "</h1><p>" + html(text) + "</p>"
                    + "<p>(replacement server page)</p></body></html>";
        }
    }

    // ------------------------------------------------------------------ data helpers

    private UserState user(String wuid) {
        UserState u = mUsers.get(wuid);
        if (u == null) {
            u = new UserState(map(mData.get("preferences")));
            mUsers.put(wuid, u);
        }
        return u;
    }

    private Map<String, Object> show(String tvdbid) {
        Map<String, Object> show = mShows.get(tvdbid);
        if (show == null) {
            throw new Failure(404, obj("status", "404", "error", "no such show: " + tvdbid));
        }
        return show;
    }

    private Map<String, Object> episode(String eid) {
        Map<String, Object> e = mEpisodes.get(eid);
        if (e == null) {
            throw new Failure(404, obj("status", "404", "error", "no such episode: " + eid));
        }
        return e;
    }

    private Map<String, Object> news(String id) {
        Map<String, Object> n = mNews.containsKey(id) ? mNews.get(id) : mPages.get(id);
        if (n == null) {
            throw new Failure(404, obj("status", "404", "error", "no such news: " + id));
        }
        return n;
    }

    /** A status (a news item's wid or a repost); weiboPath null answers the app's error form. */
    private Map<String, Object> status(String wid, String weiboPath) {
        Map<String, Object> status = mStatuses.get(wid);
        if (status == null) {
            throw weiboPath != null ? weiboError(weiboPath, 20101, "target weibo does not exist", 400)
                    : new Failure(404, obj("status", "404", "error", "no such weibo: " + wid));
        }
        return status;
    }

    private static String statusId(Map<String, Object> status) {
        return (String) status.get("wid");
    }

    private static Map<String, Object> showOf(Map<String, Object> episode) {
        return map(episode.get("show"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> episodes(Map<String, Object> show) {
        return (List<Map<String, Object>>) show.get("episodes");
    }

    /** The last episode aired by today, or the first one if none has aired. */
    private static Map<String, Object> latest(Map<String, Object> show) {
        Map<String, Object> latest = episodes(show).get(0);
        for (Map<String, Object> e : episodes(show)) {
            if (num(e.get("day")) <= 0) {
                latest = e;
            }
        }
        return latest;
    }

    /** The first episode airing today or later, or null. */
    private static Map<String, Object> next(Map<String, Object> show) {
        for (Map<String, Object> e : episodes(show)) {
            if (num(e.get("day")) >= 0) {
                return e;
            }
        }
        return null;
    }

    private List<Map<String, Object>> followedShows(UserState u) {
        List<Map<String, Object>> shows = new ArrayList<>();
        for (String tvdbid : u.follows) {
            shows.add(mShows.get(tvdbid));
        }
        return shows;
    }

    private List<Map<String, Object>> byFollowers() {
        List<Map<String, Object>> shows = new ArrayList<>(mShows.values());
        shows.sort(Comparator.comparingInt(s -> -followers(s)));
        return shows;
    }

    /** The data file's count plus every wuid following the show now. */
    private int followers(Map<String, Object> show) {
        int n = num(show.get("followers"));
        for (UserState u : mUsers.values()) {
            n += u.follows.contains(show.get("tvdbid")) ? 1 : 0;
        }
        return n;
    }

    /** The data file's count plus the likes on the show's news. */
    private int likes(Map<String, Object> show) {
        int n = num(show.get("likes"));
        for (Map<String, Object> news : mNews.values()) {
            Set<String> likes = mLikes.get(news.get("wid"));
            n += likes != null && tvdbids(news).contains(show.get("tvdbid")) ? likes.size() : 0;
        }
        return n;
    }

    private double showRating(Map<String, Object> show) {
        int sum = 0;
        int count = 0;
        for (Map<String, Object> r : mRatings) {
            if (showOf(mEpisodes.get(r.get("eid"))) == show) {
                sum += num(r.get("rating"));
                count++;
            }
        }
        return count == 0 ? 0 : (double) sum / count;
    }

    /** A user's new rating of an episode replaces the earlier one; newest first. */
    private void addRating(String uid, String eid, int rating, String comment, String username, String avatar) {
        mRatings.removeIf(r -> r.get("uid").equals(uid) && r.get("eid").equals(eid));
        mRatings.add(0, obj("uid", uid, "eid", eid, "rating", rating, "comment", comment, "username", username,
                "avarta", avatar, "time", LocalDateTime.now().format(TIME)));
    }

    private List<Map<String, Object>> ratingsOf(String eid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : mRatings) {
            if (r.get("eid").equals(eid)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Average rating as "4.5", or null (the app reads the text "null") when nobody rated. */
    private String average(String eid) {
        List<Map<String, Object>> ratings = ratingsOf(eid);
        if (ratings.isEmpty()) {
            return null;
        }
        double sum = 0;
        for (Map<String, Object> r : ratings) {
            sum += num(r.get("rating"));
        }
        return String.format(Locale.US, "%.1f", sum / ratings.size());
    }

    private static String airDate(Map<String, Object> episode) {
        return LocalDate.now().plusDays(num(episode.get("day"))).toString();
    }

    private String timestamp(Map<String, Object> news) {
        return LocalDate.now().plusDays(num(news.get("day"))) + " " + news.get("time");
    }

    private static List<String> tvdbids(Map<String, Object> news) {
        List<String> ids = new ArrayList<>();
        for (String id : ((String) news.get("tvdbid")).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private String url(String path) {
        return mBase + path;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ parameters and errors

    private static final class Failure extends RuntimeException {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            super(String.valueOf(body), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Failure bad(String message) {
        return new Failure(400, obj("status", "400", "error", message));
    }

    private static Failure weiboError(String path, int code, String message, int status) {
        return new Failure(status, obj("error", message, "error_code", code, "request", path));
    }

    private static String need(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw bad("missing parameter " + name);
        }
        return value;
    }

    private static String weiboNeed(String path, Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw weiboError(path, 10016, "miss required parameter (" + name + ")", 400);
        }
        return value;
    }

    private static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(need(q, name));
        } catch (NumberFormatException e) {
            throw bad("parameter " + name + " is not a number");
        }
    }

    private static long longParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(need(q, name));
        } catch (NumberFormatException e) {
            throw bad("parameter " + name + " is not a number");
        }
    }

    /** Decodes a query or form body; a value that is not valid percent-encoding is kept as sent. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // kept as sent
            }
            params.put(name, value);
        }
        return params;
    }

    // ------------------------------------------------------------------ JSON

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static List<String> strings(Object o) {
        List<String> strings = new ArrayList<>();
        for (Object s : list(o)) {
            strings.add((String) s);
        }
        return strings;
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /** A minimal JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static final class Json {
        private final String mText;
        private int mPos;

        private Json(String text) {
            mText = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.mPos != text.length()) {
                throw json.error();
            }
            return value;
        }

        private Object value() {
            space();
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                mPos++;
                space();
                if (mText.charAt(mPos) == '}') {
                    mPos++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (mText.charAt(mPos++) == ',');
                if (mText.charAt(mPos - 1) != '}') {
                    throw error();
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                mPos++;
                space();
                if (mText.charAt(mPos) == ']') {
                    mPos++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (mText.charAt(mPos++) == ',');
                if (mText.charAt(mPos - 1) != ']') {
                    throw error();
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (mText.startsWith(word, mPos)) {
                    mPos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = mPos;
            while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
            String number = mText.substring(start, mPos);
            if (number.isEmpty()) {
                throw error();
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = mText.charAt(mPos++)) != '"') {
                if (c == '\\') {
                    c = mText.charAt(mPos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16)); mPos += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void space() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private void expect(char c) {
            if (mText.charAt(mPos++) != c) {
                throw error();
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + mPos);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(comma);
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                    comma = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String comma = "";
                for (Object o : (List<?>) value) {
                    sb.append(comma);
                    write(sb, o);
                    comma = ",";
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
