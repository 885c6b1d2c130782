package net.zenlevik.vpn;

/**
 * VPN连接参数，由ArrayVpnService.LocalBinder.startVpn读取
 */
public class Profile {
    private String host;
    private int port;
    private String alias;
    private String username;
    private String password;
    private String validcode;
    private String certPath;
    private String certPassword;
    private boolean udptunnel;
    private boolean encrytunnel;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAlias() {
        return alias;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getValidcode() {
        return validcode;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public boolean getUdptunnel() {
        return udptunnel;
    }

    public boolean getEncrytunnel() {
        return encrytunnel;
    }
}
