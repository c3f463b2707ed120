/*
 * Immutable error record that keeps only the category as the module code and the "what" value as
 * the specific code.
 */
package com.tencent.moka.player;

/**
 * 播放错误信息：模块错误码与具体错误码
 */
public class ErrorInfo {

    public final int modError;
    public final int realError;

    public ErrorInfo(int category, int what, int extra, String detail, Object obj) {
        this.modError = category;
        this.realError = what;
    }
}
