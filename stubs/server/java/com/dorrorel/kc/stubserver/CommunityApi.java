package com.dorrorel.kc.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * The community (交流): post lists per club and type, the post page (HTML for the WebView) and its
 * detail info, collections (also the account part's "my collected posts"), search, publish,
 * reply, picture upload, votes and event sign-ups.
 * Data: seed/community.json: {@code forums} (id = the carport clubId, name), {@code posts} (tid,
 * fid, uid, author, title, digest, date, {@code floors} [pid, uid, author, message, date, image,
 * quote], optional {@code poll} {options [id, text, voters]} and {@code event} {needPhone,
 * signups}), {@code collections} (uid, tid, date). A floor's message keeps the smiley codes the
 * app sends ({:kc_01:}); "[post=N]text[/post]" links another post. Users come from
 * seed/account.json (uid, uname, cookieId); a session is the cookie iphonecookie=&lt;cookieId&gt;.
 */
public class CommunityApi implements Endpoints {

    /** The post page; the app appends "&amp;p=&lt;page&gt;&amp;type=&lt;view type&gt;..." to it. */
    static final String POST_LINK_MASK = "http://wap.forum.example/bbs/viewthread.php?tid=%1$s";
    static final String WEB_LINK_MASK = "http://www.autoforum.example/bbs/viewthread.php?tid=%1$s";
    static final String USER_LINK_MASK = "http://wap.forum.example/bbs/space.php?from=kc&type=sendMsg&uid=%1$s";
    static final String OTHER_POST_LINK_MASK = "http://wap.forum.example/bbs/viewthread.php?from=kc&urlType=post&tid=%1$s&p=1";
    static final String QUOTE_LINK_MASK = "http://www.autoforum.example/bbs/kc/reply_api.php?tid=%1$s&quote_id=%2$s&uname=%3$s";
    static final String SIGNUP_LINK_MASK = "http://wap.forum.example/bbs/signup.php?tid=%1$s&fid=%2$s&needPhone=%3$s";
    static final String POLL_LINK_MASK = "http://www.autoforum.example/bbs/kc/poll_api.php?tid=%1$s&option=%2$s";
    static final String POLL_ERROR_LINK_MASK = "http://www.autoforum.example/bbs/kc/poll_api.php?error=%1$s";
    static final String SMILEY_MASK = "http://img.forum.example/smiley/%1$s.gif";
    static final String UPLOAD_MASK = "http://img.forum.example/upload/kc_%1$s.jpg";

    /** Post list type ids (R.array.community_type_ids): 0 newest, 1 digest, 2 with picture. */
    static final int TYPE_DIGEST = 1, TYPE_PICTURE = 2;
    /** Post view types (index of R.array.post_type_list): 0 the author's floors only, else all. */
    static final int VIEW_AUTHOR_ONLY = 0;

    private static final Pattern SMILEY_CODE = Pattern.compile("\\{:(kc_\\d+):\\}");
    private static final Pattern POST_REF = Pattern.compile("\\[post=(\\d+)\\](.*?)\\[/post\\]");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private ApiServer mServer;

    @Override
    public void register(ApiServer server) {
        mServer = server;
        server.get("/iphone/kc/bbsGetPostsByForumId.php", this::posts);
        server.get("/interface/kc/postSearch_api.php", this::search);
        server.get("/bbs/viewthread.php", this::page);
        server.get("/bbs/kc/viewthread_api.php", this::detail);
        server.get("/bbs/kc/favorite_api.php", this::favorite);
        server.get("/bbs/kc/poll_api.php", this::poll);
        server.get("/bbs/kc/signup_api.php", this::signup);
        server.post("/bbs/kc/post_api.php", this::publish);
        server.post("/bbs/kc/reply_api.php", this::reply);
        server.post("/bbs/kc/uploadify_api.php", this::upload);
    }

    /*---------------------------------------------------------------- reading */

    /**
     * One page of a club's posts of one type, newest activity first:
     * {"postsLast":0|1,"posts":[{"tId","title","author","postLink","replyNum","hasImage","relayDate"}]}.
     */
    private ApiResponse posts(ApiRequest request) {
        long fid = request.longParam("forumId", -1);
        int type = request.intParam("type", 0);
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> post : byActivity(data)) {
                if (Json.num(post.get("fid"), -1) != fid
                        || type == TYPE_DIGEST && Json.num(post.get("digest"), 0) != 1
                        || type == TYPE_PICTURE && !hasImage(post)) {
                    continue;
                }
                found.add(post);
            }
            List<Map<String, Object>> page = request.page(found);
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> post : page) {
                list.add(Json.obj(
                        "tId", Json.num(post.get("tid"), -1),
                        "title", Json.str(post.get("title"), ""),
                        "author", Json.str(post.get("author"), ""),
                        "postLink", String.format(POST_LINK_MASK, Json.num(post.get("tid"), -1)),
                        "replyNum", floors(post).size() - 1,
                        "hasImage", hasImage(post) ? 1 : 0,
                        "relayDate", lastDate(post)));
            }
            int end = Math.max(0, request.intParam("offset", 0)) + page.size();
            return ApiResponse.json(Json.obj("postsLast", end >= found.size() ? 1 : 0, "posts", list));
        }
    }

    /**
     * Posts of a club whose title or floors hold the text, 10 a page (page from 1), the text
     * marked in red: {"endStatus":0|1,"results":[{"tId","title","author","postLink","replayNum",
     * "intro","hasImage","relayDate"}]}.
     */
    private ApiResponse search(ApiRequest request) {
        long fid = request.longParam("fid", -1);
        String content = request.param("content", "").trim();
        int page = Math.max(1, request.intParam("page", 1));
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            int size = (int) Json.num(data.get("searchPageSize"), 10);
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> post : byActivity(data)) {
                if (Json.num(post.get("fid"), -1) == fid && !content.isEmpty() && matches(post, content)) {
                    found.add(post);
                }
            }
            List<Object> list = new ArrayList<Object>();
            int from = Math.min(found.size(), (page - 1) * size);
            for (Map<String, Object> post : found.subList(from, Math.min(found.size(), from + size))) {
                String intro = plain(Json.str(floors(post).get(0).get("message"), ""));
                list.add(Json.obj(
                        "tId", Json.num(post.get("tid"), -1),
                        "title", mark(Json.str(post.get("title"), ""), content),
                        "author", Json.str(post.get("author"), ""),
                        "postLink", String.format(POST_LINK_MASK, Json.num(post.get("tid"), -1)),
                        "replayNum", floors(post).size() - 1,
                        "intro", mark(intro, content),
                        "hasImage", hasImage(post) ? 1 : 0,
                        "relayDate", lastDate(post)));
            }
            return ApiResponse.json(Json.obj("endStatus", from + size >= found.size() ? 1 : 0, "results", list));
        }
    }

    /**
     * The detail of a post for the view type (the "fid" parameter carries it): {"forumID",
     * "forumName","viewTitle","author","createDate","replyNum","headIcon","pics","page","webLink",
     * "favorites"}. "page" is the page count of that view, "pics" the author's pictures,
     * "favorites" "1" when the uid has collected the post.
     */
    private ApiResponse detail(ApiRequest request) {
        long tid = request.longParam("tid", -1);
        int view = request.intParam("fid", 1);
        String uid = request.param("uid", "");
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            Map<String, Object> post = post(data, tid);
            if (post == null) {
                return ApiResponse.json(Json.obj("status", 0, "msg", "帖子不存在"));
            }
            List<Object> pics = new ArrayList<Object>();
            for (Map<String, Object> floor : floors(post)) {
                if (Json.str(floor.get("uid"), "").equals(Json.str(post.get("uid"), "")) && floor.get("image") != null) {
                    pics.add(Json.str(floor.get("image"), ""));
                }
            }
            Map<String, Object> author = AccountApi.userById(Json.str(post.get("uid"), ""));
            return ApiResponse.json(Json.obj(
                    "status", 1,
                    "forumID", Json.num(post.get("fid"), -1),
                    "forumName", forumName(data, Json.num(post.get("fid"), -1)),
                    "viewTitle", Json.str(post.get("title"), ""),
                    "author", Json.str(post.get("author"), ""),
                    "createDate", date(Json.num(post.get("date"), 0), "yyyy-MM-dd HH:mm"),
                    "replyNum", floors(post).size() - 1,
                    "headIcon", author == null ? "http://img.carclub.example/kc/avatar/default.jpg" : Json.str(author.get("icon"), ""),
                    "pics", pics,
                    "page", pageCount(data, post, view),
                    "webLink", String.format(WEB_LINK_MASK, tid),
                    "favorites", collection(data, uid, tid) != null ? "1" : "0"));
        }
    }

    /**
     * The post page as simple HTML (tid, p from 1, type = view type), for the signed-in user of
     * the cookie: floors with their author links, pictures, quotes and reply links, the poll and
     * the sign-up link.
     */
    private ApiResponse page(ApiRequest request) {
        long tid = request.longParam("tid", -1);
        int view = request.intParam("type", 1);
        Map<String, Object> me = AccountApi.userByCookie(request);
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            Map<String, Object> post = post(data, tid);
            if (post == null) {
                return ApiResponse.status(404, "Not Found");
            }
            int size = (int) Json.num(data.get("floorsPerPage"), 10);
            int pages = pageCount(data, post, view);
            int p = Math.min(pages, Math.max(1, request.intParam("p", 1)));
            List<Map<String, Object>> floors = viewFloors(post, view);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(Json.str(post.get("title"), ""))).append("</title></head><body>\n<h3>")
                    .append(escape(Json.str(post.get("title"), ""))).append("</h3><p>").append(p).append('/').append(pages)
                    .append("</p>\n");
            if (p == 1) {
                appendPoll(html, post, me);
                appendEvent(html, post);
            }
            for (Map<String, Object> floor : floors.subList((p - 1) * size, Math.min(floors.size(), p * size))) {
                appendFloor(html, post, floor);
            }
            html.append("</body></html>\n");
            return ApiResponse.bytes("text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /*---------------------------------------------------------------- changing */

    /**
     * Collections by the "uid" parameter. action=add|delete (ftid_name=tid, ftid_value=post id):
     * {"status","msg"}. action=view_threads: the user's collected posts, newest first, paged by
     * offset/limit: {"status":1,"msg","posts":[{"fid","fname","postId","author","title",
     * "headIcon","replyNum","pagenum","createDate","postLink_2_3","webLink","hasImage"}]}.
     */
    private ApiResponse favorite(ApiRequest request) {
        String uid = request.param("uid", "");
        String action = request.param("action", "");
        if (AccountApi.userById(uid) == null) {
            return status(0, "请先登录");
        }
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            if (action.equals("view_threads")) {
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> one : Json.maps(data.get("collections"))) {
                    if (Json.str(one.get("uid"), "").equals(uid) && post(data, Json.num(one.get("tid"), -1)) != null) {
                        mine.add(one);
                    }
                }
                mine.sort(Comparator.comparingLong((Map<String, Object> one) -> Json.num(one.get("date"), 0)).reversed());
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> one : request.page(mine)) {
                    Map<String, Object> post = post(data, Json.num(one.get("tid"), -1));
                    Map<String, Object> author = AccountApi.userById(Json.str(post.get("uid"), ""));
                    long tid = Json.num(post.get("tid"), -1);
                    list.add(Json.obj(
                            "fid", Json.num(post.get("fid"), -1),
                            "fname", forumName(data, Json.num(post.get("fid"), -1)),
                            "postId", tid,
                            "author", Json.str(post.get("author"), ""),
                            "title", Json.str(post.get("title"), ""),
                            "headIcon", author == null ? "http://img.carclub.example/kc/avatar/default.jpg" : Json.str(author.get("icon"), ""),
                            "replyNum", floors(post).size() - 1,
                            "pagenum", pageCount(data, post, 1),
                            "createDate", Json.num(post.get("date"), 0),
                            "postLink_2_3", String.format(POST_LINK_MASK, tid),
                            "webLink", String.format(WEB_LINK_MASK, tid),
                            "hasImage", hasImage(post) ? 1 : 0));
                }
                return ApiResponse.json(Json.obj("status", 1, "msg", "", "posts", list));
            }
            long tid = "tid".equals(request.param("ftid_name")) ? request.longParam("ftid_value", -1) : -1;
            if (post(data, tid) == null) {
                return status(0, "帖子不存在");
            }
            Map<String, Object> existing = collection(data, uid, tid);
            if (action.equals("add")) {
                if (existing != null) {
                    return status(0, "您已经收藏过该帖子");
                }
                Json.list(data.get("collections")).add(Json.obj("uid", uid, "tid", tid, "date", now()));
                return status(1, "收藏成功");
            }
            if (action.equals("delete")) {
                if (existing == null) {
                    return status(0, "您还没有收藏该帖子");
                }
                Json.list(data.get("collections")).remove(existing);
                return status(1, "已取消收藏");
            }
            return status(0, "未知操作");
        }
    }

    /**
     * A vote of the cookie's user for option "option" of post "tid": {"status","msg"}.
     */
    private ApiResponse poll(ApiRequest request) {
        Map<String, Object> me = AccountApi.userByCookie(request);
        if (me == null) {
            return status(0, "请先登录");
        }
        String uid = Json.str(me.get("uid"), "");
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            Map<String, Object> post = post(data, request.longParam("tid", -1));
            Map<String, Object> poll = post == null ? null : Json.map(post.get("poll"));
            if (poll == null || poll.isEmpty()) {
                return status(0, "投票不存在");
            }
            if (voted(poll, uid)) {
                return status(0, "您已经投过票了");
            }
            for (Map<String, Object> option : Json.maps(poll.get("options"))) {
                if (Json.num(option.get("id"), -1) == request.longParam("option", -2)) {
                    Json.list(option.get("voters")).add(uid);
                    return status(1, "投票成功");
                }
            }
            return status(0, "请选择投票项");
        }
    }

    /**
     * The cookie's user signs up for the event of post "tid" with "num" people, "phone" (checked
     * when the event needs one) and "message": {"status","msg"}.
     */
    private ApiResponse signup(ApiRequest request) {
        Map<String, Object> me = AccountApi.userByCookie(request);
        if (me == null) {
            return status(0, "请先登录");
        }
        String uid = Json.str(me.get("uid"), "");
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            Map<String, Object> post = post(data, request.longParam("tid", -1));
            Map<String, Object> event = post == null ? null : Json.map(post.get("event"));
            if (event == null || event.isEmpty()) {
                return status(0, "活动不存在");
            }
            int num = request.intParam("num", 0);
            String phone = request.param("phone", "");
            if (num < 1) {
                return status(0, "请选择报名人数");
            }
            if (Json.num(event.get("needPhone"), 0) == 1 && !PHONE.matcher(phone).matches()) {
                return status(0, "手机号码不正确");
            }
            for (Map<String, Object> one : Json.maps(event.get("signups"))) {
                if (Json.str(one.get("uid"), "").equals(uid)) {
                    return status(0, "您已经报过名了");
                }
            }
            Json.list(event.get("signups")).add(Json.obj("uid", uid, "num", num, "phone", phone,
                    "message", request.param("message", ""), "date", now()));
            return status(1, "报名成功");
        }
    }

    /**
     * A new post of the cookie's user (form fid, uid, subject, type, message[, image_name]):
     * {"status","msg","postid"}.
     */
    private ApiResponse publish(ApiRequest request) {
        Map<String, Object> me = AccountApi.userByCookie(request);
        if (me == null) {
            return status(0, "请先登录");
        }
        String subject = request.param("subject", "").trim();
        String message = request.param("message", "").trim();
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            long fid = request.longParam("fid", -1);
            if (forumName(data, fid).isEmpty()) {
                return status(0, "版块不存在");
            }
            if (subject.isEmpty()) {
                return status(0, "标题不能为空");
            }
            if (message.isEmpty()) {
                return status(0, "内容不能为空");
            }
            long tid = Seed.nextId(data, "posts", "tid");
            long now = now();
            Map<String, Object> floor = floor(1, me, message, now, request.param("image_name", ""), null);
            Json.list(data.get("posts")).add(Json.obj("tid", tid, "fid", fid, "uid", me.get("uid"),
                    "author", me.get("uname"), "title", subject, "digest", 0, "date", now, "floors", Json.arr(floor)));
            return ApiResponse.json(Json.obj("status", 1, "msg", "发表成功", "postid", tid));
        }
    }

    /**
     * A reply of the cookie's user to post "tid" (form uid, fid, tid, type, postmessage[,
     * image_name]; a quote link adds quote_id in the query): {"status","msg"}.
     */
    private ApiResponse reply(ApiRequest request) {
        Map<String, Object> me = AccountApi.userByCookie(request);
        if (me == null) {
            return status(0, "请先登录");
        }
        String message = request.param("postmessage", "").trim();
        Map<String, Object> data = Seed.part("community");
        synchronized (data) {
            Map<String, Object> post = post(data, request.longParam("tid", -1));
            if (post == null) {
                return status(0, "帖子不存在");
            }
            if (message.isEmpty()) {
                return status(0, "内容不能为空");
            }
            Map<String, Object> quote = null;
            long quoteId = request.longParam("quote_id", -1);
            for (Map<String, Object> floor : floors(post)) {
                if (Json.num(floor.get("pid"), -2) == quoteId) {
                    quote = Json.obj("pid", quoteId, "author", floor.get("author"),
                            "message", plain(Json.str(floor.get("message"), "")));
                }
            }
            if (quoteId != -1 && quote == null) {
                return status(0, "引用的楼层不存在");
            }
            long pid = Seed.nextId(post, "floors", "pid");
            floors(post).add(floor(pid, me, message, now(), request.param("image_name", ""), quote));
            return status(1, "回复成功");
        }
    }

    /**
     * A picture (multipart, part "Filedata") of the cookie's user, kept and served at the URL
     * answered: {"status","msg","url"}.
     */
    private ApiResponse upload(ApiRequest request) {
        Map<String, Object> me = AccountApi.userByCookie(request);
        if (me == null || !Json.str(me.get("uid"), "").equals(request.param("uid", ""))) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "请先登录"));
        }
        ApiRequest.FilePart file = request.file("Filedata");
        if (file == null || file.data.length == 0) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "请选择图片"));
        }
        Map<String, Object> data = Seed.part("community");
        String url;
        synchronized (data) {
            Map<String, Object> uploads = Json.map(data.get("uploads"));
            data.put("uploads", uploads);
            url = String.format(UPLOAD_MASK, uploads.size() + 1);
            uploads.put(url, Json.obj("uid", me.get("uid"), "name", file.fileName, "size", file.data.length));
        }
        final byte[] bytes = file.data;
        final String type = file.contentType.startsWith("image/") ? file.contentType : "image/jpeg";
        mServer.get(url.substring(url.indexOf('/', "http://".length())), r -> ApiResponse.bytes(type, bytes));
        return ApiResponse.json(Json.obj("status", 1, "msg", "上传成功", "url", url));
    }

    /*---------------------------------------------------------------- page parts */

    private void appendFloor(StringBuilder html, Map<String, Object> post, Map<String, Object> floor) {
        String uid = Json.str(floor.get("uid"), "");
        String author = Json.str(floor.get("author"), "");
        long pid = Json.num(floor.get("pid"), 0);
        html.append("<div class=\"floor\" id=\"anchor").append(pid).append("\"><a href=\"")
                .append(escape(String.format(USER_LINK_MASK, uid))).append("\">").append(escape(author)).append("</a> ")
                .append(pid).append("楼 ").append(date(Json.num(floor.get("date"), 0), "yyyy-MM-dd HH:mm")).append('\n');
        Map<String, Object> quote = Json.map(floor.get("quote"));
        if (!quote.isEmpty()) {
            html.append("<blockquote>引用 ").append(escape(Json.str(quote.get("author"), ""))).append("：")
                    .append(escape(Json.str(quote.get("message"), ""))).append("</blockquote>\n");
        }
        html.append("<p>").append(render(Json.str(floor.get("message"), ""))).append("</p>\n");
        String image = Json.str(floor.get("image"), "");
        if (!image.isEmpty()) {
            String marker = uid.equals(Json.str(post.get("uid"), "")) ? "authorPic" : "otherPic";
            html.append("<a href=\"").append(image).append('?').append(marker).append("\"><img src=\"")
                    .append(image).append("\"></a>\n");
        }
        html.append("<a href=\"").append(escape(String.format(QUOTE_LINK_MASK, post.get("tid"), pid, encode(author))))
                .append("\">回复</a></div>\n");
    }

    private void appendPoll(StringBuilder html, Map<String, Object> post, Map<String, Object> me) {
        Map<String, Object> poll = Json.map(post.get("poll"));
        if (poll.isEmpty()) {
            return;
        }
        boolean voted = me != null && voted(poll, Json.str(me.get("uid"), ""));
        html.append("<div class=\"poll\">投票：");
        for (Map<String, Object> option : Json.maps(poll.get("options"))) {
            String link = voted ? String.format(POLL_ERROR_LINK_MASK, encode("您已经投过票了"))
                    : String.format(POLL_LINK_MASK, post.get("tid"), option.get("id"));
            html.append("<a href=\"").append(escape(link)).append("\">").append(escape(Json.str(option.get("text"), "")))
                    .append("（").append(Json.list(option.get("voters")).size()).append("票）</a> ");
        }
        html.append("</div>\n");
    }

    private void appendEvent(StringBuilder html, Map<String, Object> post) {
        Map<String, Object> event = Json.map(post.get("event"));
        if (event.isEmpty()) {
            return;
        }
        int people = 0;
        for (Map<String, Object> one : Json.maps(event.get("signups"))) {
            people += (int) Json.num(one.get("num"), 0);
        }
        html.append("<div class=\"event\">已报名").append(people).append("人 <a href=\"")
                .append(escape(String.format(SIGNUP_LINK_MASK, post.get("tid"), post.get("fid"), Json.num(event.get("needPhone"), 0))))
                .append("\">我要报名</a></div>\n");
    }

    /**
     * A floor's message as HTML: smiley codes become pictures, [post=N]text[/post] a post link.
     */
    private static String render(String message) {
        String html = escape(message);
        Matcher smiley = SMILEY_CODE.matcher(html);
        StringBuffer out = new StringBuffer();
        while (smiley.find()) {
            smiley.appendReplacement(out, Matcher.quoteReplacement(
                    "<img src=\"" + String.format(SMILEY_MASK, smiley.group(1)) + "\">"));
        }
        smiley.appendTail(out);
        Matcher ref = POST_REF.matcher(out.toString());
        out = new StringBuffer();
        while (ref.find()) {
            ref.appendReplacement(out, Matcher.quoteReplacement("<a href=\""
                    + escape(String.format(OTHER_POST_LINK_MASK, ref.group(1))) + "\">" + ref.group(2) + "</a>"));
        }
        ref.appendTail(out);
        return out.toString();
    }

    /*---------------------------------------------------------------- data */

    private static Map<String, Object> floor(long pid, Map<String, Object> user, String message, long date,
                                             String image, Map<String, Object> quote) {
        Map<String, Object> floor = Json.obj("pid", pid, "uid", user.get("uid"), "author", user.get("uname"),
                "message", message, "date", date);
        if (!image.isEmpty()) {
            floor.put("image", image);
        }
        if (quote != null) {
            floor.put("quote", quote);
        }
        return floor;
    }

    /**
     * Posts by their last floor's date, newest first.
     */
    private static List<Map<String, Object>> byActivity(Map<String, Object> data) {
        List<Map<String, Object>> posts = Json.maps(data.get("posts"));
        posts.sort(Comparator.comparingLong((Map<String, Object> post) -> lastDate(post)).reversed());
        return posts;
    }

    private static Map<String, Object> post(Map<String, Object> data, long tid) {
        for (Map<String, Object> post : Json.maps(data.get("posts"))) {
            if (Json.num(post.get("tid"), -1) == tid) {
                return post;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> floors(Map<String, Object> post) {
        Object floors = post.get("floors");
        return floors instanceof List ? (List<Map<String, Object>>) floors : new ArrayList<Map<String, Object>>();
    }

    /**
     * The floors of a view: the post author's only (view 0) or all.
     */
    private static List<Map<String, Object>> viewFloors(Map<String, Object> post, int view) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> floor : floors(post)) {
            if (view != VIEW_AUTHOR_ONLY || Json.str(floor.get("uid"), "").equals(Json.str(post.get("uid"), ""))) {
                out.add(floor);
            }
        }
        return out;
    }

    private static int pageCount(Map<String, Object> data, Map<String, Object> post, int view) {
        int size = (int) Json.num(data.get("floorsPerPage"), 10);
        return Math.max(1, (viewFloors(post, view).size() + size - 1) / size);
    }

    private static boolean hasImage(Map<String, Object> post) {
        List<Map<String, Object>> floors = floors(post);
        return !floors.isEmpty() && floors.get(0).get("image") != null;
    }

    private static long lastDate(Map<String, Object> post) {
        long last = Json.num(post.get("date"), 0);
        for (Map<String, Object> floor : floors(post)) {
            last = Math.max(last, Json.num(floor.get("date"), 0));
        }
        return last;
    }

    private static boolean matches(Map<String, Object> post, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        if (Json.str(post.get("title"), "").toLowerCase(Locale.ROOT).contains(lower)) {
            return true;
        }
        for (Map<String, Object> floor : floors(post)) {
            if (plain(Json.str(floor.get("message"), "")).toLowerCase(Locale.ROOT).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    private static String forumName(Map<String, Object> data, long fid) {
        for (Map<String, Object> forum : Json.maps(data.get("forums"))) {
            if (Json.num(forum.get("id"), -1) == fid) {
                return Json.str(forum.get("name"), "");
            }
        }
        return "";
    }

    private static Map<String, Object> collection(Map<String, Object> data, String uid, long tid) {
        for (Map<String, Object> one : Json.maps(data.get("collections"))) {
            if (Json.str(one.get("uid"), "").equals(uid) && Json.num(one.get("tid"), -1) == tid) {
                return one;
            }
        }
        return null;
    }

    private static boolean voted(Map<String, Object> poll, String uid) {
        for (Map<String, Object> option : Json.maps(poll.get("options"))) {
            if (Json.list(option.get("voters")).contains(uid)) {
                return true;
            }
        }
        return false;
    }

    /*---------------------------------------------------------------- text */

    private static ApiResponse status(int status, String msg) {
        return ApiResponse.json(Json.obj("status", status, "msg", msg));
    }

    /**
     * The message without smiley codes and post link markup.
     */
    private static String plain(String message) {
        return POST_REF.matcher(SMILEY_CODE.matcher(message).replaceAll("")).replaceAll("$2");
    }

    private static String mark(String text, String word) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
        if (at < 0) {
            return escape(text);
        }
        return escape(text.substring(0, at)) + "<font color=\"#ff0000\">" + escape(text.substring(at, at + word.length()))
                + "</font>" + escape(text.substring(at + word.length()));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
