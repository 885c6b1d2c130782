/*
 * Supplies sockets from VpnUtil to users of ITcpSocketFactory. Each createSocket checks the VPN
 * status and reconnects once if needed. If the VPN is still not connected, it logs out and returns
 * null; otherwise it returns VpnUtil.createSocket(null), which is itself null when no VpnObject is
 * held.
 */
package com.mimelor.exbase.vpn.base;

import android.util.Log;

import com.mimelor.exbase.socket.base.ITcpSocketFactory;
import com.mimelor.exbase.vpn.VpnUtil;

import java.net.Socket;

/**
 * VPN环境的Socket生产工厂
 * 需在vpn初始化之后调用方可生效
 *
 */
public class VpnSocketFatory implements ITcpSocketFactory {

	@Override
	public Socket createSocket() {
		
		/**
		 * 是否连接VPN网络
		 */
		if (!VpnUtil.isVpnConnected()) {
			VpnUtil.vpnReConnect();
			if (VpnUtil.isVpnConnected()) {
				Log.e("VPN_reConn", "重连VPN成功!");
				return VpnUtil.createSocket(null);
			} else {
				Log.e("VPN_reConn", "重连VPN失败!");
				VpnUtil.vpnLogout();
				return null;
			}
		} else {
			// When the VPN is connected, its socket is returned.
			return VpnUtil.createSocket(null);
		}

	}

}
