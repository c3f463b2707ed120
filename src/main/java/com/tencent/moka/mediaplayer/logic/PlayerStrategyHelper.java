/*
 * Chooses one configuration strategy for this device from a JSON list and hands it to
 * MediaPlayerConfig.applyStrategy. parseStrategys moves the work onto a shared executor. There it
 * snapshots user and device identity into static fields, then scans the "strategys" array twice:
 * first for an entry whose user condition matches, then for one whose player condition matches.
 * The first hit ends the scan, so each call applies at most one strategy. indexOfDefinition is a
 * separate lookup of a definition by its defn name.
 */
package com.tencent.moka.mediaplayer.logic;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 策略辅助类
 *
 */
public class PlayerStrategyHelper {
    /**
     * Identity snapshot, rewritten at the start of each background parse and read by the two
     * matchers during that parse.
     */
    private static String qq = null;
    private static String model = null;
    private static String osVersion = null;
    private static String guid = null;
    private static String deviceId = null;
    private static String imei = null;
    private static String playerChannelId = null;
    private static String cpuName = null;
    private static String playerVersion = null;

    /**
     * Compares by getDefn() name rather than by object and returns the first matching position;
     * returns -1 when either argument is null or nothing matches.
     */
    public static int indexOfDefinition(DefnInfo definition, List<DefnInfo> definitionList) {
        if (definition == null || definitionList == null) {
            return -1;
        }

        for (int i = 0; i < definitionList.size(); i++) {
            if (definition.getDefn().equals(definitionList.get(i).getDefn())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 解析策略
     */
    public static void parseStrategys(final String jsonString) {
        // Null or empty input is logged and no task is scheduled, so no strategy is applied by
        // this call.
        if (TextUtils.isEmpty(jsonString)) {
            Logger.log("PlayerStrategyHelper.java", 0, 40, "MediaPlayerMgr", "parseStrategys(), strategys is empty");
            return;
        }

        Logger.log("PlayerStrategyHelper.java", 0, 40, "MediaPlayerMgr", "parseStrategys()" + jsonString);

        // Runs asynchronously: parseStrategys returns before any strategy is applied, and any
        // Throwable in the task, including malformed JSON, is only logged.
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    if (json != null) {
                        qq = TencentVideo.getQQ();
                        model = Build.MODEL;
                        osVersion = Build.VERSION.RELEASE;
                        guid = TencentVideo.getStaGuid();
                        deviceId = NetworkUtil.getDeviceId(TencentVideo.getApplicationContext());
                        imei = NetworkUtil.getImei(TencentVideo.getApplicationContext());
                        playerChannelId = PlayerUtils.getPlayerChannelId();
                        cpuName = NetworkUtil.getCpuName();
                        playerVersion = PlayerUtils.getPlayerVersion();

                        // When the key is absent, optJSONArray gives null and the length() call
                        // below throws; the catch logs that and nothing is applied.
                        JSONArray strategysArray = json.optJSONArray("strategys");

                        // User-targeted entries win regardless of position. For example, an entry
                        // at index 3 matching by guid beats an entry at index 0 that matches only
                        // by player version.
                        for (int i = 0; i < strategysArray.length(); i++) {
                            JSONObject strategy = strategysArray.optJSONObject(i);

                            if (strategy != null && matchesUserCondition(strategy)) {
                                // 优先适配用户信息
                                MediaPlayerConfig.applyStrategy(strategy);
                                return;
                            }
                        }

                        for (int i = 0; i < strategysArray.length(); i++) {
                            JSONObject strategy = strategysArray.optJSONObject(i);

                            if (strategy != null && matchesPlayerCondition(strategy)) {
                                // 适配播放器条件
                                MediaPlayerConfig.applyStrategy(strategy);
                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.log("PlayerStrategyHelper.java", 0, 10, "MediaPlayerMgr", "parseStrategys()" + e.toString());
                }
            }
        });
    }

    /**
     * True when the entry has a "condition" object in which at least one non-empty field (uin,
     * guid, imei, device_id, or a model in "models") equals the snapshot value, trimmed and
     * ignoring case. The fields combine by OR: once succUser is set, every later check keeps it
     * true. A missing condition, or one with none of these fields, gives false.
     */
    private static boolean matchesUserCondition(JSONObject strategy) {
        boolean succ = false;
        boolean succUser = false;
        JSONObject json = strategy.optJSONObject("condition");

        if (json != null) {
            String conditionQQ = json.optString("uin");
            if (!TextUtils.isEmpty(conditionQQ)) {
                // equalsIgnoreCase with a null snapshot value returns false, so an identity that
                // could not be read never matches.
                if (conditionQQ.trim().equalsIgnoreCase(qq)) {
                    succUser = true;
                } else {
                    succUser = false;
                }
            }

            String conditionGuid = json.optString("guid");
            if (!TextUtils.isEmpty(conditionGuid)) {
                // Example: uin "a" against qq "b" leaves succUser false; a following guid equal to
                // the snapshot guid then sets it true, and no later field can clear it.
                if (succUser || conditionGuid.trim().equalsIgnoreCase(guid)) {
                    succUser = true;
                } else {
                    succUser = false;
                }
            }

            String conditionImei = json.optString("imei");
            if (!TextUtils.isEmpty(conditionImei)) {
                if (succUser || conditionImei.trim().equalsIgnoreCase(imei)) {
                    succUser = true;
                } else {
                    succUser = false;
                }
            }

            String conditionDeviceId = json.optString("device_id");
            if (!TextUtils.isEmpty(conditionDeviceId)) {
                if (succUser || conditionDeviceId.trim().equalsIgnoreCase(deviceId)) {
                    succUser = true;
                } else {
                    succUser = false;
                }
            }

            JSONArray conditionModels = json.optJSONArray("models");
            if (conditionModels != null) {
                for (int j = 0; j < conditionModels.length(); j++) {
                    // Each array element is an object whose "model" string is compared with
                    // Build.MODEL; one matching element is enough.
                    String conditionModel = conditionModels.optJSONObject(j).optString("model");
                    if (!TextUtils.isEmpty(conditionModel)) {
                        if (succUser || conditionModel.trim().equalsIgnoreCase(model)) {
                            succUser = true;
                        } else {
                            succUser = false;
                        }
                    }
                }
            }

            if (succUser) {
                succ = true;
            }
        }

        return succ;
    }

    /**
     * True only when the "condition" object has at least one non-empty field among
     * player_channel_id, player_ver, cpuname and os_ver, and every such field equals the snapshot
     * value, trimmed and ignoring case. The fields combine by AND, because each later check needs
     * succPlayer to be true already.
     */
    private static boolean matchesPlayerCondition(JSONObject strategy) {
        boolean succ = true;
        // Records whether any player field was present; without one the result is false even when
        // succPlayer is true, so an empty condition cannot match every device.
        boolean succCondition = false;
        boolean succPlayer = false;

        JSONObject json = strategy.optJSONObject("condition");
        if (json != null) {
            String conditionChannelId = json.optString("player_channel_id");
            if (!TextUtils.isEmpty(conditionChannelId)) {
                if (conditionChannelId.trim().equalsIgnoreCase(playerChannelId)) {
                    succPlayer = true;
                } else {
                    succPlayer = false;
                }

                succCondition = true;
            } else {
                // An absent channel id adds no constraint, so the AND chain starts from true.
                succPlayer = true;
            }

            String conditionPlayerVersion = json.optString("player_ver");
            if (!TextUtils.isEmpty(conditionPlayerVersion)) {
                // Example: player_ver equal to the snapshot but os_ver "9" against "8" leaves
                // succPlayer false; a single mismatch anywhere makes the result false.
                if (succPlayer && conditionPlayerVersion.trim().equalsIgnoreCase(playerVersion)) {
                    succPlayer = true;
                } else {
                    succPlayer = false;
                }

                succCondition = true;
            }

            String conditionCpu = json.optString("cpuname");
            if (!TextUtils.isEmpty(conditionCpu)) {
                if (succPlayer && conditionCpu.trim().equalsIgnoreCase(cpuName)) {
                    succPlayer = true;
                } else {
                    succPlayer = false;
                }

                succCondition = true;
            }

            conditionPlayerVersion = json.optString("player_channel_id");
            if (!TextUtils.isEmpty(conditionPlayerVersion)) {
                if (succPlayer && conditionPlayerVersion.trim().equalsIgnoreCase(playerChannelId)) {
                    succPlayer = true;
                } else {
                    succPlayer = false;
                }

                succCondition = true;
            }

            String conditionOsVersion = json.optString("os_ver");
            if (!TextUtils.isEmpty(conditionOsVersion)) {
                if (succPlayer && conditionOsVersion.trim().equalsIgnoreCase(osVersion)) {
                    succPlayer = true;
                } else {
                    succPlayer = false;
                }

                succCondition = true;
            }

        }

        if (!succPlayer || !succCondition) {
            succ = false;
        }

        return succ;
    }
}
