package com.tencent.moka.error.matcher;

/**
 * Decides whether an error code belongs to an error-table entry.
 */
public interface ErrorMatcher {
    boolean matches(int code);
}
