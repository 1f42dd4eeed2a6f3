/*
 * Carries version-check data: an Md5 string, an int IsNeedUpdate flag, and version, foce, url and
 * message strings, each through a plain getter and setter.
 */
package com.brasaren.fiveseven.model;

public class UpdateVersionModel {
    /**
     * Md5 and IsNeedUpdate start with a capital, so their setters assign them without "this."
     * because the parameter names differ in case.
     */
    private String Md5;
    /**
     * Stays 0 until setIsNeedUpdate is called.
     */
    private int IsNeedUpdate;
    private String version, foce, url, message;

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public int getIsNeedUpdate() {
        return IsNeedUpdate;
    }

    public void setIsNeedUpdate(int isNeedUpdate) {
        IsNeedUpdate = isNeedUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFoce() {
        return foce;
    }

    public void setFoce(String foce) {
        this.foce = foce;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
