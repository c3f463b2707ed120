/*
 * Wraps one key/value pair in a list for report calls.
 */
package com.tencent.moka.utils;

import android.text.TextUtils;

import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class KeyValueUtil {
    public static ArrayList<AKeyValue> buildKeyValues(String key, String value) {
        ArrayList<AKeyValue> attachments = null;
        // Null is returned only when both sides are empty; a key "a" with an empty value still
        // gives a one-element list.
        if (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(value)) {
            attachments = new ArrayList<>(1);
            AKeyValue keyValue = new AKeyValue(key, value);
            attachments.add(keyValue);
        }

        return attachments;
    }
}
