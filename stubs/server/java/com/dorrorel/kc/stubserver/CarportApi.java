package com.dorrorel.kc.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * The carport's calls: cars of a series and their parameters, the violation query with its rule
 * time and query conditions (the latter on the fixed IP the app names), dealers of a car near a
 * city, and the city of a position. The brand tree is CoreApi's.
 * Data: seed/carport.json (brands, seriesInfo, vehicles, ruleTime, queryConditions, cities, dealers).
 */
public class CarportApi implements Endpoints {

    /** The fixed address the app asks for the query conditions. */
    static final String CONDITION_HOST = "203.0.113.17";

    @Override
    public void register(ApiServer server) {
        server.get("/interface/kc/GetSeriesInfoByPSeriesNew.php", this::seriesCars);
        server.get("/interface/kc/GetCarDetailById.php", this::carDetail);
        server.get("/interface/kc/GetBreakRules.php", this::breakRules);
        server.get("/interface/kc/GetBreakRuleTime.php", this::ruleTime);
        server.get(CONDITION_HOST, "/InputsCondition.aspx", this::queryConditions);
        server.any("/interface/kc/GetDealersByCarId.php", this::dealers);
        server.get("/interface/kc/GetCityInfo.php", this::cityInfo);
    }

    /**
     * The cars of a series grouped by model year: {"name","clubid","clubName","subSeries":[{"seriesId",
     * "seriesName","carNum","cars":[{"id","name","engine","transmission","guidePrice"}]}]}. A series
     * without cars answers its name and an empty subSeries; an unknown series an empty name.
     */
    private ApiResponse seriesCars(ApiRequest request) {
        long seriesId = request.longParam("pseriesId", -1);
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            String name = "";
            for (Map<String, Object> brand : Json.maps(carport.get("brands"))) {
                for (Map<String, Object> subBrand : Json.maps(brand.get("subBrands"))) {
                    for (Map<String, Object> series : Json.maps(subBrand.get("series"))) {
                        if (Json.num(series.get("id"), -1) == seriesId) {
                            name = Json.str(series.get("name"), "");
                        }
                    }
                }
            }
            Map<String, Object> info = seriesInfo(carport, seriesId);
            Map<String, List<Object>> byYear = new LinkedHashMap<String, List<Object>>();
            for (Map<String, Object> car : Json.maps(info.get("cars"))) {
                String year = Json.str(car.get("subSeries"), "");
                if (!byYear.containsKey(year)) {
                    byYear.put(year, new ArrayList<Object>());
                }
                byYear.get(year).add(Json.obj(
                        "id", Json.num(car.get("id"), -1),
                        "name", Json.str(car.get("name"), ""),
                        "engine", Json.str(car.get("engine"), ""),
                        "transmission", Json.str(car.get("transmission"), ""),
                        "guidePrice", Json.str(car.get("guidePrice"), "")));
            }
            List<Object> subSeries = new ArrayList<Object>();
            int index = 1;
            for (Map.Entry<String, List<Object>> year : byYear.entrySet()) {
                subSeries.add(Json.obj(
                        "seriesId", index++,
                        "seriesName", year.getKey(),
                        "carNum", year.getValue().size(),
                        "cars", year.getValue()));
            }
            return ApiResponse.json(Json.obj(
                    "name", name,
                    "clubid", Json.str(info.get("clubId"), ""),
                    "clubName", Json.str(info.get("clubName"), ""),
                    "subSeries", subSeries));
        }
    }

    /**
     * The parameters of a car: {"config":[{"typename","result":[{"langname","value"}]}],"country"}
     * (country 1 domestic, 0 imported); 404 for an unknown car.
     */
    private ApiResponse carDetail(ApiRequest request) {
        long carId = request.longParam("carId", -1);
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            for (Map<String, Object> info : Json.maps(carport.get("seriesInfo"))) {
                for (Map<String, Object> car : Json.maps(info.get("cars"))) {
                    if (Json.num(car.get("id"), -1) != carId) {
                        continue;
                    }
                    List<Object> config = Json.arr(
                            Json.obj("typename", "基本参数", "result", Json.arr(
                                    Json.obj("langname", "厂商指导价", "value", Json.str(car.get("guidePrice"), "-")),
                                    Json.obj("langname", "变速箱", "value", Json.str(car.get("transmission"), "-")))),
                            Json.obj("typename", "车身参数", "result", Json.arr(
                                    Json.obj("langname", "车门数", "value", "-"),
                                    Json.obj("langname", "座位数", "value", String.valueOf(Json.num(car.get("seats"), 5))))),
                            Json.obj("typename", "发动机", "result", Json.arr(
                                    Json.obj("langname", "排量", "value", Json.str(car.get("engine"), "-")))));
                    return ApiResponse.json(Json.obj("config", config, "country", Json.num(car.get("country"), 1)));
                }
            }
        }
        return ApiResponse.notFound();
    }

    /**
     * The violations of a plate: {"status","msg","time","bTotalPaid","bTotalMark","bInfoList":[{"bTime",
     * "bReason","bPlace","bPaid","bMark"}]}. Status 0 when the city is not queried, a number the
     * city needs is missing, or the given last digits do not match the registered vehicle; an
     * unregistered plate has no record.
     */
    private ApiResponse breakRules(ApiRequest request) {
        long provinceId = request.longParam("provinceid", -1);
        long cityId = request.longParam("cityid", -1);
        String plate = request.param("hphm", "");
        String engine = given(request.param("engineno"));
        String frame = given(request.param("classno"));
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            Map<String, Object> city = null;
            for (Map<String, Object> province : Json.maps(carport.get("queryConditions"))) {
                for (Map<String, Object> one : Json.maps(province.get("Cities"))) {
                    if (Json.num(province.get("ProvinceID"), -2) == provinceId && Json.num(one.get("CityID"), -2) == cityId) {
                        city = one;
                    }
                }
            }
            if (city == null) {
                return failed("暂不支持该城市的违章查询", now);
            }
            if (Json.num(city.get("CarEngineLen"), 0) != 0 && engine.isEmpty()) {
                return failed("请输入发动机号", now);
            }
            if (Json.num(city.get("CarCodeLen"), 0) != 0 && frame.isEmpty()) {
                return failed("请输入车架号", now);
            }
            List<Object> list = new ArrayList<Object>();
            long paid = 0;
            long mark = 0;
            for (Map<String, Object> vehicle : Json.maps(carport.get("vehicles"))) {
                if (!plate.equalsIgnoreCase(Json.str(vehicle.get("plate"), ""))) {
                    continue;
                }
                if (!Json.str(vehicle.get("engine"), "").toUpperCase().endsWith(engine.toUpperCase())
                        || !Json.str(vehicle.get("frame"), "").toUpperCase().endsWith(frame.toUpperCase())) {
                    return failed("车辆信息与车牌号不符", now);
                }
                for (Map<String, Object> one : Json.maps(vehicle.get("violations"))) {
                    paid += Json.num(one.get("bPaid"), 0);
                    mark += Json.num(one.get("bMark"), 0);
                    list.add(Json.copy(one));
                }
            }
            return ApiResponse.json(Json.obj("status", 1, "msg", "", "time", now,
                    "bTotalPaid", paid, "bTotalMark", mark, "bInfoList", list));
        }
    }

    private static String given(String value) {
        return value == null || value.equals("null") ? "" : value.trim();
    }

    private static ApiResponse failed(String msg, long now) {
        return ApiResponse.json(Json.obj("status", 0, "msg", msg, "time", now, "bTotalPaid", 0, "bTotalMark", 0));
    }

    /**
     * {"time": the date of the newest query conditions}.
     */
    private ApiResponse ruleTime(ApiRequest request) {
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            return ApiResponse.json(Json.obj("time", Json.str(carport.get("ruleTime"), "")));
        }
    }

    /**
     * The numbers each city needs for a query, a top-level array of provinces with their Cities
     * (the shape of the app's illegal_query_city.txt).
     */
    private ApiResponse queryConditions(ApiRequest request) {
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            return ApiResponse.json(Json.copy(carport.get("queryConditions")));
        }
    }

    /**
     * The dealers of the car's brand in a city: {"dealers":[{"saleName","saleVIP","saleAddr",
     * "saleLatitude","saleLongitude","saleTel","ext"}]}.
     */
    private ApiResponse dealers(ApiRequest request) {
        long cityId = request.longParam("cityId", -1);
        long seriesId = request.longParam("seriesId", -1);
        Map<String, Object> carport = Seed.part("carport");
        List<Object> out = new ArrayList<Object>();
        synchronized (carport) {
            long brandId = -1;
            for (Map<String, Object> brand : Json.maps(carport.get("brands"))) {
                for (Map<String, Object> subBrand : Json.maps(brand.get("subBrands"))) {
                    for (Map<String, Object> series : Json.maps(subBrand.get("series"))) {
                        if (Json.num(series.get("id"), -2) == seriesId) {
                            brandId = Json.num(brand.get("id"), -1);
                        }
                    }
                }
            }
            for (Map<String, Object> dealer : Json.maps(carport.get("dealers"))) {
                if (Json.num(dealer.get("brandId"), -2) == brandId && Json.num(dealer.get("cityId"), -2) == cityId) {
                    out.add(Json.obj(
                            "saleName", Json.str(dealer.get("name"), ""),
                            "saleVIP", Json.num(dealer.get("vip"), 0),
                            "saleAddr", Json.str(dealer.get("addr"), ""),
                            "saleLatitude", dealer.get("lat"),
                            "saleLongitude", dealer.get("lng"),
                            "saleTel", Json.str(dealer.get("tel"), ""),
                            "ext", Json.str(dealer.get("ext"), "0")));
                }
            }
        }
        return ApiResponse.json(Json.obj("dealers", out));
    }

    /**
     * The city nearest to a position: {"cityId","cityName"}.
     */
    private ApiResponse cityInfo(ApiRequest request) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(request.param("lat", ""));
            lng = Double.parseDouble(request.param("lng", ""));
        } catch (NumberFormatException e) {
            return ApiResponse.status(400, "lat and lng needed");
        }
        Map<String, Object> carport = Seed.part("carport");
        synchronized (carport) {
            Map<String, Object> nearest = null;
            double best = Double.MAX_VALUE;
            for (Map<String, Object> city : Json.maps(carport.get("cities"))) {
                double dLat = ((Number) city.get("lat")).doubleValue() - lat;
                double dLng = ((Number) city.get("lng")).doubleValue() - lng;
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = city;
                }
            }
            if (nearest == null) {
                return ApiResponse.notFound();
            }
            return ApiResponse.json(Json.obj("cityId", Json.num(nearest.get("cityId"), -1),
                    "cityName", Json.str(nearest.get("cityName"), "")));
        }
    }

    private static Map<String, Object> seriesInfo(Map<String, Object> carport, long seriesId) {
        for (Map<String, Object> info : Json.maps(carport.get("seriesInfo"))) {
            if (Json.num(info.get("seriesId"), -2) == seriesId) {
                return info;
            }
        }
        return Json.map(null);
    }
}
