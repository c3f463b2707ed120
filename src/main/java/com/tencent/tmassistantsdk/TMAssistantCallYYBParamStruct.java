package com.tencent.tmassistantsdk;

/**
 * The parameters of a task handed to the app store app; via names where the call comes from.
 */
public class TMAssistantCallYYBParamStruct {
    public String via;

    @Override
    public String toString() {
        return "TMAssistantCallYYBParamStruct{via=" + via + "}";
    }
}
