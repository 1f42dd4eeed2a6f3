/*
 * Holds the server paths the app calls as constants relative to BASEURL, plus the full address of
 * the version check file. BASEURL starts empty and is a mutable static where a server address can
 * be stored. The singleton instance has no state of its own, and every value is a static field.
 */
package com.brasaren.fiveseven.global;

/**
 * URLManager.java 管理系统URL
 */

public class URLManager {

    private URLManager() {}

    /**
     * 获取单例
     */
    public static URLManager getInstance() {
        // SingletonHolder is only loaded on the first call, and the JVM initializes a class once,
        // so concurrent first calls still get a single instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 使用IOD的静态内部类
     */
    private static class SingletonHolder {
        public static final URLManager INSTANCE = new URLManager();
    }

    /**
     * 基础API路径
     */
    public static String BASEURL = "";
    /**
     * Evaluated once when URLManager is initialized; Constant.DEBUG is not a compile-time
     * constant, so its value at that moment picks the address.
     */
    public static final String  updateVersion =  Constant.DEBUG?"http://192.168.0.120:7000/app/app_android_57/version.html"
            :"http://www.files.example/app_android_57/version.html";
    /**************************用户 相关 url***************************/
    public static final String LOGIN = "/Member/MobileLogin"; // 登录网络
    public static final String UPDATEPASSWORD = "/Member/ChangePassword"; // 修改登录密码
    public static final String AcceptAgreement = "/Member/AcceptAgreement"; // 同意用户的使用协议
    public static final String GetMemberInfo = "/Member/GetMemberInfo"; // 获取个人信息
    public static final String GetMemberPrint = "/Member/GetMemberPrint"; // 获取打印信息
    public static final String GetCompanyUrl = "/member/GetCompanyUrl"; // 获取公司
    public static final String GetLotteryName = "/Member/MobileSettingVerify"; // 获取彩种
    public static final String GetHighLotteryStatus = "/drawno/GetCurrentPeriodStatus"; //获取彩种信息（截止时间，当前物理条件）
    public static final String Logout = "/Member/Logout"; //登出
    public static final String UpdatePrintNo = "/Member/UpdatePrintNo"; //更新打印index
    /**
     * Unlike the other paths, this one already includes its query string.
     */
    public static final String GetNetSpeed = "/Member/GetNetSpeed?jsonp=1212";     //获取网速
    
}
