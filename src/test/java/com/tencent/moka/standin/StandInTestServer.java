package com.tencent.moka.standin;

import com.tencent.odk.StatConfig;
import com.tencent.qqlive.route.RouteManager;
import com.tencent.qqlive.services.time.TimeProvider;
import com.tencent.tmassistantbase.network.BaseHttpRequest;

import dualsim.common.DualSimManager;

import java.io.IOException;

/**
 * One stand-in server for the test JVM, and the settings that point the app at it: the route, the
 * server time, the upload hosts, the log upload, the video info service, the statistics reports, the app-store push SDK
 * and the dual-SIM SDK's order check
 * (StandInTestApplication calls it before the app starts; tests call it for the server).
 */
public class StandInTestServer {
    private static StandInServer server;

    public static synchronized StandInServer ensureStarted() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        RouteManager.setDefaultServer(server.getAddress());
        RouteManager.configure(server.getAddress(), server.getAddress(), true);
        TimeProvider.setServerTimeUrl("http://" + server.getAddress() + "/checktime?otype=json");
        System.setProperty("moka.upload.base", "http://" + server.getAddress());
        System.setProperty("moka.feedback.url", "http://" + server.getAddress() + "/feedbacks");
        System.setProperty("moka.logreport.url", "http://" + server.getAddress() + "/cgi-bin/logreport");
        System.setProperty("moka.server.backup", server.getAddress());
        System.setProperty("moka.vinfo.url", "http://" + server.getAddress() + "/getvinfo");
        StatConfig.setStatReportUrl("http://" + server.getAddress() + "/mkvcollect");
        StatConfig.setBossReportUrl("http://" + server.getAddress() + "/kvcollect");
        BaseHttpRequest.setServerUrl("http://" + server.getAddress() + "/tmassistant");
        DualSimManager.setOrderServerUrl("http://" + server.getAddress() + "/simorder");
        return server;
    }
}
