/*
 * Carries a title, two color strings and an Action, mapped to tags 0 to 3 by writeTo and readFrom.
 * cache_action is the shared template for the Action read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONAButtonInfo extends JceStruct {
    static Action cache_action;
    public String title;
    public String titleColor;
    public String bgColor;
    public Action action;

    public ONAButtonInfo() {
        this.title = "";
        this.titleColor = "";
        this.bgColor = "";
        this.action = null;
    }

    static {
        cache_action = new Action();
    }

    /**
     * The first four assignments repeat the no-argument defaults and are overwritten at once, so a
     * null argument ends up null rather than empty.
     */
    public ONAButtonInfo(String title, String titleColor, String bgColor, Action action) {
        this.title = "";
        this.titleColor = "";
        this.bgColor = "";
        this.action = null;
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.action = action;
    }

    @Override
    public void writeTo(d _os) {
        // title is passed without a null check and is the only field read with true. The other
        // three fields are skipped when null.
        _os.a(this.title, 0);
        if (this.titleColor != null) {
            _os.a(this.titleColor, 1);
        }
        if (this.bgColor != null) {
            _os.a(this.bgColor, 2);
        }
        if (this.action != null) {
            _os.a(this.action, 3);
        }
    }

    @Override
    public void readFrom(c _is) {
        this.title = _is.a(0, true);
        this.titleColor = _is.a(1, false);
        this.bgColor = _is.a(2, false);
        this.action = (Action) _is.a(cache_action, 3, false);
    }
}
