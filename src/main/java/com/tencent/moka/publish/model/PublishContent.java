/*
 * Carries the text that the publish dialog hands to PublishCallback.
 */
package com.tencent.moka.publish.model;

/**
 * 发布内容
 */
public class PublishContent {

    public String text; // 发布文本信息

    public PublishContent(String text) {
        this.text = text;
    }
}
