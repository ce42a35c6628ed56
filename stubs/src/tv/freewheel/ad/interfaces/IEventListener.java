// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
