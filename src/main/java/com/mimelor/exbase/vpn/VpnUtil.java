/*
 * Static entry point for VPN work: a single VpnObject in mVpnObject receives the forwarded init,
 * logout, reconnect, status, socket and connection calls. When mVpnObject is null these calls do
 * nothing, status reads as VPN_STATUS_CONNECT_FAIL and the factory methods return null. The class
 * also keeps the selected VpnAuthType, PASSWORD until changed.
 */
package com.mimelor.exbase.vpn;

import android.util.Log;

import com.mimelor.exbase.vpn.base.IVpnHandler;
import com.mimelor.exbase.vpn.base.VpnAuthType;
import com.mimelor.exbase.vpn.base.VpnObject;
import com.mimelor.exbase.vpn.base.VpnStatus;

import java.net.HttpURLConnection;
import java.net.Socket;

/**
 * VPN管理类
 */
public class VpnUtil {

    public static final String VPN_FAIL_MSG = "vpn已断开，请连接vpn";
    private static VpnObject mVpnObject;

    private static VpnAuthType currentAuthType = VpnAuthType.PASSWORD;

    public static void vpnInit(Object object, IVpnHandler callback) {
        if (null != mVpnObject) {
            mVpnObject.vpnInit(object, callback);
        }
    }


    /**
     * Reconnects only when not connected, then reads the status again as soon as vpnReConnect
     * returns; if it is still not connected, it logs and calls vpnLogout before returning false.
     */
    public static boolean connectVpnNetIfBroken() {
        if (!VpnUtil.isVpnConnected()) {
            VpnUtil.vpnReConnect();
            if (VpnUtil.isVpnConnected()) {
                return true;
            } else {
                Log.e("VPN_reConn", "重新登陆VPN服务器失败!");
                VpnUtil.vpnLogout();
                return false;
            }
        } else {
            return true;
        }
    }


    public static void vpnLogout() {
        if (null != mVpnObject) {
            mVpnObject.vpnLogout();
        }
    }

    public static void vpnLogout(IVpnHandler callback) {
        if (null != mVpnObject) {
            mVpnObject.vpnLogout(callback);
        }
    }

    public static void vpnReConnect() {
        if (null != mVpnObject) {
            mVpnObject.vpnReConnect();
        }
    }

    private static int getVpnStatus() {
        if (null != mVpnObject) {
            return mVpnObject.getVpnStatus();
        } else {
            // With no VpnObject the status reads as failed, so isVpnConnected gives false.
            return VpnStatus.VPN_STATUS_CONNECT_FAIL;
        }
    }

    public static boolean isVpnConnected() {
        return getVpnStatus() == VpnStatus.VPN_STATUS_CONNECT_SUCCESS;
    }

    public static Socket createSocket(Object object) {
        if (null != mVpnObject) {
            return mVpnObject.createSocket(object);
        }
        return null;
    }

    public static HttpURLConnection createVpnConnection(String url) {
        if (null != mVpnObject) {
            return mVpnObject.createVpnConnection(url);
        }
        return null;
    }

    public static VpnAuthType getCurrentAuthType() {
        return currentAuthType;
    }

    public static VpnAuthType getAuthType() {
        return currentAuthType;
    }

    public static void setCurrentAuthType(String vpnAuthType) {
        if (null == vpnAuthType || "".equals(vpnAuthType))
            return;
        // Compares, ignoring case, with the enum names rather than the labels from toString, so
        // "sim" selects SIM; an unknown value keeps the current type.
        if (vpnAuthType.toUpperCase().equals(VpnAuthType.PASSWORD.name())) {
            currentAuthType = VpnAuthType.PASSWORD;
        } else if (vpnAuthType.toUpperCase().equals(VpnAuthType.SD.name())) {
            currentAuthType = VpnAuthType.SD;
        } else if (vpnAuthType.toUpperCase().equals(VpnAuthType.SIM.name())) {
            currentAuthType = VpnAuthType.SIM;
        }
    }

    public static void setCurrentAuthType(VpnAuthType vpnAuthType) {
        // Stores the value without checks, null included.
        currentAuthType = vpnAuthType;
    }
}
