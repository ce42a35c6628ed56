// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
