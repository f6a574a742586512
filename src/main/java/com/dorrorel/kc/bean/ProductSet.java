/*
 * Parses a product list response into Product entries, tracks the latest time values seen for free
 * and paid products, and marks which products the user has liked. analyse builds a fresh product
 * list and records the top-level time. It then hands this set to FavoriteHolder and sets each
 * product's flag from the holder; queryFavoriteSucceed repeats that per-product check. addAll
 * merges another page into this one, taking its last-page flag and any non-empty time strings. The
 * two time getters never return null.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.interfaces.InterfaceQueryFavoriteDb;
import com.dorrorel.kc.ui.holder.FavoriteHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSet extends SimpleSubstance implements InterfaceQueryFavoriteDb {
  public static final int TYPE_PROGRESS_BAR_HIDEN = 0;
  public static final int TYPE_PROGRESS_BAR_SHOW = 1;
  public static final String TAG_TIME = "time";
  public static final String TAG_LIST = "pList";

  public static final String TAG_ID = "pId";
  public static final String TAG_NAME = "pName";
  public static final String TAG_INTRODUCE = "pIntro";
  public static final String TAG_IMAGE_URL = "pImgUrl";
  public static final String TAG_PRICE = "pPrice";
  public static final String TAG_FAVORITE_NUM = "pFavoriteNum";
  public static final String TAG_TYPE = "pType";

  public static final String TAG_PRODUCT_TIME = "pTime";

  private long time;
  private boolean isFinal;
  /**
   * Holds the pTime of the last free product that carried one, kept as decimal text.
   */
  private String freeTime;
  private String paidTime;

  private ArrayList<Product> products;

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public boolean isFinal() {
    return isFinal;
  }

  public void setFinal(boolean aFinal) {
    isFinal = aFinal;
  }

  public String getFreeTime() {
    // Null is replaced with "" and stored, so later calls see the same empty string.
    if (null == freeTime) {
      freeTime = "";
    }
    return freeTime;
  }

  public void setFreeTime(String freeTime) {
    this.freeTime = freeTime;
  }

  public String getPaidTime() {
    if (null == paidTime) {
      paidTime = "";
    }
    return paidTime;
  }

  public void setPaidTime(String paidTime) {
    this.paidTime = paidTime;
  }

  public ArrayList<Product> getProducts() {
    return products;
  }

  public void setProducts(ArrayList<Product> products) {
    this.products = products;
  }

  public int getCount() {
    return products == null ? 0 : products.size();
  }

  public Product get(int index) {
    // Only a null list gives null; an out-of-range index still throws IndexOutOfBoundsException
    // from the list.
    return products == null ? null : products.get(index);
  }

  public void addAll(ProductSet productSet) {
    if (productSet != null) {
      // Products are merged only into an existing list, so this set must already have been parsed
      // or given a list.
      if (products != null) {
        products.addAll(productSet.getProducts());
      }

      isFinal = productSet.isFinal;

      // Blank time strings from the other page never overwrite values already held here.
      if (!(productSet.paidTime == null || TextUtils.isEmpty(productSet.paidTime))) {
        this.paidTime = productSet.paidTime;
      }

      if (!(productSet.freeTime == null || TextUtils.isEmpty(productSet.freeTime))) {
        this.freeTime = productSet.freeTime;
      }
    }
  }

  public void checkFavorite() {
    // The set is handed to the holder as its InterfaceQueryFavoriteDb, whose queryFavoriteSucceed
    // reapplies the same per-product check.
    FavoriteHolder.getInstance().initialize(this);
    for (Product product : products) {
      product.setFavorite(FavoriteHolder.getInstance().contains(product));
    }
  }

  /**
   * Also overwrites the like count of the product whose id matches. For example, after liking
   * product 42 the caller passes the new count, so the list shows it without reparsing.
   */
  public void checkFavorite(long id, int number) {
    FavoriteHolder.getInstance().initialize(this);
    for (Product product : products) {
      product.setFavorite(FavoriteHolder.getInstance().contains(product));
      if (product.getId() == id) {
        product.setFavoriteNum(number);
      }
    }
  }

  @Override
  public ProductSet analyse(Object... objects) throws JSONException {
    String jsonString = (String) objects[0];
    if (!TextUtils.isEmpty(jsonString)) {
      JSONObject jsonObject = new JSONObject(jsonString);
      // A missing time is stored as -1.
      long timeLong = jsonObject.isNull(TAG_TIME) ? -1 : jsonObject.getLong(TAG_TIME);
      setTime(timeLong);

      JSONArray array = jsonObject.isNull(TAG_LIST) ? null : jsonObject.getJSONArray(TAG_LIST);

      // This replaces any previous list, so analysing a second response into the same object
      // discards earlier products; addAll is the way to merge pages.
      products = new ArrayList<>();
      for (int i = 0; array != null && i < array.length(); i++) {
        JSONObject jsonProduct = array.getJSONObject(i);
        Product product = new Product();

        // Missing numeric fields default to -1 and missing strings to empty.
        product.setId(jsonProduct.isNull(TAG_ID) ? -1 : jsonProduct.getInt(TAG_ID));
        product.setName(jsonProduct.isNull(TAG_NAME) ? "" : jsonProduct.getString(TAG_NAME));

        product.setIntroduce(jsonProduct.isNull(TAG_INTRODUCE) ? "" : jsonProduct.getString(TAG_INTRODUCE));
        product.setImageUrl(jsonProduct.isNull(TAG_IMAGE_URL) ? "" : jsonProduct.getString(TAG_IMAGE_URL));
        product.setPrice(jsonProduct.isNull(TAG_PRICE) ? -1 : jsonProduct.getDouble(TAG_PRICE));
        product.setFavoriteNum(jsonProduct.isNull(TAG_FAVORITE_NUM) ? -1 : jsonProduct.getInt(TAG_FAVORITE_NUM));
        product.setType(jsonProduct.isNull(TAG_TYPE) ? -1 : jsonProduct.getInt(TAG_TYPE));
        // Every type but TYPE_FREE, including -1 for a missing type, is handled as paid.
        if (product.getType() == Product.TYPE_FREE) {
          // 免费
          Long productTime = jsonProduct.isNull(TAG_PRODUCT_TIME) ? -1 : jsonProduct.getLong(TAG_PRODUCT_TIME);
          String time = "";
          // A pTime of 1500 becomes "1500", while a missing one stays -1 and leaves freeTime
          // unchanged, so the last free product with a time wins.
          if (productTime != -1) {
            time = String.valueOf(productTime);
          }
          if (!TextUtils.isEmpty(time)) {
            freeTime = time;
          }
        } else {
          // 付费
          Long productTime = jsonProduct.isNull(TAG_PRODUCT_TIME) ? -1 : jsonProduct.getLong(TAG_PRODUCT_TIME);
          String time = "";
          if (productTime != -1) {
            time = String.valueOf(productTime);
          }
          if (!TextUtils.isEmpty(time)) {
            paidTime = time;
          }
        }

        products.add(product);
      }
      // Favorite flags are set only when the string was non-empty, so an empty response leaves the
      // products as they were.
      checkFavorite();
    }

    return this;
  }

  @Override
  public void queryFavoriteSucceed() {
    for (Product product : products) {
      product.setFavorite(FavoriteHolder.getInstance().contains(product));
    }
  }

  /**
   * This is an inner class, so each Product is bound to the ProductSet that created it.
   */
  public class Product extends SimpleSubstance {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FREE = 1;
    public static final int TYPE_DEFAULT = -1;

    private String name;
    private String introduce;
    private String imageUrl;
    private double price;
    private int favoriteNum;
    private int type; // 0, 1 或 -1
    private boolean isFavorite;
    private int isPbShow;

    @Override
    public String getName() {
      return name;
    }

    @Override
    public void setName(String name) {
      this.name = name;
    }

    public String getIntroduce() {
      return introduce;
    }

    public void setIntroduce(String introduce) {
      this.introduce = introduce;
    }

    public String getImageUrl() {
      return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
    }

    public double getPrice() {
      return price;
    }

    public void setPrice(double price) {
      this.price = price;
    }

    public int getFavoriteNum() {
      return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
      this.favoriteNum = favoriteNum;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public boolean isFavorite() {
      return isFavorite;
    }

    public void setFavorite(boolean favorite) {
      isFavorite = favorite;
    }

    public int getIsPbShow() {
      return isPbShow;
    }

    public void setIsPbShow(int isPbShow) {
      this.isPbShow = isPbShow;
    }

  }

}
