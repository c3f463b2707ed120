/*
 * Encodes one server push under tags 0 to 9: id, type and template always, then four optional
 * strings, an optional Button and ImgInfo struct and an optional list of icon URLs. Null members
 * are left out, so a push with only id, type and the "" string defaults writes tags 0 to 6 and
 * skips 7 to 9.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * One push the server sends: id, type (4 = custom), template, texts, where a tap goes, its button and images.
 */
public final class PushItem extends JceStruct {
    /**
     * Blank instances used as templates so the decoder builds a Button, an ImgInfo and a String
     * list for tags 7, 8 and 9.
     */
    static Button cache_button = new Button();
    static ImgInfo cache_imgInfo = new ImgInfo();
    static ArrayList<String> cache_iconUrlList = new ArrayList<>();

    static {
        cache_iconUrlList.add("");
    }

    public long id = 0;
    public int type = 0;
    public int pushTemplate = 0;
    public String title = "";
    public String content = "";
    public String detailContent = "";
    public String actionUrl = "";
    public Button button = null;
    public ImgInfo imgInfo = null;
    public ArrayList<String> iconUrlList = null;

    public PushItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.id, 0);
        _os.write(this.type, 1);
        _os.write(this.pushTemplate, 2);
        if (this.title != null) {
            _os.write(this.title, 3);
        }
        if (this.content != null) {
            _os.write(this.content, 4);
        }
        if (this.detailContent != null) {
            _os.write(this.detailContent, 5);
        }
        if (this.actionUrl != null) {
            _os.write(this.actionUrl, 6);
        }
        if (this.button != null) {
            _os.write(this.button, 7);
        }
        if (this.imgInfo != null) {
            _os.write(this.imgInfo, 8);
        }
        if (this.iconUrlList != null) {
            _os.write(this.iconUrlList, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The three numbers keep their current values when their tags are absent; the strings do
        // not, since readString takes no default.
        this.id = _is.read(this.id, 0, false);
        this.type = _is.read(this.type, 1, false);
        this.pushTemplate = _is.read(this.pushTemplate, 2, false);
        this.title = _is.readString(3, false);
        this.content = _is.readString(4, false);
        this.detailContent = _is.readString(5, false);
        this.actionUrl = _is.readString(6, false);
        this.button = (Button) _is.read(cache_button, 7, false);
        this.imgInfo = (ImgInfo) _is.read(cache_imgInfo, 8, false);
        this.iconUrlList = (ArrayList<String>) _is.read(cache_iconUrlList, 9, false);
    }
}
