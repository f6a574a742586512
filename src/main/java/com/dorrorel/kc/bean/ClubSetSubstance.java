/*
 * Wraps a lazily created list of ClubSubstance entries behind the ListMethods operations, so
 * callers can add, look up, remove and count clubs without first checking for a null list. Adding
 * methods create the list on demand. Read and remove methods treat a missing list as empty and
 * return null, false or 0 instead of throwing.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.ListMethods;
import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

public class ClubSetSubstance extends SimpleSubstance implements ListMethods<ClubSetSubstance.ClubSubstance,ClubSetSubstance>{
    private ArrayList<ClubSubstance> clubs;

    public ArrayList<ClubSubstance> getClubs() {
        return clubs;
    }

    public void setClubs(ArrayList<ClubSubstance> clubs) {
        this.clubs = clubs;
    }

    /**
     * 添加单个的ClubSubstance到clubs中
     */
    @Override
    public void add(ClubSubstance clubSubstance) {
        // Null clubs are ignored, so this method never puts null into the list.
        if(clubSubstance == null) return;
        createClubs();
        clubs.add(clubSubstance);
    }

    /**
     * 指定位置插入俱乐部信息
     */
    @Override
    public void add(int position, ClubSubstance clubSubstance) {
        if(clubSubstance == null) return;
        createClubs();
        clubs.add(position,clubSubstance);
    }

    @Override
    public void addAll(ClubSetSubstance clubSetSubstance) {
        // Entries are appended as they are, with no id check, so the same id can end up in the
        // list twice.
        if(clubSetSubstance == null || clubSetSubstance.clubs == null) return;
        createClubs();
        clubs.addAll(clubSetSubstance.clubs);
    }

    /**
     * 指定位置从clubs中得到ClubSubstance
     */
    @Override
    public ClubSubstance get(int position) {
        // Positions past the end give null: with three clubs, position 3 returns null and position
        // 2 returns the last club.
        if(clubs == null || position > size()-1) return null;

        return clubs.get(position);
    }

    @Override
    public boolean remove(ClubSubstance clubSubstance) {
        if(clubSubstance == null || clubs == null) return false;

        return clubs.remove(clubSubstance);
    }

    @Override
    public ClubSubstance remove(int position) {
        if (clubs == null || position > size()-1 ) return null;

        return clubs.remove(position);
    }

    @Override
    public void clear() {
        if (clubs == null) return;
        clubs.clear();
    }

    @Override
    public int size() {
        return clubs == null ? 0 : clubs.size();
    }

    /**
     * 是否存在该ClubSubstance
     *
     * @param clubSubstance
     *            俱乐部
     */
    @Override
    public boolean contains(ClubSubstance clubSubstance) {
        if(clubs == null || clubs.size() == 0) return false;

        for(ClubSubstance clubSubstance1:clubs){
            // Clubs match by id rather than by equals, so two separate objects with the same id
            // count as contained.
            if(clubSubstance1.getId() == clubSubstance.getId()){
                return true;
            }
        }
        return false;
    }

    private void createClubs() {
        if (clubs == null) clubs = new ArrayList<ClubSubstance>();
    }

    public static class ClubSubstance extends SimpleSubstance{

    }
}
