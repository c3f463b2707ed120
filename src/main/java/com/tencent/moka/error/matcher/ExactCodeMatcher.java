/*
 * Matches exactly one error code, by plain int equality.
 */
package com.tencent.moka.error.matcher;

public class ExactCodeMatcher implements ErrorMatcher {
    private final int code;

    public ExactCodeMatcher(int code) {
        this.code = code;
    }

    @Override
    public boolean matches(int code) {
        return this.code == code;
    }
}
