/*
 * Holds the no-network message toasted when the customer chat cannot start.
 */
package app.support.chat;

public final class ChatStrings {
    public static final String notnetwork = "网络不可用，请检查网络连接";
}
