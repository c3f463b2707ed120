/*
 * Tells whether a share channel id is a friend channel: 101 and 103, the ids ShareIconConfig uses
 * for Weixin friend and QQ, give true.
 */
package com.tencent.moka.share.util;

/**
 * 检查分享渠道类型的工具类
 */
public class ShareTypeChecker {

    /**
     * 判断是否为分享好友渠道（微信好友、QQ好友）
     */
    public static boolean isFriendChannel(int shareChannel) {
        switch (shareChannel) {
            case 101:
            case 103:
                return true;
            default:
                return false;
        }
    }
}
