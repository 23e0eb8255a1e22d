/*
 * Carries the session id, user name, user id and custom field that ChatStartThread passes to the
 * chat SDK. These are plain public fields, so callers fill them before starting the thread. The
 * loading fragment is created once per helper and is the one that thread dismisses.
 */
package app.support.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.moor.imkf.IMChatManager;

import app.download.MessageDialog;

/**
 * What the customer chat is started with, the loading dialog shown meanwhile, and the unread count.
 */
public final class ChatHelper {
    public interface UnreadListener {
        void onChanged(int count);
    }

    public String sessionId;
    public String userName;
    public String userId;
    public String customField;
    public final Context context;
    public final Activity activity;
    public final DialogFragment loadingDialog = new LoadingDialog();

    public ChatHelper(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Reports the SDK's current unread count once, right away. The listener is not kept, so later
     * changes are not delivered to it.
     */
    public void addUnreadListener(UnreadListener listener) {
        listener.onChanged(IMChatManager.getInstance().getUnreadCount());
    }

    public static final class LoadingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new MessageDialog(getActivity(), "");
        }
    }
}
