/*
 * Hooks for a compositor: a prepare step and receiving the RenderContext it renders with.
 */
package com.tencent.moka.mediaplayer.composition.api;

public interface CompositionCallback {

    void prepare();

    void setRenderContext(RenderContext renderContext);
}
