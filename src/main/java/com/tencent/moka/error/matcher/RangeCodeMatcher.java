package com.tencent.moka.error.matcher;

/**
 * Matches codes from min to max, both included.
 */
public class RangeCodeMatcher implements ErrorMatcher {
    private final int min;
    private final int max;

    public RangeCodeMatcher(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean matches(int code) {
        return code >= min && code <= max;
    }
}
