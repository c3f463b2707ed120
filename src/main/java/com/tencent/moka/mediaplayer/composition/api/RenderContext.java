/*
 * Bundle passed to a compositor: an OutputSpec with size and video composition, a duration, the
 * active track indexes and render targets, and a released flag. markReleased only sets the flag.
 * releaseTargets also empties and drops the target list, and any other holder of that same list
 * sees it emptied.
 */
package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;

import java.util.List;

public class RenderContext {

    public OutputSpec outputSpec = null;
    public long duration = 0;
    public List<Integer> trackIndexes = null;
    public List<RenderTarget> renderTargets = null;
    public boolean released = false;

    public void markReleased() {
        released = true;
    }

    public void releaseTargets() {
        released = true;
        if (renderTargets != null) {
            renderTargets.clear();
            renderTargets = null;
        }
    }

    public static class OutputSpec {
        public int width;
        public int height;
        public IVideoComposition videoComposition;
    }
}
