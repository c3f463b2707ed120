package com.tencent.moka.mediaplayer.gpupostprocessor.effect;

import com.tencent.moka.mediaplayer.gpupostprocessor.ImageEncoder;

/**
 * The effects applied while rendering: whether they are on (the offscreen pass), brightness,
 * colour-blind correction, mirroring, and the encoder the rendered frames are recorded to.
 */
public class EffectSettings {

    private boolean enabled;
    private float brightness;
    private int brightnessType;
    private String colorBlindType;
    private boolean mirrored;
    private boolean flipped;
    private ImageEncoder source;
    private int glesVersion = 2;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBrightness(float brightness, int type) {
        this.brightness = brightness;
        this.brightnessType = type;
    }

    public void setColorBlindType(String type) {
        this.colorBlindType = type;
    }

    public void setMirroredAndFlipped(boolean mirrored, boolean flipped) {
        this.mirrored = mirrored;
        this.flipped = flipped;
    }

    public void setSource(ImageEncoder encoder) {
        this.source = encoder;
    }

    /** Frames are recorded while the effects are on and an encoder is set. */
    public boolean isRecordEnabled() {
        return enabled && source != null;
    }

    public ImageEncoder getRecordListener() {
        return source;
    }

    public int getGlesVersion() {
        return glesVersion;
    }
}
