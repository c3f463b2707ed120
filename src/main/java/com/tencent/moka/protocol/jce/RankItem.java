/*
 * Holds one ranked entry as a JCE struct with tags 0 to 4: a title at required tag 0, an optional
 * position string, an optional list of mark labels, an int at tag 3 that is always written, and an
 * optional nested action. The static templates are built once and tell readFrom which types to
 * decode tags 2 and 4 into.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

public final class RankItem extends JceStruct {


    static ArrayList<MarkLabel> cache_markLabelList;

    static Action cache_action;

    static {
        // The raw ArrayList holds one sample MarkLabel, from which the list decoder takes the
        // element type.
        cache_markLabelList = new ArrayList();
        cache_markLabelList.add(new MarkLabel());
        cache_action = new Action();
    }
    public String title;
    public String position;
    public ArrayList<MarkLabel> markLabelList;
    public int changeOrder;
    public Action action;
    public RankItem() {
        this.title = "";
        this.position = "";
        this.markLabelList = null;
        this.changeOrder = 0;
        this.action = null;
    }

    public RankItem(String title, String position, ArrayList<MarkLabel> markLabelList, int changeOrder, Action action) {
        this.title = title;
        this.position = position;
        this.markLabelList = markLabelList;
        this.changeOrder = changeOrder;
        this.action = action;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Written with no null check and read back as required, so title must be non-null before
        // encoding.
        _os.write(this.title, 0);
        if (null != this.position) {
            _os.write(this.position, 1);
        }
        if (null != this.markLabelList) {
            _os.write(this.markLabelList, 2);
        }
        _os.write(this.changeOrder, 3);
        if (null != this.action) {
            _os.write(this.action, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.title = _is.readString(0, true);
        this.position = _is.readString(1, false);
        this.markLabelList = ((ArrayList) _is.read((Object) cache_markLabelList, 2, false));
        this.changeOrder = _is.read(this.changeOrder, 3, false);
        this.action = ((Action) _is.read(cache_action, 4, false));
    }
}
