/*
 * Carries a title, subtitle and Action through plain getters and setters; nothing here checks or
 * derives any value, so every field is null until set.
 */
package com.tencent.moka.tag;

import com.tencent.moka.protocol.jce.Action;

public class TagDetailModel {

    private String title;
    private String subtitle;
    private Action action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
