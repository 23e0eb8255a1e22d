/*
 * Runs IMChatManager.start off the UI thread and posts the dismissal back through the activity.
 * dismissAllowingStateLoss keeps the dismissal from throwing if the activity's state is already
 * saved.
 */
package app.support.chat;

import com.moor.imkf.IMChatManager;

/**
 * Starts the chat session with the helper's fields, then closes the loading dialog. The chat
 * screen itself belongs to the chat SDK.
 */
public final class ChatStartThread extends Thread {
    public final ChatHelper helper;

    public ChatStartThread(ChatHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        IMChatManager.getInstance().start(helper.sessionId, helper.userName, helper.userId, helper.customField);
        helper.activity.runOnUiThread(helper.loadingDialog::dismissAllowingStateLoss);
    }
}
