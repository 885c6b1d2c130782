package net.zenlevik.vpn;

public final class NativeLib {
    static {
        // The "vpn" library loads once, when the class initializes. If it is missing, the first
        // use of NativeLib fails with UnsatisfiedLinkError.
        System.loadLibrary("vpn");
    }

    // UDP Tunnel mode
    public static final int AlltoTCP = 0;
    public static final int TCPtoTCP_OtherUDP = 1;
    public static final int TCPtoUDP_OtherTCP = 2;
    public static final int AlltoUDP = 3;

    // VPN Status
    public static final int VPN_IDLE = 0;
    public static final int VPN_CONNECTING = 1;
    public static final int VPN_CONNECTED = 2;
    public static final int VPN_DISCONNECTING = 3;
    public static final int VPN_RECONNECTING = 4;

    /**
     * Scope bits take values 4, 8 and 16, above the proxy-type bits 1 and 2. They can be ORed
     * together, e.g. HTTP | SOCK | SCOPE_ALL = 19.
     */
    public static final int VPN_FLAG_PROXY_SCOPE_PROCESS = 0x1 << 2;
    public static final int VPN_FLAG_PROXY_SCOPE_LOCALHOST = 0x1 << 3;
    public static final int VPN_FLAG_PROXY_SCOPE_ALL = 0x1 << 4;

    // proxy type flags
    public static final int VPN_FLAG_HTTP_PROXY = 0x1 << 0;
    public static final int VPN_FLAG_SOCK_PROXY = 0x1 << 1;

    /* computed functions */
    public static boolean isVpnIdle () {
        int status = NativeLib.getStatus();
        // True only when the native status is 0.
        return status == VPN_IDLE ? true : false;
    }

    /**
     * start a L4VPN connection
     * @param host : ssl vpn gateway host name or IP Address
     * @param port : ssl vpn gateway service port
     * @param alias : L4VPN alias or URI that login to
     * @param username : user name (optional)
     * @param password : password (optional)
     * @param validcode : validation code (optional)
     * @param authCookie : authentication cookie (optional)
     * @param pkcsPath : path to pkcs12 file (optional)
     * @param pkcsPassword : password to decrypt pkcs12 file (optional)
     * @param udpTunnel : enable UDP(DTLS) tunnel or not (optional)
     * @param encrytunnel : enable Encryption(TLS) to UDP Tunnel or not (optional)
     * @param udpTunnelHandshakeInterval : handshake interval
     * @param udptunnelReconnTime : UDP tunnel reconnection count(optional) when failed
     * @param udptunnelReconnInterval : UDP tunnel reconnect interval
     * @param callback : vpn status callback(optional), @see NativeCallBack
     * @param flags : proxy flags (optional)
     *                VPN_FLAG_HTTP_PROXY : proxy HTTP(s) traffic
     *                VPN_FLAG_SOCK_PROXY : proxy TCP/UDP traffic
     *                VPN_FLAG_PROXY_SCOPE_PROCESS : only proxy within process itself
     *                VPN_FLAG_PROXY_SCOPE_LOCALHOST : proxy for process and localhost
     *                VPN_FLAG_PROXY_SCOPE_ALL : proxy all traffic to the vpn gateway
     *
     * @return : code of the connection start result
     */
    public static native int start (String host, int port,
                                    String alias, String username, String password,
                                    String validcode, String authCookie,
                                    String pkcsPath, String pkcsPassword,
                                    boolean udpTunnel, boolean encrytunnel,
                                    int udpTunnelHandshakeInterval,
                                    int udptunnelReconnTime, int udptunnelReconnInterval,
                                    NativeCallBack callback, int flags);

    public static native int stop ();

    public static native int getHttpPorxyPort ();

    public static native long[] getStats ();

    public static native int getStatus ();

    public static native int setLogLevel (int logLev, int logSize);

    public static native int tcpProxyEntryClose (String host, int port);

    /**
     * SocketRediret reads the result as [0] result code, [1] IPv4 address packed in an int, [2]
     * assigned port.
     */
    public static native int[] tcpProxyEntryCreate (String host, int port);

    public static native int udpProxyEntryClose (String host, int port);

    public static native int[] udpProxyEntryCreate (String host, int port);
}
