/*
 * Base for render target attributes: a subclass's prepare fills the protected renderer buffer set,
 * which RenderTarget reads through getRenderer, and targetType tags the kind of subclass.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;

public abstract class RenderTargetAttribute{

    public enum TargetType{
        NONE(0), QUADTARGET(1);
        private final int code;
        TargetType(int code) {
            this.code = code;
        }
    }

    protected TargetType targetType;
    protected BufferSet renderer;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    RenderTargetAttribute() {
    }

    protected final BufferSet getRenderer(){
        return renderer;
    }

    public abstract void prepare();
}
