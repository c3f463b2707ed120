/*
 * Holds the text of one error message returned by registry lookups.
 */
package com.tencent.moka.error;

/**
 * 错误消息模型
 */
public class ErrorMessage {
    public final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }
}
