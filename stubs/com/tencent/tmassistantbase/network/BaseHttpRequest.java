// Stand-in for the app-store SDK's base network (com.tencent.tmassistantbase), which can't be had:
// POSTs the encoded request to the SDK's server on its own thread and hands the answer to
// onFinished (error 0, the HTTP status, or -1 when the server can't be reached). The server's URL
// is a setting (setServerUrl), so a run can point it at the stand-in server.
package com.tencent.tmassistantbase.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseHttpRequest {
    private static volatile String serverUrl = "http://app-store-sdk.example/";

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    protected void sendRequest(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] answer = null;
                int errorCode;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = connection.getOutputStream();
                    out.write(data);
                    out.close();
                    errorCode = connection.getResponseCode();
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        errorCode = 0;
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        answer = body.toByteArray();
                    }
                } catch (Exception e) {
                    errorCode = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                onFinished(data, answer, errorCode);
            }
        }, "TMAssistantHttp").start();
    }

    protected abstract void onFinished(byte[] requestData, byte[] responseData, int errorCode);
}
