// Stand-in for the app's backend server (the real one can't be had): a small JCE server on 127.0.0.1.
// It reads the packets that qqlive/route/PacketCodec writes, decodes the request with the app's own
// JCE structs, answers it from the state kept by StandInBackend (started from standin-data.txt)
// and writes the reply in the same packet layout. Over plain HTTP it answers GET /checktime (server
// time), the upload steps of publishing (cover image, upload slot, video file, video details), the
// statistics reports, the app feedback form, the log upload and the app-store push SDK's requests, and
// serves the files uploaded and the update package; GET /simorder is the dual-SIM SDK's order
// service, GET /getvinfo is the video info service, and /vinfo/ serves the media file of each
// definition of the vids in the data.
package com.tencent.moka.standin;

import com.qq.taf.jce.JceInputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.route.jce.RequestCommand;
import com.tencent.qqlive.route.jce.ResponseCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StandInServer {
    public static final String DEFAULT_DATA = "stubs/com/tencent/moka/standin/standin-data.txt";
    private static final int HEADER_LENGTH = 89;
    private static final int APP_ID = 10012;

    private final HttpServer http;
    private final ExecutorService pool;
    private final StandInBackend backend;

    private StandInServer(int port, String dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend = new StandInBackend("http://127.0.0.1:" + http.getAddress().getPort());
        backend.load(dataFile);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port with the data file that ships with it. */
    public static StandInServer start() throws IOException {
        return start(0, DEFAULT_DATA);
    }

    public static StandInServer start(int port, String dataFile) throws IOException {
        return new StandInServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the form RouteManager.setDefaultServer and configure take. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public StandInBackend getBackend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Usage: StandInServer [port (0 = a free one)] [data file]. Runs until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("stand-in server listening on " + server.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (path.endsWith("/cgi-bin/uploadimg")) {
                String url = backend.storeImage(multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body, "img"));
                send(exchange, url == null ? 400 : 200, "application/json", utf8("{\"path\":\"" + url + "\"}"));
            } else if (path.endsWith("/open_fvupready")) {
                send(exchange, 200, "application/javascript", utf8("frameElement.callback(" + backend.uploadReady(cookie, getPort()) + ");"));
            } else if (path.endsWith("/fvupload")) {
                Map<String, String> q = StandInBackend.form(query);
                send(exchange, backend.storeVideo(q.get("checkkey"), body) ? 200 : 403, "application/json", utf8("{}"));
            } else if (path.endsWith("/open_modifyvideo")) {
                Map<String, String> form = StandInBackend.form(new String(body, StandardCharsets.UTF_8));
                boolean known = backend.modifyVideo(form.get("vid"), form.get("title"), form.get("imgurl"));
                send(exchange, 200, "application/json", utf8(known ? "{\"s\":\"o\"}" : "{\"s\":\"f\",\"em\":404}"));
            } else if (path.endsWith("/mkvcollect") || path.endsWith("/kvcollect")) {
                backend.statReport(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", utf8("{\"ret\":0}"));
            } else if (path.endsWith("/feedbacks")) {
                boolean kept = backend.feedback(StandInBackend.form(query).get("data"), new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", utf8(kept ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":400,\"msg\":\"bad form\"}"));
            } else if (path.endsWith("/cgi-bin/logreport")) {
                String reportLogId = StandInBackend.form(query).get("reportLogID");
                boolean kept = backend.logReport(reportLogId, multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body, "log"));
                System.out.println("[stand-in] log upload " + reportLogId + (kept ? " kept" : " refused"));
                send(exchange, kept ? 200 : 400, "application/json", utf8(kept ? "{\"ret\":0}" : "{\"ret\":400}"));
            } else if (path.endsWith("/getvinfo")) {
                Map<String, String> q = StandInBackend.form(query);
                send(exchange, 200, "application/json", utf8(backend.videoInfo(q.get("vid"), q.get("defn"))));
            } else if (path.endsWith("/simorder")) {
                send(exchange, 200, "application/json", utf8(backend.simOrder(StandInBackend.form(query).get("imsi"))));
            } else if (path.endsWith("/tmassistant")) {
                send(exchange, 200, "application/octet-stream", backend.appStore(body));
            } else if ("POST".equals(exchange.getRequestMethod()) && !backend.isAvailable()) {
                send(exchange, 503, "application/octet-stream", null);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] reply = answerPacket(body, exchange.getRemoteAddress().getAddress().getHostAddress());
                send(exchange, reply == null ? 400 : 200, "application/octet-stream", reply);
            } else if (backend.file(path) != null) {
                send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream", backend.file(path));
            } else if (path.endsWith("/checktime")) {
                String json = "{\"s\":\"o\",\"t\":" + System.currentTimeMillis() / 1000 + "}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", null);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartFile(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);   // the CRLF before the next boundary
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }

    /** Reads one request packet and returns the reply packet, or null when it can't be read. */
    byte[] answerPacket(byte[] packet, String clientIp) {
        try {
            return answerOrFail(packet, clientIp);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] answerOrFail(byte[] packet, String clientIp) {
        ByteBuffer in = ByteBuffer.wrap(packet);
        if (packet.length < HEADER_LENGTH + 1 || in.get(0) != 0x13 || in.getInt(1) != packet.length
                || packet[packet.length - 1] != 0x03) {
            return null;
        }
        int cmdId = in.getShort(9) & 0xFFFF;
        long requestId = in.getLong(13);
        boolean compressed = (in.getInt(21) & 0x2) != 0;
        int userdataLength = in.getShort(83) & 0xFFFF;
        int start = HEADER_LENGTH + userdataLength;
        byte[] wrapped = new byte[packet.length - start - 1];
        System.arraycopy(packet, start, wrapped, 0, wrapped.length);
        if (compressed) {
            wrapped = inflate(wrapped);
        }
        if (wrapped == null || wrapped.length < 18 || wrapped[0] != 0x26 || wrapped[wrapped.length - 1] != 0x28) {
            return null;
        }
        RequestCommand command = new RequestCommand();
        JceInputStream jce = new JceInputStream(java.util.Arrays.copyOfRange(wrapped, 16, wrapped.length - 1));
        jce.setServerEncoding("UTF-8");
        command.readFrom(jce);
        ResponseCommand response = backend.answer(command, clientIp);
        return encode(cmdId, requestId, packet, response.toByteArray("UTF-8"));
    }

    private static byte[] encode(int cmdId, long requestId, byte[] request, byte[] jce) {
        ByteBuffer wrapped = ByteBuffer.allocate(jce.length + 17);
        wrapped.put((byte) 0x26).putInt(jce.length + 17).put((byte) 1).position(16);
        wrapped.put(jce).put((byte) 0x28);
        byte[] plain = wrapped.array();
        byte[] body = deflate(plain);
        ByteBuffer out = ByteBuffer.allocate(HEADER_LENGTH + body.length + 1);
        out.put((byte) 0x13).putInt(out.capacity()).putShort((short) 1).putShort((short) 0xFF01);
        out.putShort((short) cmdId).putShort((short) 0).putLong(requestId).putInt(0x12).putInt(APP_ID);
        out.put(request, 29, 8 + 32 + 1 + 4 + 6 + 1);      // session id, guid, platform and the reserved bytes as sent
        out.putShort((short) 0).putShort((short) 0).putInt(plain.length);
        out.put(body).put((byte) 0x03);
        return out.array();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
