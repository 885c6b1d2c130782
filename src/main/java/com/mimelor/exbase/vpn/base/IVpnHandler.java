/*
 * Callback given to VpnObject init and logout, receiving an action code and an object.
 */
package com.mimelor.exbase.vpn.base;

public interface IVpnHandler {
	
	public void vpnCallback(int action, Object obj);

}
