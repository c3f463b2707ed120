/*
 * Builds the ordered list of share icons for a panel. The with* methods add or remove share ids in
 * selectedTypes, keeping call order and never adding the same id twice. build turns each id into a
 * ShareIcon through createShareIcon, drops ids whose app is unavailable or that have no icon info,
 * and then applies limitItems. getIconInfo reads a static map filled at class load and can be
 * overridden, as DefaultShareIconConfig does.
 */
package com.tencent.moka.share.ui;

import android.util.SparseArray;

import com.tencent.moka.R;
import com.tencent.moka.share.QQShareManager;
import com.tencent.moka.share.WeixinShareManager;
import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享项配置
 */
public class ShareIconConfig {

    /**
     * Shared by every instance. The parallel arrays below must keep the same length and order;
     * e.g. index 2 pairs id 103 with the qq icon and title.
     */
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

    private List<Integer> selectedTypes = new ArrayList<>();
    /**
     * With isUnlimited true, as set here, limitItems returns the list unchanged.
     */
    private boolean isUnlimited = true; // 是否不限制数量，默认不限制
    private int maxCount = 6; // 非无限制情况下的最大数量，超过限制的都归到"更多"中
    /**
     * Copied onto every ShareIcon that createShareIcon makes.
     */
    private int priority = 1000;

    /**
     * @param selected false时不显示微信好友按钮
     */
    public ShareIconConfig withWeixinFriend(boolean selected) {
        setSelected(101, selected);
        return this;
    }

    /**
     * @param selected false时不显示微信朋友圈按钮
     */
    public ShareIconConfig withWeixinMoment(boolean selected) {
        setSelected(102, selected);
        return this;
    }

    /**
     * @param selected false时不显示QQ按钮
     */
    public ShareIconConfig withQQ(boolean selected) {
        setSelected(103, selected);
        return this;
    }

    /**
     * @param selected false时不显示qzone按钮
     */
    public ShareIconConfig withQzone(boolean selected) {
        setSelected(104, selected);
        return this;
    }

    /**
     * 复制链接按钮
     * @param selected false时不显示复制链接按钮
     */
    public ShareIconConfig withCopy(boolean selected) {
        setSelected(201, selected);
        return this;
    }

    public List<ShareIcon> build() {
        return limitItems(toShareItems(selectedTypes), isUnlimited, maxCount);
    }

    private void setSelected(int type, boolean selected) {
        if (!selected) {
            // The Integer cast makes this remove(Object), which drops the id by value instead of
            // removing the element at index type.
            selectedTypes.remove((Integer) type);
        } else {
            // Selecting an id again keeps its first position, so order follows the first with*
            // call that selected it.
            if (!selectedTypes.contains(type)) {
                selectedTypes.add(type);
            }
        }
    }

    private List<ShareIcon> limitItems(List<ShareIcon> items, boolean unlimited, int maxCount) {
        // E.g. 8 items with maxCount 6: the first 5 are kept and the item created for 202 is
        // appended, giving 6 entries.
        if (items != null && !unlimited && items.size() > maxCount) {
            items = items.subList(0, maxCount - 1);
            items.add(createShareIcon(202));
        }
        return items;
    }

    private List<ShareIcon> toShareItems(List<Integer> types) {
        List<ShareIcon> result = null;
        if (types != null) {
            result = new ArrayList<>();
            for (Integer type : types) {
                if (type != null) {
                    ShareIcon item = createShareIcon(type);
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    private ShareIcon createShareIcon(int shareType) {
        ShareIconInfo iconInfo = null;
        // Ids 103 and 104 need QQShareManager to report availability, and 101 and 102 need
        // WeixinShareManager support. Other ids need only an entry from getIconInfo.
        switch (shareType) {
            case 103:
            case 104:
                if (QQShareManager.getInstance().isQQShareAvailable()) {
                    iconInfo = getIconInfo(shareType);
                }
                break;
            case 101:
            case 102:
                if (WeixinShareManager.getInstance().isWeixinSupported()) {
                    iconInfo = getIconInfo(shareType);
                }
                break;
            default:
                iconInfo = getIconInfo(shareType);
                break;
        }
        ShareIcon item = null;
        if (iconInfo != null) {
            item = new ShareIcon(shareType, iconInfo.iconRes, iconInfo.title);
            item.setPriority(priority);
        }
        return item;
    }

    /**
     * Subclasses override this to supply their own icon table; null means no icon for that id.
     */
    protected ShareIconInfo getIconInfo(int type) {
        return iconMap.get(type);
    }

    static class ShareIconInfo {
        private int iconRes;
        private String title;

        ShareIconInfo(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
