// Stand-in for the dual-SIM vendor SDK, which can't be had. It answers from the phone's own
// TelephonyManager as a single-SIM device, and its order check (a carrier billing service)
// always answers that no King Card order exists.
package dualsim.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class DualSimManager implements ISimInterface {
    private static final DualSimManager instance = new DualSimManager();

    public static DualSimManager getSinglgInstance() {
        return instance;
    }

    @Override
    public String getGuid() {
        return "";
    }

    @Override
    public boolean isDual() {
        return false;
    }

    @Override
    public boolean isAdapter() {
        return false;
    }

    @Override
    public int getActiveDataTrafficSimID(Context context) {
        return 0;
    }

    @Override
    public String getIMSI(int slot, Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public ArrayList<Integer> getAvailableSimPosList(Context context) {
        ArrayList<Integer> slots = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            slots.add(0);
        }
        return slots;
    }

    @Override
    public void checkOrderAuto(Context context, String channel, String checkKey, CheckOrderCallback callback) {
        OrderCheckResult result = new OrderCheckResult();
        result.isKingCard = false;
        callback.onFinish(result);
    }
}
