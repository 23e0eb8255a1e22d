// Stand-in for the customer-service chat SDK (not the real library): keeps the session it is
// started with; no chat service is reached and no message arrives, so nothing is unread.
package com.moor.imkf;

public final class IMChatManager {
    private static final IMChatManager instance = new IMChatManager();
    public String sessionId;
    public String userName;
    public String userId;
    public String customField;
    public boolean started;

    public static IMChatManager getInstance() {
        return instance;
    }

    public void start(String sessionId, String userName, String userId, String customField) {
        this.sessionId = sessionId;
        this.userName = userName;
        this.userId = userId;
        this.customField = customField;
        started = true;
    }

    public int getUnreadCount() {
        return 0;
    }

    public void quitSDk() {
        started = false;
    }
}
