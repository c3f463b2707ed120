/*
 * Plain value for one share entry: a fixed id, an icon resource and a display name that the
 * adapters read, plus a priority that ShareIconConfig sets.
 */
package com.tencent.moka.share.ui;

import java.util.ArrayList;

/**
 * 分享图标对象
 */
public class ShareIcon {
    private final int id; // 分享项ID
    private int iconRes; // 图标
    private String name; // 分享名
    private ArrayList<String> tags = new ArrayList<>();
    private Object extra = null;
    private int priority = 1000; // 优先级

    public ShareIcon(int id, int iconRes, String name) {
        this.id = id;
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // E.g. id 101, name "a" and icon 5 give "ShareIcon:", a tab, then "id:101,name:a,img:5".
        StringBuilder builder = new StringBuilder();
        builder.append("ShareIcon:").append("\t")
                .append("id:").append(id).append(",")
                .append("name:").append(name).append(",")
                .append("img:").append(iconRes);
        return builder.toString();
    }
}
