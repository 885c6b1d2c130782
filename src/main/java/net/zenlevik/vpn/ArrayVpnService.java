/*
 * Bound service that lets a client start, stop and poll the native VPN via the LocalBinder
 * returned from onBind. startVpn turns a Profile into the long NativeLib.start argument list, and
 * stopVpn and getStatus pass the native result straight back.
 */
package net.zenlevik.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class ArrayVpnService extends Service {

    private final static String MODULE_TAG = "(Array L4VPN Service) "; // For logger
    private IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind (Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {

        public int startVpn (Profile profile, Object obj) {
            int ret = 0;

            Log.d(MODULE_TAG, "enter startvpn()");
            // Start L4VPN
            try {
                Log.d(MODULE_TAG, "startVpn " + profile.getHost());
                boolean udpTunnel = false;
                boolean encryptTunnel = false;

                // The encryption flag is honoured only when the UDP tunnel is enabled, so an
                // encrypt setting without a UDP tunnel is dropped.
                if (profile.getUdptunnel() == true) {
                    udpTunnel = true;
                    if (profile.getEncrytunnel() == true) {
                        encryptTunnel = true;
                    }
                }

                // The argument values are fixed here: an empty authCookie, handshake interval 3,
                // reconnect count 50, reconnect interval 1000, and flags 1 + 2 = 3 (HTTP and SOCK
                // proxy, no scope bit).
                ret = NativeLib.start(profile.getHost(), profile.getPort(),
                                      profile.getAlias(), profile.getUsername(),
                                      profile.getPassword(), profile.getValidcode(),
                                      "", profile.getCertPath(), profile.getCertPassword(),
                                      udpTunnel, encryptTunnel, 3, 50, 1000, (NativeCallBack) obj,
                                      NativeLib.VPN_FLAG_HTTP_PROXY + NativeLib.VPN_FLAG_SOCK_PROXY);
            } catch (Exception exception) {
                // Any exception here, including a ClassCastException if obj is not a
                // NativeCallBack, is logged and startVpn returns 0.
                Log.e(MODULE_TAG, "start vpn failed: " + exception.toString());
            }
            Log.d(MODULE_TAG, "leave startVpn()");

            return ret;
        }

        public int stopVpn () {
            int ret;

            ret = NativeLib.stop();
            return ret;
        }

        public int getStatus () {
            int status;

            status = NativeLib.getStatus();
            return status;
        }

    }

}
