package com.mimelor.exbase.vpn.base;

/**
 * VPN状态常量
 *
 */
public class VpnStatus {

	/** VPN初始状态 */
	public static final int VPN_STATUS_INIT = 241;

	/** VPN连接建立失败 */
	public static final int VPN_STATUS_CONNECT_FAIL = 242;
	/** VPN连接建立成功 */
	public static final int VPN_STATUS_CONNECT_SUCCESS = 243;
	/** VPN连接建立中 */
	public static final int VPN_STATUS_CONNECT_ING = 244;

}
