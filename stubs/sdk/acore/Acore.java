// Stand-in for the tunnel core (not the real library): keeps the connect info, domains, file
// descriptor and flags it is given and reports them; it runs no tunnel.
package acore;

import java.util.ArrayList;
import java.util.List;

public final class Acore {
    public static ConnectConfig connectInfo;
    public static final List<String> domains = new ArrayList<>();
    public static int fd = -1;
    public static boolean proxyWhite;
    public static boolean gip;
    public static CoreServerParams params;
    public static AndroidSupport support;
    public static boolean running;

    public static void setConnectInfo(ConnectConfig config) { connectInfo = config; }
    public static void setDomain(String domain) { domains.add(domain); }
    public static void setFD(int descriptor) { fd = descriptor; }
    public static void setProxyWhite(boolean on) { proxyWhite = on; }
    public static void setGIP(boolean on) { gip = on; }

    public static void start(CoreServerParams serverParams, AndroidSupport androidSupport, Object a, Object b) {
        params = serverParams;
        support = androidSupport;
        running = true;
    }

    public static void stop() {
        running = false;
        domains.clear();
        fd = -1;
    }
}
