package com.dorrorel.kc.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * Products (用品): the list of a type and its time stamp, the detail, favourites, comments, the
 * free grab with its order, the delivery addresses and a user's favourite list.
 * <p>
 * Data: seed/products.json: {@code products} (id, type, name, intro, kind 0 paid / 1 free, price,
 * time, saleStatus, images, buyUrl, priceDate; free ones also total, remain, endDate, ended),
 * {@code favorites} (uid, pId, time), {@code comments} (pId, uid, time, content), {@code grabs}
 * (uid, pId, placeId, status 1 waiting for the order / 2 ordered, expires), {@code addresses}
 * (aId, uid, isDefault, name, tel, zip, province, city, area, addr), {@code orders}.
 * The session is the cookie {@code iphonecookie=<cookieId>} of a user of seed/account.json;
 * names and avatars of users come from there too.
 */
public class ProductsApi implements Endpoints {

    /** Seconds a grabbed place waits for its order. */
    static final long PLACE_SECONDS = 300;
    /** Addresses a user may keep. */
    static final int MAX_ADDRESSES = 10;
    /** Comment length the app allows. */
    static final int MAX_COMMENT = 200;

    private static final String PART = "products";

    @Override
    public void register(ApiServer server) {
        server.get("/interface/kc/GetProductListByType.php", this::productList);
        server.get("/interface/kc/GetNewProductTimeStampByType.php", this::typeStamp);
        server.get("/interface/kc/GetProductContentById.php", this::detail);
        server.get("/interface/kc/GetCommentList.php", this::comments);
        server.get("/interface/kc/SetCommentContent.php", this::comment);
        server.get("/interface/kc/SetMyFavoriteInfo.php", this::favorite);
        server.get("/interface/kc/GetMyFavoriteList.php", this::favoriteList);
        server.get("/interface/kc/setFreeAssign.php", this::grab);
        server.get("/interface/kc/SetFreeSubmit.php", this::submit);
        server.get("/interface/kc/GetUserAddress.php", this::address);
    }

    /*---------------------------------------------------------------- users */

    /**
     * The uid of the user the request's cookie names, or null when logged out.
     */
    static String sessionUid(ApiRequest request) {
        Map<String, Object> user = AccountApi.userByCookie(request);
        return user == null ? null : Json.str(user.get("uid"), null);
    }

    private static String userName(String uid) {
        Map<String, Object> user = AccountApi.userById(uid);
        return user == null ? "车友" + uid : Json.str(user.get("uname"), "车友" + uid);
    }

    private static String userIcon(String uid) {
        Map<String, Object> user = AccountApi.userById(uid);
        String icon = user == null ? "" : Json.str(user.get("icon"), "");
        return icon.isEmpty() ? "http://img.carclub.example/kc/avatar/" + uid + ".jpg" : icon;
    }

    private static long uidNumber(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static ApiResponse status(int status, String msg) {
        return ApiResponse.json(Json.obj("status", status, "msg", msg));
    }

    /*---------------------------------------------------------------- products */

    private static Map<String, Object> product(Map<String, Object> data, long id) {
        for (Map<String, Object> product : Json.maps(data.get("products"))) {
            if (Json.num(product.get("id"), -1) == id) {
                return product;
            }
        }
        return null;
    }

    /**
     * The products of a type (0: all types) shown in lists, newest first; deleted ones are left out.
     */
    private static List<Map<String, Object>> listed(Map<String, Object> data, long type) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> product : Json.maps(data.get("products"))) {
            if ((type == 0 || Json.num(product.get("type"), -1) == type) && Json.num(product.get("saleStatus"), 1) != 2) {
                out.add(product);
            }
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.num(b.get("time"), 0), Json.num(a.get("time"), 0));
            }
        });
        return out;
    }

    /**
     * The time stamp of a type's list: the time of its newest product.
     */
    private static long stamp(List<Map<String, Object>> listed) {
        return listed.isEmpty() ? 0 : Json.num(listed.get(0).get("time"), 0);
    }

    private static String firstImage(Map<String, Object> product) {
        List<Object> images = Json.list(product.get("images"));
        return images.isEmpty() ? "http://img.carportal.example/kc/product/" + product.get("id") + ".jpg" : String.valueOf(images.get(0));
    }

    private static int favoriteCount(Map<String, Object> data, long pId) {
        int count = 0;
        for (Map<String, Object> favorite : Json.maps(data.get("favorites"))) {
            if (Json.num(favorite.get("pId"), -1) == pId) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, Object> favoriteOf(Map<String, Object> data, String uid, long pId) {
        for (Map<String, Object> favorite : Json.maps(data.get("favorites"))) {
            if (Json.num(favorite.get("pId"), -1) == pId && uid.equals(Json.str(favorite.get("uid"), null))) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * {"time","pList":[{"pId","pName","pIntro","pImgUrl","pPrice","pFavoriteNum","pType","pTime"}]}: a page
     * (offset, limit) of the type's list. The pPaidTime/pFreeTime cursors the app sends back are not
     * needed here, since the page is found by its offset.
     */
    private ApiResponse productList(ApiRequest request) {
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            List<Map<String, Object>> listed = listed(data, request.longParam("type", 0));
            List<Object> page = new ArrayList<Object>();
            for (Map<String, Object> product : request.page(listed)) {
                long id = Json.num(product.get("id"), -1);
                page.add(Json.obj(
                        "pId", id,
                        "pName", Json.str(product.get("name"), ""),
                        "pIntro", Json.str(product.get("intro"), ""),
                        "pImgUrl", firstImage(product),
                        "pPrice", product.get("price"),
                        "pFavoriteNum", favoriteCount(data, id),
                        "pType", Json.num(product.get("kind"), 0),
                        "pTime", Json.num(product.get("time"), 0)));
            }
            return ApiResponse.json(Json.obj("time", stamp(listed), "pList", page));
        }
    }

    /**
     * {"time"}: the stamp of a type's list; newer than the one the app kept means new products.
     */
    private ApiResponse typeStamp(ApiRequest request) {
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            return ApiResponse.json(Json.obj("time", stamp(listed(data, request.longParam("type", 0)))));
        }
    }

    /**
     * The detail of a product for the session user: texts, images, price, sale state, the
     * favouriters and, for a free product, its places and the user's grab state.
     */
    private ApiResponse detail(ApiRequest request) {
        String uid = sessionUid(request);
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            expireGrabs(data);
            long id = request.longParam("pId", -1);
            Map<String, Object> product = product(data, id);
            if (product == null) {
                return ApiResponse.json(Json.obj("pcSaleStatus", 2, "pcName", "", "pcImageUrl",
                        Json.arr("http://img.carportal.example/kc/product/none.jpg")));
            }
            List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> favorite : Json.maps(data.get("favorites"))) {
                if (Json.num(favorite.get("pId"), -1) == id) {
                    favorites.add(favorite);
                }
            }
            List<Object> favoriters = new ArrayList<Object>();
            for (int i = favorites.size() - 1; i >= 0; i--) {
                String fan = Json.str(favorites.get(i).get("uid"), "");
                favoriters.add(Json.obj("uId", uidNumber(fan), "uIcon", userIcon(fan)));
            }
            Map<String, Object> grab = uid == null ? null : grabOf(data, uid, id);
            Map<String, Object> out = Json.obj(
                    "pcName", Json.str(product.get("name"), ""),
                    "pcIntro", Json.str(product.get("intro"), ""),
                    "pcImageUrl", Json.copy(product.get("images")),
                    "pcSaleStatus", Json.num(product.get("saleStatus"), 1),
                    "pcPrice", product.get("price"),
                    "pcPriceDate", Json.str(product.get("priceDate"), ""),
                    "pcBuyUrl", Json.str(product.get("buyUrl"), ""),
                    "pcFavoriteNum", favorites.size(),
                    "pcFavoriteArr", favoriters,
                    "pcFavoriteStatus", uid != null && favoriteOf(data, uid, id) != null ? 1 : 0);
            if (Json.num(product.get("kind"), 0) == 1) {
                out.put("pcTotalNum", Json.num(product.get("total"), 0));
                out.put("pcRemainNum", Json.num(product.get("remain"), 0));
                out.put("pcEndDate", Json.str(product.get("endDate"), ""));
                out.put("pcEndResult", Json.num(product.get("ended"), 0));
                out.put("pcStatus", grab == null ? 0 : Json.num(grab.get("status"), 0));
            }
            return ApiResponse.json(out);
        }
    }

    /*---------------------------------------------------------------- favourites */

    /**
     * action 1 likes the product, 0 takes the like back: {"status":1} when it changed, 2 when it
     * already was so, 0 with a message otherwise.
     */
    private ApiResponse favorite(ApiRequest request) {
        String uid = sessionUid(request);
        if (uid == null) {
            return status(0, "请先登录");
        }
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            long id = request.longParam("pId", -1);
            if (product(data, id) == null) {
                return status(0, "该商品不存在");
            }
            Map<String, Object> favorite = favoriteOf(data, uid, id);
            String action = request.param("action", "");
            if ("1".equals(action)) {
                if (favorite != null) {
                    return status(2, "已经喜欢过了");
                }
                List<Object> favorites = Json.list(data.get("favorites"));
                favorites.add(Json.obj("uid", uid, "pId", id, "time", System.currentTimeMillis() / 1000));
                data.put("favorites", favorites);
                return status(1, "喜欢成功");
            }
            if ("0".equals(action)) {
                if (favorite == null) {
                    return status(2, "还没有喜欢过");
                }
                Json.list(data.get("favorites")).remove(favorite);
                return status(1, "已取消喜欢");
            }
            return status(0, "未知操作");
        }
    }

    /**
     * {"favoriteTotal","favoriteList":[{"pId","pImgUrl","pType"}]}: the products user uId likes, newest
     * first; action=total gives all of them, otherwise the page of offset and limit.
     */
    private ApiResponse favoriteList(ApiRequest request) {
        String uid = request.param("uId", "");
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> favorite : Json.maps(data.get("favorites"))) {
                if (uid.equals(Json.str(favorite.get("uid"), null)) && product(data, Json.num(favorite.get("pId"), -1)) != null) {
                    mine.add(favorite);
                }
            }
            Collections.sort(mine, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare(Json.num(b.get("time"), 0), Json.num(a.get("time"), 0));
                }
            });
            List<Map<String, Object>> shown = "total".equals(request.param("action")) ? mine : request.page(mine);
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> favorite : shown) {
                Map<String, Object> product = product(data, Json.num(favorite.get("pId"), -1));
                list.add(Json.obj(
                        "pId", Json.num(product.get("id"), -1),
                        "pImgUrl", firstImage(product),
                        "pType", Json.num(product.get("kind"), 0)));
            }
            return ApiResponse.json(Json.obj("favoriteTotal", mine.size(), "favoriteList", list));
        }
    }

    /*---------------------------------------------------------------- comments */

    /**
     * {"comNum","comList":[{"uId","uName","comTime","comContent","uIcon"}]}: action=total gives all the
     * comments of a product, otherwise the newest ones of offset and limit.
     */
    private ApiResponse comments(ApiRequest request) {
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            long id = request.longParam("pId", -1);
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> comment : Json.maps(data.get("comments"))) {
                if (Json.num(comment.get("pId"), -1) == id) {
                    all.add(comment);
                }
            }
            Collections.sort(all, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Json.str(b.get("time"), "").compareTo(Json.str(a.get("time"), ""));
                }
            });
            List<Map<String, Object>> shown = "total".equals(request.param("action")) ? all : request.page(all);
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> comment : shown) {
                String uid = Json.str(comment.get("uid"), "");
                list.add(Json.obj(
                        "uId", uidNumber(uid),
                        "uName", userName(uid),
                        "comTime", Json.str(comment.get("time"), ""),
                        "comContent", Json.str(comment.get("content"), ""),
                        "uIcon", userIcon(uid)));
            }
            return ApiResponse.json(Json.obj("comNum", all.size(), "comList", list));
        }
    }

    /**
     * Adds the session user's comment comContent to product pId: {"status":1} or 0 with the reason.
     */
    private ApiResponse comment(ApiRequest request) {
        String uid = sessionUid(request);
        if (uid == null) {
            return status(0, "请先登录");
        }
        String content = request.param("comContent", "");
        if (content.trim().isEmpty()) {
            return status(0, "评论内容不能为空");
        }
        if (content.length() > MAX_COMMENT) {
            return status(0, "评论内容不能超过" + MAX_COMMENT + "字");
        }
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            long id = request.longParam("pId", -1);
            if (product(data, id) == null) {
                return status(0, "该商品不存在");
            }
            List<Object> comments = Json.list(data.get("comments"));
            comments.add(Json.obj("pId", id, "uid", uid, "time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()), "content", content));
            data.put("comments", comments);
            return status(1, "评论成功");
        }
    }

    /*---------------------------------------------------------------- free grab and order */

    private static Map<String, Object> grabOf(Map<String, Object> data, String uid, long pId) {
        for (Map<String, Object> grab : Json.maps(data.get("grabs"))) {
            if (Json.num(grab.get("pId"), -1) == pId && uid.equals(Json.str(grab.get("uid"), null))) {
                return grab;
            }
        }
        return null;
    }

    /**
     * Places waiting for an order longer than {@link #PLACE_SECONDS} go back to their product.
     */
    private static void expireGrabs(Map<String, Object> data) {
        long now = System.currentTimeMillis() / 1000;
        for (Iterator<Object> it = Json.list(data.get("grabs")).iterator(); it.hasNext(); ) {
            Map<String, Object> grab = Json.map(it.next());
            if (Json.num(grab.get("status"), 0) == 1 && Json.num(grab.get("expires"), 0) <= now) {
                it.remove();
                Map<String, Object> product = product(data, Json.num(grab.get("pId"), -1));
                if (product != null) {
                    product.put("remain", Json.num(product.get("remain"), 0) + 1);
                }
            }
        }
    }

    /**
     * Grabs a place of free product pId: {"status":1,"placeId","remainTime" (seconds left to order)}, 2
     * when the user already has one ordered, 0 when none is left.
     */
    private ApiResponse grab(ApiRequest request) {
        String uid = sessionUid(request);
        if (uid == null) {
            return status(-1, "请先登录");
        }
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            expireGrabs(data);
            long id = request.longParam("pId", -1);
            Map<String, Object> product = product(data, id);
            if (product == null || Json.num(product.get("kind"), 0) != 1) {
                return status(0, "该商品不参与免费领取");
            }
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> grab = grabOf(data, uid, id);
            if (grab != null && Json.num(grab.get("status"), 0) == 2) {
                return status(2, "您已经抢到过了");
            }
            if (grab == null) {
                long remain = Json.num(product.get("remain"), 0);
                if (Json.num(product.get("ended"), 0) == 1 || remain <= 0) {
                    return status(0, "名额已被抢完");
                }
                long placeId = Json.num(data.get("nextPlaceId"), 1);
                data.put("nextPlaceId", placeId + 1);
                product.put("remain", remain - 1);
                grab = Json.obj("uid", uid, "pId", id, "placeId", placeId, "status", 1, "expires", now + PLACE_SECONDS);
                List<Object> grabs = Json.list(data.get("grabs"));
                grabs.add(grab);
                data.put("grabs", grabs);
            }
            return ApiResponse.json(Json.obj("status", 1, "msg", "抢到名额，请尽快提交收货信息",
                    "placeId", Json.num(grab.get("placeId"), -1),
                    "remainTime", Json.num(grab.get("expires"), now) - now));
        }
    }

    /**
     * Orders the place placeId of product pId to the address sent: {"status":1} when ordered, 2 when
     * it was ordered before, 0 with the reason otherwise.
     */
    private ApiResponse submit(ApiRequest request) {
        String uid = sessionUid(request);
        if (uid == null) {
            return status(0, "请先登录");
        }
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            expireGrabs(data);
            long id = request.longParam("pId", -1);
            Map<String, Object> grab = grabOf(data, uid, id);
            if (grab == null || Json.num(grab.get("placeId"), -1) != request.longParam("placeId", -2)) {
                return status(0, "名额已失效，请重新抢");
            }
            if (Json.num(grab.get("status"), 0) == 2) {
                return status(2, "订单已提交，请勿重复提交");
            }
            String name = request.param("uName", "");
            String tel = request.param("uTel", "");
            String addr = request.param("uAddr", "");
            if (name.isEmpty() || tel.isEmpty() || addr.isEmpty()) {
                return status(0, "请填写完整的收货信息");
            }
            grab.put("status", 2);
            List<Object> orders = Json.list(data.get("orders"));
            orders.add(Json.obj("uid", uid, "pId", id, "placeId", grab.get("placeId"), "name", name, "tel", tel,
                    "zip", request.param("uZip", ""), "province", request.param("uProvince", ""),
                    "city", request.param("uCity", ""), "area", request.param("uArea", ""), "addr", addr));
            data.put("orders", orders);
            return status(1, "提交成功，我们会尽快为您发货");
        }
    }

    /*---------------------------------------------------------------- addresses */

    private static List<Map<String, Object>> addressesOf(Map<String, Object> data, String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> address : Json.maps(data.get("addresses"))) {
            if (uid.equals(Json.str(address.get("uid"), null))) {
                out.add(address);
            }
        }
        return out;
    }

    private static Map<String, Object> addressJson(Map<String, Object> address) {
        long area = Json.num(address.get("area"), -1);
        return Json.obj(
                "aId", Json.num(address.get("aId"), -1),
                "aIsDefault", Json.num(address.get("isDefault"), 0),
                "uName", Json.str(address.get("name"), ""),
                "uTel", Json.str(address.get("tel"), ""),
                "uZip", Json.str(address.get("zip"), ""),
                "uProvince", Json.num(address.get("province"), -1),
                "uCity", Json.num(address.get("city"), -1),
                "uArea", area == -1 ? "" : String.valueOf(area),
                "uAddr", Json.str(address.get("addr"), ""));
    }

    /**
     * One endpoint for the session user's addresses, by action: address_default (the fields of the
     * default address at top level; status 0 when there is none), address_all ({"aList"}), add and
     * modify (the fields uName, uTel, uZip, uProvince, uCity, uArea, uAddr), is_default and del (aId).
     */
    private ApiResponse address(ApiRequest request) {
        String uid = sessionUid(request);
        if (uid == null) {
            return status(0, "请先登录");
        }
        String action = request.param("action", "");
        Map<String, Object> data = Seed.part(PART);
        synchronized (data) {
            List<Map<String, Object>> mine = addressesOf(data, uid);
            Map<String, Object> target = null;
            long aId = request.longParam("aId", -1);
            for (Map<String, Object> address : mine) {
                if (Json.num(address.get("aId"), -2) == aId) {
                    target = address;
                }
            }
            switch (action) {
                case "address_default": {
                    for (Map<String, Object> address : mine) {
                        if (Json.num(address.get("isDefault"), 0) == 1) {
                            Map<String, Object> out = Json.obj("status", 1, "msg", "");
                            out.putAll(addressJson(address));
                            return ApiResponse.json(out);
                        }
                    }
                    return status(0, "暂无收货地址");
                }
                case "address_all": {
                    List<Object> list = new ArrayList<Object>();
                    for (Map<String, Object> address : mine) {
                        list.add(addressJson(address));
                    }
                    return ApiResponse.json(Json.obj("status", list.isEmpty() ? 0 : 1,
                            "msg", list.isEmpty() ? "暂无收货地址" : "", "aList", list));
                }
                case "add":
                case "modify": {
                    if ("modify".equals(action) && target == null) {
                        return status(0, "该地址不存在");
                    }
                    if ("add".equals(action) && mine.size() >= MAX_ADDRESSES) {
                        return status(0, "最多只能保存" + MAX_ADDRESSES + "个收货地址");
                    }
                    String[] required = {"uName", "uTel", "uProvince", "uCity", "uAddr"};
                    for (String key : required) {
                        if (request.param(key, "").trim().isEmpty()) {
                            return status(0, "请填写完整的收货信息");
                        }
                    }
                    if (target == null) {
                        target = Json.obj("aId", Seed.nextId(data, "addresses", "aId"), "uid", uid,
                                "isDefault", mine.isEmpty() ? 1 : 0);
                        List<Object> addresses = Json.list(data.get("addresses"));
                        addresses.add(target);
                        data.put("addresses", addresses);
                    }
                    target.put("name", request.param("uName", ""));
                    target.put("tel", request.param("uTel", ""));
                    target.put("zip", request.param("uZip", ""));
                    target.put("province", request.longParam("uProvince", -1));
                    target.put("city", request.longParam("uCity", -1));
                    target.put("area", request.longParam("uArea", -1));
                    target.put("addr", request.param("uAddr", ""));
                    return ApiResponse.json(Json.obj("status", 1, "msg", "add".equals(action) ? "添加成功" : "修改成功",
                            "aId", target.get("aId")));
                }
                case "is_default": {
                    if (target == null) {
                        return status(0, "该地址不存在");
                    }
                    for (Map<String, Object> address : mine) {
                        address.put("isDefault", address == target ? 1 : 0);
                    }
                    return status(1, "已设为默认地址");
                }
                case "del": {
                    if (target == null) {
                        return status(0, "该地址不存在");
                    }
                    Json.list(data.get("addresses")).remove(target);
                    mine.remove(target);
                    if (Json.num(target.get("isDefault"), 0) == 1 && !mine.isEmpty()) {
                        mine.get(0).put("isDefault", 1);
                    }
                    return status(1, "删除成功");
                }
                default:
                    return status(0, "未知操作");
            }
        }
    }
}
