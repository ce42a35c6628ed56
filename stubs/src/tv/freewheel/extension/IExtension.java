// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.extension;

import tv.freewheel.ad.interfaces.IAdContext;

public interface IExtension {
    void init(IAdContext adContext);

    void stop();
}
