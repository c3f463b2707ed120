package com.tencent.moka.mediaplayer.http;

import java.io.IOException;

/** No connection could be made to the server. */
public class NoConnectionError extends IOException {

    public NoConnectionError(String message) {
        super(message);
    }
}
