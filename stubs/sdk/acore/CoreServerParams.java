// Stand-in for the tunnel core (not the real library): the core's own settings.
package acore;

public final class CoreServerParams {
    public String dns;
    public boolean uot;
    public long alterId;
    public String uid;

    public void setDNS(String dns) { this.dns = dns; }
    public void setUot(boolean uot) { this.uot = uot; }
    public void setAlterID(long alterId) { this.alterId = alterId; }
    public void setUID(String uid) { this.uid = uid; }
}
