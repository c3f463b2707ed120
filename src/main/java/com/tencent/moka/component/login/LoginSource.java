/*
 * Lists the places that can start a login, each with an integer code, a Chinese label that
 * toString returns, and a flag that is true only for the three automatic sources coded 100 to 102.
 * fromCode maps a stored code back to a constant.
 */
package com.tencent.moka.component.login;

public enum  LoginSource {
    UN_KNOW(0 , "未知", false),

    USER_CENTER(1 , "个人中心登录", false),
    FRIEND_CIRCLE(2 , "影视圈好友登录", false),
    HOLLYWOOD(3 , "好莱坞登录", false),
    COMMENT(4 , "评论登录", false),
    PLAY_HISTORY(5 , "播放历史登录", false),
    ATTENT(6 , "关注登录", false),
    CIRCLE(7 , "影视圈登录", false),
    FANS(8 , "粉丝吧登录", false),
    USER_CENTER_SHARE(9 , "个人中心分享登录", false),
    SHARE(10 , "分享登录", false),
    H5(11 , "HTML5登录", false),
    DANMAKU(12 , "弹幕登录", false),
    LIVE_PAY(13 , "直播付费", false),
    GUIDE_PAGE(14 ,"引导页面",false),
    GUIDE_GAME(15 ,"游戏",false),
    FIFTEEN_VOTE(16 ,"人气加油站",false),
    PROPERTY_PAY(17,"代币支付",false),
    /**
     * Shares code 17 with PROPERTY_PAY, and fromCode returns the first constant declared with a
     * code, so fromCode(17) yields PROPERTY_PAY. In the same way, code 29 yields
     * MINI_VIDEO_TIMELINE rather than PERSONALITY_PAGE.
     */
    RANK_PROPS(17,"人气榜送道具",false),
    VIDEO_CUT_SHARE(18,"截视频分享面板",false),
    STAR_THEME(19,"明星主题",false),
    PROJECT_CAMERA(20,"投射扫一扫",false),
    PROJECT_OUT(21,"外部拉起绑定",false),
    AUTHORIZE(22,"外部拉起鉴权登录",false),
    VIP_TAB(23, "好莱坞TAB", false),
    LIVE_FAN_ATTEND(24, "互动直播doki关注", false),
    FANTUAN(25, "doki拉起登录", false),
    PLAYER_WAITTING(26,"直播排队",false),
    VPLUS_REWARD(27,"V+打赏",false),
    TOKEN_OVERDUE(28,"票据失效重新登录",false),
    MINI_VIDEO_TIMELINE(29,"小视频timeline",false),
    PERSONALITY_PAGE(29,"个性化推荐",false),
    LOGIN_DIALOG(30,"弹框选择登录",false),
    CHAT_ROOM(31,"聊天室",false),
    MOVIE_TICKET(32,"电影票",false),
    FOLLOW(33,"加入看单",false),
    SUBSCRIBE(34,"订阅",false),
    REPORT(35,"举报",false),
    MESSAGE_CENTER(36,"消息中心",false),
    TOPIC(37,"话题登录",false),
    AUTO_LOGIN_REFRESHS_ESSION(100, "自动登录", true),
    AUTO_LOGIN_QQ_UPDATE(101, "老版本升级只有QQ", true),
    AUTO_LOGIN_WX_UPDATE(102, "老版本升级只有WX", true);


    private final int code;
    private final String label;
    private final boolean autoLogin;

    LoginSource(int code, String label, boolean autoLogin) {
        this.code = code;
        this.label = label;
        this.autoLogin = autoLogin;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order; a code that matches no constant, such as 50, returns
     * AUTO_LOGIN_REFRESHS_ESSION rather than UN_KNOW.
     */
    public static LoginSource fromCode(int code) {
        for (LoginSource value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return AUTO_LOGIN_REFRESHS_ESSION;
    }

    @Override
    public String toString() {
        return label;
    }
}
