/*
 * Base for a VPN implementation driven through VpnUtil. A subclass initialises with an IVpnHandler
 * callback, logs out, reconnects, stops connecting and reports its status as a VpnStatus constant.
 * It also creates Socket and HttpURLConnection objects. mVpnStatus starts at VPN_STATUS_INIT, and
 * mVpnLoginParam holds login values for subclasses.
 */
package com.mimelor.exbase.vpn.base;

import java.net.HttpURLConnection;
import java.net.Socket;

/**
 * VPN父类
 *
 */
public abstract  class VpnObject {
	
	protected int mVpnStatus = VpnStatus.VPN_STATUS_INIT;
	
	protected VpnLoginParam mVpnLoginParam;
	
	/**
	 * VPN初始化
	 * @param object
	 */
	public abstract void vpnInit(Object object,IVpnHandler callback);
	
	/**
	 * 断开VPN连接
	 */
	public abstract void vpnLogout();
	public abstract void vpnLogout(IVpnHandler callback);
	
	/**
	 * 重新连接VPN
	 */
	public abstract void vpnReConnect();
	

	/**
	 * 停止VPN的连接操作。
	 */
	public abstract void vpnConnectStop();
	
	/**
	 * 获取VPN状态
	 * @return
	 */
	public abstract int getVpnStatus();
	
	
	/**
	 * 创建VPN环境Socket
	 * @param obj
	 * @return
	 */
	public abstract Socket createSocket(Object obj);
	
	/**
	 * 根据SC地址创建VPN环境的HttpURLConnection
	 * @param scAddress
	 * @return
	 */
	public abstract HttpURLConnection createVpnConnection(String scAddress);

}
