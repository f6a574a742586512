/*
 * Holds a user's favorite products parsed from a JSON response, kept both as a map keyed by
 * product id and as a list in arrival order. analyse fills both collections from the
 * "favoriteList" array and reads the total from "favoriteTotal". When the set's type equals
 * Constants.MINE_KEY_TYPE.MINE_TYPE_SELF, it also passes the map to
 * FavoriteDbController.deleteAndInsert and hands this instance to FavoriteHolder. add and addAll
 * create both collections on first use and grow them together, contains checks a product id
 * against the map, and clear empties both without discarding them.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.ui.holder.FavoriteHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSetSubstance extends SimpleSubstance {

    public static final String JSON_SUM = "favoriteTotal";
    private static final String JSON_FAVORITELIST = "favoriteList";

    public static final String JSON_PTYPE = "pType";
    private static final String JSON_PID = "pId";
    private static final String JSON_PIMAGE_URL = "pImgUrl";


    /**
     * The list keeps every entry in order, duplicates included, while the map keeps one entry per
     * id with the later one winning; adding two items with id 7 leaves the list at 2 entries and
     * the map at 1.
     */
    private List<FavoriteSubstance> favoriteSubstanceList;
    private HashMap<Long, FavoriteSubstance> favorites;
    private int favoriteTotal;
    /**
     * Set by the constructor; analyse compares it with MINE_TYPE_SELF to decide whether parsed
     * results are written to the database and the holder.
     */
    private int favoriteType;


    public FavoriteSetSubstance(int type) {
        this.favoriteType = type;
    }

    /**
     * 往收藏set添加新数据
     */
    public void addAll(FavoriteSetSubstance favoriteSubstance) {
        // Does nothing when the other set or its map is null; the other set's list must be
        // non-null whenever its map is, because it is appended as a whole.
        if (favoriteSubstance != null) {
            if (favoriteSubstance.getFavorites() != null) {
                if (favorites == null) {
                    favorites = new HashMap<Long, FavoriteSubstance>();
                }
                if(favoriteSubstanceList==null){
                    favoriteSubstanceList = new ArrayList<>();
                }
                HashMap<Long, FavoriteSubstance> otherFavorites = favoriteSubstance.getFavorites();
                // Merging the maps overwrites entries with the same id, while the list below
                // simply appends, so the two can differ in size afterwards.
                favorites.putAll(otherFavorites);
                favoriteSubstanceList.addAll(favoriteSubstance.getFavoriteSubstanceList());
            }
        }
    }

    /**
     * A null argument is ignored; otherwise both collections are created if needed.
     */
    public void add(FavoriteSubstance favoriteSubstance) {
        if (favoriteSubstance != null) {
            if (favorites == null) {
                favorites = new HashMap<Long, FavoriteSubstance>();
            }
            if (favoriteSubstanceList == null) {
                favoriteSubstanceList = new ArrayList<>();
            }
            // Both the map and the list are updated here.
            favorites.put(favoriteSubstance.getId(), favoriteSubstance);
            favoriteSubstanceList.add(favoriteSubstance);
        }
    }

    public boolean contains(ProductSet.Product product) {
        // Returns false if nothing has been added or parsed yet, because the map is still null then.
        return product == null || favorites == null ? false : favorites.containsKey(Long.valueOf(product.getId()));
    }

    /**
     * The collections stay allocated so later adds reuse them; favoriteTotal is left unchanged.
     */
    public void clear() {
        if (favorites != null) favorites.clear();
        if (favoriteSubstanceList != null) favoriteSubstanceList.clear();
    }

    @Override
    public FavoriteSetSubstance analyse(Object... objs) throws JSONException {
        // The first argument must be the response body as a String.
        JSONObject json = new JSONObject((String) objs[0]);
        // A missing or null total becomes 0.
        favoriteTotal = json.isNull(JSON_SUM) ? 0 : json.getInt(JSON_SUM);
        if (!json.isNull(JSON_FAVORITELIST)) {
            JSONArray list = json.getJSONArray(JSON_FAVORITELIST);
            // Both collections are replaced rather than merged, but only when the list key is
            // present; otherwise the previous contents remain.
            favorites = new HashMap<Long, FavoriteSetSubstance.FavoriteSubstance>();
            favoriteSubstanceList = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                FavoriteSubstance favoriteSubstance;
                JSONObject tmp = list.getJSONObject(i);
                favoriteSubstance = new FavoriteSubstance();
                // An entry without pId gets id -1, so several such entries collapse into one map
                // entry under -1 while all of them stay in the list.
                favoriteSubstance.setId(tmp.isNull(JSON_PID) ? -1 : tmp.getInt(JSON_PID));
                favoriteSubstance.setImageUrl(tmp.isNull(JSON_PIMAGE_URL) ? "" : tmp.getString(JSON_PIMAGE_URL));
                favoriteSubstance.setpType(tmp.isNull(JSON_PTYPE) ? -1 : tmp.getInt(JSON_PTYPE));
                favorites.put(favoriteSubstance.getId(), favoriteSubstance);

                favoriteSubstanceList.add(favoriteSubstance);

            }
            // Only the user's own favorites are persisted and kept; other types stay local to this
            // object.
            if (favoriteType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
                FavoriteDbController controller = new FavoriteDbController();
                controller.deleteAndInsert(favorites);
                FavoriteHolder.getInstance().keep(this);//保留
            }

        }

        return this;
    }

    /**
     * Returns the internal map itself, so changes made through it affect this set.
     */
    public HashMap<Long, FavoriteSubstance> getFavorites() {
        return favorites;
    }

    public int getFavoriteTotal() {
        return favoriteTotal;
    }

    public void setFavoriteTotal(int total) {
        this.favoriteTotal = total;
    }


    public void setFavorites(HashMap<Long, FavoriteSubstance> favorites) {
        this.favorites = favorites;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(int favoriteType) {
        this.favoriteType = favoriteType;
    }

    public List<FavoriteSubstance> getFavoriteSubstanceList() {
        return favoriteSubstanceList;
    }

    public void setFavoriteSubstanceList(List<FavoriteSubstance> favoriteSubstanceList) {
        this.favoriteSubstanceList = favoriteSubstanceList;
    }

    /**
     * One favorite entry: its id comes from SimpleSubstance, plus an image URL and a product type;
     * toString shows only the image URL.
     */
    public static class FavoriteSubstance extends SimpleSubstance {
        private String imageUrl;
        private int pType;

        public int getpType() {
            return pType;
        }

        public void setpType(int pType) {
            this.pType = pType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return "FavoriteSubstance{" +
                    "imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }


}
