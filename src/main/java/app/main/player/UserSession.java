/*
 * Holds the one shared user session as plain public fields that any code reads and writes, with no
 * synchronization or persistence.
 */
package app.main.player;

/**
 * The one user session. Login sets token, nick and qdSwitch; the node list sets alterId, which the
 * VPN start reads.
 */
public final class UserSession {
    private static final UserSession instance = new UserSession();

    public String token = "";
    public String nick = "";
    /**
     * Read as the session state: 1 keeps the speed-up tab closed.
     */
    public byte qdSwitch = 0;
    /**
     * Written by the node list and read when the VPN service starts.
     */
    public long alterId = 0L;

    public static UserSession getInstance() {
        return instance;
    }
}
