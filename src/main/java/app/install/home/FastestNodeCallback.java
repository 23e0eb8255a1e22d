package app.install.home;

import java.util.ArrayList;

/**
 * Picks the port of the node with the lowest measured timeout and forwards it
 * to the next callback. Falls back to the default port when the list is empty
 * or the chosen port is 0.
 */
public final class FastestNodeCallback implements PlayerView.PlayerCallback {
    public final int defaultPort;
    public final PlayerView.PlayerCallback nextCallback;

    public FastestNodeCallback(int defaultPort, PlayerView.PlayerCallback nextCallback) {
        this.defaultPort = defaultPort;
        this.nextCallback = nextCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object result) {
        ArrayList<PlayerView.NiceNode> niceNodeList = (ArrayList<PlayerView.NiceNode>) result;
        int bestPort = 0;
        long bestTimeout = 9999999;
        int last = niceNodeList.size() - 1;
        int i = 0;
        int currentPort;
        if (i <= last) {
            while (true) {
                PlayerView.NiceNode node = niceNodeList.get(i);
                if (node.timeout <= bestTimeout) {
                    bestPort = node.port;
                    bestTimeout = node.timeout;
                }
                if (i != last) {
                    i++;
                } else {
                    currentPort = bestPort;
                    break;
                }
            }
        } else {
            currentPort = 0;
        }
        int resultPort;
        if (currentPort == 0) {
            resultPort = defaultPort;
        } else {
            resultPort = currentPort;
        }
        if (nextCallback != null) {
            nextCallback.onResult(resultPort);
        }
    }
}
