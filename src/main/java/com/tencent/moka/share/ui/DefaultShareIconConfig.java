/*
 * Default share icon set. A static map from share id to icon and title is filled once at class
 * load from three parallel arrays and backs getIconInfo, so createShareIcon in ShareIconConfig
 * looks icons up here rather than in the parent's map.
 */
package com.tencent.moka.share.ui;

import android.util.SparseArray;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;

/**
 * 默认分享项配置
 */
public class DefaultShareIconConfig extends ShareIconConfig {

    private static SparseArray<ShareIconInfo> iconMap = new SparseArray<>();

    static {
        int [] shareIds={101,102,103,104,201};
        int [] resIds={R.drawable.icon_share_wechat,R.drawable.icon_share_wechat_moment,R.drawable.icon_share_qq,
                R.drawable.icon_share_qzone,R.drawable.icon_copy};
        String [] titles={AppUtils.getStringSafe(R.string.share_weixin_friend),AppUtils.getStringSafe(R.string.share_weixin_circel),
        AppUtils.getStringSafe(R.string.share_mobile_qq),AppUtils.getStringSafe(R.string.share_qzone),AppUtils.getStringSafe(R.string.share_copy)};

        for(int i=0;i<shareIds.length;i++) {
            iconMap.put(shareIds[i], new ShareIconInfo(resIds[i], titles[i]));
        }
    }

    @Override
    protected ShareIconInfo getIconInfo(int type) {
        // Unknown ids such as 202 give null, and createShareIcon then makes no icon.
        return iconMap.get(type);
    }

}
