/*
 * Keeps the player's settings in two forms: process-wide static fields in PlayerConfig, and one
 * AdConfig instance per key in a synchronized, lazily filled map. Remote configuration reaches
 * PlayerConfig by reflection. Each JSON key is looked up as a public field name, and its value is
 * written if the field is a static boolean, int or String. applyStrategy unwraps a strategy's
 * "config" object before taking the same path, and the string form of parseConfig parses the text
 * first. Unknown keys are skipped quietly and bad values are logged, so one bad entry never stops
 * the rest.
 */
package com.tencent.moka.mediaplayer.config;

import com.tencent.moka.mediaplayer.util.Logger;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The player's tunables. PlayerConfig holds the global switches and limits; AdConfig the ad
 * timings, one per config key. parseConfig and applyStrategy set the fields named by a JSON
 * object's keys.
 */
public class MediaPlayerConfig {

    /**
     * The field names are the JSON keys parseConfig matches, so renaming a field changes which key
     * sets it. The initializers are the values in force until a config arrives.
     */
    public static class PlayerConfig {
        public static boolean is_shouq = false;
        public static boolean use_proxy = false;
        public static boolean is_ad_on = false;
        public static boolean is_use_logo = false;
        public static boolean is_allow_reset_logo = false;
        public static boolean is_need_update_java_crash_log = false;
        public static boolean is_private_data_report = false;
        public static boolean is_only_audio_support = false;
        public static boolean is_allow_decreases_definition = false;
        public static boolean is_allow_preload_video = false;
        public static boolean is_allow_proxy_check_exception = false;
        public static boolean is_allow_self_2_system = true;
        public static boolean is_allow_system_2_self = true;
        public static boolean is_allow_switch_2_soft_in_ffmpeg = true;
        public static boolean is_calculate_sample_diff = false;
        public static boolean is_deal_eof = true;
        public static boolean is_force_soft_when_has_rotation = false;
        public static boolean is_need_release_mcodec_on_dec_err = true;
        public static boolean is_need_stop_on_dec_err = false;
        public static boolean is_not_stop_on_early_stage = false;
        public static boolean is_split_h264_bitstream = false;
        public static boolean is_use_codec_config = true;
        public static boolean is_use_native_opengl = false;
        public static boolean is_use_new_def_switch = false;
        public static boolean is_use_soft_decode_mode_old = false;
        public static boolean enable_multi_decode_thread = false;
        public static boolean ha_stop_call_flush = false;
        public static boolean hls_keep_alive = false;
        public static boolean live_complete = false;
        public static boolean mediacodec_set_input_buffer_size = false;
        public static boolean need_dynamic_adjust_scale_strategy = false;
        public static boolean reset_del_view = false;
        public static boolean set_display_mul_times_surfaceCreate = true;
        public static boolean set_display_mul_times_surfacechange = true;
        public static boolean use_beautifyface = false;

        public static int bak_url_retry_times = 2;
        public static int primary_url_retry_times = 2;
        public static int max_retry_times = 3;
        public static int max_retry_times_once = 3;
        public static int mediacodec_retry_times = 3;
        public static int proxy_check_exception_player_retry_times = 2;
        public static int max_play_timeout = 30;
        public static int min_buffering_time = 1000;
        public static int max_buffering_time = 10000;
        public static int buffer_timeout_1080 = 30000;
        public static int buffer_timeout_1080_below = 20000;
        /**
         * Byte counts: 5 MiB here and 10 MiB for the high pool.
         */
        public static int buffer_pool_avgSize = 5 * 1024 * 1024;
        public static int buffer_pool_higSize = 10 * 1024 * 1024;
        public static int buffer_pool_liveStreaming = 5 * 1024 * 1024;
        public static int player_buffer_min_size = 1024 * 1024;
        public static int preload_buffer_size_vod = 1024 * 1024;
        public static int preload_buffer_size_livestreaming = 512 * 1024;
        public static int least_buffer_size_for_seeking = 0;
        public static int check_buffing_time = 1000;
        public static int equal_max_times = 5;
        public static int buffer_report_interval = 60000;
        public static int duration_error_ignore_ratio = 100;
        public static int cache_default_service_type = 1;
        public static int live_process_report_sample = 100;
        public static int hevclv = 0;
        public static int encrypt_ver = 0;
        public static int skip_max_frame = 0;
        public static int skip_internal_time = 0;
        public static int vod_device_level = 0;

        public static String vod_player = "auto";
        public static String force_definition = "";
        public static String composition_duration_strategy = "base_video";
        public static String player_audio_render_type = "";
        public static String preload_default_url = "";
        public static String preload_download_folder = "preload";
    }

    /** Ad timings in seconds. */
    public static class AdConfig {
        public boolean use_ad = false;
        public boolean super_ivb_use_ad = false;
        public int get_ad_timeout = 3;
        public int offline_get_ad_timeout = 1;
        public int preload_nextad_beforetimes = 10;
        public int get_postroll_ad_time = 5;
        public int get_mid_ad_active_time = 5;
        public int get_ivb_ad_active_time = 5;
    }

    /**
     * Guarded by the lock of getAdConfig, its only user here.
     */
    private static final Map<String, AdConfig> adConfigs = new HashMap<>();

    /** The ad config of key, made with the default values on first use. */
    public static synchronized AdConfig getAdConfig(String key) {
        // A null key shares the entry of the empty key.
        String k = key == null ? "" : key;
        AdConfig config = adConfigs.get(k);
        if (config == null) {
            config = new AdConfig();
            // Cached, so later calls with this key return this same mutable instance and see any
            // change made to it.
            adConfigs.put(k, config);
        }
        return config;
    }

    /**
     * Both this and getOfflineConfig are aliases of getAdConfig.
     */
    public static AdConfig getConfig(String configId) {
        return getAdConfig(configId);
    }

    public static AdConfig getOfflineConfig(String cacheKey) {
        return getAdConfig(cacheKey);
    }

    /** The same, from JSON text; text that isn't JSON changes nothing. */
    public static void parseConfig(String json) {
        // Null or empty text is ignored before any parsing.
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            parseConfig(new JSONObject(json));
        } catch (org.json.JSONException e) {
            Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "parseConfig, not JSON: " + e);
        }
    }

    /** Sets each PlayerConfig field named by a key of json to its value. */
    public static void parseConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // getField finds public fields only. A key that names no such field throws
                // NoSuchFieldException and is skipped without a log.
                Field f = PlayerConfig.class.getField(key);
                // Instance fields can't be set with a null target, so they are passed over.
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Class<?> t = f.getType();
                // A value that doesn't fit the field's type makes the getter throw. That is logged
                // below and leaves the field as it was. For example,
                // {"max_retry_times":5,"use_proxy":"x","foo":1} sets max_retry_times to 5, logs
                // use_proxy and ignores foo.
                if (t == boolean.class) {
                    f.setBoolean(null, json.getBoolean(key));
                } else if (t == int.class) {
                    f.setInt(null, json.getInt(key));
                } else if (t == String.class) {
                    // Fields of any other type are left unchanged.
                    f.set(null, json.getString(key));
                }
            } catch (NoSuchFieldException e) {
                // not a player setting
            } catch (Exception e) {
                // Failures are caught per key, so the loop goes on to the next key.
                Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "parseConfig, bad value of " + key + ": " + e);
            }
        }
    }

    /** Applies a matched strategy: its "config" object, or the strategy itself without one. */
    public static void applyStrategy(JSONObject strategy) {
        if (strategy == null) {
            return;
        }
        // optJSONObject gives null when "config" is missing or isn't an object. In that case the
        // strategy's own keys are tried as settings, so {"vod_player":"self"} sets vod_player
        // directly.
        JSONObject config = strategy.optJSONObject("config");
        parseConfig(config != null ? config : strategy);
    }
}
