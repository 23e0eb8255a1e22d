// Stand-in for the tunnel core (not the real library): the node to connect to.
package acore;

public final class ConnectConfig {
    public long port;
    public String host;
    public String protocol;
    public String serverName;

    public void setPort(long port) { this.port = port; }
    public void setHost(String host) { this.host = host; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
