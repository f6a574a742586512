/*
 * Saves Position records per string key in a SharedPreferences file. keepPosition only buffers a
 * Position in a static map. flush writes one buffered entry and close writes and drops them all,
 * each as one comma-separated string under its key. getPosition parses that string back into a new
 * Position. open must be called first, because every write and read goes through the preferences
 * it sets.
 */
package com.dorrorel.kc.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PositionUtils {
    private static final String TAG = PositionUtils.class.getSimpleName();
    private static final String STR_COM = ",";
    /**
     * Static, so every PositionUtils instance shares the file chosen by the latest open call.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Six comma-separated fields in the order type, lastVisible, index, x, y, isFinal, which
     * getPosition reads back in the same order; for example type 3, lastVisible 10, index 2, x 0,
     * y -120, not final gives 3,10,2,0,-120,false.
     */
    private static final String KEEP_MASK = "%1$s,%2$s,%3$s,%4$s,%5$s,%6$s";
    /**
     * Pending positions not yet written, shared by all instances and emptied by flush and close.
     */
    private static HashMap<String, Position> mPosMap = new HashMap<>();



    public void open(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void close() {
        Set<Map.Entry<String, Position>> entries = mPosMap.entrySet();
        Iterator<Map.Entry<String, Position>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Position> next = iterator.next();
            String key = next.getKey();
            Position value = next.getValue();
            flushPosition(key, value);
            // Removing through the iterator empties the map while looping, without a
            // ConcurrentModificationException.
            iterator.remove();
            Logger.i(TAG, "close,key = " + key + "," + value.toString());
        }
    }


    public void keepPosition(String key, Position position) {
        // A later keep with the same key replaces the earlier pending value.
        mPosMap.put(key, position);
        Logger.i(TAG, "keep key = " + key + "," + position.toString());
    }

    public Position getPosition(String key) {
        // Reads only the file, so a position that was kept but not yet flushed is not returned.
        String strPos = mSharedPreferences.getString(key, null);
        Position position = new Position();
        if (!TextUtils.isEmpty(strPos)) {
            String[] split = strPos.split(STR_COM);
            // Any split other than exactly six fields leaves the default Position with zeros and
            // false; a non-numeric field throws NumberFormatException.
            if (split != null && split.length == 6) {
                // type is stored as a long, so it is parsed as a long.
                long type = Long.parseLong(split[0]);
                int lastVisible = Integer.parseInt(split[1]);
                int index = Integer.parseInt(split[2]);
                int x = Integer.parseInt(split[3]);
                int y = Integer.parseInt(split[4]);
                // Any text other than true, ignoring case, reads as false.
                boolean isFinal = Boolean.valueOf(split[5]);
                position.setType(type);
                position.setLastVisible(lastVisible);
                position.setIndex(index);
                position.setPositionX(x);
                position.setPositionY(y);
                position.setFinal(isFinal);
            }
        }
        Logger.i(TAG, "get position: key = " + key + "," + position.toString());
        return position;
    }

    public void flush(String tag) {
        Position position = mPosMap.get(tag);
        flushPosition(tag, position);
        // A tag with nothing kept is skipped by flushPosition, and this remove then does nothing.
        mPosMap.remove(tag);
    }

    private void flushPosition(String key, Position value) {
        // Empty keys and null positions are never written; commit writes synchronously before
        // returning.
        if (!TextUtils.isEmpty(key) && value != null) {
            String position = String.format(KEEP_MASK, value.getType(), value.getLastVisible(), value.getIndex(), value
                    .getPositionX(), value.getPositionY(), value
                    .isFinal());
            mSharedPreferences.edit().putString(key, position).commit();
        }
    }

    /**
     * The type Position.
     */
    public static class Position extends SimpleSubstance {
        private long type;
        private int positionX;
        private int positionY;
        private int lastVisible;
        private int index;
        private boolean isFinal;

        public long getType() {
            return type;
        }

        public void setType(long type) {
            this.type = type;
        }

        public int getPositionX() {
            return positionX;
        }

        public void setPositionX(int positionX) {
            this.positionX = positionX;
        }

        public int getPositionY() {
            return positionY;
        }

        public void setPositionY(int positionY) {
            this.positionY = positionY;
        }

        public int getLastVisible() {
            return lastVisible;
        }

        public void setLastVisible(int lastVisible) {
            this.lastVisible = lastVisible;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isFinal() {
            return isFinal;
        }

        public void setFinal(boolean isFinal) {
            this.isFinal = isFinal;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "type=" + type +
                    ", lastVisible=" + lastVisible +
                    ", index=" + index +
                    ", positionX=" + positionX +
                    ", positionY=" + positionY +
                    '}';
        }
    }
}
