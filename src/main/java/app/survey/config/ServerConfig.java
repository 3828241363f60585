/*
 * Holds server connection details: address, port, protocol mode, login, mount point, SSL flag and
 * proxy options. copyFrom overwrites each of the ten fields with the source's value.
 */
package app.survey.config;

public class ServerConfig {
    public int port = 0;
    public WifiMode protocol = WifiMode.TYPE_NULL;
    public String ip = "";
    public String domain = "";

    public boolean useSsl = false;
    public String username = "";
    public String password = "";
    public String mountPoint = "";

    public boolean useProxy = false;
    public String proxyHost = "";


    public void copyFrom(ServerConfig source) {
        this.port = source.port;
        this.ip = source.ip;
        this.domain = source.domain;
        this.protocol = source.protocol;
        this.useProxy = source.useProxy;
        this.useSsl = source.useSsl;
        this.username = source.username;
        this.mountPoint = source.mountPoint;
        this.password = source.password;
        this.proxyHost = source.proxyHost;
    }
}
