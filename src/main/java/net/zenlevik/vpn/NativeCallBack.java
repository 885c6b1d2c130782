/*
 * Status callbacks that NativeLib.start receives and reports connection state changes through.
 */
package net.zenlevik.vpn;

public interface NativeCallBack {
    public void onVpnConnecting ();
    public void onVpnReconnecting ();
    public void onVpnDisconnecting ();
    public void onVpnConnected (int vpnid);
    public void onVpnDisconnected (int vpnid);
    public void onVpnConnectFailed (int reason);
}
