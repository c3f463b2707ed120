/*
 * Keeps error messages per module as ordered lists of matcher-and-message entries. Both register
 * forms append through addEntry; the one without a matcher uses AnyCodeMatcher. lookup walks the
 * module's list in registration order and returns the first message whose matcher accepts the
 * code. It returns null when the module has no list or nothing matches.
 */
package com.tencent.moka.error;

import android.support.v4.util.ArrayMap;

import com.tencent.moka.error.matcher.AnyCodeMatcher;
import com.tencent.moka.error.matcher.ErrorMatcher;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeRegistry implements ErrorCodeTable {

    /**
     * Pairs a matcher with the message returned when it accepts an error code.
     */
    public static class ErrorCodeEntry {
        public final ErrorMessage message;
        public final ErrorMatcher matcher;

        public ErrorCodeEntry(ErrorMatcher matcher, ErrorMessage message) {
            this.matcher = matcher;
            this.message = message;
        }
    }

    private final ArrayMap<Integer, List<ErrorCodeEntry>> entries;

    /**
     * Package-private, so instances are created inside this package, as ErrorManager does.
     */
    ErrorCodeRegistry() {
        entries = new ArrayMap<Integer, List<ErrorCodeEntry>>();
    }

    @Override
    public void register(String message, int module) {
        addEntry(message, module, AnyCodeMatcher.getInstance());
    }

    @Override
    public void register(String message, int module, ErrorMatcher provider) {
        addEntry(message, module, provider);
    }

    private void addEntry(String message, int module, ErrorMatcher provider) {
        getEntries(module).add(new ErrorCodeEntry(provider, new ErrorMessage(message)));
    }

    /**
     * Creates the list for a module on its first registration.
     */
    private List<ErrorCodeEntry> getEntries(int module) {
        List<ErrorCodeEntry> list = entries.get(module);
        if (list == null) {
            list = new ArrayList<ErrorCodeEntry>();
            entries.put(module, list);
        }

        return list;
    }

    @Override
    public ErrorMessage lookup(int module, int error) {
        ErrorMessage message = null;

        List<ErrorCodeEntry> list = entries.get(module);
        if (list != null) {
            // First match wins, so a broad entry registered before a narrower one hides it.
            for (ErrorCodeEntry item : list) {
                if (item.matcher.matches(error)) {
                    message = item.message;
                    break;
                }
            }
        }

        return message;
    }
}
