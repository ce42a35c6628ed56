// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.ArrayList;

public interface ISlot {
    double getPlayheadTime();

    double getTotalDuration();

    int getWidth();

    int getHeight();

    ArrayList<IAdInstance> getAdInstances();

    void play();

    void pause();

    void resume();

    void setParameter(String name, String value);

    String getCustomId();

    int getTimePositionClass();

    ViewGroup getBase();
}
