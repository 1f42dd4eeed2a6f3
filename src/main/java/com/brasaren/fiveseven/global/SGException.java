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
				msg = Constant.CONNECTEXCEPTION;
			}else if(e instanceof UnknownHostException){
				msg = Constant.UNKNOWNHOSTEXCEPTION;
			}else if (e instanceof SocketTimeoutException) {
				msg = Constant.SOCKETTIMEOUTEXCEPTION;
			}else if (e instanceof SocketException) {
				msg = Constant.SOCKETEXCEPTION;
			}else if (e instanceof NullPointerException) {
				msg = Constant.NULLPOINTEREXCEPTION;
			}else if (e != null && !SGUtils.isEmpty(e.getMessage())){
				msg = e.getMessage();
			}else{
				msg = Constant.NULLMESSAGEEXCEPTION;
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
