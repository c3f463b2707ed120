/*
 * Receives the submitted content when publish is tapped within the length limit.
 */
package com.tencent.moka.publish.ui;

import com.tencent.moka.publish.model.PublishContent;

/**
 * 定义发布回调
 */
public interface PublishCallback {

    void onPublish(PublishContent content);
}
