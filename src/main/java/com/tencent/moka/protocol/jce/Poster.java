/*
 * Describes a poster card: three text lines, a list of MarkLabel, an image URL, a long play count,
 * an Action and a gif URL. Every field is read with the flag false. writeTo writes each reference
 * only when it is non-null, but always writes playCount. Keys run from 0 to 6 and then jump to 23
 * for gifUrl, so a key is not the field's position in declaration order.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class Poster extends JceStruct
{
    static Action cache_action;
    static ArrayList<MarkLabel> cache_markLabelList;
    public Action action;
    public String firstLine;
    public String gifUrl;
    public String imageUrl;
    public ArrayList<MarkLabel> markLabelList;
    public long playCount;
    public String secondLine;
    public String thirdLine;

    public Poster()
    {
        firstLine = "";
        secondLine = "";
        thirdLine = "";
        markLabelList = null;
        imageUrl = "";
        playCount = 0L;
        action = null;
        gifUrl = "";
    }

    public Poster(String firstLine, String secondLine, String thirdLine, ArrayList<MarkLabel> markLabelList, String imageUrl, long playCount, Action action, String gifUrl)
    {
        this.firstLine = "";
        this.secondLine = "";
        this.thirdLine = "";
        this.markLabelList = null;
        this.imageUrl = "";
        this.playCount = 0L;
        this.action = null;
        this.gifUrl = "";
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.thirdLine = thirdLine;
        this.markLabelList = markLabelList;
        this.imageUrl = imageUrl;
        this.playCount = playCount;
        this.action = action;
        this.gifUrl = gifUrl;
    }

    @Override
    public void readFrom(c in)
    {
        firstLine = in.a(0, false);
        secondLine = in.a(1, false);
        thirdLine = in.a(2, false);
        markLabelList = ((ArrayList)in.a((Object)cache_markLabelList, 3, false));
        imageUrl = in.a(4, false);
        // playCount is a long, and its current value (0L by default) is passed in with key 5.
        playCount = in.a(playCount, 5, false);
        action = ((Action)in.a(cache_action, 6, false));
        // gifUrl uses key 23, not 7. Both readFrom and writeTo use 23, and changing one without
        // the other would break their pairing.
        gifUrl = in.a(23, false);
    }

    @Override
    public void writeTo(d out)
    {
        if (firstLine != null) {
            out.a(firstLine, 0);
        }
        if (secondLine != null) {
            out.a(secondLine, 1);
        }
        if (thirdLine != null) {
            out.a(thirdLine, 2);
        }
        if (markLabelList != null) {
            out.a(markLabelList, 3);
        }
        if (imageUrl != null) {
            out.a(imageUrl, 4);
        }
        out.a(playCount, 5);
        if (action != null) {
            out.a(action, 6);
        }
        if (gifUrl != null) {
            out.a(gifUrl, 23);
        }
    }

    static
    {
        // Shared list holding one default MarkLabel, passed to the reader for key 3. cache_action
        // below is passed for key 6.
        cache_markLabelList = new ArrayList();
        cache_markLabelList.add(new MarkLabel());
        cache_action = new Action();
    }
}
