/*
 * Builds the JSON envelopes sent over the push socket. Each has a root object with id, sender,
 * terminal type, message type, either envId or sid, and a nested content object, and the recipient
 * is added only when it is non-empty. paramVerifyUser combines these helpers into the verify-user
 * request that PushClient sends after the socket connects. getHttpPostData instead puts the msg=
 * form key in front of a JSON object to make an HTTP POST body.
 */
package com.mimelor.exbase.socket.push;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProtocol {
	public static final String TYPE_REQUEST = "Request";
	public static final String TYPE_RESPONSE = "Response";

	public static final String ACCEPT = "Accept";
	public static final String REFUSE = "Refuse";

	public static final String REQ_VerifyUser = "VerifyUser";

	public static final String POST_CONTENT_KEY = "msg=";

	/**
	 * Example: an object {"a":1} yields msg={"a":1}, since the JSON text is appended as is with no
	 * URL encoding.
	 */
	public static String getHttpPostData(JSONObject jsonObject) {

		return POST_CONTENT_KEY + jsonObject.toString();
	}

	public static JSONObject createDefRootJSONObject(String msgId, String envId, String from, String type,
			JSONObject content, String terminalType) throws JSONException {

		// Passes an empty recipient, so the seven-argument overload leaves out the to key.
		return createDefRootJSONObject(msgId, envId, from, "", type, content, terminalType);
	}

	/**
	 * 创建根JSON，to为空时不写入
	 */
	public static JSONObject createDefRootJSONObject(String msgId, String envId, String from, String to, String type,
			JSONObject content, String terminalType) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("id", msgId);
		root.put("from", from);
		root.put("terminalType", terminalType);
		root.put("type", type);
		root.put("content", content);
		root.put("envId", envId);

		if (!TextUtils.isEmpty(to)) {
			root.put("to", to);
		}

		return root;
	}

	/**
	 * 创建带sid的根JSON，to为空时不写入
	 */
	public static JSONObject createDefRootJSONObjectWithSid(String msgId, String from, String to, String type,
			JSONObject content, String sid, String terminalType) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("id", msgId);
		root.put("from", from);
		root.put("sid", sid);
		root.put("terminalType", terminalType);
		root.put("type", type);
		root.put("content", content);

		if (!TextUtils.isEmpty(to)) {
			root.put("to", to);
		}

		return root;
	}

	/**
	 * 创建CONTENT JSON
	 */
	public static JSONObject createReqJSONObject() throws JSONException {
		JSONObject content = new JSONObject();
		content.put("type", TYPE_REQUEST);

		return content;
	}

	/**
	 * 生成用户验证请求的JSON字符串，出错时返回空串
	 */
	public static String paramVerifyUser(PushVerifyInfo pushVerifyInfo, String lastSid) {

		try {
			// The content type is Request, while VerifyUser goes in the root type, which
			// PushClient matches on the reply to route it to verification handling.
			JSONObject content = BaseProtocol.createReqJSONObject();
			content.put("deviceName", pushVerifyInfo.deviceName);
			content.put("token", pushVerifyInfo.token);
			content.put("onLineStatus", pushVerifyInfo.onLineStatus);
			content.put("lastSid", lastSid);

			// A fresh random UUID is the message id, so each verify request has a distinct id; no
			// recipient is given, so to is left out.
			JSONObject root = BaseProtocol.createDefRootJSONObject(//
					UUID.randomUUID().toString() // msgId
					, pushVerifyInfo.envId //
					, pushVerifyInfo.from // IM_ID
					, REQ_VerifyUser //
					, content//
					, pushVerifyInfo.terminalType);

			return root.toString();

		} catch (Exception e) {
			// Any failure, including a null pushVerifyInfo, yields an empty string rather than an
			// exception reaching the caller.
			return "";
		}
	}

}
