/*
 * Models one line of a car insurance cost calculator: a name, a price, selection flags and option
 * levels stored as label and amount pairs. Both constructors build the duty levels, defaulting to
 * index 1, and the jiaoqiang levels, defaulting to level 0. Only the int constructor builds the
 * scratch levels, tiered by purchase price, so setScratchLevel needs that constructor.
 * setDutyLevel and setScratchLevel pick a pair by index and map -1 to the last entry, whose amount
 * is 0. setPeopleCount also sets the price at 50 per seat.
 */
package com.dorrorel.kc.bean;

import android.util.Pair;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InsuranceCalculateInfo extends SimpleSubstance {
    /**
     * 名称
     */
    private String name;

    /**
     * 价格
     */
    private double price;

    /**
     * 是否有下拉菜单
     */
    private boolean hasLevels;

    /**
     * 是否是国产车
     */
    private boolean isMadeInChina;

    /**
     * 是否被选中
     */
    private boolean isSelected;

    /**
     * 车辆座位人数
     */
    private int peopleCount;

    /**
     * 驾驶员险等级
     */
    private Pair<String, Integer> dutyLevel;

    /**
     * 附加险等级：
     * 0 -- 家用6座以下
     * 1 -- 家用6座机以上
     *
     */
    private Pair<String, Integer> jiaoqiangLevel;
    private Pair<String, Integer> glassLevel;

    /**
     * 划痕险等级
     */
    private Pair<String, Integer> scratchLevel;

    /**
     * Keeps the raw index passed to setDutyLevel, including -1, while dutyLevel holds the pair it
     * resolves to.
     */
    private int iDutyLevel;

    private int iScratchLevel;

    private List<Pair<String, Integer>> dutyLevels;
    private List<Pair<String, Integer>> scratchLevels;
    private List<Pair<String, Integer>> jiaoqiangLevels;
    private List<Pair<String, Integer>> glassLevels;

    /**
     * 0 selects the lower jiaoqiang option; any other value selects the higher one.
     */
    private int chairNumLevel;

    public InsuranceCalculateInfo() {
        initDutyLevels();
        initJiaoQiangInsurance();
    }

    /**
     * buyPrice only chooses the scratch price tier; it is not stored.
     */
    public InsuranceCalculateInfo(int buyPrice) {
        initDutyLevels();
        initScratchInsurance(buyPrice);
        initJiaoQiangInsurance();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Rounds half up to a whole number: 746.5 gives 747 and 746.4 gives 746.
     */
    public int getPriceWithRound() {
        BigDecimal b = new BigDecimal(price);
        int intPrice = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return intPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isHasLevels() {
        return hasLevels;
    }

    public void setHasLevels(boolean hasLevels) {
        this.hasLevels = hasLevels;
    }

    public boolean isMadeInChina() {
        return isMadeInChina;
    }

    public void setMadeInChina(boolean madeInChina) {
        isMadeInChina = madeInChina;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
        // Overwrites any earlier price: 5 seats give 250.0, 7 seats give 350.0.
        setPrice(peopleCount*50);
    }

    public Pair<String, Integer> getDutyLevel() {
        return dutyLevel;
    }


    public int getIDutyLevel() {
        return iDutyLevel;
    }

    public void setDutyLevel(int level) {
        iDutyLevel = level;
        // -1 selects index 5, the ("0万", 0) entry; any other value goes straight to get, so it
        // must lie from 0 to 5, e.g. 2 gives ("20万", 924).
        if (level == -1)
            this.dutyLevel = dutyLevels.get(5);
        else
            this.dutyLevel = dutyLevels.get(level);
    }

    public Pair<String, Integer> getScratchLevel() {
        return scratchLevel;
    }

    public int getIScratchLevel() {
        return iScratchLevel;
    }

    public  void setScratchLevel(int level) {
        iScratchLevel = level;
        // -1 selects index 4, the ("0万", 0) entry; other values must lie from 0 to 4, and
        // scratchLevels exists only after the int constructor.
        if (level == -1)
        this.scratchLevel = scratchLevels.get(4);
        else
        this.scratchLevel = scratchLevels.get(level);
    }

    private void initJiaoQiangInsurance() {
        jiaoqiangLevels = new ArrayList<>();
        // setChairNumLevel builds its own pairs with the same contents instead of taking these, so
        // the selected pair equals an entry here but is not the same instance.
        jiaoqiangLevels.add(new Pair<>("家用6座以下", 950));
        jiaoqiangLevels.add(new Pair<>("家用6座机以上", 1100));
        setChairNumLevel(0);
    }

    private void initGlassInsurance() {
        glassLevels = new ArrayList<>();
        glassLevels.add(new Pair<>("国产：", 950));
        glassLevels.add(new Pair<>("进口", 1100));
        setChairNumLevel(0);
    }

    private void initDutyLevels() {
        dutyLevels = new ArrayList<>();
        dutyLevels.add(new Pair<>("5万", 516));
        dutyLevels.add(new Pair<>("10万", 746));
        dutyLevels.add(new Pair<>("20万", 924));
        dutyLevels.add(new Pair<>("50万", 1252));
        dutyLevels.add(new Pair<>("100万", 1630));
        dutyLevels.add(new Pair<>("0万", 0));
        // Selects ("10万", 746) as the default duty level; this must follow the list being filled.
        setDutyLevel(1);
        dutyLevel = getDutyLevel();
    }

    private void initScratchInsurance(int buyPrice) {
        scratchLevels = new ArrayList<>();
        Pair<String, Integer> levelOne, levelTwo, levelThree, levelFour, levelFive;
        // Three tiers: below 300000, 300000 to 500000 inclusive, and above 500000; 300000 falls in
        // the middle tier, where "5千" costs 900, and 500001 in the top tier, where it costs 1100.
        if (buyPrice < 300000) {
            levelOne = new Pair<>("2千", 400);
            levelTwo = new Pair<>("5千", 570);
            levelThree = new Pair<>("1万", 760);
            levelFour = new Pair<>("2万", 1140);
            levelFive = new Pair<>("0万", 0);
        } else if (buyPrice >= 300000 && buyPrice <= 500000) {
            levelOne = new Pair<>("2千", 585);
            levelTwo = new Pair<>("5千", 900);
            levelThree = new Pair<>("1万", 1170);
            levelFour = new Pair<>("2万", 1780);
            levelFive = new Pair<>("0万", 0);
        }else {
            levelOne = new Pair<>("2千", 850);
            levelTwo = new Pair<>("5千", 1100);
            levelThree = new Pair<>("1万", 1500);
            levelFour = new Pair<>("2万", 2250);
            levelFive = new Pair<>("0万", 0);
        }
        scratchLevels.add(levelOne);
        scratchLevels.add(levelTwo);
        scratchLevels.add(levelThree);
        scratchLevels.add(levelFour);
        scratchLevels.add(levelFive);
    }

    public List<Pair<String, Integer>> getDutyLevels() {
        return dutyLevels;
    }

    public List<Pair<String, Integer>> getScratchLevels() {
        return scratchLevels;
    }

    public Pair<String, Integer> getJiaoqiangLevel() {
        return jiaoqiangLevel;
    }

    public void setChairNumLevel(int chairNum) {
        chairNumLevel = chairNum;
        if (chairNum == 0) {
            jiaoqiangLevel = new Pair<>("家用6座以下", 950);
        } else {
            jiaoqiangLevel = new Pair<>("家用6座机以上", 1100);
        }
    }

    public int getChairNumLevel() {
        return chairNumLevel;
    }

    public List<Pair<String, Integer>> getJiaoqiangLevels() {
        return jiaoqiangLevels;
    }
}
