/*
 * VPN authentication kinds; toString returns each constant's label, not its name.
 */
package com.mimelor.exbase.vpn.base;

/**
 * VPN认证类型
 *
 */
public enum VpnAuthType {

	PASSWORD("用户名密码认证"),
	SIM("SIM卡认证"),
	SD("SD卡认证");
	
	
	private String tag;
	
	
	private VpnAuthType(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return tag;
	}
}
