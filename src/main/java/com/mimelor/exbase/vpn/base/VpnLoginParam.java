/*
 * Serializable VPN login values; VpnUtil.setCurrentAuthType can turn the vpnAuthType string into a
 * VpnAuthType.
 */
package com.mimelor.exbase.vpn.base;

import java.io.Serializable;

public class VpnLoginParam implements Serializable {

    private static final long serialVersionUID = 6839420136090473137L;
    // vpn认证相关参数
    public String vpnHost;// vpn主机地址
    public String vpnUser;// vpn用户名
    public String vpnPsw;// vpn用户密码
    public String vpnPin; // vpn绑定的pin码
    public String vpnAuthType;// vpn认证类型 对应com.excellence.exbase.vpn.base.VpnAuthType

}
