package com.dorrorel.kc.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * The calls the app makes on its way up: version check, recommended apps, the data stamps that
 * tell it whether its caches are still good, the car brand tree and the product types.
 * Data: seed/core.json (versions, apps), seed/carport.json (brands), seed/products.json (types).
 */
public class CoreApi implements Endpoints {

    @Override
    public void register(ApiServer server) {
        server.get("/version/android_kc.php", this::version);
        server.get("/interface/kc/GetMoreApps.php", this::moreApps);
        server.get("/interface/kc/GetAppNewTime.php", this::productStamp);
        server.get("/interface/kc/GetProductTypeListTimeStamp.php", this::productTypeStamp);
        server.get("/interface/kc/GetProductTypeList.php", this::productTypes);
        server.get("/interface/kc/GetBrands.php", this::brands);
        // newcar host: index.php?r=service/IphoneApi/APPCacheTime&operation=2
        server.get("/auto/index.php", this::newcarIndex);
    }

    /**
     * The newest version: {"ver","url","showumeng","versionCode","updateContent"}.
     */
    private ApiResponse version(ApiRequest request) {
        Map<String, Object> core = Seed.part("core");
        synchronized (core) {
            Map<String, Object> newest = null;
            for (Map<String, Object> version : Json.maps(core.get("versions"))) {
                if (newest == null || Json.num(version.get("versionCode"), 0) > Json.num(newest.get("versionCode"), 0)) {
                    newest = version;
                }
            }
            if (newest == null) {
                return ApiResponse.notFound();
            }
            return ApiResponse.json(Json.obj(
                    "ver", newest.get("ver"),
                    "url", newest.get("url"),
                    "showumeng", Json.num(newest.get("showumeng"), 0),
                    "versionCode", Json.num(newest.get("versionCode"), 0),
                    "updateContent", Json.str(newest.get("updateContent"), "")));
        }
    }

    /**
     * A top-level array of {"picUrl","appName","appUrl"}.
     */
    private ApiResponse moreApps(ApiRequest request) {
        Map<String, Object> core = Seed.part("core");
        List<Object> out = new ArrayList<Object>();
        synchronized (core) {
            for (Map<String, Object> app : Json.maps(core.get("apps"))) {
                out.add(Json.obj(
                        "picUrl", Json.str(app.get("picUrl"), ""),
                        "appName", Json.str(app.get("appName"), ""),
                        "appUrl", Json.str(app.get("appUrl"), "")));
            }
        }
        return ApiResponse.json(out);
    }

    /**
     * Plain text: the stamp of the product data; a change makes the app drop its product cache.
     */
    private ApiResponse productStamp(ApiRequest request) {
        return ApiResponse.text(String.valueOf(Seed.stamp("products", "products")));
    }

    /**
     * Plain text: the stamp of the product types; a change makes the app reload them.
     */
    private ApiResponse productTypeStamp(ApiRequest request) {
        return ApiResponse.text(String.valueOf(Seed.stamp("products", "types")));
    }

    /**
     * {"tList":[{"tId","tName","tImgUrl"}]}.
     */
    private ApiResponse productTypes(ApiRequest request) {
        Map<String, Object> products = Seed.part("products");
        List<Object> list = new ArrayList<Object>();
        synchronized (products) {
            for (Map<String, Object> type : Json.maps(products.get("types"))) {
                list.add(Json.obj(
                        "tId", Json.num(type.get("id"), 0),
                        "tName", Json.str(type.get("name"), ""),
                        "tImgUrl", Json.str(type.get("icon"), "")));
            }
        }
        return ApiResponse.json(Json.obj("tList", list));
    }

    private ApiResponse newcarIndex(ApiRequest request) {
        if ("service/IphoneApi/APPCacheTime".equals(request.param("r"))) {
            // {"time": stamp of the brand tree}; a newer time makes the app drop its cached brands
            return ApiResponse.json(Json.obj("time", Seed.stamp("carport", "brands")));
        }
        return ApiResponse.notFound();
    }

    /**
     * The brand tree grouped by initial letter:
     * {"letterNum","letters":[{"letter","brandNum","brands":[{"id","name","icon","subBrandNum",
     * "subBrands":[{"subBrandId","subBrandName","seriesNum","series":[{"id","name","icon"}]}]}]}]}.
     */
    private ApiResponse brands(ApiRequest request) {
        Map<String, Object> carport = Seed.part("carport");
        Map<String, List<Object>> byLetter = new TreeMap<String, List<Object>>();
        synchronized (carport) {
            for (Map<String, Object> brand : Json.maps(carport.get("brands"))) {
                List<Object> subBrands = new ArrayList<Object>();
                for (Map<String, Object> subBrand : Json.maps(brand.get("subBrands"))) {
                    List<Object> series = new ArrayList<Object>();
                    for (Map<String, Object> one : Json.maps(subBrand.get("series"))) {
                        series.add(Json.obj(
                                "id", Json.num(one.get("id"), -1),
                                "name", Json.str(one.get("name"), ""),
                                "icon", Json.str(one.get("icon"), "")));
                    }
                    subBrands.add(Json.obj(
                            "subBrandId", String.valueOf(Json.num(subBrand.get("id"), -1)),
                            "subBrandName", Json.str(subBrand.get("name"), ""),
                            "seriesNum", series.size(),
                            "series", series));
                }
                String letter = Json.str(brand.get("letter"), "#").toUpperCase(Locale.ROOT);
                List<Object> group = byLetter.get(letter);
                if (group == null) {
                    group = new ArrayList<Object>();
                    byLetter.put(letter, group);
                }
                group.add(Json.obj(
                        "id", String.valueOf(Json.num(brand.get("id"), -1)),
                        "name", Json.str(brand.get("name"), ""),
                        "icon", Json.str(brand.get("icon"), ""),
                        "subBrandNum", subBrands.size(),
                        "subBrands", subBrands));
            }
        }
        List<Object> letters = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> group : byLetter.entrySet()) {
            letters.add(Json.obj(
                    "brandNum", group.getValue().size(),
                    "letter", group.getKey(),
                    "brands", group.getValue()));
        }
        return ApiResponse.json(Json.obj("letterNum", letters.size(), "letters", letters));
    }
}
