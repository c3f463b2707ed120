// Stand-in for the dual-SIM ("King Card") vendor SDK, which can't be had: the calls the app makes.
package dualsim.common;

import android.content.Context;

import java.util.ArrayList;

public interface ISimInterface {
    String getGuid();

    boolean isDual();

    boolean isAdapter();

    int getActiveDataTrafficSimID(Context context);

    String getIMSI(int slot, Context context);

    ArrayList<Integer> getAvailableSimPosList(Context context);

    void checkOrderAuto(Context context, String channel, String checkKey, CheckOrderCallback callback);

    interface CheckOrderCallback {
        void onFinish(OrderCheckResult result);
    }
}
