/*
 * Turns push-service callbacks into app-wide broadcasts, all sent from the application context.
 * Bind and unbind results go out with their error code under the CODE extra, and pass-through
 * messages go out under the MESSAGE extra. A successful bind or unbind also updates two static
 * fields, so other code can read the channel id and a "true"/"false" push flag without registering
 * a receiver. The notification and tag callbacks do nothing.
 */
package com.mimelor.widget.baiduyunpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mimelor.exbase.logframe.util.LogLevel;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.util.List;

/**
 * 百度云推送自定义接受广播类
 */
public class BaiduyunPushReceiver extends PushMessageReceiver {

	/**
	 * Channel id from the last successful bind; it stays set after an unbind, since onUnbind
	 * changes only isBaiduPush.
	 */
	public static String mChannelId;
	/**
	 * Holds the string "true" after a successful bind and "false" after a successful unbind; it is
	 * null until either happens.
	 */
	public static String isBaiduPush;

	/**
	 * 其他方法回调情况比较简单，目前使用log方式，暂未做详细处理。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		LogUtil.printLog(LogLevel.VERBOSE, "", "", "" + errorCode);
		if (errorCode == 0) {
			// 绑定成功
			isBaiduPush = "true";
			mChannelId = channelId;
			Log.d("channelId = ", channelId);
		}
		// The broadcast is sent whether or not the bind worked, so listeners must check the CODE
		// extra, where 0 means success.
		Intent intent = new Intent();
		intent.putExtra(BaiduPushConstants.CODE, errorCode);
		intent.setAction("com.baidu.pushreceiver.BINDCALLBACK");
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 接收通知点击的函数。 通知点击的回调。当在后台或被杀死时，点击通知，打开应用默认activity，默认不触发本函数。若要触发，请参考开发指南。
	 * 通知的内容会通过参数返回开发者，可以通过返回内容自定义动作，如：打开某个activity或者是打开某个网页等
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	/**
	 * 方法在通知到达时触发
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {

	}

	/**
	 * TODO 这里需要根据实际需求重写，目前功能比较弱。 消息透传的回调。当有消息透传请求到达客户端，调用本函数，透传消息通过参数返回给开发者。
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.d("收到的推送message = ", message);
		// Listeners find this broadcast only by its action string, so their filter must match it
		// exactly.
		Intent intent = new Intent("com.baidu.pushreceiver.MESSAGEARRIED");
		intent.putExtra(BaiduPushConstants.MESSAGE, message);
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * TODO 这里可以写根据标签来给客户端分组推送的，可根据业务需求自定义
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	/**
	 * TODO 这里可以写根据标签来给客户端分组推送的，可根据业务需求自定义 标签相关接口的回调。客户端调用标签相关接口操作（如setTags,delTags,listTags）成功或失败的情况通过本函数返回。
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List successTags, List failTags,
			String requestId) {

	}

	/**
	 * TODO 这里可以写根据标签来给客户端分组推送的，可根据业务需求自定义 标签相关接口的回调。客户端调用标签相关接口操作（如setTags,delTags,listTags）成功或失败的情况通过本函数返回。
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	/**
	 * 接收解绑函数返回，调用PushManager.stopWork() 后触发，通过code可以得到函数调用情况，当code等于0时说明已经解绑
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		if (errorCode == 0) { // 解绑定成功
			isBaiduPush = "false";
		}

		// As with bind, the result broadcast also goes out on failure, carrying the nonzero code.
		Intent intent = new Intent();
		intent.putExtra(BaiduPushConstants.CODE, errorCode);
		intent.setAction("com.baidu.pushreceiver.UNBINDCALLBACK");
		context.getApplicationContext().sendBroadcast(intent);
	}

}
