package com.brasaren.fiveseven.global;

import com.brasaren.fiveseven.utils.SGUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The exception that is used to wrap exception
 * 封装 java.net，能够统一提供错误信息
 */
public class SGException extends Exception {

	private static final long serialVersionUID = 1L;
	private String msg = null;

	/**
	 * The order of checks matters: SocketTimeoutException is a subclass of SocketException, so it
	 * is tested first. The exception passed in is not set as the cause.
	 */
	public SGException(Exception e){
		try{
			if(e instanceof ConnectException){
				msg = "无法连接到网络";
			}else if(e instanceof UnknownHostException){
				msg = "请确认网址或网络是否开启.请重新登录";
			}else if (e instanceof SocketTimeoutException) {
				msg = "连接超时，请重试";
			}else if (e instanceof SocketException) {
				msg = "网络连接出错，请重试";
			}else if (e instanceof NullPointerException) {
				msg = "抱歉，远程服务出错了";
			}else if (e != null && !SGUtils.isEmpty(e.getMessage())){
				msg = e.getMessage();
			}else{
				msg = "抱歉，程序出错了";
			}
		}catch(Exception ex){
			
		}
	}

	public SGException(String string) {
		super(string);
		msg = string;
	}

	@Override
	public String getMessage() {
		return msg;
	}

}
