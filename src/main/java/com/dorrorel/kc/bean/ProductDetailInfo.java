/*
 * Parses a single product's detail JSON into fields and keeps the list of users who liked it,
 * which the like and unlike actions then edit in place. analyse reads every field in one pass and
 * maps null keys to neutral defaults; for several counters it also maps the value -1 to a default.
 * The image key may hold either an array or a plain string, and both end up in one list of URLs.
 * Liked-user entries become FavoriteInfo inner objects. addFavoriteUser puts a new one at the
 * front, and deleteFavoriteUser drops entries matching the logged-in user's id.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.utils.LoginInfoUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailInfo extends SimpleSubstance {
    /**
     * These key names are package-private instance fields, not static, and analyse reads the JSON
     * through them.
     */
    String TAG_TOTAL_NUM = "pcTotalNum"; // 总量
    String TAG_REMAIN_NUM = "pcRemainNum";// 剩余量
    String TAG_END_DATE = "pcEndDate";// 免单结束时间
    String TAG_END_RESULT = "pcEndResult";// 免单结果
    String TAG_FREE_STATUS = "pcStatus"; // 免单状态
    String TAG_SALE_STATUS = "pcSaleStatus"; // 销售状态
    String TAG_IMAGE_URL = "pcImageUrl";// 商品图片链接
    String TAG_PRODUCT_NAME = "pcName";// 商品名
    String TAG_PRODUCT_INTRODUCE = "pcIntro"; // 商品介绍
    String TAG_FAVORITE_NUM = "pcFavoriteNum"; // 喜欢数量
    String TAG_FAVORITE_PRICE = "pcPrice";// 喜欢时价格
    String TAG_PRICE_DATE = "pcPriceDate";// 喜欢时间
    String TAG_BUY_URL = "pcBuyUrl";// 购买url
    String TAG_FAVORITE_ARR = "pcFavoriteArr"; // 已喜欢者信息
    String TAG_FAVORITE_STATUS = "pcFavoriteStatus"; // 是否已经喜欢
    String TAG_UID = "uId";// 用户ID
    String TAG_ICON = "uIcon";// 用户头像URL

    //销售状态定义
    public static final int SALE_STATUS_NORMAL = 1; // 正常
    public static final int SALE_STATUS_DELETED = 2; // 已删除
    public static final int SALE_STATUS_OUT_OF_STOCKS = 3; // 断货

    private int pcTotalNum; //总数量
    private int pcRemainNum; //剩余数量
    private String pcEndDate; //免单结束日期
    private int pcEndResult;//免单结果
    /**
     * Filled from the "pcStatus" key, not from a key of its own name.
     */
    private int pcRobStatus;//该产品抢购状态
    private int pcSaleStatus;
    private boolean isFavorite; // 是否喜欢
    private int pcFavoriteNum; // 该产品喜欢人数
    private double pcPrice; //收藏时价格
    private String pcPriceDate;//收藏时间
    private String pcBuyUrl; //  购买地址
    private ArrayList<String> pcImageUrl; // 该产品的一系列图片
    private String pcName;//该产品的名字
    private String pcIntro;//该产品的介绍
    private LinkedList<FavoriteInfo> favoriteInfos;
    @Override
    public ProductDetailInfo analyse(Object... objects) throws JSONException {
        JSONObject jsonObject = new JSONObject((String) objects[0]);
        // A missing value and an explicit -1 both become 0: -1 gives 0 and 5 stays 5.
        setPcTotalNum(jsonObject.isNull(TAG_TOTAL_NUM)||jsonObject.getInt(TAG_TOTAL_NUM)==-1 ? 0 : jsonObject.getInt(TAG_TOTAL_NUM));
        setPcRemainNum(jsonObject.isNull(TAG_REMAIN_NUM)||jsonObject.getInt(TAG_REMAIN_NUM)==-1 ? 0 : jsonObject.getInt(TAG_REMAIN_NUM));
        setPcEndDate(jsonObject.isNull(TAG_END_DATE) ? "" : jsonObject.getString(TAG_END_DATE));
        setPcEndResult(jsonObject.isNull(TAG_END_RESULT) ? -1 : jsonObject.getInt(TAG_END_RESULT));
        setPcRobStatus(jsonObject.isNull(TAG_FREE_STATUS) ? -1 : jsonObject.getInt(TAG_FREE_STATUS));
        // A missing sale status becomes 0, which matches none of the SALE_STATUS_ constants, so it
        // can be told apart from a real state.
        setPcSaleStatus(jsonObject.isNull(TAG_SALE_STATUS) ? 0 : jsonObject.getInt(TAG_SALE_STATUS));
        setPcName(jsonObject.isNull(TAG_PRODUCT_NAME) ? "" : jsonObject.getString(TAG_PRODUCT_NAME));
        setPcIntro(jsonObject.isNull(TAG_PRODUCT_INTRODUCE) ? "" : jsonObject.getString(TAG_PRODUCT_INTRODUCE));
        setPcFavoriteNum(jsonObject.isNull(TAG_FAVORITE_NUM)||jsonObject.getInt(TAG_FAVORITE_NUM)==-1? 0 : jsonObject.getInt(TAG_FAVORITE_NUM));
        // The price is compared as a double against -1, so -1.0 maps to 0.0 just as a missing
        // value does.
        setPcPrice(jsonObject.isNull(TAG_FAVORITE_PRICE)||jsonObject.getDouble(TAG_FAVORITE_PRICE)==-1 ? 0.0 : jsonObject.getDouble(TAG_FAVORITE_PRICE));
        setPcPriceDate(jsonObject.isNull(TAG_PRICE_DATE) ? "" : jsonObject.getString(TAG_PRICE_DATE));
        setPcBuyUrl(jsonObject.isNull(TAG_BUY_URL) ? "" : jsonObject.getString(TAG_BUY_URL));
        // Only 1 marks the product as liked by the current user; any other value or a missing key
        // means not liked.
        int favoriteStatus = jsonObject.isNull(TAG_FAVORITE_STATUS) ? 0 : jsonObject.getInt(TAG_FAVORITE_STATUS);
        setFavorite(favoriteStatus == 1);
        // 图片既可能是数组，也可能是单个字符串
        JSONArray array = jsonObject.isNull(TAG_IMAGE_URL) ? null : jsonObject.optJSONArray(TAG_IMAGE_URL);
        // optJSONArray above returns null when the value is not an array, which sends a plain
        // string to the else branch. The list is rebuilt on every call, so after analyse it is
        // never null and holds at least one entry.
        pcImageUrl = new ArrayList<>();
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                pcImageUrl.add(array.getString(i));
            }
        } else {
            String url = jsonObject.isNull(TAG_IMAGE_URL) ? "" : jsonObject.getString(TAG_IMAGE_URL);
            // A missing image still adds one empty string, so no "pcImageUrl" gives a list of size
            // 1 holding "".
            pcImageUrl.add(url);
        }

        if(!jsonObject.isNull(TAG_FAVORITE_ARR)){
            JSONArray jsonArray = jsonObject.getJSONArray(TAG_FAVORITE_ARR);
            // An empty array leaves favoriteInfos untouched, so it stays null on a fresh object.
            if(jsonArray.length()>0){
                LinkedList<FavoriteInfo> infos = new LinkedList<>();
                for(int i = 0 ; i < jsonArray.length();i++){
                    FavoriteInfo favoriteInfo = new FavoriteInfo();
                    // Each element is cast to JSONObject, so an entry that is not an object throws
                    // ClassCastException.
                    JSONObject favoriteInfojsonObject = (JSONObject) jsonArray.get(i);
                    favoriteInfo.setuId(favoriteInfojsonObject.isNull(TAG_UID) ? -1 : favoriteInfojsonObject.getInt(TAG_UID));
                    favoriteInfo.setuIcon(favoriteInfojsonObject.isNull(TAG_ICON) ? "" : favoriteInfojsonObject.getString(TAG_ICON));
                    infos.add(favoriteInfo);
                }
                this.setFavoriteInfos(infos);
            }

        }

        return this;
    }

    public int getPcTotalNum() {
        return pcTotalNum;
    }

    public void setPcTotalNum(int pcTotalNum) {
        this.pcTotalNum = pcTotalNum;
    }

    public int getPcRemainNum() {
        return pcRemainNum;
    }

    public void setPcRemainNum(int pcRemainNum) {
        this.pcRemainNum = pcRemainNum;
    }

    public ArrayList<String> getPcImageUrl() {
        return pcImageUrl;
    }

    public void setPcImageUrl(ArrayList<String> pcImageUrl) {
        this.pcImageUrl = pcImageUrl;
    }

    public String getPcName() {
        return pcName;
    }

    public void setPcName(String pcName) {
        this.pcName = pcName;
    }

    public String getPcIntro() {
        return pcIntro;
    }

    public void setPcIntro(String pcIntro) {
        this.pcIntro = pcIntro;
    }

    public int getPcFavoriteNum() {
        return pcFavoriteNum;
    }

    public void setPcFavoriteNum(int pcFavoriteNum) {
        this.pcFavoriteNum = pcFavoriteNum;
    }

    public double getPcPrice() {
        return pcPrice;
    }

    public void setPcPrice(double pcPrice) {
        this.pcPrice = pcPrice;
    }

    public String getPcPriceDate() {
        return pcPriceDate;
    }

    public void setPcPriceDate(String pcPriceDate) {
        this.pcPriceDate = pcPriceDate;
    }

    public String getPcBuyUrl() {
        return pcBuyUrl;
    }

    public void setPcBuyUrl(String pcBuyUrl) {
        this.pcBuyUrl = pcBuyUrl;
    }

    public LinkedList<FavoriteInfo> getFavoriteInfos() {
        return favoriteInfos;
    }

    public void setFavoriteInfos(LinkedList<FavoriteInfo> favoriteInfos) {
        this.favoriteInfos = favoriteInfos;
    }

    public int getPcRobStatus() {
        return pcRobStatus;
    }

    public void setPcRobStatus(int pcRobStatus) {
        this.pcRobStatus = pcRobStatus;
    }

    public String getPcEndDate() {
        return pcEndDate;
    }

    public void setPcEndDate(String pcEndDate) {
        this.pcEndDate = pcEndDate;
    }

    public int getPcEndResult() {
        return pcEndResult;
    }

    public void setPcEndResult(int pcEndResult) {
        this.pcEndResult = pcEndResult;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * This is an inner class, not a static one, so each instance is tied to an enclosing
     * ProductDetailInfo and needs one to be created.
     */
    public class FavoriteInfo extends SimpleSubstance{
        private int uId;
        private String uIcon;

        public int getuId() {
            return uId;
        }

        public void setuId(int uId) {
            this.uId = uId;
        }

        public String getuIcon() {
            return uIcon;
        }

        public void setuIcon(String uIcon) {
            this.uIcon = uIcon;
        }
    }

    public int getPcSaleStatus() {
        return pcSaleStatus;
    }

    public void setPcSaleStatus(int pcSaleStatus) {
        this.pcSaleStatus = pcSaleStatus;
    }

    /**
     * Keeps the newest liker first. A null list is created holding the info, an empty list simply
     * receives it, and a non-empty list gets it at index 0.
     */
    public void addFavoriteUser(FavoriteInfo info){
        if(favoriteInfos==null) {
            LinkedList<FavoriteInfo> favoriteInfoList = new LinkedList<>();
            favoriteInfoList.add(info);
            this.setFavoriteInfos(favoriteInfoList);
        }else if(favoriteInfos.size()==0) {
            favoriteInfos.add(info);

        }else {
            favoriteInfos.add(0,info);
        }
    }
    //取消喜欢，找出自己的uid。在喜欢人数中删除自己
    public void deleteFavoriteUser(){
        for (int i = 0 ; i < favoriteInfos.size();i++){
            FavoriteInfo info = favoriteInfos.get(i);
            // Each entry's uId is compared with the logged-in user's id from LoginInfoUtils,
            // converted through Integer.valueOf.
            if(info.getuId()==Integer.valueOf(LoginInfoUtils.getUid())){
                favoriteInfos.remove(info);
            }
        }
    }
}
