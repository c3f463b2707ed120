package com.tencent.moka.mediaplayer.util;

/**
 * Builds the reported error codes: a code is model * 10000 + what (model 130 with what 401 gives
 * 1300401).
 */
public class ErrorCodes {

    public static int convertWhat(int model, int what, int detailCode, int playerType) {
        return model * 10000 + what;
    }

    public static int toErrorCode(int model, int what, int detailCode, int playerType) {
        return convertWhat(model, what, detailCode, playerType);
    }

    /** The model reported when no detail code is known. */
    public static int getDefaultModel() {
        return 10000;
    }

    public static int convertModel(int model, boolean isLocalVideo, boolean isLiveVideo) {
        return model;
    }
}
