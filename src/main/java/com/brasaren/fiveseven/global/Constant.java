/*
 * Collects shared constants: numeric codes for network failures and server replies, the Chinese
 * user-facing messages that SGException picks by exception type, and the DEBUG switch.
 */
package com.brasaren.fiveseven.global;

/**
 * 常量项
 */
public class Constant {
	
    /**
     * 返回错误码
     */
    public static final int RESPONSE_TIMEOUT_CODE = 602;// 请求超时代码
    public static final int CONNECT_TIMEOUT_CODE = 601;// 连接超时代码
    public static final int CONNECT_FAILURE_CODE = 600;// 连接失败代码
    public static final int UNTREATED_CODE = 900;// 未捕获的代码
    /**
     * 请求返回指示
     */
    public static final int RESULRCODE_ERROR = -1;// 服务器处理请求失败
    public static final int RESULRCODE_OK = 0;// 服务器处理请求成功
    /**
     * 错误消息提示
     */
    public static final String CLIENTPROTOCOLEXCEPTION = "Http请求参数错误";// Http请求参数错误
    public static final String MISSINGPARAMETERS = "参数没有包含足够的值";// 参数没有足够的值
    public static final String CONNECTEXCEPTION = "无法连接到网络";
    public static final String SOCKETEXCEPTION = "网络连接出错，请重试";
    public static final String UNKNOWNHOSTEXCEPTION = "请确认网址或网络是否开启.请重新登录"; // 主机地址错误
    public static final String NULLMESSAGEEXCEPTION = "抱歉，程序出错了";//没有相应内容
    public static final String SOCKETTIMEOUTEXCEPTION = "连接超时，请重试";
    public static final String NULLPOINTEREXCEPTION = "抱歉，远程服务出错了";
	/**
	 * Not final, so it can change at run time, but URLManager reads it once when that class
	 * initializes and SSApplication reads it once in onCreate, so later changes do not reach those
	 * values.
	 */
	public static boolean DEBUG=false;// 是否是调试状态
    
}
