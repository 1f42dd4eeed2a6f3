/*
 * Plain holder of one company slot's settings, filled and read only through its getters and
 * setters, with no checks or logic of its own.
 */
package com.brasaren.fiveseven.model;

/**
 * One company slot: where its site is, the member account on it and the lottery it runs.
 * setting is true once the slot has been saved.
 */
public class NetAccoutModel {
    /**
     * Both ints default to 0 until set, so a model built without them reads as company 0 and
     * lottery type 0.
     */
    private int companyId, lotteryType;
    /**
     * Every text field starts null, not empty, so readers have to expect null on a slot whose
     * fields were never set.
     */
    private String companyName, companyAdress, accout, pwd, lotteryName;
    /**
     * Defaults to false, so a freshly built model counts as not saved until setSetting(true) is
     * called.
     */
    private boolean setting;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAdress() {
        return companyAdress;
    }

    public void setCompanyAdress(String companyAdress) {
        this.companyAdress = companyAdress;
    }

    public String getAccout() {
        return accout;
    }

    public void setAccout(String accout) {
        this.accout = accout;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLotteryName() {
        return lotteryName;
    }

    public void setLotteryName(String lotteryName) {
        this.lotteryName = lotteryName;
    }

    public int getLotteryType() {
        return lotteryType;
    }

    public void setLotteryType(int lotteryType) {
        this.lotteryType = lotteryType;
    }

    public boolean isSetting() {
        return setting;
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }
}
