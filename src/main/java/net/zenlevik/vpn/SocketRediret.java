/*
 * Asks the native VPN for a local proxy entry that forwards to a remote host and port. The result
 * is stored in error, vip and vport, and each create call overwrites the earlier values.
 */
package net.zenlevik.vpn;

import android.util.Log;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class SocketRediret {
    int rport;
    String rhost;
    public String vip;
    public int vport;
    public int error;

    /**
     * Default entry: port 0 and an empty host.
     */
    public SocketRediret () {
        rport = new Integer(0);
        rhost = new String();
    }

    public SocketRediret (String host, int port) {
        rport = port;
        rhost = host;
    }

    /**
     * Builds the entry and registers it with the native side in one step.
     */
    public static SocketRediret getTCPSocketRedir (String rhost, int rport) {
        SocketRediret s = new SocketRediret(rhost, rport);
        s.tcpProxyEntryCreate();
        return s;
    }

    public static SocketRediret getUDPScoketRedir (String rhost, int rport) {
        SocketRediret s = new SocketRediret(rhost, rport);
        s.udpProxyEntryCreate();
        return s;
    }

    public SocketRediret tcpProxyEntryCreate () {
        // The native array is read as [0] error code, [1] packed IPv4 address, [2] local port, so
        // it must hold at least three ints.
        int[] a = NativeLib.tcpProxyEntryCreate(rhost, rport);
        error = a[0];
        int packedIp = a[1];
        InetAddress ad = null;
        try {
            // ByteBuffer writes big-endian, so the high byte is the first octet; for example
            // 0x7F000001 gives 127.0.0.1.
            ad = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(packedIp).array());
        } catch (Exception e) {
            Log.d("NativeLib_TAG","exception:" + e);
        }
        vip = ad.getHostAddress();
        vport = a[2];
        Log.d("NativeLib_TAG","<TCP> vip:vport = " + vip + ":" + vport);
        return this;

    }

    public SocketRediret udpProxyEntryCreate () {
        // Same decoding as tcpProxyEntryCreate, but against the native UDP entry table.
        int[] a = NativeLib.udpProxyEntryCreate(rhost, rport);
        error = a[0];
        int packedIp = a[1];
        InetAddress ad = null;
        try {
            ad = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(packedIp).array());
        } catch(Exception e) {
            Log.d("NativeLib_TAG","exception:" + e);
        }
        vip = ad.getHostAddress();
        vport = a[2];
        Log.d("NativeLib_TAG","<UDP> vip:vport = " + vip + ":" + vport);
        return this;
    }

}
