/*
 * Plain holder of one printed bet ticket, filled through setters and read back field by field,
 * with no formatting or checks of its own.
 */
package com.brasaren.fiveseven.model;

import java.util.ArrayList;

/**
 * One bet ticket as it is printed: its header lines, its rows and its totals.
 */
public class PrintDataModel {
    /**
     * All values, the totals included, are kept as ready-made text, so any rounding or number
     * format has to be applied before they are set.
     */
    private String title, time, name, number, countBet, countMoney, periodNo;
    /**
     * Null until setItemModels is called; the setter stores the given list itself and the getter
     * returns that same list, so later edits to it show up here.
     */
    private ArrayList<PrintTableItemModel> itemModels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountBet() {
        return countBet;
    }

    public void setCountBet(String countBet) {
        this.countBet = countBet;
    }

    public String getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(String countMoney) {
        this.countMoney = countMoney;
    }

    public String getPeriodNo() {
        return periodNo;
    }

    public void setPeriodNo(String periodNo) {
        this.periodNo = periodNo;
    }

    public ArrayList<PrintTableItemModel> getItemModels() {
        return itemModels;
    }

    public void setItemModels(ArrayList<PrintTableItemModel> itemModels) {
        this.itemModels = itemModels;
    }
}
