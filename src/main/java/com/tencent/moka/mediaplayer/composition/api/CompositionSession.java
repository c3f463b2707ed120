package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

/**
 * 会话结构
 */
public class CompositionSession implements Serializable {
}
