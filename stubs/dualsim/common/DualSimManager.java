// Stand-in for the dual-SIM vendor SDK, which can't be had. It answers from the phone's own
// TelephonyManager as a single-SIM device. Its order check (a carrier's free-flow "King Card" order)
// asks the order service for the active SIM's IMSI over HTTP and hands its answer on; the service's
// URL is a setting (setOrderServerUrl), so a run can point it at the stand-in server.
package dualsim.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DualSimManager implements ISimInterface {
    private static final DualSimManager instance = new DualSimManager();
    private static volatile String orderServerUrl = "http://dualsim-order.example/simorder";

    public static DualSimManager getSinglgInstance() {
        return instance;
    }

    public static void setOrderServerUrl(String url) {
        orderServerUrl = url;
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

    /** Answers on its own thread: errCode 0 and isKingCard from the service, else the HTTP status or -1. */
    @Override
    public void checkOrderAuto(Context context, String channel, String checkKey, final CheckOrderCallback callback) {
        final String imsi = getIMSI(getActiveDataTrafficSimID(context), context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OrderCheckResult result = new OrderCheckResult();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(orderServerUrl + "?imsi="
                            + URLEncoder.encode(imsi == null ? "" : imsi, "UTF-8")).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        result.errCode = status;
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        JSONObject answer = new JSONObject(body.toString("UTF-8"));
                        result.errCode = answer.optInt("errCode", -1);
                        result.isKingCard = answer.optBoolean("isKingCard", false);
                    }
                } catch (Exception e) {
                    result.errCode = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                callback.onFinish(result);
            }
        }, "DualSimOrderCheck").start();
    }
}
