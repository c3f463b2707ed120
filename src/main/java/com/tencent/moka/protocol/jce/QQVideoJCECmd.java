/*
 * Maps server command names to numeric command ids in two parallel forms: plain int constants for
 * code that needs a bare number, and one shared instance per command that pairs the same id with
 * its name. The instances register themselves in a static array as they are built. The two convert
 * methods scan that array to turn an id or a name back into an instance. Static initializers run
 * top to bottom, so the array exists before any instance is built, and all 55 slots, indexes 0 to
 * 54, are filled once the class has loaded.
 */
package com.tencent.moka.protocol.jce;

import java.io.Serializable;

public final class QQVideoJCECmd
        implements Serializable {

    /**
     * Each int constant here has the same id as the instance of the same name below, but the order
     * differs and nothing links the two lists, so changing an id means editing both places. These
     * are compile-time constants, so they are copied into calling classes when those classes
     * compile, and they can serve as switch case labels.
     */
    public static final int _ChannelData = 61492;
    public static final int _ChangeUserStatus = 61726;
    public static final int _VideoList = 61493;
    public static final int _TabModuleInfoList = 61525;
    public static final int _NewLogin = 59986;
    public static final int _NewLogout = 59988;
    public static final int _NewRefreshToken = 59987;
    public static final int _SearchRank = 61533;
    public static final int _SearchSmart = 61532;
    public static final int _Search = 61534;
    public static final int _CommonVideoList = 61550;
    public static final int _CommonCoverList = 61560;
    public static final int _NAC = 59703;
    public static final int _StGuidGet = 57728;
    public static final int _GetVInfo = 61217;
    public static final int _LHPubMsg = 61412;
    public static final int _LHFeedHome = 61520;
    public static final int _LHGetMsg = 61416;
    public static final int _AppUpdate = 60214;
    public static final int _CircleGetCoralTimeLine = 61713;
    public static final int _FeedDetail = 61714;
    public static final int _PubMsg = 61414;
    public static final int _GetCarrierIP = 61325;
    public static final int _GetUserProfile = 61434;
    public static final int _GetUserProfileBatch = 61725;
    public static final int _ModifyUserProfile = 61435;
    public static final int _PostCommentMsg = 61413;
    public static final int _MsgDelete = 61441;
    public static final int _MsgLike = 61415;
    public static final int _LHVideoTagsRank = 61668;
    public static final int _LHVideoTagsSmart = 61667;
    public static final int _LHVideoTagsBatchAdd = 61669;
    public static final int _MsgReport = 61728;
    public static final int _GetPlatformConf = 61455;
    public static final int _GetApolloAuthKey = 60480;
    public static final int _MCGetNewMsgInfo = 61736;
    public static final int _MCGetMsgList = 61737;
    public static final int _MKRelationList = 61844;
    public static final int _MKRelationUpload = 61843;
    public static final int _MKRelationUIList = 61845;
    public static final int _ShareItemDetail = 61860;
    public static final int _MKTagDetail = 62078;
    public static final int _MKQRCode = 62079;
    public static final int _MKBusinessCountPoll = 61870;
    public static final int _MKResultInfo = 62164;
    public static final int _MKUserHomeRecomend = 62226;
    public static final int _MKGetUserExtraInfo = 62282;
    public static final int _MKGiftTaskList = 62281;
    public static final int _MKGiftReceive = 62283;
    public static final int _MKGiftGiving = 62284;
    public static final int _MKGetBadgeInfo = 62279;
    public static final int _MessagePushSwitchState = 62121;
    public static final int _UploadPushToken = 62127;
    public static final int _GetNewLine = 62271;
    public static final int _CommonConfig = 62290;
    // Must be created before the instances below, whose constructors register themselves here
    private static QQVideoJCECmd[] values = new QQVideoJCECmd[55];
    /**
     * Indexes must run 0 to 54 with no gaps or repeats. The array length is 55, and a repeated
     * index overwrites an earlier slot. Any slot left null makes both convert methods throw
     * NullPointerException when the scan reaches it. Adding a command means raising the array size
     * and using the next index, 55.
     */
    public static final QQVideoJCECmd ChannelData = new QQVideoJCECmd(0, 61492, "ChannelData");
    /**
     * The index, not the id, picks the slot. Both convert methods search in index order, so a
     * lower index wins if two entries ever match.
     */
    public static final QQVideoJCECmd VideoList = new QQVideoJCECmd(1, 61493, "VideoList");
    public static final QQVideoJCECmd TabModuleInfoList = new QQVideoJCECmd(2, 61525, "TabModuleInfoList");
    public static final QQVideoJCECmd NewLogin = new QQVideoJCECmd(3, 59986, "NewLogin");
    public static final QQVideoJCECmd NewLogout = new QQVideoJCECmd(4, 59988, "NewLogout");
    public static final QQVideoJCECmd NewRefreshToken = new QQVideoJCECmd(5, 59987, "NewRefreshToken");
    public static final QQVideoJCECmd SearchRank = new QQVideoJCECmd(6, 61533, "SearchRank");
    public static final QQVideoJCECmd SearchSmart = new QQVideoJCECmd(7, 61532, "SearchSmart");
    public static final QQVideoJCECmd Search = new QQVideoJCECmd(8, 61534, "Search");
    public static final QQVideoJCECmd CommonVideoList = new QQVideoJCECmd(9, 61550, "CommonVideoList");
    public static final QQVideoJCECmd CommonCoverList = new QQVideoJCECmd(10, 61560, "CommonCoverList");
    public static final QQVideoJCECmd NAC = new QQVideoJCECmd(11, 59703, "NAC");
    public static final QQVideoJCECmd StGuidGet = new QQVideoJCECmd(12, 57728, "StGuidGet");
    public static final QQVideoJCECmd GetVInfo = new QQVideoJCECmd(13, 61217, "GetVInfo");
    public static final QQVideoJCECmd LHVideoTagsRank = new QQVideoJCECmd(14, 61668, "LHVideoTagsRank");
    public static final QQVideoJCECmd LHVideoTagsSmart = new QQVideoJCECmd(15, 61667, "LHVideoTagsSmart");
    public static final QQVideoJCECmd LHVideoTagsBatchAdd = new QQVideoJCECmd(16, 61669, "LHVideoTagsBatchAdd");
    public static final QQVideoJCECmd LHPubMsg = new QQVideoJCECmd(17, 61412, "LHPubMsg");
    public static final QQVideoJCECmd LHFeedHome = new QQVideoJCECmd(18, 61520, "LHFeedHome");
    public static final QQVideoJCECmd LHGetMsg = new QQVideoJCECmd(19, 61416, "LHGetMsg");
    public static final QQVideoJCECmd AppUpdate = new QQVideoJCECmd(20, 60214, "AppUpdate");
    public static final QQVideoJCECmd GetPlatformConf = new QQVideoJCECmd(21, 61455, "GetPlatformConf");
    public static final QQVideoJCECmd GetApolloAuthKey = new QQVideoJCECmd(22, 60480, "GetApolloAuthKey");
    public static final QQVideoJCECmd CircleGetCoralTimeLine = new QQVideoJCECmd(23, 61713, "CircleGetCoralTimeLine");
    public static final QQVideoJCECmd FeedDetail = new QQVideoJCECmd(24, 61714, "FeedDetail");
    public static final QQVideoJCECmd PubMsg = new QQVideoJCECmd(25, 61414, "PubMsg");
    public static final QQVideoJCECmd PostCommentMsg = new QQVideoJCECmd(26, 61413, "PostCommentMsg");
    public static final QQVideoJCECmd MsgDelete = new QQVideoJCECmd(27, 61441, "MsgDelete");
    public static final QQVideoJCECmd MsgLike = new QQVideoJCECmd(28, 61415, "MsgLike");
    public static final QQVideoJCECmd MsgReport = new QQVideoJCECmd(29, 61728, "MsgReport");
    public static final QQVideoJCECmd ModifyUserProfile = new QQVideoJCECmd(30, 61435, "ModifyUserProfile");
    public static final QQVideoJCECmd GetUserProfile = new QQVideoJCECmd(31, 61434, "GetUserProfile");
    public static final QQVideoJCECmd GetUserProfileBatch = new QQVideoJCECmd(32, 61725, "GetUserProfileBatch");
    public static final QQVideoJCECmd ChangeUserStatus = new QQVideoJCECmd(33, 61726, "ChangeUserStatus");
    public static final QQVideoJCECmd MCGetNewMsgInfo = new QQVideoJCECmd(34, 61736, "MCGetNewMsgInfo");
    public static final QQVideoJCECmd MCGetMsgList = new QQVideoJCECmd(35, 61737, "MCGetMsgList");
    public static final QQVideoJCECmd MKRelationList = new QQVideoJCECmd(36, 61844, "MKRelationList");
    public static final QQVideoJCECmd MKRelationUpload = new QQVideoJCECmd(37, 61843, "MKRelationUpload");
    public static final QQVideoJCECmd MKRelationUIList = new QQVideoJCECmd(38, 61845, "MKRelationUIList");
    public static final QQVideoJCECmd ShareItemDetail = new QQVideoJCECmd(39, 61860, "ShareItemDetail");
    public static final QQVideoJCECmd MKBusinessCountPoll = new QQVideoJCECmd(40, 61870, "MKBusinessCountPoll");
    public static final QQVideoJCECmd MKQRCode = new QQVideoJCECmd(41, 62079, "MKQRCode");
    public static final QQVideoJCECmd MKTagDetail = new QQVideoJCECmd(42, 62078, "MKTagDetail");
    public static final QQVideoJCECmd MessagePushSwitchState = new QQVideoJCECmd(43, 62121, "MessagePushSwitchState");
    public static final QQVideoJCECmd UploadPushToken = new QQVideoJCECmd(44, 62127, "UploadPushToken");
    public static final QQVideoJCECmd MKResultInfo = new QQVideoJCECmd(45, 62164, "MKResultInfo");
    public static final QQVideoJCECmd MKUserHomeRecomend = new QQVideoJCECmd(46, 62226, "MKUserHomeRecomend");
    public static final QQVideoJCECmd MKGiftTaskList = new QQVideoJCECmd(47, 62281, "MKGiftTaskList");
    public static final QQVideoJCECmd MKGetUserExtraInfo = new QQVideoJCECmd(48, 62282, "MKGetUserExtraInfo");
    public static final QQVideoJCECmd MKGiftReceive = new QQVideoJCECmd(49, 62283, "MKGiftReceive");
    public static final QQVideoJCECmd MKGiftGiving = new QQVideoJCECmd(50, 62284, "MKGiftGiving");
    public static final QQVideoJCECmd MKGetBadgeInfo = new QQVideoJCECmd(51, 62279, "MKGetBadgeInfo");
    public static final QQVideoJCECmd GetNewLine = new QQVideoJCECmd(52, 62271, "GetNewLine");
    public static final QQVideoJCECmd GetCarrierIP = new QQVideoJCECmd(53, 61325, "GetCarrierIP");
    // CommonConfigRequest (remote config) had no command id; 62290 is unused by the others.
    public static final QQVideoJCECmd CommonConfig = new QQVideoJCECmd(54, 62290, "CommonConfig");
    /**
     * This empty-string initializer runs before the constructor body, which always replaces it
     * with the name argument.
     */
    private String name = new String();
    /**
     * The command id returned by value() and matched by convert(int).
     */
    private int value;

    /**
     * Private, so the 55 instances above are the only ones. Each registers itself in values at its
     * index.
     */
    private QQVideoJCECmd(int index, int value, String name) {
        this.name = name;
        this.value = value;
        // An index of 55 or more throws during class initialization, and the whole class then
        // fails to load.
        values[index] = this;
    }

    /**
     * Scans linearly from index 0 and returns the first instance whose id equals value. For
     * example, convert(61414) passes indexes 0 to 24 and returns PubMsg at index 25. The cost
     * grows with the number of commands.
     */
    public static QQVideoJCECmd convert(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value() == value) {
                return values[i];
            }
        }

        // When nothing matches, assert false throws AssertionError only if assertions are enabled
        // for this class (for example with -ea). Otherwise the method returns null, so callers
        // must handle null for an unknown id.
        assert false;
        return null;
    }

    /**
     * Compares each instance's toString(), which is its name, using case-sensitive equals.
     * convert("PubMsg") returns the PubMsg instance, while "pubmsg" or null matches nothing and
     * ends in the same assert-then-null path.
     */
    public static QQVideoJCECmd convert(String name) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equals(name)) {
                return values[i];
            }
        }

        assert false;
        return null;
    }

    /**
     * The numeric command id, the same number as the matching underscore constant.
     */
    public int value() {
        return value;
    }

    /**
     * The name is what convert(String) compares against, so callers must pass exactly this
     * spelling.
     */
    @Override
    public String toString() {
        return name;
    }
}
