package com.dorrorel.kc.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * Accounts: password and third-party login (over HTTPS; both hosts are in ApiServer's
 * certificate list), registration with SMS codes, a user's profile, threads, replies and product
 * comments, profile changes, portrait upload, and the web pages of the QQ login and of the
 * forgotten password.
 * <p>
 * Data: seed/account.json: {@code users} (uid, uname, password, phone, cookieId, icon, gender,
 * pro_pid/pro_name, city_cid/city_name, credits, bday, markLevel, uPermission), {@code thirdParty}
 * (type weibo|qq, openId, accessToken or password, uid), {@code smsCodes} (phone: code, time),
 * {@code areas} (the app's province and city ids). A session is the cookie
 * {@code iphonecookie=<users[].cookieId>}. A user's threads and replies are those of
 * seed/community.json ({@code posts} with their {@code floors}), the product comments those of
 * seed/products.json ({@code comments}).
 */
public class AccountApi implements Endpoints {

    /** The cookie the app sends after a login: iphonecookie=&lt;cookieId&gt;. */
    public static final String COOKIE_NAME = "iphonecookie";

    private static final String POST_LINK_MASK = "http://wap.forum.example/bbs/viewthread.php?tid=%1$s";
    private static final String UPLOAD_HOST = "my.carclub.example";
    private static final long CODE_INTERVAL_MS = 60 * 1000L;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NAME_CHARS = Pattern.compile("^[\\w\\u4e00-\\u9fa5]+$");
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7e]+$");

    private final SecureRandom mRandom = new SecureRandom();
    private ApiServer mServer;

    @Override
    public void register(ApiServer server) {
        mServer = server;
        server.get("/bbs/kc/login_api.php", this::login);
        server.get("/bbs/kc/thirdPartyLogin_api.php", this::thirdPartyLogin);
        server.post("/bbs/kc/registerFromApp.php", this::register);
        server.get("/app/kc/get_user_info.php", this::userInfo);
        server.get("/app/kc/getMyPostList.php", this::postList);
        server.get("/interface/kc/GetMyCommentList.php", this::commentList);
        server.post("/app/kc/SetUserInfo.php", this::setUserInfo);
        server.post("/app/kc/headupload.php", this::upload);
        server.any("/bbs/forgotPassWord.php", this::forgotPasswordPage);
        server.any("/register/weibo_api/qq/index.php", this::qqPage);
    }

    /*---------------------------------------------------------------- users (also for other parts) */

    /**
     * The user the request's cookie names, or null (not logged in or unknown session).
     */
    public static Map<String, Object> userByCookie(ApiRequest request) {
        String cookieId = request.cookie(COOKIE_NAME);
        if (cookieId == null || cookieId.isEmpty()) {
            return null;
        }
        return find("cookieId", cookieId);
    }

    /**
     * The user with this uid, or null.
     */
    public static Map<String, Object> userById(String uid) {
        return uid == null ? null : find("uid", uid);
    }

    private static Map<String, Object> find(String key, String value) {
        Map<String, Object> account = Seed.part("account");
        synchronized (account) {
            for (Map<String, Object> user : Json.maps(account.get("users"))) {
                if (value.equals(Json.str(user.get(key), null))) {
                    return user;
                }
            }
        }
        return null;
    }

    private static String s(Map<String, Object> user, String key) {
        return Json.str(user.get(key), "");
    }

    /**
     * The login answer the app reads as LoginInfo: {status,msg,uid,uname,icon,CookieId}.
     */
    private static Map<String, Object> loginAnswer(Map<String, Object> user) {
        return Json.obj("status", 1, "msg", "登录成功", "uid", s(user, "uid"), "uname", s(user, "uname"),
                "icon", s(user, "icon"), "CookieId", s(user, "cookieId"));
    }

    /*---------------------------------------------------------------- login */

    /**
     * GET login_api.php?uname=&password=[&login_type=mobile]: the user by name, or by phone for a
     * mobile login; the password must match.
     */
    private ApiResponse login(ApiRequest request) {
        String name = request.param("uname", "");
        String password = request.param("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "请输入账号和密码"));
        }
        Map<String, Object> user = "mobile".equals(request.param("login_type")) ? find("phone", name) : find("uname", name);
        if (user == null) {
            return ApiResponse.json(Json.obj("status", -1, "msg", "该账号不存在"));
        }
        synchronized (Seed.part("account")) {
            if (s(user, "password").isEmpty() || !s(user, "password").equals(password)) {
                return ApiResponse.json(Json.obj("status", -2, "msg", "密码错误，请重新输入"));
            }
            return ApiResponse.json(loginAnswer(user));
        }
    }

    /**
     * GET thirdPartyLogin_api.php?type=1&accessToken=&uid=: the account bound to this microblog uid,
     * when the token is the one issued for it.
     */
    private ApiResponse thirdPartyLogin(ApiRequest request) {
        if (!"1".equals(request.param("type"))) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "不支持的登录方式"));
        }
        Map<String, Object> bound = thirdParty("weibo", request.param("uid", ""));
        if (bound == null) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "该微博账号尚未绑定本站账号"));
        }
        if (!s(bound, "accessToken").equals(request.param("accessToken", ""))) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "授权已失效，请重新授权"));
        }
        Map<String, Object> user = userById(s(bound, "uid"));
        if (user == null) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "该账号不存在"));
        }
        synchronized (Seed.part("account")) {
            return ApiResponse.json(loginAnswer(user));
        }
    }

    private static Map<String, Object> thirdParty(String type, String openId) {
        Map<String, Object> account = Seed.part("account");
        synchronized (account) {
            for (Map<String, Object> bound : Json.maps(account.get("thirdParty"))) {
                if (type.equals(s(bound, "type")) && openId.equals(s(bound, "openId"))) {
                    return bound;
                }
            }
        }
        return null;
    }

    /*---------------------------------------------------------------- registration */

    /**
     * POST registerFromApp.php, type=verify: checks the phone and sends it a code; type=reg: checks
     * every field and the code, then creates the account and logs it in. Field states: "1" user
     * name, "2" password, "3" phone, "4" code, "5" commit; 1 = good, others index the app's
     * warning lists (state - 1).
     */
    private ApiResponse register(ApiRequest request) {
        String type = request.param("type", "");
        String phone = request.param("telephone", "");
        Map<String, Object> account = Seed.part("account");
        synchronized (account) {
            if ("verify".equals(type)) {
                int phoneState = phoneState(phone);
                if (phoneState != 1) {
                    return ApiResponse.json(Json.obj("status", 0, "msg", "手机号不可用", "3", phoneState));
                }
                Map<String, Object> last = Json.map(Json.map(account.get("smsCodes")).get(phone));
                if (System.currentTimeMillis() - Json.num(last.get("time"), 0) < CODE_INTERVAL_MS) {
                    return ApiResponse.json(Json.obj("status", 0, "msg", "获取验证码过于频繁", "3", 5, "4", 5));
                }
                sendCode(account, phone);
                return ApiResponse.json(Json.obj("status", 1, "msg", "验证码已发送", "3", 1, "4", 7));
            }
            if (!"reg".equals(type)) {
                return ApiResponse.json(Json.obj("status", 0, "msg", "未知请求"));
            }
            String name = request.param("uname", "");
            String password = request.param("pwd", "");
            int nameState = nameState(name, null);
            int passwordState = passwordState(password);
            int phoneState = phoneState(phone);
            int codeState = codeState(account, phone, request.param("pincode", ""));
            if (nameState != 1 || passwordState != 1 || phoneState != 1 || codeState != 1) {
                return ApiResponse.json(Json.obj("status", 0, "msg", "注册失败", "1", nameState, "2", passwordState,
                        "3", phoneState, "4", codeState, "5", 0));
            }
            Json.map(account.get("smsCodes")).remove(phone);
            long uid = 10001;
            for (Map<String, Object> user : Json.maps(account.get("users"))) {
                uid = Math.max(uid, Json.num(user.get("uid"), 0) + 1);
            }
            Map<String, Object> user = Json.obj("uid", String.valueOf(uid), "uname", name, "password", password,
                    "phone", phone, "cookieId", "kc" + uid + Long.toHexString(mRandom.nextLong() & 0xffffffffL),
                    "icon", "http://img.carclub.example/kc/avatar/default.jpg", "gender", 0,
                    "pro_pid", 0, "pro_name", "", "city_cid", 0, "city_name", "", "credits", 0, "bday", "",
                    "markLevel", "新手上路", "uPermission", 1);
            List<Object> users = Json.list(account.get("users"));
            users.add(user);
            account.put("users", users);
            Map<String, Object> answer = Json.obj("status", 1, "msg", "注册成功", "1", 1, "2", 1, "3", 1, "4", 1, "5", 1);
            answer.put("uid", s(user, "uid"));
            answer.put("uname", name);
            answer.put("CookieId", s(user, "cookieId"));
            answer.put("icon", s(user, "icon"));
            return ApiResponse.json(answer);
        }
    }

    /** Stores a new 6-digit code for the phone (the text message is not sent anywhere). */
    private void sendCode(Map<String, Object> account, String phone) {
        Map<String, Object> codes = Json.map(account.get("smsCodes"));
        codes.put(phone, Json.obj("code", String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000)),
                "time", System.currentTimeMillis()));
        account.put("smsCodes", codes);
    }

    /** 1 good, 2 empty, 3 length (4-15), 4 characters, 6 taken. */
    private static int nameState(String name, Map<String, Object> self) {
        if (name.isEmpty()) {
            return 2;
        }
        if (name.length() < 4 || name.length() > 15) {
            return 3;
        }
        if (!NAME_CHARS.matcher(name).matches()) {
            return 4;
        }
        Map<String, Object> owner = find("uname", name);
        return owner != null && owner != self ? 6 : 1;
    }

    /** 1 good, 2 empty, 3 length (6-16), 4 characters, 5 one character repeated. */
    private static int passwordState(String password) {
        if (password.isEmpty()) {
            return 2;
        }
        if (password.length() < 6 || password.length() > 16) {
            return 3;
        }
        if (!PASSWORD_CHARS.matcher(password).matches()) {
            return 4;
        }
        return password.chars().distinct().count() == 1 ? 5 : 1;
    }

    /** 1 good, 2 empty, 3 format, 4 registered already. */
    private static int phoneState(String phone) {
        if (phone.isEmpty()) {
            return 2;
        }
        if (!PHONE.matcher(phone).matches()) {
            return 3;
        }
        return find("phone", phone) != null ? 4 : 1;
    }

    /** 1 good, 2 empty, 3 wrong (or none sent), 4 expired. */
    private static int codeState(Map<String, Object> account, String phone, String code) {
        if (code.isEmpty()) {
            return 2;
        }
        Map<String, Object> sent = Json.map(Json.map(account.get("smsCodes")).get(phone));
        if (!code.equals(s(sent, "code"))) {
            return 3;
        }
        return System.currentTimeMillis() - Json.num(sent.get("time"), 0) > CODE_LIFETIME_MS ? 4 : 1;
    }

    /*---------------------------------------------------------------- profile, posts, comments */

    /**
     * GET get_user_info.php?uId=: {username,img,gender,location,pro_name,city_name,credits,bday,
     * markLevel,uPermission}.
     */
    private ApiResponse userInfo(ApiRequest request) {
        Map<String, Object> user = userById(request.param("uId"));
        if (user == null) {
            return ApiResponse.notFound();
        }
        synchronized (Seed.part("account")) {
            String location = (s(user, "pro_name") + " " + s(user, "city_name")).trim();
            return ApiResponse.json(Json.obj("status", 1, "msg", "", "username", s(user, "uname"), "img", s(user, "icon"),
                    "gender", Json.num(user.get("gender"), 0), "location", location,
                    "pro_name", s(user, "pro_name"), "city_name", s(user, "city_name"),
                    "credits", Json.num(user.get("credits"), 0), "bday", s(user, "bday"),
                    "markLevel", s(user, "markLevel"), "uPermission", Json.num(user.get("uPermission"), 0)));
        }
    }

    /**
     * GET getMyPostList.php?uId=&offset=&limit=&type=post|reply: the threads the user started, or
     * the threads the user replied in (by the user's last reply), newest first, from the community
     * part's posts: {status,msg,posts:[{postId,postTitle,postLink,fname,reply,createDate}]}.
     */
    private ApiResponse postList(ApiRequest request) {
        String uid = request.param("uId", "");
        boolean replies = "reply".equals(request.param("type"));
        final Map<Map<String, Object>, Long> dates = new IdentityHashMap<Map<String, Object>, Long>();
        Map<Long, String> forums = new HashMap<Long, String>();
        List<Object> posts = new ArrayList<Object>();
        Map<String, Object> community = Seed.part("community");
        synchronized (community) {
            for (Map<String, Object> forum : Json.maps(community.get("forums"))) {
                forums.put(Json.num(forum.get("id"), -1), Json.str(forum.get("name"), ""));
            }
            for (Map<String, Object> post : Json.maps(community.get("posts"))) {
                List<Map<String, Object>> floors = Json.maps(post.get("floors"));
                if (!replies && uid.equals(s(post, "uid"))) {
                    dates.put(post, Json.num(post.get("date"), 0));
                }
                for (int i = 1; replies && i < floors.size(); i++) {
                    if (uid.equals(s(floors.get(i), "uid"))) {
                        dates.put(post, Math.max(Json.num(floors.get(i).get("date"), 0),
                                dates.containsKey(post) ? dates.get(post) : 0));
                    }
                }
            }
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>(dates.keySet());
            Collections.sort(mine, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int byDate = Long.compare(dates.get(b), dates.get(a));
                    return byDate != 0 ? byDate : Long.compare(Json.num(b.get("tid"), 0), Json.num(a.get("tid"), 0));
                }
            });
            for (Map<String, Object> post : request.page(mine)) {
                long tid = Json.num(post.get("tid"), 0);
                String forum = forums.get(Json.num(post.get("fid"), -1));
                posts.add(Json.obj("postId", tid, "postTitle", s(post, "title"),
                        "postLink", String.format(POST_LINK_MASK, tid), "fname", forum == null ? "" : forum,
                        "reply", Math.max(0, Json.list(post.get("floors")).size() - 1),
                        "createDate", String.valueOf(dates.get(post))));
            }
        }
        return ApiResponse.json(Json.obj("status", 1, "msg", "", "posts", posts));
    }

    /**
     * GET GetMyCommentList.php?uId=&offset=&limit=: the products the user commented on, newest
     * comment first, from the products part's comments: {commentTotal,
     * commentList:[{pId,pType,pImgUrl}]}.
     */
    private ApiResponse commentList(ApiRequest request) {
        String uid = request.param("uId", "");
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        List<Object> out = new ArrayList<Object>();
        Map<String, Object> products = Seed.part("products");
        synchronized (products) {
            for (Map<String, Object> comment : Json.maps(products.get("comments"))) {
                if (uid.equals(s(comment, "uid"))) {
                    comments.add(comment);
                }
            }
            // "time" is "yyyy-MM-dd HH:mm:ss": text order is time order
            Collections.sort(comments, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return s(b, "time").compareTo(s(a, "time"));
                }
            });
            for (Map<String, Object> comment : request.page(comments)) {
                long pId = Json.num(comment.get("pId"), 0);
                Map<String, Object> product = Json.obj("kind", 0);
                for (Map<String, Object> one : Json.maps(products.get("products"))) {
                    if (Json.num(one.get("id"), -1) == pId) {
                        product = one;
                    }
                }
                List<Object> images = Json.list(product.get("images"));
                out.add(Json.obj("pId", pId, "pType", Json.num(product.get("kind"), 0), "pImgUrl", images.isEmpty()
                        ? "http://img.carportal.example/kc/product/" + pId + ".jpg" : String.valueOf(images.get(0))));
            }
        }
        return ApiResponse.json(Json.obj("commentTotal", comments.size(), "commentList", out));
    }

    /*---------------------------------------------------------------- profile changes */

    /**
     * POST SetUserInfo.php (cookie of the user uid): gender, city_cid/pro_pid, bday, uName. The app
     * sends the whole profile on each change; a city or province id of 0 means "not chosen" and an
     * unchanged name is no rename. A rename needs permission 1 (free once) or 2 with more than 20000
     * credits (which it costs). The portrait changes only through headupload.php.
     */
    private ApiResponse setUserInfo(ApiRequest request) {
        Map<String, Object> user = userByCookie(request);
        if (user == null || !s(user, "uid").equals(request.param("uid", ""))) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "请先登录"));
        }
        Map<String, Object> account = Seed.part("account");
        synchronized (account) {
            String name = request.param("uName", s(user, "uname"));
            boolean rename = !name.equals(s(user, "uname"));
            if (rename) {
                long permission = Json.num(user.get("uPermission"), 0);
                long credits = Json.num(user.get("credits"), 0);
                if (!(permission == 1 || permission == 2 && credits > 20000)) {
                    return ApiResponse.json(Json.obj("status", 0, "msg", "没有修改用户名的权限"));
                }
                int state = nameState(name, user);
                if (state != 1) {
                    return ApiResponse.json(Json.obj("status", 0, "msg", state == 6 ? "用户名已被占用"
                            : state == 4 ? "用户名包含不允许的字符" : "用户名长度应为4-15个字符"));
                }
            }
            int cityId = request.intParam("city_cid", 0);
            Map<String, Object> city = null;
            Map<String, Object> province = null;
            if (cityId > 0) {
                for (Map<String, Object> area : Json.maps(account.get("areas"))) {
                    for (Map<String, Object> one : Json.maps(area.get("cities"))) {
                        if (Json.num(one.get("cityId"), -1) == cityId) {
                            city = one;
                            province = area;
                        }
                    }
                }
                if (city == null || Json.num(province.get("areaId"), -1) != request.intParam("pro_pid", 0)) {
                    return ApiResponse.json(Json.obj("status", 0, "msg", "地区不存在"));
                }
            }
            long gender = request.intParam("gender", 0);
            if (gender == 1 || gender == 2) {
                user.put("gender", gender);
            }
            if (city != null) {
                user.put("pro_pid", Json.num(province.get("areaId"), 0));
                user.put("pro_name", s(province, "name"));
                user.put("city_cid", cityId);
                user.put("city_name", s(city, "cityName"));
            }
            if (!request.param("bday", "").isEmpty()) {
                user.put("bday", request.param("bday"));
            }
            if (rename) {
                user.put("uname", name);
                if (Json.num(user.get("uPermission"), 0) == 1) {
                    user.put("uPermission", 0);
                } else {
                    user.put("credits", Json.num(user.get("credits"), 0) - 20000);
                }
            }
            return ApiResponse.json(Json.obj("status", 1, "msg", "保存成功"));
        }
    }

    /**
     * POST headupload.php?uid= (multipart, file part "Filedata", cookie of that user): stores the
     * image, serves it at the returned URL and makes it the user's portrait: {status,msg,url}.
     */
    private ApiResponse upload(ApiRequest request) {
        Map<String, Object> user = userByCookie(request);
        if (user == null || !s(user, "uid").equals(request.param("uid", ""))) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "请先登录"));
        }
        final ApiRequest.FilePart file = request.file("Filedata");
        if (file == null || file.data.length == 0) {
            return ApiResponse.json(Json.obj("status", 0, "msg", "没有收到图片"));
        }
        String path = "/upload/avatar/" + s(user, "uid") + "_" + System.currentTimeMillis() + ".jpg";
        final String type = file.contentType.startsWith("image/") ? file.contentType : "image/jpeg";
        mServer.get(UPLOAD_HOST, path, r -> ApiResponse.bytes(type, file.data));
        String url = "http://" + UPLOAD_HOST + path;
        synchronized (Seed.part("account")) {
            user.put("icon", url);
        }
        return ApiResponse.json(Json.obj("status", 1, "msg", "头像上传成功", "url", url));
    }

    /*---------------------------------------------------------------- web pages */

    /**
     * The QQ login page (switch=app): a form for the QQ number and password; when they match a
     * bound QQ account the answer page hands the login JSON to the app through
     * {@code kc.qqLoginInfo('<json>')}.
     */
    private ApiResponse qqPage(ApiRequest request) {
        String qq = request.param("qq", "");
        String error = "";
        if (!qq.isEmpty()) {
            Map<String, Object> bound = thirdParty("qq", qq);
            Map<String, Object> user = bound == null ? null : userById(s(bound, "uid"));
            if (user != null && s(bound, "password").equals(request.param("pwd", ""))) {
                String json;
                synchronized (Seed.part("account")) {
                    json = Json.write(loginAnswer(user));
                }
                return html("QQ登录", "<p>登录成功，正在返回…</p><script>kc.qqLoginInfo('"
                        + json.replace("\\", "\\\\").replace("'", "\\'") + "');</script>");
            }
            error = "<p class=\"error\">QQ号码或密码不正确</p>";
        }
        return html("QQ登录", error + "<form method=\"post\" action=\"/register/weibo_api/qq/index.php?switch=app\">"
                + "<p>QQ号码 <input name=\"qq\" value=\"" + escape(qq) + "\"></p>"
                + "<p>QQ密码 <input name=\"pwd\" type=\"password\"></p>"
                + "<p><button type=\"submit\">授权并登录</button></p></form>");
    }

    /**
     * The forgotten-password page (type=sms): step 1 sends a code to a registered phone
     * (action=sms), step 2 sets the new password when the code matches (action=reset).
     */
    private ApiResponse forgotPasswordPage(ApiRequest request) {
        String action = request.param("action", "");
        String phone = request.param("phone", "");
        String note = "";
        Map<String, Object> account = Seed.part("account");
        synchronized (account) {
            Map<String, Object> user = phone.isEmpty() ? null : find("phone", phone);
            if ("sms".equals(action)) {
                if (user == null) {
                    note = "该手机号未注册";
                } else {
                    sendCode(account, phone);
                    note = "验证码已发送至 " + phone;
                }
            } else if ("reset".equals(action)) {
                String password = request.param("password", "");
                if (user == null) {
                    note = "该手机号未注册";
                } else if (codeState(account, phone, request.param("pincode", "")) != 1) {
                    note = "验证码错误或已过期";
                } else if (passwordState(password) != 1) {
                    note = "新密码应为6-16位字母、数字或符号";
                } else {
                    user.put("password", password);
                    Json.map(account.get("smsCodes")).remove(phone);
                    return html("找回密码", "<p>密码已重设，请使用新密码登录。</p>");
                }
            }
        }
        String form = "<form method=\"post\" action=\"/bbs/forgotPassWord.php?type=sms&amp;isAppRequest=1\">"
                + "<p>手机号 <input name=\"phone\" value=\"" + escape(phone) + "\"></p>"
                + "<p><button name=\"action\" value=\"sms\">获取验证码</button></p>"
                + "<p>验证码 <input name=\"pincode\"></p>"
                + "<p>新密码 <input name=\"password\" type=\"password\"></p>"
                + "<p><button name=\"action\" value=\"reset\">重设密码</button></p></form>";
        return html("找回密码", (note.isEmpty() ? "" : "<p class=\"note\">" + escape(note) + "</p>") + form);
    }

    private static ApiResponse html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
        return ApiResponse.bytes("text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
