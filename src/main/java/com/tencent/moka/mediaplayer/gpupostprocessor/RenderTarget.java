/*
 * Tracks a render target through a state machine: attachAttribute prepares the attribute's buffers
 * and moves PREPARING to READY, startRendering moves on to RENDERING, and reset returns to
 * PREPARING so another attribute can be attached. getRenderer hands out the attribute's buffer set
 * only while RENDERING. The target also carries a filter type, an angle, and an optional bitmap
 * that marks it as a bitmap target.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.PostProcessorParameters;

public class RenderTarget {

    public enum TargteState {
        TARGTE_STATE_PREPARING,
        TARGTE_STATE_READY,
        TARGTE_STATE_RENDERING
    }
    /**
     * Defaults to VIDEO_TARGET; setBitmap switches it to BITMAP_TARGTE.
     */
    public enum TargetType {
        VIDEO_TARGET,
        BITMAP_TARGTE
    }
    /**
     * Static, incremented on every construction and never decremented here.
     */
    private static int instanceCount = 0;
    private RenderTargetAttribute attribute;
    private TargteState state = TargteState.TARGTE_STATE_PREPARING;
    /**
     * Set once an attribute is attached; reset does not clear it.
     */
    private boolean hasAttribute = false;
    private int angle;
    private TargetType targetType = TargetType.VIDEO_TARGET;
    private Bitmap bitmap = null;
    private PostProcessorParameters.FilterType filterType;

    public RenderTarget() {
        instanceCount++;
        filterType = PostProcessorParameters.FilterType.NONE;
        state = TargteState.TARGTE_STATE_PREPARING;
        targetType = TargetType.VIDEO_TARGET;
    }

    public void attachAttribute(Context context, RenderTargetAttribute attr) {
        // Any state other than PREPARING logs and ignores the call, keeping the current attribute.
        if (state != TargteState.TARGTE_STATE_PREPARING) {
            Logger.log("RenderTarget.java", 0, 40, "MediaPlayerMgr", "Target cannot be changed for now, target state: " + state);
            return;
        }

        attribute = attr;
        // prepare runs here, so the attribute's coords and flip must already be set; an attribute
        // whose prepare does nothing leaves getRenderer returning null later.
        attribute.prepare();
        state = TargteState.TARGTE_STATE_READY;
        hasAttribute = true;
    }

    public void startRendering() {
        if (state != TargteState.TARGTE_STATE_READY && !hasAttribute) {
            Logger.log("RenderTarget.java", 0, 40, "MediaPlayerMgr", "Target  not ready, target state:" + state  + "target has attribute: " + hasAttribute);
            return;
        }

        state = TargteState.TARGTE_STATE_RENDERING;
    }

    public void reset() {
        state = TargteState.TARGTE_STATE_PREPARING;
    }

    public void setFilterType(PostProcessorParameters.FilterType f) {
        filterType = f;
    }

    public void setTargetType(TargetType type){
        targetType = type;
    }
    public void setAngle(int angle){
        this.angle=angle;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public PostProcessorParameters.FilterType getFilterType() {
        return filterType;
    }

    /**
     * Returns null outside RENDERING, so callers must check the result before drawing.
     */
    public final BufferSet getRenderer() {
        if (state != TargteState.TARGTE_STATE_RENDERING) {
            Logger.log("RenderTarget.java", 0, 40, "MediaPlayerMgr", "Target not ready, target state:" + state);
            return null;
        }

        return attribute.getRenderer();
    }


    /**
     * Also forces the target type to BITMAP_TARGTE; a later setTargetType can change it back.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        this.targetType = TargetType.BITMAP_TARGTE;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }

}
