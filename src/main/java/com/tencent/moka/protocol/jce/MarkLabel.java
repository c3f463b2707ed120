/*
 * Encodes and decodes a label made of type and position bytes, a background colour, three text
 * strings, an image URL and two more type codes under JCE tags 0 to 8, then derives styled
 * versions of the three texts. readFrom and the full constructor both end by calling
 * transformHtmlText, which fills the three CharSequence fields from the plain strings. The no-arg
 * constructor does not call it, so those fields stay null until it is called. A static flag shared
 * by every instance switches HTML parsing off for good after the first failure.
 */
package com.tencent.moka.protocol.jce;

import android.text.Html;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MarkLabel extends JceStruct {
    /**
     * Shared across all labels and only ever changed from true to false, in tryTransformToHtml;
     * once it is false, transformHtmlText copies the plain strings unchanged.
     */
    private static boolean sCanParse = true;
    /**
     * Derived fields that are not part of the JCE encoding; writeTo ignores them.
     */
    public CharSequence minorHtmlText;
    public CharSequence primeHtmlText;
    public CharSequence thirdHtmlText;
    public byte type = (byte) 0;
    public byte position = (byte) 0;
    public String bgColor = "";
    public String primeText = "";
    public String minorText = "";
    public String markImageUrl = "";
    public byte optType = (byte) 0;
    public int uiType = 0;
    public String thirdText = "";

    public MarkLabel() {
    }

    public MarkLabel(byte type, byte position, String bgColor, String primeText, String minorText, String markImageUrl, byte optType, int uiType, String thirdText) {
        this.type = type;
        this.position = position;
        this.bgColor = bgColor;
        this.primeText = primeText;
        this.minorText = minorText;
        this.markImageUrl = markImageUrl;
        this.optType = optType;
        this.uiType = uiType;
        this.thirdText = thirdText;
        transformHtmlText();
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        out.write(this.position, 1);
        if (this.bgColor != null) {
            out.write(this.bgColor, 2);
        }
        if (this.primeText != null) {
            out.write(this.primeText, 3);
        }
        if (this.minorText != null) {
            out.write(this.minorText, 4);
        }
        if (this.markImageUrl != null) {
            out.write(this.markImageUrl, 5);
        }
        out.write(this.optType, 6);
        out.write(this.uiType, 7);
        if (this.thirdText != null) {
            out.write(this.thirdText, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        this.position = in.read(this.position, 1, true);
        this.bgColor = in.readString(2, false);
        this.primeText = in.readString(3, false);
        this.minorText = in.readString(4, false);
        this.markImageUrl = in.readString(5, false);
        this.optType = in.read(this.optType, 6, false);
        this.uiType = in.read(this.uiType, 7, false);
        this.thirdText = in.readString(8, false);
        transformHtmlText();
    }

    /**
     * The flag is checked once, at the start. If parsing primeText fails during this call,
     * minorText and thirdText are still attempted, and only later calls take the plain-copy
     * branch.
     */
    public void transformHtmlText() {
        if (sCanParse) {
            this.primeHtmlText = tryTransformToHtml(this.primeText);
            this.minorHtmlText = tryTransformToHtml(this.minorText);
            this.thirdHtmlText = tryTransformToHtml(this.thirdText);
            return;
        }
        this.primeHtmlText = this.primeText;
        this.minorHtmlText = this.minorText;
        this.thirdHtmlText = this.thirdText;
    }

    // Falls back to the plain text and stops further HTML parsing once parsing fails
    private static CharSequence tryTransformToHtml(String str) {
        CharSequence charSequence = str;
        try {
            if (isHtmlText(str)) {
                charSequence = Html.fromHtml(str);
            }
        } catch (Throwable e) {
            sCanParse = false;
        }
        return charSequence;
    }

    private static boolean isHtmlText(String str) {
        // Only a non-empty string containing '<' is parsed: "a<b>c</b>" goes through
        // Html.fromHtml, "plain" is returned as it is, and null stays null.
        return !TextUtils.isEmpty(str) && str.contains("<");
    }

    @Override
    public String toString() {
        return "type = " + this.type + ", position = " + this.position + ", bgColor = " + this.bgColor + ", prime = " + this.primeText + ", minor = " + this.minorText + ", third = " + this.thirdText + ", imageUrl = " + this.markImageUrl + ", code = " + hashCode();
    }
}
