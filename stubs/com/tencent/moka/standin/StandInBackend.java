// Stand-in for the app's backend server (the real one can't be had): the state it keeps in memory
// (users, sessions, feeds, comments, follows, messages, gifts, tags) and one handler a command,
// found by the command's name in QQVideoJCECmd (the table the app uses): "on" + name, taking the
// request struct. Each answer is computed from the request and the state.
package com.tencent.moka.standin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.*;
import com.tencent.tmassistantbase.jce.CheckSelfUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckSelfUpdateResponse;
import com.tencent.tmassistantbase.jce.ConfigItem;
import com.tencent.tmassistantbase.jce.GetConfigRequest;
import com.tencent.tmassistantbase.jce.GetConfigResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushResponse;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.qqlive.route.jce.LoginToken;
import com.tencent.qqlive.route.jce.NACRequest;
import com.tencent.qqlive.route.jce.NACResponse;
import com.tencent.qqlive.route.jce.RequestCommand;
import com.tencent.qqlive.route.jce.RequestHead;
import com.tencent.qqlive.route.jce.ResponseCommand;
import com.tencent.qqlive.route.jce.ResponseHead;
import com.tencent.qqlive.route.jce.ServerInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInBackend {
    /** ResponseHead.errCode for a command this server doesn't answer, and for a failed handler. */
    public static final int ERR_UNKNOWN_COMMAND = 404;
    public static final int ERR_SERVER = 500;
    /** Per-response errCode values. */
    public static final int ERR_NOT_LOGGED_IN = -11;
    public static final int ERR_NOT_FOUND = -12;
    public static final int ERR_NO_GIFTS = -13;
    public static final int ERR_DONE_ALREADY = -14;
    public static final int ERR_TASK_NOT_DONE = -15;
    public static final int ERR_LOGIN_FAILED = -1;
    public static final int ERR_SESSION_OVERDUE = -895;
    public static final int ERR_REPORTED_ALREADY = 2001;
    /** The comments of a feed that is gone (deleted by its creator, or never there). */
    public static final int ERR_VIDEO_DELETED = 1828;
    public static final int PAGE_SIZE = 10;
    private static final String ACTION = "txeditor://video.example/";

    private final String base;
    private final Map<Long, LHUserProfile> users = new LinkedHashMap<>();
    private final Map<String, Long> qqUsers = new HashMap<>();
    private final Map<String, Long> wxUsers = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Long> giftBalance = new HashMap<>();
    private final Map<String, LHTagInfo> tags = new LinkedHashMap<>();
    /** Feeds, newest first. */
    private final List<LHFeedDetail> feeds = new ArrayList<>();
    /** Comments and replies in the order they were written. */
    private final List<Comment> comments = new ArrayList<>();
    private final Set<String> reports = new HashSet<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<Long, Set<Long>> following = new HashMap<>();
    private final Map<Long, List<MCMessageItem>> messages = new HashMap<>();
    private final Map<String, String[]> tasks = new LinkedHashMap<>();
    private final Set<String> tasksDone = new HashSet<>();
    private final Map<String, byte[]> configs = new HashMap<>();
    private final Map<String, Integer> carriers = new HashMap<>();
    /** The dual-SIM SDK's order service: whether a SIM, by IMSI, has a free-flow order. */
    private final Map<String, Boolean> simOrders = new HashMap<>();
    private final ArrayList<ServerInfo> serverList = new ArrayList<>();
    /** Upload slots by vid: check key, title, cover; and the files stored, by path. */
    private final Map<String, String[]> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The video info service: the seconds of each vid the data holds, and the definitions every one has (key, name, format id, the sample rate of its file). */
    private final Map<String, Long> videoSeconds = new HashMap<>();
    private static final String[][] DEFINITIONS = {{"audio", "Audio", "1", "4000"}, {"hd", "HD", "2", "8000"}, {"shd", "Super HD", "3", "16000"}};
    private final Map<String, Integer> requestCounts = new HashMap<>();
    /** The app-store push SDK's settings and pushes, and the statistics reports received. */
    private final PushConfig pushConfig = new PushConfig();
    private final ActiveProcessConfig activeProcess = new ActiveProcessConfig();
    private final List<PushItem> pushes = new ArrayList<>();
    private final List<String> statReports = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> logReports = new LinkedHashMap<>();
    private String[] update = {"0", "", "", ""};
    /** The app store: whether it offers the update through itself, and its own package's path. */
    private boolean storeOffersUpdate;
    private String storeApkPath = "";
    private boolean available = true;
    private long nextId = 1000;
    private long nextUserId = 30001;
    /** The user whose session the request carries (0: none), and the client's address. */
    private long caller;
    private String clientIp;

    static class Comment {
        String id, parentId, rootId, feedId, content, seq;
        long userId, time;
    }

    StandInBackend(String base) {
        this.base = base;
        serverList.add(new ServerInfo(base.substring("http://".length()), 0, ""));
    }

    // ---------------------------------------------------------------- state from the data file

    void load(String path) throws IOException {
        long now = now();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user": {
                    LHUserProfile u = newUser(Long.parseLong(f[1]), f[2], url(f[3]));
                    files.put(f[3], picture(f[3]));
                    u.signature = f[4];
                    if (!"-".equals(f[5])) {
                        qqUsers.put(f[5], u.userId);
                    }
                    if (!"-".equals(f[6])) {
                        wxUsers.put(f[6], u.userId);
                    }
                    giftBalance.put(u.userId, Long.parseLong(f[7]));
                    break;
                }
                case "tag":
                    tag(f[1], f[2]);
                    break;
                case "feed": {
                    LHFeedDetail feed = newFeed(f[1], Long.parseLong(f[2]), f[3], now - Long.parseLong(f[11]) * 3600);
                    feed.medias = new LHMedias();
                    feed.medias.vidInfos = new ArrayList<>(Collections.singletonList(media(f[4], f[3], url(f[5]), Long.parseLong(f[6]))));
                    videoSeconds.put(f[4], Long.parseLong(f[6]));
                    files.put(f[5], picture(f[5]));
                    feed.tags = new ArrayList<>();
                    for (String t : f[7].split(",")) {
                        feed.tags.add(tags.get(t));
                    }
                    feed.feedBasic.category = Integer.parseInt(f[8]);
                    feed.viewCount = Long.parseLong(f[9]);
                    feed.gitCount = Long.parseLong(f[10]);
                    feeds.add(0, feed);
                    break;
                }
                case "comment": {
                    caller = Long.parseLong(f[3]);
                    Comment c = addComment(f[2], "-".equals(f[4]) ? null : f[4], f[5], null);
                    c.id = f[1];
                    c.time = now - Long.parseLong(f[6]) * 3600;
                    caller = 0;
                    break;
                }
                case "follow":
                    following(Long.parseLong(f[1])).add(Long.parseLong(f[2]));
                    break;
                case "task":
                    tasks.put(f[1], new String[]{f[2], f[3], f[4], f[5]});
                    break;
                case "update":
                    update = new String[]{f[1], f[2], f[3], url(f[4])};
                    files.put(f[4], apk(f[2]));
                    break;
                case "pushconfig":
                    pushConfig.switchList = new ArrayList<>();
                    for (String type : f[1].split(";")) {
                        pushConfig.switchList.add(Integer.parseInt(type));
                    }
                    pushConfig.delayTime = Integer.parseInt(f[2]);
                    pushConfig.interval = Integer.parseInt(f[3]);
                    pushConfig.startTime = Integer.parseInt(f[4]);
                    pushConfig.endTime = Integer.parseInt(f[5]);
                    pushConfig.upperTimes = Integer.parseInt(f[6]);
                    break;
                case "activeprocess":
                    activeProcess.switchStatus = Integer.parseInt(f[1]);
                    break;
                case "push": {
                    PushItem push = new PushItem();
                    push.id = Long.parseLong(f[1]);
                    push.type = 1;
                    push.pushTemplate = 1;
                    push.title = f[2];
                    push.content = f[3];
                    push.actionUrl = url(f[4]);
                    pushes.add(push);
                    break;
                }
                case "carrier":
                    carriers.put(f[1], Integer.parseInt(f[2]));
                    break;
                case "sim":
                    simOrders.put(f[1], "1".equals(f[2]));
                    break;
                case "store":
                    storeOffersUpdate = "1".equals(f[1]);
                    storeApkPath = f[3];
                    files.put(f[3], packageArchive(f[2]));
                    break;
                case "config":
                    configs.put(f[1], configStruct(f[2], f[3]).toByteArray("UTF-8"));
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
        feeds.sort((a, b) -> Long.compare(b.feedBasic.createTime, a.feedBasic.createTime));
    }

    /** A config struct from "field=value,..." (lists take values split by ';'). */
    private static JceStruct configStruct(String className, String values) throws IOException {
        try {
            JceStruct s = (JceStruct) Class.forName("com.tencent.moka.protocol.jce." + className).newInstance();
            for (String pair : values.split(",")) {
                String[] kv = pair.split("=", 2);
                Field field = s.getClass().getField(kv[0]);
                if (field.getType() == int.class) {
                    field.setInt(s, Integer.parseInt(kv[1]));
                } else if (field.getType() == String.class) {
                    field.set(s, kv[1]);
                } else {
                    field.set(s, new ArrayList<>(Arrays.asList(kv[1].split(";"))));
                }
            }
            return s;
        } catch (ReflectiveOperationException e) {
            throw new IOException("bad config " + className + ": " + e);
        }
    }

    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private LHUserProfile newUser(long id, String nick, String head) {
        LHUserProfile u = new LHUserProfile();
        u.userId = id;
        u.nick = nick;
        u.head = head;
        u.firstLoginTime = now();
        users.put(id, u);
        giftBalance.put(id, 0L);
        return u;
    }

    private LHTagInfo tag(String id, String text) {
        LHTagInfo t = new LHTagInfo();
        t.tagId = id;
        t.text = text;
        t.action = action("TagDetail?dataKey=" + id);
        tags.put(id, t);
        return t;
    }

    private static LHMediaInfo media(String vid, String title, String picture, long seconds) {
        LHMediaInfo m = new LHMediaInfo();
        m.type = 1;
        m.id = vid;
        m.title = title;
        m.pic = picture;
        m.length = seconds;
        return m;
    }

    private LHFeedDetail newFeed(String id, long creator, String title, long time) {
        LHFeedDetail feed = new LHFeedDetail();
        feed.feedId = id;
        feed.title = title;
        feed.feedBasic = new LHFeedBasic();
        feed.feedBasic.feedId = id;
        feed.feedBasic.creatorId = creator;
        feed.feedBasic.createTime = time;
        feed.feedBasic.modifiedTime = time;
        feed.action = action("VideoDetail?dataKey=" + id);
        return feed;
    }

    private Set<Long> following(long user) {
        return following.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private static Action action(String path) {
        Action a = new Action();
        a.url = ACTION + path;
        return a;
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one request command: the handler "on" + command name, or an error in the head. */
    synchronized ResponseCommand answer(RequestCommand command, String clientIp) {
        this.clientIp = clientIp;
        ResponseCommand response = new ResponseCommand();
        response.head = new ResponseHead();
        RequestHead head = command.head;
        String name = null;
        for (Field field : QQVideoJCECmd.class.getFields()) {
            try {
                if (field.getType() == QQVideoJCECmd.class && ((QQVideoJCECmd) field.get(null)).value() == head.cmdId) {
                    name = field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        requestCounts.merge(String.valueOf(name), 1, Integer::sum);
        try {
            Class<?> requestClass = Class.forName("NAC".equals(name) ? NACRequest.class.getName()
                    : "com.tencent.moka.protocol.jce." + name + "Request");
            Method handler = getClass().getDeclaredMethod("on" + name, requestClass);
            JceStruct request = (JceStruct) requestClass.newInstance();
            JceInputStream in = new JceInputStream(command.body);
            in.setServerEncoding("UTF-8");
            request.readFrom(in);
            caller = sessionUser(head.token);
            JceStruct reply = (JceStruct) handler.invoke(this, request);
            response.body = reply.toByteArray("UTF-8");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            response.head.errCode = ERR_UNKNOWN_COMMAND;
        } catch (RuntimeException | ReflectiveOperationException e) {
            response.head.errCode = ERR_SERVER;
        }
        return response;
    }

    /** The user of the session token (key type 9: TokenUin the user id, TokenValue the session). */
    private long sessionUser(ArrayList<LoginToken> tokens) {
        if (tokens != null) {
            for (LoginToken token : tokens) {
                if (token.TokenKeyType == 9 && token.TokenValue != null) {
                    Long user = sessions.get(new String(token.TokenValue, StandardCharsets.UTF_8));
                    if (user != null && String.valueOf(user).equals(token.TokenUin)) {
                        return user;
                    }
                }
            }
        }
        return 0;
    }

    /** Ends every session of the user, so its next refresh is refused as overdue. */
    public synchronized void expireSessions(long userId) {
        sessions.values().removeIf(u -> u == userId);
    }

    /** While unavailable (down for maintenance) the server answers every request with HTTP 503. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    synchronized boolean isAvailable() {
        return available;
    }

    /** Sets the access servers NAC hands out ("ip:port" each). */
    public synchronized void setServers(String... addresses) {
        serverList.clear();
        for (String address : addresses) {
            serverList.add(new ServerInfo(address, 0, ""));
        }
    }

    public synchronized LHUserProfile getUser(long userId) {
        return users.get(userId);
    }

    public synchronized List<LHFeedDetail> getFeeds() {
        return new ArrayList<>(feeds);
    }

    /** Puts a new feed first (newest), as a publish does. */
    public synchronized LHFeedDetail addFeed(String id, long creator, String title) {
        LHFeedDetail feed = newFeed(id, creator, title, now());
        feed.medias = new LHMedias(new ArrayList<>(), null);
        feed.tags = new ArrayList<>();
        feeds.add(0, feed);
        return feed;
    }

    /** The comments and replies of a feed, oldest first: {id, user id, parent id ("" for a comment), text}. */
    public synchronized List<String[]> getComments(String feedId) {
        List<String[]> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.feedId.equals(feedId)) {
                list.add(new String[]{c.id, String.valueOf(c.userId), c.parentId == null ? "" : c.parentId, c.content});
            }
        }
        return list;
    }

    /** How many requests of the command (its name in QQVideoJCECmd) have come in. */
    public synchronized int requestCount(String command) {
        return requestCounts.getOrDefault(command, 0);
    }

    public synchronized boolean isReported(long userId, String id) {
        return reports.contains(userId + ":" + id);
    }

    public synchronized Set<Long> getFollowing(long userId) {
        return new HashSet<>(following(userId));
    }

    // ---------------------------------------------------------------- plain HTTP uploads

    /** Stores an uploaded image; answers its URL. */
    synchronized String storeImage(byte[] image) {
        if (image == null) {
            return null;
        }
        String path = "/img/upload/" + newId("i") + ".jpg";
        files.put(path, image);
        return base + path;
    }

    /** Opens an upload slot for the user of the cookie's session: the JSON the upload step reads. */
    synchronized String uploadReady(String cookie, int port) {
        Long user = null;
        for (String pair : (cookie == null ? "" : cookie).split(";")) {
            String[] kv = pair.trim().split("=", 2);
            user = kv.length == 2 && "vusession".equals(kv[0]) ? sessions.get(kv[1]) : user;
        }
        if (user == null) {
            return "{\"s\":\"f\",\"em\":100004}";
        }
        String vid = newId("u");
        String key = UUID.randomUUID().toString().replace("-", "");
        uploads.put(vid, new String[]{key, "", ""});
        return "{\"s\":\"o\",\"vid\":\"" + vid + "\",\"checkkey\":\"" + key + "\",\"serverip\":\"127.0.0.1\",\"serverport\":"
                + port + ",\"uin\":" + user + "}";
    }

    /** Stores the video file of the upload slot with this check key. */
    synchronized boolean storeVideo(String key, byte[] video) {
        for (Map.Entry<String, String[]> e : uploads.entrySet()) {
            if (e.getValue()[0].equals(key)) {
                files.put("/video/" + e.getKey() + ".mp4", video);
                return true;
            }
        }
        return false;
    }

    /** Sets an uploaded video's title and cover. */
    synchronized boolean modifyVideo(String vid, String title, String cover) {
        String[] upload = uploads.get(vid);
        if (upload != null) {
            upload[1] = title == null ? "" : title;
            upload[2] = cover == null ? "" : cover;
        }
        return upload != null;
    }

    synchronized byte[] file(String path) {
        return files.containsKey(path) ? files.get(path) : mediaFile(path);
    }

    /**
     * The video info service's answer for vid: its seconds, and each definition's size and play URL; it answers
     * with the definition asked for, else with "hd". A vid the data doesn't hold: error 404.
     */
    synchronized String videoInfo(String vid, String defn) {
        Long seconds = videoSeconds.get(vid);
        if (seconds == null) {
            return "{\"s\":\"f\",\"em\":404,\"msg\":\"no such video\"}";
        }
        StringBuilder list = new StringBuilder();
        String answered = "hd";
        for (String[] d : DEFINITIONS) {
            answered = d[0].equals(defn) ? defn : answered;
            list.append(list.length() == 0 ? "" : ",").append("{\"defn\":\"").append(d[0]).append("\",\"name\":\"").append(d[1])
                    .append("\",\"id\":").append(d[2]).append(",\"size\":").append(44 + Long.parseLong(d[3]) * seconds)
                    .append(",\"url\":\"").append(base).append("/vinfo/").append(vid).append('.').append(d[0]).append(".wav\"}");
        }
        return "{\"s\":\"o\",\"vid\":\"" + vid + "\",\"duration\":" + seconds + ",\"dltype\":1,\"defn\":\"" + answered
                + "\",\"definitions\":[" + list + "]}";
    }

    /**
     * The media file of a vid's definition, /vinfo/VID.DEFN.wav: the plainest one, a WAV of silence (8-bit mono
     * PCM at the definition's rate) as long as the data says; null for another path.
     */
    private byte[] mediaFile(String path) {
        for (String[] d : DEFINITIONS) {
            String suffix = "." + d[0] + ".wav";
            if (path.startsWith("/vinfo/") && path.endsWith(suffix)) {
                Long seconds = videoSeconds.get(path.substring("/vinfo/".length(), path.length() - suffix.length()));
                if (seconds == null) {
                    return null;
                }
                int rate = Integer.parseInt(d[3]);
                int data = (int) (rate * seconds);
                ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
                        .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
                Arrays.fill(wav.array(), 44, 44 + data, (byte) 0x80);
                return wav.array();
            }
        }
        return null;
    }

    /** A picture that the data names: a solid 64 x 64 PNG, its colour from its path, so that pictures tell apart. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A small zip standing for the app's package of a version. */
    private static byte[] apk(String versionName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(versionName.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The plainest package of an app: a zip holding only its manifest, in Android's binary XML,
     * {@code <manifest package="..."><application/></manifest>} (UTF-8 string pool, no resources).
     */
    private static byte[] packageArchive(String packageName) throws IOException {
        String[] strings = {"manifest", "package", packageName, "application"};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            byte[] utf8 = strings[i].getBytes(StandardCharsets.UTF_8);
            pool.write(strings[i].length());
            pool.write(utf8.length);
            pool.write(utf8);
            pool.write(0);
        }
        while (pool.size() % 4 != 0) {
            pool.write(0);
        }
        int poolSize = 28 + 4 * strings.length + pool.size();
        ByteBuffer xml = ByteBuffer.allocate(8 + poolSize + 56 + 36 + 2 * 24).order(ByteOrder.LITTLE_ENDIAN);
        xml.putShort((short) 0x0003).putShort((short) 8).putInt(xml.capacity());
        xml.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0)
                .putInt(0x100).putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) {
            xml.putInt(offset);
        }
        xml.put(pool.toByteArray());
        // start tags: line, no comment, no namespace, name, attributes at 20 of 20 bytes each
        xml.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1).putInt(-1).putInt(0)
                .putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0).putInt(0);
        xml.putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(2);
        xml.putShort((short) 0x0102).putShort((short) 16).putInt(36).putInt(2).putInt(-1).putInt(-1).putInt(3)
                .putShort((short) 20).putShort((short) 20).putShort((short) 0).putShort((short) 0).putInt(0);
        xml.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(2).putInt(-1).putInt(-1).putInt(3);
        xml.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(3).putInt(-1).putInt(-1).putInt(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(xml.array());
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Whether the app store offers the update through itself (its self-update SDK then fetches the store app). */
    public synchronized void setStoreOffersUpdate(boolean offers) {
        storeOffersUpdate = offers;
    }

    /** The order service's answer for a SIM: {"errCode":0,"isKingCard":...}; a SIM it doesn't know has no order. */
    synchronized String simOrder(String imsi) {
        return "{\"errCode\":0,\"isKingCard\":" + simOrders.getOrDefault(imsi, false) + "}";
    }

    /** Sets the newest version that AppUpdate offers (path: where its package is served). */
    public synchronized void setUpdate(int versionCode, String versionName, String desc, String path) {
        update = new String[]{String.valueOf(versionCode), versionName, desc, url(path)};
    }

    synchronized void statReport(String body) {
        statReports.add(body);
    }

    /** The bodies of the statistics reports received, oldest first. */
    public synchronized List<String> statReports() {
        return new ArrayList<>(statReports);
    }

    /** The app feedback service: a JSON form with a message, sent with the encrypted device data; false refuses it. */
    synchronized boolean feedback(String data, String body) {
        if (data == null || data.isEmpty() || !body.contains("\"message\"")) {
            return false;
        }
        feedbacks.add(body);
        return true;
    }

    /** The bodies of the feedback forms received, oldest first. */
    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The log upload: the app's exported logs under the report's id; false refuses it (no id or no log). */
    synchronized boolean logReport(String reportLogId, byte[] log) {
        if (reportLogId == null || reportLogId.isEmpty() || log == null) {
            return false;
        }
        logReports.put(reportLogId, log);
        return true;
    }

    /** The logs uploaded, by report id, oldest first. */
    public synchronized Map<String, byte[]> getLogReports() {
        return new LinkedHashMap<>(logReports);
    }

    /** The app-store push SDK's server: a Request{cmd, body} in, a Response{ret, body} out. */
    synchronized byte[] appStore(byte[] data) {
        Request request = new Request();
        request.readFrom(jce(data));
        Response response = new Response();
        JceStruct answer = null;
        if ("GetConfig".equals(request.cmd)) {
            GetConfigRequest r = new GetConfigRequest();
            r.readFrom(jce(request.body));
            GetConfigResponse config = new GetConfigResponse();
            config.settingList = new ArrayList<>();
            for (Integer type : r.typeList == null ? Collections.<Integer>emptyList() : r.typeList) {
                ConfigItem item = new ConfigItem();
                item.type = type;
                item.configuration = type == 1 ? pushConfig.toByteArray("UTF-8") : activeProcess.toByteArray("UTF-8");
                config.settingList.add(item);
            }
            answer = config;
        } else if ("GetPush".equals(request.cmd)) {
            GetPushRequest r = new GetPushRequest();
            r.readFrom(jce(request.body));
            GetPushResponse push = new GetPushResponse();
            push.pushItemList = new ArrayList<>();
            for (PushItem item : pushes) {
                if (r.idList == null || !r.idList.contains(item.id)) {
                    push.pushItemList.add(item);
                }
            }
            answer = push;
        } else if ("StatReport".equals(request.cmd)) {
            answer = new StatReportResponse();
        } else if ("CheckSelfUpdate".equals(request.cmd)) {
            CheckSelfUpdateRequest r = new CheckSelfUpdateRequest();
            r.readFrom(jce(request.body));
            CheckSelfUpdateResponse check = new CheckSelfUpdateResponse();
            check.updateMethod = storeOffersUpdate && r.versionCode < Integer.parseInt(update[0]) ? 1 : 0;
            check.yybApkUrl = url(storeApkPath);
            check.yybApkSize = files.containsKey(storeApkPath) ? files.get(storeApkPath).length : 0;
            answer = check;
        } else {
            response.ret = ERR_UNKNOWN_COMMAND;
        }
        response.body = answer == null ? new byte[0] : answer.toByteArray("UTF-8");
        return response.toByteArray("UTF-8");
    }

    private static JceInputStream jce(byte[] data) {
        JceInputStream in = new JceInputStream(data);
        in.setServerEncoding("UTF-8");
        return in;
    }

    /** The pairs of a URL-encoded form or query. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- views of the state

    private static int offset(String pageContext) {
        try {
            return pageContext == null || pageContext.isEmpty() ? 0 : Integer.parseInt(pageContext);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page of a list; page[1] is the next page's context, or "" when this is the last. */
    private static <T> List<T> page(List<T> all, String pageContext, String[] next) {
        int from = Math.min(offset(pageContext), all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        next[0] = to < all.size() ? String.valueOf(to) : "";
        return new ArrayList<>(all.subList(from, to));
    }

    private List<LHFeedDetail> feedsWhere(Predicate<LHFeedDetail> test) {
        List<LHFeedDetail> list = new ArrayList<>();
        for (LHFeedDetail f : feeds) {
            if (test.test(f)) {
                list.add(f);
            }
        }
        return list;
    }

    /** A feed by its id, also given as "feedid=<id>" (gifts) or "feedId=<id>" (shares). */
    private LHFeedDetail feed(String id) {
        String given = id == null ? null : id.replace("feedId=", "feedid=");
        String key = given != null && given.contains("feedid=") ? form(given).get("feedid") : id;
        for (LHFeedDetail f : feeds) {
            if (f.feedId.equals(key)) {
                return f;
            }
        }
        return null;
    }

    private boolean hasTag(LHFeedDetail f, String tagId) {
        for (LHTagInfo t : f.tags) {
            if (t.tagId.equals(tagId)) {
                return true;
            }
        }
        return false;
    }

    /** Feeds of a channel key: a tag id, a user id or a category number; all feeds for "". */
    private List<LHFeedDetail> feedsOf(String key) {
        if (key == null || key.isEmpty()) {
            return new ArrayList<>(feeds);
        }
        return feedsWhere(f -> hasTag(f, key) || key.equals(String.valueOf(f.feedBasic.creatorId))
                || key.equals(String.valueOf(f.feedBasic.category)));
    }

    /** The feed as the caller sees it: creator, counts, share item and the caller's relation. */
    private LHFeedDetail view(LHFeedDetail f) {
        long creator = f.feedBasic.creatorId;
        f.creator = users.get(creator);
        f.commentCount = 0;
        for (Comment c : comments) {
            f.commentCount += c.feedId.equals(f.feedId) ? 1 : 0;
        }
        f.shareItem = shareItem(f);
        f.relationItem = relation(creator);
        // the cards and the detail page show the views as the first video's play count
        f.medias.vidInfos.forEach(m -> m.playCount = f.viewCount);
        return f;
    }

    private MKRelationItem relation(long other) {
        MKRelationItem item = new MKRelationItem();
        item.userId = other;
        item.fromMe = caller != 0 && following(caller).contains(other) ? 1 : 0;
        item.toMe = caller != 0 && following(other).contains(caller) ? 1 : 0;
        return item;
    }

    private ShareItem shareItem(LHFeedDetail f) {
        ShareItem s = new ShareItem();
        s.shareUrl = base + "/share/" + f.feedId;
        s.shareTitle = f.title;
        s.shareSubtitle = users.get(f.feedBasic.creatorId).nick;
        s.shareImgUrl = f.medias.vidInfos.isEmpty() ? "" : f.medias.vidInfos.get(0).pic;
        return s;
    }

    private ArrayList<TempletLine> lines(List<LHFeedDetail> list) {
        ArrayList<TempletLine> lines = new ArrayList<>();
        for (LHFeedDetail f : list) {
            ONALHFeedItem item = new ONALHFeedItem();
            item.feed = view(f);
            // Feeds like this one (GetNewLine) come in after its second gift or its first full play.
            item.insertNewLineDataKey = f.feedId;
            item.insertNewInGift = 2;
            item.insertNewInPlay = 1;
            lines.add(line(f.feedId, EONAViewType._EnumONALHFeedItem, item));
        }
        return lines;
    }

    private static TempletLine line(String id, int itemType, JceStruct item) {
        TempletLine line = new TempletLine();
        line.lineId = id;
        line.groupId = id;
        line.item = new TempletItem();
        line.item.itemType = itemType;
        line.item.data = item.toByteArray("UTF-8");
        return line;
    }

    /** What the material picker's items do: preview the feed's video (StorySelect with its vid). */
    private static Action pickAction(LHFeedDetail f) {
        return action("StorySelect?vid=" + vid(f));
    }

    private static String vid(LHFeedDetail f) {
        return f.medias.vidInfos.isEmpty() ? "" : f.medias.vidInfos.get(0).id;
    }

    private Poster poster(LHFeedDetail f) {
        Poster p = new Poster();
        p.firstLine = f.title;
        p.secondLine = users.get(f.feedBasic.creatorId).nick;
        p.imageUrl = shareItem(f).shareImgUrl;
        p.playCount = f.viewCount;
        p.action = f.action;
        return p;
    }

    private ActorInfo actor(long userId) {
        LHUserProfile u = users.get(userId);
        ActorInfo a = new ActorInfo();
        a.actorId = String.valueOf(userId);
        a.actorName = u == null ? "" : u.nick;
        a.faceImageUrl = u == null ? "" : u.head;
        return a;
    }

    private Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private List<Comment> repliesOf(String rootId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (rootId.equals(c.rootId)) {
                list.add(c);
            }
        }
        return list;
    }

    private CircleCommentFeed commentFeed(Comment c) {
        CircleCommentFeed feed = new CircleCommentFeed();
        feed.feedId = c.id;
        feed.content = c.content;
        feed.time = c.time;
        feed.userInfo = actor(c.userId);
        feed.seq = c.seq;
        feed.dataKey = c.feedId;
        feed.rootCommentId = c.rootId;
        feed.parentCommentId = c.parentId;
        Comment parent = comment(c.parentId);
        if (parent != null && parent.parentId != null) { // a reply to a reply names whom it answers
            feed.parentUserInfo = actor(parent.userId);
        }
        feed.isLike = likes.contains(caller + ":" + c.id);
        return feed;
    }

    private CirclePrimaryFeed primaryFeed(Comment c) {
        CirclePrimaryFeed feed = new CirclePrimaryFeed();
        feed.feedId = c.id;
        feed.content = c.content;
        feed.user = actor(c.userId);
        feed.time = c.time;
        feed.seq = c.seq;
        feed.dataKey = c.feedId;
        feed.videoAttentItem = new VideoAttentItem();
        feed.videoAttentItem.attentKey = c.feedId;
        LHFeedDetail video = feed(c.feedId);
        feed.videoAttentItem.poster = video != null ? poster(video) : new Poster();
        List<Comment> replies = repliesOf(c.id);
        feed.commentCount = replies.size();
        feed.comments = new ArrayList<>();
        for (Comment r : replies.subList(0, Math.min(3, replies.size()))) {
            feed.comments.add(commentFeed(r));
        }
        feed.hasMoreComments = replies.size() > 3;
        feed.isLike = likes.contains(caller + ":" + c.id);
        feed.action = action("FeedDetail?dataKey=" + c.id);
        return feed;
    }

    private void message(long to, int type, String text, String feedId, String parentId) {
        if (to == caller || to == 0) {
            return;
        }
        MCMessageItem item = new MCMessageItem();
        item.msgId = String.valueOf(nextId++);
        item.msgType = type;
        item.time = now();
        item.content = new MCMessageContent();
        item.content.userInfo = actor(caller);
        item.content.msgContent = text;
        item.content.feedId = feedId;
        item.replyParamInfo = new MCReplyParamInfo();
        item.replyParamInfo.parentId = parentId;
        item.replyParamInfo.dataKey = feedId;
        // The feed the message is about (none for a follow), with its cover; the action opens what it is about:
        // a follow the follower's profile, a comment or reply its comment's detail, a gift the video's detail.
        LHFeedDetail feed = feed(feedId);
        item.feed = new MCMessageContent();
        item.feed.feedId = feedId;
        if (feed != null) {
            item.feed.imageList = new ArrayList<>();
            item.feed.imageList.add(new CircleMsgImageUrl(shareItem(feed).shareImgUrl, "", 0, (byte) 0, (byte) 0, 0));
        }
        item.action = type == 3 ? action("HomeUserProfile?userId=" + caller)
                : parentId == null ? feed.action : action("FeedDetail?dataKey=" + parentId);
        messages.computeIfAbsent(to, k -> new ArrayList<>()).add(0, item);
    }

    private List<MCMessageItem> messagesOf(long user) {
        return messages.getOrDefault(user, Collections.emptyList());
    }

    // ---------------------------------------------------------------- routing, device, config

    NACResponse onNAC(NACRequest r) {
        NACResponse rsp = new NACResponse();
        rsp.serverList = new ArrayList<>(serverList);
        return rsp;
    }

    StGuidGetResponse onStGuidGet(StGuidGetRequest r) {
        StGuidGetResponse rsp = new StGuidGetResponse();
        rsp.strGuid = UUID.randomUUID().toString().replace("-", "");
        rsp.strErrMsg = "";
        rsp.nUnixtime = now();
        return rsp;
    }

    CommonConfigResponse onCommonConfig(CommonConfigRequest r) {
        CommonConfigResponse rsp = new CommonConfigResponse();
        rsp.datas = new HashMap<>();
        for (String key : r.modelIds == null ? configs.keySet() : r.modelIds) {
            if (configs.containsKey(key)) {
                rsp.datas.put(key, configs.get(key));
            }
        }
        return rsp;
    }

    AppUpdateResponse onAppUpdate(AppUpdateRequest r) {
        AppUpdateResponse rsp = new AppUpdateResponse();
        int latest = Integer.parseInt(update[0]);
        rsp.strErrMsg = "";
        rsp.iHasNewVersion = r.iAppVerionBuild < latest ? 1 : 0;
        rsp.iUpdateType = rsp.iHasNewVersion;
        rsp.iIsShow = rsp.iHasNewVersion;
        rsp.iIsShowRedDot = rsp.iHasNewVersion;
        rsp.iVersionCode = latest;
        rsp.strAppVersionName = update[1];
        rsp.strAppVersionDesc = update[2];
        rsp.strPackageUri = update[3];
        rsp.llUnixTime = now();
        return rsp;
    }

    GetCarrierIPResponse onGetCarrierIP(GetCarrierIPRequest r) {
        GetCarrierIPResponse rsp = new GetCarrierIPResponse();
        rsp.ip = clientIp;
        rsp.carrier = carriers.getOrDefault(rsp.ip, -1);
        return rsp;
    }

    // ---------------------------------------------------------------- sign-in

    private NewLoginResponse login(long userId, String qqUin, String wxOpenId) {
        NewLoginResponse rsp = new NewLoginResponse();
        rsp.innerToken = newSession(userId);
        // Signing in is the sign-in task: its gifts are given with the login, as the app's login toast tells.
        for (Map.Entry<String, String[]> e : tasks.entrySet()) {
            if ("1".equals(e.getValue()[3]) && tasksDone.add(userId + ":" + e.getKey())) {
                giftBalance.merge(userId, Long.parseLong(e.getValue()[2]), Long::sum);
            }
        }
        LHUserProfile u = users.get(userId);
        if (qqUin != null) {
            rsp.qqUserTokenInfo = new QQUserTokenInfo();
            rsp.qqUserTokenInfo.qqUin = qqUin;
            rsp.qqUserTokenInfo.qqNickName = u.nick;
            rsp.qqUserTokenInfo.qqFaceImageUrl = u.head;
        } else {
            rsp.wxUserTokenInfo = wxInfo(wxOpenId, u);
        }
        return rsp;
    }

    private STInnerToken newSession(long userId) {
        STInnerToken token = new STInnerToken();
        token.ddwVuser = userId;
        token.vsessionKey = UUID.randomUUID().toString().replace("-", "");
        token.dwExpireTime = 7200;
        sessions.put(token.vsessionKey, userId);
        return token;
    }

    private static WXUserTokenInfo wxInfo(String openId, LHUserProfile u) {
        WXUserTokenInfo wx = new WXUserTokenInfo();
        wx.wxOpenId = openId;
        wx.wxNickName = u.nick;
        wx.wxFaceImageUrl = u.head;
        wx.accessToken = UUID.randomUUID().toString().replace("-", "");
        wx.refreshToken = UUID.randomUUID().toString().replace("-", "");
        wx.accessTokenExpireTime = 7200;
        return wx;
    }

    private static CurLoginToken token(ArrayList<CurLoginToken> tokens, int type) {
        if (tokens != null) {
            for (CurLoginToken t : tokens) {
                if (t.TokenKeyType == type && t.TokenValue != null && t.TokenValue.length > 0) {
                    return t;
                }
            }
        }
        return null;
    }

    /** QQ: the skey token (type 1) with the uin; WeChat: an auth code (type 101), for the WeChat account of the data. */
    NewLoginResponse onNewLogin(NewLoginRequest r) {
        CurLoginToken qq = token(r.curLoginTokenList, 1);
        CurLoginToken wx = token(r.curLoginTokenList, 101);
        if (qq != null && qq.TokenUin > 0) {
            String uin = String.valueOf(qq.TokenUin);
            Long user = qqUsers.get(uin);
            if (user == null) {
                user = newUser(nextUserId++, "QQ" + uin, "").userId;
                qqUsers.put(uin, user);
            }
            return login(user, uin, null);
        } else if (wx != null) {
            String openId = wxUsers.isEmpty() ? "o_" + nextUserId : wxUsers.keySet().iterator().next();
            Long user = wxUsers.get(openId);
            if (user == null) {
                user = newUser(nextUserId++, "WeChat user", "").userId;
                wxUsers.put(openId, user);
            }
            return login(user, null, openId);
        }
        NewLoginResponse rsp = new NewLoginResponse();
        rsp.errCode = ERR_LOGIN_FAILED;
        rsp.strErrMsg = "no QQ key or WeChat code";
        rsp.innerToken = new STInnerToken();
        return rsp;
    }

    NewRefreshTokenResponse onNewRefreshToken(NewRefreshTokenRequest r) {
        NewRefreshTokenResponse rsp = new NewRefreshTokenResponse();
        rsp.strErrMsg = "";
        CurLoginToken inner = token(r.vecLoginToken, 9);
        Long user = inner == null ? null : sessions.remove(new String(inner.TokenValue, StandardCharsets.UTF_8));
        CurLoginToken qq = inner == null ? token(r.vecLoginToken, 1) : null;
        if (qq != null && qq.TokenUin > 0) {
            // a QQ refresh carries the renewed QQ keys alone: they name the QQ user
            user = qqUsers.get(String.valueOf(qq.TokenUin));
        }
        if (user == null) {
            rsp.errCode = ERR_SESSION_OVERDUE;
            rsp.strErrMsg = "session overdue";
            return rsp;
        }
        rsp.innerToken = newSession(user);
        LHUserProfile u = users.get(user);
        for (Map.Entry<String, Long> e : qqUsers.entrySet()) {
            if (e.getValue().equals(user)) {
                rsp.qqUserTokenInfo = new QQUserTokenInfo();
                rsp.qqUserTokenInfo.qqUin = e.getKey();
                rsp.qqUserTokenInfo.qqNickName = u.nick;
                rsp.qqUserTokenInfo.qqFaceImageUrl = u.head;
            }
        }
        for (Map.Entry<String, Long> e : wxUsers.entrySet()) {
            if (e.getValue().equals(user) && (r.refreshTypeMask & 1) != 0) {
                rsp.wxUserTokenInfo = wxInfo(e.getKey(), u);
            }
        }
        return rsp;
    }

    NewLogoutResponse onNewLogout(NewLogoutRequest r) {
        CurLoginToken inner = token(r.vecLoginToken, 9);
        if (inner != null) {
            sessions.remove(new String(inner.TokenValue, StandardCharsets.UTF_8));
        }
        if (caller != 0) {
            expireSessions(caller);
        }
        NewLogoutResponse rsp = new NewLogoutResponse();
        rsp.strErrMsg = "";
        return rsp;
    }

    // ---------------------------------------------------------------- users

    GetUserProfileResponse onGetUserProfile(GetUserProfileRequest r) {
        GetUserProfileResponse rsp = new GetUserProfileResponse();
        rsp.errMsg = "";
        if (caller == 0) {
            rsp.errCode = ERR_NOT_LOGGED_IN;
            rsp.errMsg = "not logged in";
            return rsp;
        }
        rsp.userProfile = users.get(caller);
        rsp.userProfile.serverTime = now();
        return rsp;
    }

    GetUserProfileBatchResponse onGetUserProfileBatch(GetUserProfileBatchRequest r) {
        GetUserProfileBatchResponse rsp = new GetUserProfileBatchResponse();
        rsp.errMsg = "";
        rsp.userProfiles = new HashMap<>();
        for (String id : r.userIds == null ? Collections.<String>emptyList() : r.userIds) {
            LHUserProfile u = users.get(Long.parseLong(id));
            if (u != null) {
                rsp.userProfiles.put(id, u);
            }
        }
        return rsp;
    }

    ModifyUserProfileResponse onModifyUserProfile(ModifyUserProfileRequest r) {
        ModifyUserProfileResponse rsp = new ModifyUserProfileResponse();
        rsp.errMsg = "";
        if (caller == 0) {
            rsp.errCode = ERR_NOT_LOGGED_IN;
            return rsp;
        }
        LHUserProfile u = users.get(caller);
        u.head = r.head == null || r.head.isEmpty() ? u.head : r.head;
        u.nick = r.nick == null || r.nick.isEmpty() ? u.nick : r.nick;
        u.signature = r.signature == null || r.signature.isEmpty() ? u.signature : r.signature;
        rsp.userProfile = u;
        return rsp;
    }

    // ---------------------------------------------------------------- feed lines

    /** requestType: 0 timeline, 1 and 3 a user's feeds (userId, or the caller), 2 feeds of followed users, 4 explore (most gifts). */
    LHFeedHomeResponse onLHFeedHome(LHFeedHomeRequest r) {
        LHFeedHomeResponse rsp = new LHFeedHomeResponse();
        List<LHFeedDetail> list;
        long user = r.userId != 0 ? r.userId : caller;
        if (r.requestType == 1 || r.requestType == 3) {
            list = feedsWhere(f -> f.feedBasic.creatorId == user);
            rsp.user = users.get(user);
            rsp.actionItems = new ArrayList<>();
            long fans = users.keySet().stream().filter(u -> following(u).contains(user)).count();
            long views = list.stream().mapToLong(f -> f.viewCount).sum();
            long gifts = list.stream().mapToLong(f -> f.gitCount).sum();
            String[][] counts = {{"attent", String.valueOf(following(user).size())}, {"fans", String.valueOf(fans)},
                    {"playCount", String.valueOf(views)}, {"receiveGift", String.valueOf(gifts)}};
            for (String[] count : counts) {
                KVActionBarItem item = new KVActionBarItem();
                item.itemKey = count[0];
                item.itemValue = new ActionBarInfo();
                item.itemValue.title = count[1];
                rsp.actionItems.add(item);
            }
        } else if (r.requestType == 2) {
            Set<Long> followed = caller == 0 ? Collections.<Long>emptySet() : following(caller);
            list = feedsWhere(f -> followed.contains(f.feedBasic.creatorId));
        } else {
            list = new ArrayList<>(feeds);
            if (r.requestType == 4) {
                list.sort((a, b) -> Long.compare(b.gitCount, a.gitCount));
            }
        }
        String[] next = new String[1];
        rsp.mainData = lines(page(list, r.pageContext, next));
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        rsp.hasRecData = offset(r.pageContext) == 0 && !rsp.mainData.isEmpty();
        return rsp;
    }

    /** The material picker's topics: a card a tag that feeds carry, listing the tag's videos, each picked by its vid. */
    ChannelDataResponse onChannelData(ChannelDataRequest r) {
        ChannelDataResponse rsp = new ChannelDataResponse();
        List<LHTagInfo> topics = new ArrayList<>();
        Map<String, List<LHFeedDetail>> videos = new HashMap<>();
        for (LHTagInfo tag : tags.values()) {
            List<LHFeedDetail> list = feedsWhere(f -> hasTag(f, tag.tagId));
            if (!list.isEmpty()) {
                topics.add(tag);
                videos.put(tag.tagId, list);
            }
        }
        String[] next = new String[1];
        rsp.data = new ArrayList<>();
        for (LHTagInfo tag : page(topics, r.pageContext, next)) {
            List<LHFeedDetail> list = videos.get(tag.tagId);
            ONASearchPoster topic = new ONASearchPoster();
            topic.poster = new Poster();
            topic.poster.firstLine = tag.text;
            topic.poster.secondLine = list.size() + " videos";
            topic.poster.imageUrl = shareItem(list.get(0)).shareImgUrl;
            topic.poster.action = tag.action;
            topic.action = tag.action;
            topic.videoList = new ArrayList<>();
            for (LHFeedDetail f : list) {
                VideoItemData v = new VideoItemData();
                v.vid = vid(f);
                v.cid = f.feedId;
                v.title = f.title;
                v.poster = poster(f);
                v.action = pickAction(f);
                topic.videoList.add(v);
            }
            rsp.data.add(line(tag.tagId, EONAViewType._EnumONASearchPoster, topic));
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    VideoListResponse onVideoList(VideoListRequest r) {
        VideoListResponse rsp = new VideoListResponse();
        String[] next = new String[1];
        rsp.posterList = new ArrayList<>();
        for (LHFeedDetail f : page(feedsOf(r.channelId), r.pageContext, next)) {
            Poster p = poster(f);
            p.action = action("VideoDetail?dataKey=" + f.feedId + "&vid=" + vid(f)); // the music list plays the vid
            rsp.posterList.add(p);
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    CommonVideoListResponse onCommonVideoList(CommonVideoListRequest r) {
        CommonVideoListResponse rsp = new CommonVideoListResponse();
        String[] next = new String[1];
        rsp.videoList = new ArrayList<>();
        for (LHFeedDetail f : page(feedsOf(r.dataKey), r.pageContext, next)) {
            VideoItemData v = new VideoItemData();
            v.vid = vid(f);
            v.cid = f.feedId;
            v.title = f.title;
            v.poster = poster(f);
            v.action = f.action;
            v.nickName = v.poster.secondLine;
            v.shareItem = shareItem(f);
            rsp.videoList.add(v);
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        rsp.hasPreviousPage = offset(r.pageContext) > 0;
        return rsp;
    }

    CommonCoverListResponse onCommonCoverList(CommonCoverListRequest r) {
        CommonCoverListResponse rsp = new CommonCoverListResponse();
        String[] next = new String[1];
        rsp.coverList = new ArrayList<>();
        for (LHFeedDetail f : page(feedsOf(r.dataKey), r.pageContext, next)) {
            CoverItemData c = new CoverItemData();
            c.cid = f.feedId;
            c.poster = poster(f);
            c.num = f.viewCount;
            rsp.coverList.add(c);
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    MKTagDetailResponse onMKTagDetail(MKTagDetailRequest r) {
        MKTagDetailResponse rsp = new MKTagDetailResponse();
        LHTagInfo tag = tags.get(r.dataKey);
        List<LHFeedDetail> all = feedsWhere(f -> hasTag(f, r.dataKey));
        String[] next = new String[1];
        rsp.mainData = lines(page(all, r.pageContext, next));
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        if (tag == null) {
            rsp.errCode = ERR_NOT_FOUND;
            return rsp;
        }
        rsp.tagBanner = new MKTagBanner();
        rsp.tagBanner.style = 1;   // the text banner: image, title and subtitle
        rsp.tagBanner.title = tag.text;
        rsp.tagBanner.subtitle = all.size() + " videos";
        rsp.tagBanner.imageURL = all.isEmpty() ? "" : shareItem(all.get(0)).shareImgUrl;
        rsp.shareItem = new ShareItem();
        rsp.shareItem.shareUrl = base + "/share/" + tag.tagId;
        rsp.shareItem.shareTitle = tag.text;
        return rsp;
    }

    /** Feeds like the given one (a shared tag or the same creator), newest first, three at most. */
    GetNewLineResponse onGetNewLine(GetNewLineRequest r) {
        GetNewLineResponse rsp = new GetNewLineResponse();
        LHFeedDetail feed = feed(r.dataKey);
        List<LHFeedDetail> like = feed == null ? new ArrayList<>() : feedsWhere(f -> f != feed
                && (f.feedBasic.creatorId == feed.feedBasic.creatorId || f.tags.stream().anyMatch(t -> hasTag(feed, t.tagId))));
        rsp.data = lines(like.subList(0, Math.min(3, like.size())));
        return rsp;
    }

    TabModuleInfoListResponse onTabModuleInfoList(TabModuleInfoListRequest r) {
        TabModuleInfoListResponse rsp = new TabModuleInfoListResponse();
        rsp.tabLiast = new ArrayList<>();
        for (LHTagInfo tag : tags.values()) {
            LiveTabModuleInfo m = new LiveTabModuleInfo();
            m.title = tag.text;
            m.dataKey = tag.tagId;
            m.tabId = tag.tagId;
            m.subtitle = feedsWhere(f -> hasTag(f, tag.tagId)).size() + " videos";
            rsp.tabLiast.add(m);
        }
        return rsp;
    }

    ShareItemDetailResponse onShareItemDetail(ShareItemDetailRequest r) {
        ShareItemDetailResponse rsp = new ShareItemDetailResponse();
        LHFeedDetail feed = feed(r.dataKey);
        if (feed == null) {
            rsp.errCode = ERR_NOT_FOUND;
        } else {
            rsp.shareItem = shareItem(feed);
        }
        return rsp;
    }

    // ---------------------------------------------------------------- search and tags

    private boolean matches(LHFeedDetail f, String word) {
        String w = word.toLowerCase();
        if (f.title.toLowerCase().contains(w) || users.get(f.feedBasic.creatorId).nick.toLowerCase().contains(w)) {
            return true;
        }
        return f.tags.stream().anyMatch(t -> t.text.toLowerCase().contains(w));
    }

    /** The material picker's search: a row a matching feed, picked by its vid. */
    SearchResponse onSearch(SearchRequest r) {
        SearchResponse rsp = new SearchResponse();
        String[] next = new String[1];
        rsp.uiData = new ArrayList<>();
        for (LHFeedDetail f : page(feedsWhere(x -> matches(x, r.keyWord)), r.pageContext, next)) {
            rsp.uiData.add(line(f.feedId, EONAViewType._EnumONANewsItem, new ONANewsItem(poster(f), pickAction(f), (byte) 0, null)));
        }
        rsp.pageContext = next[0];
        rsp.isHaveNextPage = !next[0].isEmpty();
        rsp.searchSession = r.searchSession;
        return rsp;
    }

    SearchSmartResponse onSearchSmart(SearchSmartRequest r) {
        SearchSmartResponse rsp = new SearchSmartResponse();
        Set<String> words = new LinkedHashSet<>();
        String w = r.keyWord.toLowerCase();
        for (LHFeedDetail f : feeds) {
            for (String s : new String[]{f.title, users.get(f.feedBasic.creatorId).nick}) {
                if (!w.isEmpty() && s.toLowerCase().contains(w)) {
                    words.add(s);
                }
            }
        }
        for (LHTagInfo t : tags.values()) {
            if (!w.isEmpty() && t.text.toLowerCase().contains(w)) {
                words.add(t.text);
            }
        }
        rsp.itemList = new ArrayList<>(words);
        return rsp;
    }

    /** The most watched feeds. */
    SearchRankResponse onSearchRank(SearchRankRequest r) {
        SearchRankResponse rsp = new SearchRankResponse();
        List<LHFeedDetail> list = new ArrayList<>(feeds);
        list.sort((a, b) -> Long.compare(b.viewCount, a.viewCount));
        rsp.itemList = new ArrayList<>();
        for (LHFeedDetail f : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            RankItem item = new RankItem();
            item.title = f.title;
            item.position = String.valueOf(rsp.itemList.size() + 1);
            item.action = f.action;
            rsp.itemList.add(item);
        }
        rsp.groupTitle = "Most watched";
        return rsp;
    }

    /** Tags by how many feeds carry them; tags of the given videos first. */
    LHVideoTagsRankResponse onLHVideoTagsRank(LHVideoTagsRankRequest r) {
        LHVideoTagsRankResponse rsp = new LHVideoTagsRankResponse();
        List<LHTagInfo> list = new ArrayList<>(tags.values());
        Set<String> own = new HashSet<>();
        for (String vid : r.vids == null ? Collections.<String>emptyList() : r.vids) {
            for (LHFeedDetail f : feeds) {
                if (vid(f).equals(vid)) {
                    f.tags.forEach(t -> own.add(t.tagId));
                }
            }
        }
        list.sort((a, b) -> own.contains(a.tagId) != own.contains(b.tagId) ? (own.contains(a.tagId) ? -1 : 1)
                : feedsWhere(f -> hasTag(f, b.tagId)).size() - feedsWhere(f -> hasTag(f, a.tagId)).size());
        rsp.itemList = new ArrayList<>(list);
        rsp.groupTitle = "Popular tags";
        return rsp;
    }

    /** Tags containing the word; customAddFlag 1 when no tag is exactly the word (the user may add it). */
    LHVideoTagsSmartResponse onLHVideoTagsSmart(LHVideoTagsSmartRequest r) {
        LHVideoTagsSmartResponse rsp = new LHVideoTagsSmartResponse();
        rsp.taginfo = new ArrayList<>();
        rsp.customAddFlag = r.keyWord.isEmpty() ? 0 : 1;
        for (LHTagInfo t : tags.values()) {
            if (t.text.toLowerCase().contains(r.keyWord.toLowerCase())) {
                rsp.taginfo.add(t);
                rsp.customAddFlag = t.text.equalsIgnoreCase(r.keyWord) ? 0 : rsp.customAddFlag;
            }
        }
        return rsp;
    }

    /** Adds tags by their text: a known tag (by id or text) or a new one; a tag without text fails. */
    LHVideoTagsBatchAddResponse onLHVideoTagsBatchAdd(LHVideoTagsBatchAddRequest r) {
        LHVideoTagsBatchAddResponse rsp = new LHVideoTagsBatchAddResponse();
        rsp.sucessTags = new ArrayList<>();
        rsp.failTags = new ArrayList<>();
        for (LHTagInfo t : r.taginfo) {
            if (t.text == null || t.text.trim().isEmpty()) {
                rsp.failTags.add(t);
            } else {
                rsp.sucessTags.add(knownTag(t));
            }
        }
        return rsp;
    }

    private LHTagInfo knownTag(LHTagInfo t) {
        LHTagInfo known = tags.get(t.tagId);
        for (LHTagInfo k : tags.values()) {
            known = known == null && k.text.equalsIgnoreCase(t.text) ? k : known;
        }
        return known != null ? known : tag(newId("t"), t.text);
    }

    // ---------------------------------------------------------------- publish, comments, replies

    /** Publishes a feed of the caller; new tags (no id) are added by their text. */
    LHPubMsgResponse onLHPubMsg(LHPubMsgRequest r) {
        LHPubMsgResponse rsp = new LHPubMsgResponse();
        rsp.errMsg = "";
        if (caller == 0) {
            rsp.errCode = ERR_NOT_LOGGED_IN;
            rsp.errMsg = "not logged in";
            return rsp;
        }
        LHFeedDetail feed = newFeed(newId("f"), caller, r.title, now());
        feed.feedBasic.type = r.type;
        feed.feedBasic.category = r.category;
        feed.feedBasic.seq = r.seq;
        feed.feedBasic.from = r.from;
        feed.introduction = r.introduction;
        feed.medias = r.medias != null && r.medias.vidInfos != null ? r.medias : new LHMedias(new ArrayList<>(), null);
        for (LHMediaInfo m : feed.medias.vidInfos) {
            String[] upload = uploads.get(m.id);
            m.pic = upload != null && (m.pic == null || m.pic.isEmpty()) ? upload[2] : m.pic;
        }
        feed.pics = r.pics;
        feed.resourceAttrs = r.resourceAttrs;
        feed.tags = new ArrayList<>();
        for (LHTagInfo t : r.tags == null ? Collections.<LHTagInfo>emptyList() : r.tags) {
            feed.tags.add(knownTag(t));
        }
        feeds.add(0, feed);
        rsp.feedInfo = view(feed);
        return rsp;
    }

    private Comment addComment(String feedId, String parentId, String content, String seq) {
        Comment c = new Comment();
        c.id = newId("c");
        c.feedId = feedId == null ? "" : feedId;
        c.parentId = parentId;
        Comment parent = comment(parentId);
        c.rootId = parent == null ? null : (parent.rootId != null ? parent.rootId : parent.id);
        c.content = content == null ? "" : content;
        c.seq = seq;
        c.userId = caller;
        c.time = now();
        comments.add(c);
        return c;
    }

    /** A comment on a feed (dataKey). */
    PubMsgResponse onPubMsg(PubMsgRequest r) {
        PubMsgResponse rsp = new PubMsgResponse();
        LHFeedDetail feed = feed(r.dataKey);
        if (caller == 0 || feed == null) {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
            return rsp;
        }
        Comment c = addComment(feed.feedId, null, r.content, r.seq);
        message(feed.feedBasic.creatorId, 2, c.content, feed.feedId, c.id);
        rsp.feed = primaryFeed(c);
        return rsp;
    }

    /** A reply to a comment or to another reply (parentId). */
    PostCommentMsgResponse onPostCommentMsg(PostCommentMsgRequest r) {
        PostCommentMsgResponse rsp = new PostCommentMsgResponse();
        Comment parent = comment(r.parentId);
        if (caller == 0 || parent == null) {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
            return rsp;
        }
        Comment c = addComment(parent.feedId, parent.id, r.content, r.seq);
        message(parent.userId, 1, c.content, parent.feedId, c.id);
        rsp.comment = commentFeed(c);
        return rsp;
    }

    /** The comments of a feed (dataKey), newest first, each with its first replies. */
    CircleGetCoralTimeLineResponse onCircleGetCoralTimeLine(CircleGetCoralTimeLineRequest r) {
        CircleGetCoralTimeLineResponse rsp = new CircleGetCoralTimeLineResponse();
        LHFeedDetail feed = feed(r.dataKey);
        if (feed == null) {
            rsp.errCode = ERR_VIDEO_DELETED;
            return rsp;
        }
        String feedId = feed.feedId;
        List<Comment> top = new ArrayList<>();
        for (Comment c : comments) {
            if (c.parentId == null && c.feedId.equals(feedId)) {
                top.add(0, c);
            }
        }
        String[] next = new String[1];
        rsp.feedList = new ArrayList<>();
        for (Comment c : page(top, r.pageContext, next)) {
            rsp.feedList.add(primaryFeed(c));
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        rsp.coralSummaryInfo = new CoralSummaryInfo();
        rsp.coralSummaryInfo.commentCount = top.size();
        if (feed != null) {
            rsp.videoFeed = new ONALHFeedItem();
            rsp.videoFeed.feed = view(feed);
            rsp.userInfo = actor(feed.feedBasic.creatorId);
        }
        return rsp;
    }

    /** A comment (dataKey) with its replies, oldest first. */
    FeedDetailResponse onFeedDetail(FeedDetailRequest r) {
        FeedDetailResponse rsp = new FeedDetailResponse();
        Comment c = comment(r.dataKey);
        if (c == null) {
            rsp.errCode = ERR_NOT_FOUND;
            rsp.feedInfo = new CirclePrimaryFeed();
            rsp.feedInfo.videoAttentItem = new VideoAttentItem();
            rsp.feedInfo.videoAttentItem.poster = new Poster();
            rsp.feedInfo.user = new ActorInfo();
            return rsp;
        }
        rsp.feedInfo = primaryFeed(c);
        String[] next = new String[1];
        rsp.commentList = new ArrayList<>();
        for (Comment reply : page(repliesOf(c.id), r.pageContext, next)) {
            rsp.commentList.add(commentFeed(reply));
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    /** Deletes the caller's comment or reply (with the replies under it), or the caller's feed. */
    MsgDeleteResponse onMsgDelete(MsgDeleteRequest r) {
        MsgDeleteResponse rsp = new MsgDeleteResponse();
        Comment c = comment(r.feedId);
        LHFeedDetail feed = feed(r.feedId);
        if (c != null && c.userId == caller && caller != 0) {
            comments.removeIf(x -> x == c || c.id.equals(x.rootId) || c.id.equals(x.parentId));
        } else if (feed != null && feed.feedBasic.creatorId == caller && caller != 0) {
            feeds.remove(feed);
            comments.removeIf(x -> x.feedId.equals(feed.feedId));
        } else {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
        }
        return rsp;
    }

    MsgReportResponse onMsgReport(MsgReportRequest r) {
        MsgReportResponse rsp = new MsgReportResponse();
        if (comment(r.feedId) == null && feed(r.feedId) == null) {
            rsp.errCode = ERR_NOT_FOUND;
        } else if (!reports.add(caller + ":" + r.feedId)) {
            rsp.errCode = ERR_REPORTED_ALREADY;
        }
        return rsp;
    }

    MsgLikeResponse onMsgLike(MsgLikeRequest r) {
        MsgLikeResponse rsp = new MsgLikeResponse();
        if (caller == 0 || comment(r.feedId) == null) {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
        } else if (r.likeFlag == 1) {
            likes.add(caller + ":" + r.feedId);
        } else {
            likes.remove(caller + ":" + r.feedId);
        }
        return rsp;
    }

    // ---------------------------------------------------------------- gifts

    /** Gives the caller's gifts to a feed; answers the feed's gift count. */
    MKGiftGivingResponse onMKGiftGiving(MKGiftGivingRequest r) {
        MKGiftGivingResponse rsp = new MKGiftGivingResponse();
        LHFeedDetail feed = feed(r.dataKey);
        long balance = giftBalance.getOrDefault(caller, 0L);
        if (caller == 0 || feed == null) {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
        } else if (r.clickGiftCount <= 0 || r.clickGiftCount > balance) {
            rsp.errCode = ERR_NO_GIFTS;
            rsp.errMsg = "not enough gifts";
        } else {
            giftBalance.put(caller, balance - r.clickGiftCount);
            feed.gitCount += r.clickGiftCount;
            rsp.giftCount = feed.gitCount;
            message(feed.feedBasic.creatorId, 4, String.valueOf(r.clickGiftCount), feed.feedId, null);
        }
        return rsp;
    }

    /** Receives the gifts of a task (dataKey), once a user. */
    MKGiftReceiveResponse onMKGiftReceive(MKGiftReceiveRequest r) {
        MKGiftReceiveResponse rsp = new MKGiftReceiveResponse();
        String[] task = tasks.get(r.dataKey);
        if (caller == 0 || task == null) {
            rsp.errCode = caller == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
        } else if (!taskDone(task[3])) {
            rsp.errCode = ERR_TASK_NOT_DONE;
            rsp.errMsg = "task not done";
        } else if (!tasksDone.add(caller + ":" + r.dataKey)) {
            rsp.errCode = ERR_DONE_ALREADY;
            rsp.errMsg = "received already";
        } else {
            giftBalance.merge(caller, Long.parseLong(task[2]), Long::sum);
        }
        return rsp;
    }

    MKGiftTaskListResponse onMKGiftTaskList(MKGiftTaskListRequest r) {
        MKGiftTaskListResponse rsp = new MKGiftTaskListResponse();
        rsp.title = "Gift tasks";
        rsp.subTitle = giftBalance.getOrDefault(caller, 0L) + " gifts to give";
        rsp.toolProperty = new MKGiftItemProperty();
        rsp.toolProperty.name = "Gift";
        rsp.itemList = new ArrayList<>();
        for (Map.Entry<String, String[]> e : tasks.entrySet()) {
            MKGiftTaskItem item = new MKGiftTaskItem();
            item.title = e.getValue()[0];
            item.subTitle = e.getValue()[1] + " (+" + e.getValue()[2] + ")";
            item.dataKey = e.getKey();
            item.type = Byte.parseByte(e.getValue()[3]);
            // 0 to do, 1 done and its gifts waiting, 2 gifts received
            item.status = (byte) (tasksDone.contains(caller + ":" + e.getKey()) ? 2 : taskDone(e.getValue()[3]) ? 1 : 0);
            rsp.itemList.add(item);
        }
        return rsp;
    }

    /** Whether the caller has done a task of the type: 1 sign in, 2 publish a feed, 4 comment; 3 (share) isn't seen here. */
    private boolean taskDone(String type) {
        switch (type) {
            case "1":
                return caller != 0;
            case "2":
                return !feedsWhere(f -> f.feedBasic.creatorId == caller).isEmpty();
            case "4":
                return comments.stream().anyMatch(c -> c.userId == caller);
            default:
                return false;
        }
    }

    /** "giveGift": the gifts the user may give; "receiveGift": the gifts the user's feeds got. */
    MKGetUserExtraInfoResponse onMKGetUserExtraInfo(MKGetUserExtraInfoRequest r) {
        MKGetUserExtraInfoResponse rsp = new MKGetUserExtraInfoResponse();
        long user = r.userId == null || r.userId.isEmpty() ? caller : Long.parseLong(r.userId);
        rsp.infos = new HashMap<>();
        for (String key : r.keys) {
            MKUserExtraInfo info = new MKUserExtraInfo();
            if ("giveGift".equals(key)) {
                info.count = giftBalance.getOrDefault(user, 0L);
            } else if ("receiveGift".equals(key)) {
                info.count = feedsWhere(f -> f.feedBasic.creatorId == user).stream().mapToLong(f -> f.gitCount).sum();
            } else {
                info.errCode = ERR_NOT_FOUND;
            }
            rsp.infos.put(key, info);
        }
        return rsp;
    }

    /** A feed: scene 0 its gift count, otherwise its view count; "userid=<id>": the views of the user's feeds. */
    MKBusinessCountPollResponse onMKBusinessCountPoll(MKBusinessCountPollRequest r) {
        MKBusinessCountPollResponse rsp = new MKBusinessCountPollResponse();
        LHFeedDetail feed = feed(r.dataKey);
        long user = r.dataKey.startsWith("userid=") ? parseLong(form(r.dataKey).get("userid")) : 0;
        if (users.containsKey(user)) {
            rsp.count = feedsWhere(f -> f.feedBasic.creatorId == user).stream().mapToLong(f -> f.viewCount).sum();
            rsp.nextPollGap = 30;
        } else if (feed == null) {
            rsp.errCode = ERR_NOT_FOUND;
        } else {
            rsp.count = r.scene == 0 ? feed.gitCount : feed.viewCount;
            rsp.nextPollGap = 30;
        }
        return rsp;
    }

    MKResultInfoResponse onMKResultInfo(MKResultInfoRequest r) {
        MKResultInfoResponse rsp = new MKResultInfoResponse();
        LHFeedDetail feed = feed(r.dataKey);
        if (feed == null) {
            rsp.errCode = ERR_NOT_FOUND;
            rsp.desc = "";
        } else {
            rsp.desc = feed.title + ": " + feed.gitCount + " gifts, " + feed.viewCount + " views";
        }
        return rsp;
    }

    /** type 0: feeds newer than the version (the newest feed seen); other types: the caller's new messages. */
    MKGetBadgeInfoResponse onMKGetBadgeInfo(MKGetBadgeInfoRequest r) {
        MKGetBadgeInfoResponse rsp = new MKGetBadgeInfoResponse();
        if (r.type == 0) {
            long seen = parseLong(r.version);
            rsp.version = feeds.isEmpty() ? r.version : String.valueOf(feeds.get(0).feedBasic.createTime);
            rsp.badgeCount = feedsWhere(f -> f.feedBasic.createTime > seen).size();
        } else {
            MCGetNewMsgInfoRequest request = new MCGetNewMsgInfoRequest();
            request.version = r.version;
            MCGetNewMsgInfoResponse info = onMCGetNewMsgInfo(request);
            rsp.version = info.version;
            rsp.badgeCount = info.msgCount;
        }
        return rsp;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- follows

    /** Follows (fromMe 1) or unfollows (fromMe 0) each user; answers the relations as they are now. */
    MKRelationUploadResponse onMKRelationUpload(MKRelationUploadRequest r) {
        MKRelationUploadResponse rsp = new MKRelationUploadResponse();
        if (caller == 0) {
            rsp.errCode = ERR_NOT_LOGGED_IN;
            return rsp;
        }
        rsp.updateList = new ArrayList<>();
        for (MKRelationItem item : r.uploadList) {
            if (item.fromMe == 1 && users.containsKey(item.userId) && item.userId != caller) {
                if (following(caller).add(item.userId)) {
                    message(item.userId, 3, "Followed you", "", null);
                }
            } else if (item.fromMe == 0) {
                following(caller).remove(item.userId);
            }
            rsp.updateList.add(relation(item.userId));
        }
        return rsp;
    }

    /** Every user the caller follows or is followed by. */
    MKRelationListResponse onMKRelationList(MKRelationListRequest r) {
        MKRelationListResponse rsp = new MKRelationListResponse();
        List<Long> related = new ArrayList<>();
        for (Long user : users.keySet()) {
            if (caller != 0 && (following(caller).contains(user) || following(user).contains(caller))) {
                related.add(user);
            }
        }
        String[] next = new String[1];
        rsp.updateList = new ArrayList<>();
        for (Long user : page(related, r.pageContext, next)) {
            rsp.updateList.add(relation(user));
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    /** requestType 0: the user's fans, 1: the users the user follows. */
    MKRelationUIListResponse onMKRelationUIList(MKRelationUIListRequest r) {
        MKRelationUIListResponse rsp = new MKRelationUIListResponse();
        long user = r.requestUserId != 0 ? r.requestUserId : caller;
        if (!users.containsKey(user)) {
            rsp.errCode = caller == 0 && user == 0 ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND;
            return rsp;
        }
        List<Long> list = new ArrayList<>();
        if (r.requestType == 1) {
            list.addAll(following(user));
        } else {
            for (Long other : users.keySet()) {
                if (following(other).contains(user)) {
                    list.add(other);
                }
            }
        }
        String[] next = new String[1];
        rsp.relationList = new ArrayList<>();
        for (Long other : page(list, r.pageContext, next)) {
            MKRelationUI ui = new MKRelationUI();
            ui.item = relation(other);
            ui.userInfo = users.get(other);
            rsp.relationList.add(ui);
        }
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }

    // ---------------------------------------------------------------- messages

    /** The version is the newest message id; msgCount counts the messages after the given version. */
    MCGetNewMsgInfoResponse onMCGetNewMsgInfo(MCGetNewMsgInfoRequest r) {
        MCGetNewMsgInfoResponse rsp = new MCGetNewMsgInfoResponse();
        List<MCMessageItem> list = messagesOf(caller);
        long seen = parseLong(r.version);
        rsp.version = list.isEmpty() ? (r.version == null ? "" : r.version) : list.get(0).msgId;
        for (MCMessageItem item : list) {
            rsp.msgCount += Long.parseLong(item.msgId) > seen ? 1 : 0;
        }
        return rsp;
    }

    MCGetMsgListResponse onMCGetMsgList(MCGetMsgListRequest r) {
        MCGetMsgListResponse rsp = new MCGetMsgListResponse();
        String[] next = new String[1];
        rsp.msgItemList = new ArrayList<>(page(messagesOf(caller), r.pageContext, next));
        rsp.pageContext = next[0];
        rsp.hasNextPage = !next[0].isEmpty();
        return rsp;
    }
}
