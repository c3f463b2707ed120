/*
 * Copies the list, so later edits to it don't change what matches, and duplicates collapse. Each
 * match is a single hash lookup.
 */
package com.tencent.moka.error.matcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CodeSetMatcher implements ErrorMatcher {
    private final Set<Integer> codes;

    public CodeSetMatcher(List<Integer> codes) {
        this.codes = new HashSet<Integer>(codes);
    }

    @Override
    public boolean matches(int code) {
        return codes.contains(code);
    }
}
