package com.tencent.moka.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.init.tasks.CarrierInitTask;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.view.tipsview.TrafficTipsView;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierManager;
import com.tencent.qqlive.services.carrier.internal.UnicomSubscription;
import com.tencent.qqlive.services.carrier.internal.UnicomUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The carrier start-up task on a phone with a Unicom SIM: the carrier service for the SIM checks
 * its free-flow order with the dual-SIM SDK (answered by the stand-in's order service); a SIM with
 * an order gives the player the free flag and the traffic tip says so, one without keeps the
 * mobile-data tip.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierFreeFlowTest {

    private static final String SIM_WITH_ORDER = "460011234560001";
    private static final String SIM_WITHOUT_ORDER = "460011234560002";

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    /** The carrier singletons live for the process; each test here starts like a new process. */
    @Before
    public void freshProcess() throws Exception {
        set(CarrierFacade.class, "appContext", null);
        set(CarrierManager.class, "instance", null);
        set(FreeFlagController.class, "sInstance", null);
        TencentVideo.upc = "";
        CarrierFacade.initContext(host.app());
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void simWithAnOrderPlaysFree() throws Exception {
        JSONObject checked = startWithSim(SIM_WITH_ORDER);
        assertEquals(0, checked.getInt("subscribeState"));
        host.advanceUntil(() -> !TencentVideo.upc.isEmpty());
        assertEquals("unicom=&unicomtype=2", TencentVideo.upc);
        assertEquals(host.app().getString(R.string.unicom_free_traffic_play), tipText());
    }

    @Test
    public void simWithoutAnOrderKeepsTheMobileDataTip() throws Exception {
        JSONObject checked = startWithSim(SIM_WITHOUT_ORDER);
        assertEquals(3, checked.getInt("subscribeState"));
        assertEquals("", TencentVideo.upc);
        assertEquals(host.app().getString(R.string.play_in_mobile_network), tipText());
    }

    /** Runs the start-up task with this SIM in the phone, as the init pool does; waits for its order check. */
    private JSONObject startWithSim(String imsi) throws Exception {
        host.insertSim(imsi);
        // the phone has been up a while (the carrier service refuses checks in its first 2 s)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        new Thread(new CarrierInitTask(1, 6), "init-thread").start();
        assertTrue("the SIM's order was never checked",
                host.advanceUntil(() -> saved(imsi).optLong("lastCheckSubscriptionTime") > 0));
        return saved(imsi);
    }

    /** The SIM's subscription as the carrier service saved it; empty before it saves one. */
    private static JSONObject saved(String imsi) {
        String saved = UnicomUtils.getPrefs().getString(imsi, null);
        try {
            return saved == null ? new JSONObject() : new JSONObject(UnicomSubscription.parse(imsi, saved).toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private String tipText() {
        TrafficTipsView tips = new TrafficTipsView(host.app());
        return ((TextView) tips.findViewById(R.id.traffic_tips)).getText().toString();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
