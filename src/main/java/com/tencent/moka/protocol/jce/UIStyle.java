/*
 * Holds display settings and moves them through JCE streams: colour and font strings, a gravity
 * value, a background resource, and integer coordinates with their bounds and a scale. writeTo and
 * readFrom walk the fields in the same tag order, 0 to 13. readFrom reads every tag with the flag
 * false. The constructor takes its arguments in that tag order, not in the order the fields are
 * declared.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UIStyle extends JceStruct {
    public int contentGravity = 0;
    public String backgroundRes = "";
    public String themeColor = "";
    public String subThemeColor = "";
    public String floatThemeColor = "";
    public String fontColor = "";
    public String fontSize = "";
    public int x = 0;
    public int y = 0;
    public int minX = 0;
    public int minY = 0;
    public int maxX = 0;
    public int maxY = 0;
    public int xyScale = 0;

    public UIStyle() {
    }

    /**
     * Argument order follows the tags: themeColor is 0, fontSize 4, contentGravity 5,
     * backgroundRes 6, x 7 and xyScale 13.
     */
    public UIStyle(String themeColor, String subThemeColor, String floatThemeColor, String fontColor, String fontSize, int contentGravity, String backgroundRes, int x, int y, int minX, int minY, int maxX, int maxY, int xyScale) {
        this.themeColor = themeColor;
        this.subThemeColor = subThemeColor;
        this.floatThemeColor = floatThemeColor;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.contentGravity = contentGravity;
        this.backgroundRes = backgroundRes;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.xyScale = xyScale;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        // Each string field is emitted only when it is non-null, while the int fields at tags 5
        // and 7 to 13 are always emitted. So an instance whose themeColor is null, with every
        // other field at its default, writes tags 1 to 13 and skips 0.
        String themeColor = this.themeColor;
        if (themeColor != null) {
            playerFactory.a(themeColor, 0);
        }
        String subThemeColor = this.subThemeColor;
        if (subThemeColor != null) {
            playerFactory.a(subThemeColor, 1);
        }
        String floatThemeColor = this.floatThemeColor;
        if (floatThemeColor != null) {
            playerFactory.a(floatThemeColor, 2);
        }
        String fontColor = this.fontColor;
        if (fontColor != null) {
            playerFactory.a(fontColor, 3);
        }
        String fontSize = this.fontSize;
        if (fontSize != null) {
            playerFactory.a(fontSize, 4);
        }
        playerFactory.a(this.contentGravity, 5);
        String backgroundRes = this.backgroundRes;
        if (backgroundRes != null) {
            playerFactory.a(backgroundRes, 6);
        }
        playerFactory.a(this.x, 7);
        playerFactory.a(this.y, 8);
        playerFactory.a(this.minX, 9);
        playerFactory.a(this.minY, 10);
        playerFactory.a(this.maxX, 11);
        playerFactory.a(this.maxY, 12);
        playerFactory.a(this.xyScale, 13);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.themeColor = inputStream.a(0, false);
        this.subThemeColor = inputStream.a(1, false);
        this.floatThemeColor = inputStream.a(2, false);
        this.fontColor = inputStream.a(3, false);
        this.fontSize = inputStream.a(4, false);
        // For each int field the current value is passed into the read call and the result
        // replaces the field, so a freshly built instance passes 0.
        this.contentGravity = inputStream.a(this.contentGravity, 5, false);
        this.backgroundRes = inputStream.a(6, false);
        this.x = inputStream.a(this.x, 7, false);
        this.y = inputStream.a(this.y, 8, false);
        this.minX = inputStream.a(this.minX, 9, false);
        this.minY = inputStream.a(this.minY, 10, false);
        this.maxX = inputStream.a(this.maxX, 11, false);
        this.maxY = inputStream.a(this.maxY, 12, false);
        this.xyScale = inputStream.a(this.xyScale, 13, false);
    }
}
