/*
 * Defines the fields shared by every socket message, which Gson fills from JSON in PushClient. It
 * also holds the status strings that responseStatus is compared against, and a base content model
 * that PushMsg.Content extends.
 */
package com.mimelor.exbase.socket.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Socket请求/响应数据格式
 */
public class BaseSocketMsg implements Serializable {
	/**
	 * 字段
	 */
	public String id; // 消息的唯一标识
	public String from; // 发送者Im标识
	public String to; // 接收者Im标识
	public String type; // 消息类型 request/response
	public String terminalType; // 终端类型

	/**
	 * 状态
	 */
	public static final String STUTAS_OK = "OK";
	public static final String STUTAS_ERROR = "ERROR";
	public static final String STUTAS_NOUPDATE = "NOUPDATE";

	/**
	 * 消息类容model
	 */
	public static class BaseContent implements Serializable {

		private static final long serialVersionUID = 1L;
		public String type;// Response
		public String responseStatus; // 开头为OK时表示成功，开头为ERROR表示失败，冒号（：）后为失败的原因
		public String response;
		public ArrayList<String> msgIds;
		public String msg;
		public String msgId;

	}
}
