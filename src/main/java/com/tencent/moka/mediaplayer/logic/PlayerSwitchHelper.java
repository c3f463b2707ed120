/*
 * Helpers for continuing playback on another player or at a lower definition. The player helpers
 * take the next candidate id from the head of the caller's list and remove it from the list. The
 * definition helpers sort the caller's list in place from highest to lowest rate, then step down
 * either one entry or to the entry that fits the network speed. Both kinds change the lists passed
 * in.
 */
package com.tencent.moka.mediaplayer.logic;

import android.os.Message;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.util.Logger;

import java.util.ArrayList;

/**
 * 切换播放器相关类
 *
 */
public class PlayerSwitchHelper {
    private static final String TAG_NAME = "PlayRetry.java";

    // ========================切换播放器相关=================================
    public static int pollPlayerDescIdForMessage(ArrayList<Integer> playlist, Message msg) {
        // Pops the head of playlist unless the list is null or empty, or msg.what is one of the
        // listed codes; in those cases it returns -1 and leaves the list untouched.
        int playerDescId = -1;

        if (playlist == null || playlist.size() <= 0) {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchPlayer fail. playlist:" + playlist);
            playerDescId = -1;
        } else if (msg.what == 1014
                || msg.what == 1009
                || msg.what == 2060
                || msg.what == 2042
                || msg.what == 2041
                || msg.what == 2011
        ) {
            // PlayerCodeTable names these codes as buffering or an unchanged position lasting too
            // long, and as self-player URL, network and timeout errors; for them no player id is
            // handed out.
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchPlayer failed. msg type:" + msg.what);
            playerDescId = -1;
        } else {
            playerDescId = playlist.get(0);
            playlist.remove(0);
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchPlayer success. playerDescId:" + playerDescId);
        }

        return playerDescId;
    }

    /**
     * Same as the message variant, without the code filter: each successful call removes and
     * returns the head, so repeated calls walk the list once.
     */
    public static int pollPlayerDescId(ArrayList<Integer> playlist) {
        int playerDescId = -1;

        if (playlist == null || playlist.size() <= 0) {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchPlayer fail. playlist:" + playlist);
            playerDescId = -1;
        } else {
            playerDescId = playlist.get(0);
            playlist.remove(0);
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchPlayer success. playerDescId:" + playerDescId);
        }

        return playerDescId;
    }

    // ========================切换清晰度相关=================================
    private static int findDefinitionIndex(DefnInfo currentDef, ArrayList<DefnInfo> defList, long mediaDuration) {
        // Sorts defList in place, highest rate first, then returns currentDef's position found by
        // indexOf (DefnInfo.equals), or -1 when it is absent or the list is empty. The rate is
        // getFileSize() divided by mediaDuration and then by 1024 in long arithmetic, so
        // mediaDuration must be non-zero.
        int index = -1;

        if (defList.size() <= 0) {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef findDefinitionIndex fail. definition list:" + defList);
        } else {
            // Selection sort that moves the largest remaining rate into slot i. Rates 300, 800,
            // 500 become [800, 300, 500] after i=0 and [800, 500, 300] after i=1; the last slot
            // needs no pass.
            for (int i = 0; i < defList.size() - 1; i++) {
                long maxFileSize = 0;
                int maxFileSizeIndex = 0;

                for (int j = i; j < defList.size(); j++) {
                    long fileSize = defList.get(j).getFileSize() / mediaDuration / 1024;

                    // With >=, the later of two equal rates is moved forward, so equal entries
                    // swap their relative order.
                    if (fileSize >= maxFileSize) {
                        maxFileSize = fileSize;
                        maxFileSizeIndex = j;
                    }
                }

                defList.add(i, defList.remove(maxFileSizeIndex));
            }

            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < defList.size(); i++) {
                stringBuffer.append(defList.get(i).getDefn());
                stringBuffer.append(", bitrate:");
                stringBuffer.append(defList.get(i).getFileSize());
                stringBuffer.append(";");
            }

            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef findDefinitionIndex. definition list:" + stringBuffer + ", current def:" + currentDef.getDefn()
                    + ", current def filesize:" + currentDef.getFileSize());

            // Taken after sorting, so the position refers to the new order that the callers index
            // into.
            index = defList.indexOf(currentDef);
        }

        return index;
    }

    /**
     * 根据网速选择最适合的清晰度
     * (按照降序对清晰度队列进行排列)
     */
    private static int getBestDefinitionIndex(int netSpeed, DefnInfo currentDef, ArrayList<DefnInfo> defList, long mediaDuration) {
        // Returns -1 when currentDef is missing or already the lowest. The budget is two thirds of
        // netSpeed in integer math. If the budget covers the current rate, the result is one step
        // down; if it exceeds the lowest rate, the first lower entry within budget; otherwise the
        // lowest entry. With rates [800, 500, 300, 100] and current index 0: netSpeed 1500 gives
        // budget 1000 and index 1, 600 gives 400 and index 2, 120 gives 80 and index 3.
        Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef getBestDefinition, downloadSpeed:" + netSpeed
                + ", previewTime:" + mediaDuration);
        int index = findDefinitionIndex(currentDef, defList, mediaDuration);

        // 如果没有找到清晰度或者已经是最低清晰度
        if (index < 0 || index >= defList.size() - 1) {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef getBestDefinition fail. current def:" + currentDef.getDefn());
            return -1;
        }

        int maxAcceptBitrate = 2 * netSpeed / 3;
        int newIndex = -1;

        if (maxAcceptBitrate >= defList.get(index).getFileSize() / mediaDuration / 1024) // 网速与当前码率
        {
            newIndex = index + 1;
        } else if (maxAcceptBitrate > defList.get(defList.size() - 1).getFileSize() / mediaDuration / 1024) {
            // This branch requires the budget to exceed the last rate, so the scan stops at the
            // last entry at the latest.
            for (int i = index + 1; i < defList.size(); i++) {
                if (maxAcceptBitrate >= defList.get(i).getFileSize() / mediaDuration / 1024) {
                    newIndex = i;
                    break;
                }
            }

            if (newIndex == -1) {
                Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef getBestDefinition impossible fail, index:" + newIndex);
                return -1;
            }
        } else {
            newIndex = defList.size() - 1;
        }

        if (newIndex >= 0 && newIndex < defList.size()) {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef getBestDefinition succ. index:" + newIndex);
        } else {
            Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchDef getBestDefinition fail. index:" + newIndex);
            newIndex = -1;
        }

        return newIndex;
    }

    /**
     * Only when the config flag allows lowering and netType is 1 or 2 is a lower entry searched
     * for; otherwise, or when none fits, the result is null. Whenever the search runs, defList is
     * left sorted.
     */
    public static DefnInfo switchDefinition(int netSpeed, DefnInfo currentDef, ArrayList<DefnInfo> defList, int netType, long mediaDuration) {
        if (MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition
                && (netType == 2 || netType == 1)) {
            int newIndex = getBestDefinitionIndex(netSpeed, currentDef, defList, mediaDuration);

            if (newIndex >= 0) {
                Logger.log(TAG_NAME, 0, 10, "MediaPlayerMgr", "switchDefinition succ. def:" + defList.get(newIndex).getDefn());
                return defList.get(newIndex);
            }
        }

        Logger.log(TAG_NAME, 0, 10, "MediaPlayerMgr", "switchDefinition fail.");
        return null;
    }

    /**
     * Steps exactly one entry down the sorted list, whatever the network speed; null when lowering
     * is not allowed, when currentDef is absent, or when it is already the lowest.
     */
    public static DefnInfo switchNextDefinition(DefnInfo currentDef, ArrayList<DefnInfo> defList, int netType, long mediaDuration) {
        // 当前清晰度索引
        if (MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition
                && (netType == 2 || netType == 1)) {
            int newIndex = findDefinitionIndex(currentDef, defList, mediaDuration);

            if (newIndex >= 0 && newIndex + 1 <= defList.size() - 1) {
                Logger.log(TAG_NAME, 0, 40, "MediaPlayerMgr", "switchNextDefinition succ. currnet definition:" + currentDef.getDefn());
                return defList.get(newIndex + 1);
            }
        }

        Logger.log(TAG_NAME, 0, 10, "MediaPlayerMgr", "switchNextDefinition fail.");
        return null;
    }
}
