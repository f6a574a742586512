/*
 * Wraps a list of forum type entries behind the ListMethods operations. The list is created only
 * when something is added, and every read or remove treats a null list as empty, returning 0,
 * false or null instead of failing.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.ListMethods;
import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

public class ForumTypeSetSubstance extends SimpleSubstance implements ListMethods<ForumTypeSetSubstance.ForumTypeSubstance, ForumTypeSetSubstance> {
    private ArrayList<ForumTypeSubstance> types;

    public ForumTypeSetSubstance() {
    }

    public ArrayList<ForumTypeSubstance> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<ForumTypeSubstance> types) {
        this.types = types;
    }

    @Override
    public void add(ForumTypeSubstance typeSubstance) {
        if (types == null) types = new ArrayList<ForumTypeSubstance>();
        types.add(typeSubstance);
    }

    @Override
    public void add(int location, ForumTypeSubstance typeSubstance) {
        if (types == null) types = new ArrayList<ForumTypeSubstance>();
        // Follows ArrayList index rules, so location must lie between 0 and size() inclusive.
        types.add(location, typeSubstance);
    }

    @Override
    public void addAll(ForumTypeSetSubstance forumTypeSetSubstance) {
        if (forumTypeSetSubstance != null && forumTypeSetSubstance.getTypes() != null) {
            if (types == null) types = new ArrayList<ForumTypeSetSubstance.ForumTypeSubstance>();
            types.addAll(forumTypeSetSubstance.getTypes());
        }
    }

    @Override
    public ForumTypeSubstance get(int location) {
        // Only the upper bound is checked: an index past the end gives null, while a negative
        // index is passed on to ArrayList.get.
        return types == null || location > size() - 1 ? null : types.get(location);
    }

    @Override
    public boolean remove(ForumTypeSubstance typeSubstance) {
        // Removal uses equals, unlike contains, which compares ids.
        return types == null ? false : types.remove(typeSubstance);
    }

    @Override
    public ForumTypeSubstance remove(int location) {
        return types == null ? null : types.remove(location);
    }

    @Override
    public void clear() {
        if (types != null) types.clear();
    }

    @Override
    public int size() {
        return types == null ? 0 : types.size();
    }

    @Override
    public boolean contains(ForumTypeSubstance typeSubstance) {
        // Matches by id alone, so an entry with id 3 counts as contained even if it is a different
        // object; typeSubstance must be non-null.
        if (types == null || types.size() == 0) return false;
        for (ForumTypeSubstance substance : types) {
            if (substance.getId() == typeSubstance.getId()) return true;
        }
        return false;
    }

    /**
     * Adds nothing beyond what SimpleSubstance holds.
     */
    public static class ForumTypeSubstance extends SimpleSubstance {

    }
}
