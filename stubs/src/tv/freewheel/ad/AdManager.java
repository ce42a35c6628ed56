// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/** The process-wide ad manager: keeps the server and network, and makes one context per request. */
public final class AdManager implements IAdManager {

    private static AdManager instance;

    private String server;
    private int network;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Kept only here, whereas FreeWheel sends requests to this server.
     */
    @Override
    public void setServer(String serverUrl) {
        server = serverUrl;
    }

    @Override
    public void setNetwork(int networkId) {
        network = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }
}
