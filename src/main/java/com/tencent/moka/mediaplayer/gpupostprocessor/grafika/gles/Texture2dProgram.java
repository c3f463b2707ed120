/*
 * Holds only an enum naming four kinds of texture program, nothing else.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

public class Texture2dProgram {

    /**
     * Kinds of texture programs.
     */
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT, TEXTURE_EXT_BW, TEXTURE_EXT_FILT
    }
}
