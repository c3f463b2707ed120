/*
 * Turns numeric player codes into readable names for logging. The constructor fills five
 * SparseArray tables once: base events with player errors and internal messages, content formats,
 * player types, definitions and error kinds. getCodeName picks a table by a type number from 1 to
 * 5 and looks the code up there, falling back to an "Unknown(id=…)" text. Only the constructor
 * writes the tables.
 */
package com.tencent.moka.mediaplayer.logic;

import android.util.SparseArray;

public class PlayerCodeTable {
    /**
     * Keyed by the int code; SparseArray keeps its keys sorted and finds them by binary search, so
     * the order of the put calls below does not affect lookups.
     */
    private SparseArray<String> baseEventNames = null;
    private SparseArray<String> formatNames = null;
    private SparseArray<String> playerTypeNames = null;
    private SparseArray<String> definitionNames = null;
    private SparseArray<String> errorNames = null;

    /**
     * Each code is a key, so putting the same code twice in one table would keep only the later
     * name.
     */
    public PlayerCodeTable() {
        baseEventNames = new SparseArray<String>();
        // Codes 0 to 9 are player callbacks such as completion, seek done, prepared and definition
        // switching; the entries from 20 onward are info notices.
        baseEventNames.put(0, "PLAYER_BASE_COMPLETE");
        baseEventNames.put(1, "PLAYER_BASE_SEEK_COMPLETED");
        baseEventNames.put(2, "PLAYER_BASE_PREPARED");
        baseEventNames.put(3, "PLAYER_BASE_SIZE_CHANGE");
        baseEventNames.put(4, "PLAYER_BASE_PERMISSION_TIMEOUT");
        baseEventNames.put(5, "PLAYER_BASE_SUB_FINISH");
        baseEventNames.put(6, "PLAYER_BASE_SUB_ERROR");
        baseEventNames.put(7, "PLAYER_BASE_SKIP_LOTS_OF_FRAMES");
        baseEventNames.put(8, "PLAYER_BASE_READY_TO_SWITCH_DEF");
        baseEventNames.put(9, "PLAYER_BASE_SWITCH_DEF_DONE");

        // Codes 10 to 19 and 25 have no entry, so they come back as "Unknown(id=25)" and the like.
        baseEventNames.put(20, "PLAYER_BASE_INFO_UNKNOW");
        baseEventNames.put(21, "PLAYER_BASE_INFO_START_BUFFERING");
        baseEventNames.put(22, "PLAYER_BASE_INFO_ENDOF_BUFFERING");
        baseEventNames.put(23, "PLAYER_BASE_INFO_START_RENDERING");
        baseEventNames.put(24, "PLAYER_BASE_INFO_SUCC_SET_DECODER_MODE");
        baseEventNames.put(26, "PLAYER_BASE_INFO_NOMORE_DATA");
        baseEventNames.put(27, "PLAYER_BASE_INFO_REDIRECT_IPADDR");
        baseEventNames.put(28, "PLAYER_BASE_INFO_RETRY_CONNECT");
        baseEventNames.put(29, "PLAYER_BASE_INFO_TCP_CONNECT_TIME");
        baseEventNames.put(30, "PLAYER_BASE_INFO_GET_STREAM_DATA_TIME");
        baseEventNames.put(31, "PLAYER_BASE_INFO_GET_SYNC_FRAME_TIME");
        baseEventNames.put(34, "PLAYER_BASE_INFO_SW_DECODE_SLOW_FPS");
        baseEventNames.put(32, "PLAYER_BASE_INFO_USE_DOLBY_DECODE");
        baseEventNames.put(33, "PLAYER_BASE_INFO_SKIP_CURRENT_TS");

        // The 1000-range names are system-player errors and the 2000-range names self-player
        // errors; both live in the base-event table and are looked up with type 1.
        baseEventNames.put(1000, "PLAYER_ERR_SYSPLAYER_UNKNOW");
        baseEventNames.put(1001, "PLAYER_ERR_SYSPLAYER_PREPARE_TIMEOUT");
        baseEventNames.put(1002, "PLAYER_ERR_SYSPLAYER_PREPARED_BUT_NODATA");
        baseEventNames.put(1014, "PLAYER_BASE_ERR_SYSPLAYER_BUFFER_LAST_TOO_LONG");
        baseEventNames.put(1003, "PLAYER_ERR_SYSPLAYER_OPEN_ILLEGALSTATE_EXCEPTION");
        baseEventNames.put(1004, "PLAYER_ERR_SYSPLAYER_OPEN_ILLEGALARGUMENT_EXCEPTION");
        baseEventNames.put(1005, "PLAYER_ERR_SYSPLAYER_OPEN_SECURITY_EXCEPTION");
        baseEventNames.put(1006, "PLAYER_ERR_SYSPLAYER_MALFORMED");
        baseEventNames.put(1007, "PLAYER_ERR_SYSPLAYER_UNSUPPORTED");
        baseEventNames.put(1008, "PLAYER_ERR_SYSPLAYER_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        baseEventNames.put(1009, "PLAYER_BASE_ERR_SYSPLAYER_POSITION_NO_CHANGE_LAST_TOO_LONG");
        baseEventNames.put(1016, "PLAYER_BASE_ERR_SYSPLAYER_ON_ERROR_NET_ERR");

        baseEventNames.put(1010, "PLAYER_ERR_SYSPLAYER_TIMEOUT");
        baseEventNames.put(1011, "PLAYER_ERR_SYSPLAYER_SVR_DIED");
        baseEventNames.put(1012, "PLAYER_BASE_ERR_SYSPLAYER_OPEN_IO_EXCEPTION");
        baseEventNames.put(1013, "PLAYER_BASE_ERR_SYSPLAYER_OPEN_GENERAL_EXCEPTION");
        baseEventNames.put(1015, "PLAYER_ERR_SYSPLAYER_EARLY_ONCOMPLETE");

        baseEventNames.put(2000, "PLAYER_BASE_ERR_SELFPLAYER_UNKNOW");
        baseEventNames.put(2001, "PLAYER_BASE_ERR_SELFPLAYER_AVSRC_ERROR");
        baseEventNames.put(2011, "PLAYER_BASE_ERR_SELFPLAYER_URL_ERROR");
        baseEventNames.put(2012, "PLAYER_BASE_ERR_SELFPLAYER_OPEN_FAILED");
        baseEventNames.put(2013, "PLAYER_BASE_ERR_SELFPLAYER_START_EXCE");
        baseEventNames.put(2041, "PLAYER_BASE_ERR_SELFPLAYER_NETWORK_ERR");
        baseEventNames.put(2042, "PLAYER_BASE_ERR_SELFPLAYER_TIMEOUT");
        baseEventNames.put(2005, "PLAYER_BASE_ERR_SELFPLAYER_SET_DEC_FAILED");
        baseEventNames.put(2008, "PLAYER_BASE_ERR_SELFPLAYER_HEVC_FAILED");

        // 内部消息
        baseEventNames.put(900001, "INTERNAL_Main_MSG_Load_PostrollAd");
        // Internal message codes in the 900000 range share the base-event table as well.
        baseEventNames.put(900003, "INTERNAL_Main_MSG_Load_IvbAd");
        baseEventNames.put(900004, "INTERNAL_MSG_ONPLAYINFODATA");
        baseEventNames.put(900005, "INTERNAL_MSG_ONPLAYINFOERROR");
        baseEventNames.put(900006, "INTERNAL_MSG_ONLiveINFO");
        baseEventNames.put(900007, "INTERNAL_MSG_ONLiveError");
        baseEventNames.put(900008, "INTERNAL_MSG_PLAYAFTERAD");

        // 内容格式
        formatNames = new SparseArray<String>();
        // Type 2 table; codes 3 and 4 have no name here and fall back to the unknown text.
        formatNames.put(0, "Format_Unknown");
        formatNames.put(1, "Live_FLV");
        formatNames.put(2, "Live_HLS");
        formatNames.put(5, "VOD_HLS");
        formatNames.put(6, "VOD_WholeMP4");
        formatNames.put(7, "VOD_5minMP4");
        formatNames.put(8, "VOD_20minMP4");

        // 播放器类型
        playerTypeNames = new SparseArray<String>();
        // Type 3 table; it starts at 1, so code 0 yields "Unknown(id=0)".
        playerTypeNames.put(1, "AndroidMediaPlayer");
        playerTypeNames.put(2, "FFmpegPlayer");
        playerTypeNames.put(3, "FFmpegPlayer_softdec");

        // 清晰度
        definitionNames = new SparseArray<String>();
        // Type 4 table; code 2 has no entry.
        definitionNames.put(0, "AUTO");
        definitionNames.put(1, "HTTP");
        definitionNames.put(3, "HLS");
        definitionNames.put(4, "MP4_5MIN");
        definitionNames.put(5, "MP4_20MIN");

        // 错误类型
        errorNames = new SparseArray<String>();
        // Type 5 table: codes in the 10000 and 20000 ranges, plus 30001 and 40000.
        errorNames.put(10001, "ERROR_NETWORK");
        errorNames.put(20001, "ERROR_STORAGE");
        errorNames.put(10002, "ERROR_OUT_OF_MEMORY");
        errorNames.put(20002, "ERROR_REC_NOT_FOUND");
        errorNames.put(10003, "ERROR_PLAYDATA_NOT_FOUND");
        errorNames.put(10007, "ERROR_INVALID_VIDEO_INFO");
        errorNames.put(20004, "ERROR_INVAL_URL");
        errorNames.put(20005, "ERROR_INVAL_IP");
        errorNames.put(10004, "ERROR_FORMAT_NOT_FOUND");
        errorNames.put(10005, "ERROR_HTTP_ERROR");
        errorNames.put(20006, "ERROR_INVAL_GETKEY");
        errorNames.put(40000, "ERROR_UNKNOWN");
        errorNames.put(30001, "ERROR_CODE_QQOPEN_ERROR");
    }

    /**
     * Type selects the table: 1 base events, 2 formats, 3 player types, 4 definitions, 5 error
     * kinds. For example, (2, 5) gives "VOD_HLS", (2, 3) gives "Unknown(id=3)", and (9, 0) matches
     * no table and gives "Unknown(id=0)". The result is never null.
     */
    public String getCodeName(int type, int code) {
        SparseArray<String> names = null;

        switch (type) {
            case 1:
                names = baseEventNames;
                break;
            case 2:
                names = formatNames;
                break;
            case 3:
                names = playerTypeNames;
                break;
            case 4:
                names = definitionNames;
                break;
            case 5:
                names = errorNames;
                break;
            default:
                break;
        }

        // Starts as the fallback; only a known code replaces it, otherwise the code is appended in
        // parentheses.
        String name = "Unknown";

        // indexOfKey is checked instead of relying on get, so a missing code takes the fallback
        // branch rather than yielding a null name.
        if (names != null && names.indexOfKey(code) >= 0) {
            name = names.get(code);
        } else {
            name += "(id=" + code + ")";
        }

        return name;
    }
}
