package com.tencent.tmassistantsdk;

/**
 * The second way into the app store app, asked when the first finds no store.
 */
public class TMAssistantCallYYB_V2 extends TMAssistantCallYYB_V1 {
    private static final TMAssistantCallYYB_V2 INSTANCE = new TMAssistantCallYYB_V2();

    public static TMAssistantCallYYB_V2 getInstance() {
        return INSTANCE;
    }
}
