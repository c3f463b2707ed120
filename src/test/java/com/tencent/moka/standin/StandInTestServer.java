package com.tencent.moka.standin;

import com.tencent.qqlive.route.RouteManager;
import com.tencent.qqlive.services.time.TimeProvider;

import java.io.IOException;

/**
 * One stand-in server for the test JVM, and the settings that point the app at it: the route, the
 * server time and the upload hosts (StandInTestApplication calls it before the app starts; tests call
 * it for the server).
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
        TimeProvider.setServerTimeUrl("http://" + server.getAddress() + "/checktime?otype=json");
        System.setProperty("moka.upload.base", "http://" + server.getAddress());
        return server;
    }
}
