/*
 * Holds two text fields, an Action and two report strings, mapped to tags 0 to 4 by writeTo and
 * readFrom, with cache_action as the shared template for the Action read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONANoSearchHit extends JceStruct {
    static Action cache_action;
    public String title;
    public String details;
    public Action action;
    public String reportKey;
    public String reportParams;

    public ONANoSearchHit() {
        this.title = "";
        this.details = "";
        this.action = null;
        this.reportKey = "";
        this.reportParams = "";
    }

    static {
        cache_action = new Action();
    }

    /**
     * The five default assignments are overwritten immediately, so a null argument stays null and
     * writeTo then skips it where a null check exists.
     */
    public ONANoSearchHit(String title, String details, Action action, String reportKey, String reportParams) {
        this.title = "";
        this.details = "";
        this.action = null;
        this.reportKey = "";
        this.reportParams = "";
        this.title = title;
        this.details = details;
        this.action = action;
        this.reportKey = reportKey;
        this.reportParams = reportParams;
    }

    @Override
    public void writeTo(d _os) {
        // title and details, at tags 0 and 1, are both passed without null checks and both read
        // with true. action and the report strings at tags 2 to 4 are skipped when null.
        _os.a(this.title, 0);
        _os.a(this.details, 1);
        if (this.action != null) {
            _os.a(this.action, 2);
        }
        if (this.reportKey != null) {
            _os.a(this.reportKey, 3);
        }
        if (this.reportParams != null) {
            _os.a(this.reportParams, 4);
        }
    }

    @Override
    public void readFrom(c _is) {
        this.title = _is.a(0, true);
        this.details = _is.a(1, true);
        this.action = (Action) _is.a(cache_action, 2, false);
        this.reportKey = _is.a(3, false);
        this.reportParams = _is.a(4, false);
    }
}
