package com.tencent.moka.error.matcher;

/**
 * Matches every code: the catch-all entry of a module.
 */
public class AnyCodeMatcher implements ErrorMatcher {
    private static final AnyCodeMatcher instance = new AnyCodeMatcher();

    public static AnyCodeMatcher getInstance() {
        return instance;
    }

    @Override
    public boolean matches(int code) {
        return true;
    }
}
