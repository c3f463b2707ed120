/*
 * Holds the feed home response under JCE tags 0 to 7: an error code, a list of TempletLine rows,
 * paging state, refresh wording, the user profile, action bar items and a recommendation flag.
 * errCode and mainData are required on read and written unconditionally. The rest are optional,
 * and the nullable ones are skipped when null. The static cache_ values serve as type templates
 * for the struct and list tags.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHFeedHomeResponse extends JceStruct {
    /**
     * cache_mainData is created by its field initializer and filled by the static block below.
     * Static initializers run in source order, so the list exists before the block adds its sample
     * TempletLine.
     */
    static ArrayList<TempletLine> cache_mainData = new ArrayList();
    static LHUserProfile cache_user = new LHUserProfile();
    static ArrayList<KVActionBarItem> cache_actionItems;
    public int errCode = 0;
    public ArrayList<KVActionBarItem> actionItems = null;
    public String pageContext = "";
    /**
     * hasNextPage and hasRecData start true, and readFrom passes the current value as the default,
     * so on a new instance a response missing tag 3 or 7 reads as true.
     */
    public boolean hasNextPage = true;
    public String refreshWording = "";
    public LHUserProfile user = null;
    public boolean hasRecData = true;
    public ArrayList<TempletLine> mainData = null;

    static {
        cache_mainData.add(new TempletLine());
        cache_actionItems = new ArrayList();
        cache_actionItems.add(new KVActionBarItem());
    }

    public LHFeedHomeResponse() {
    }

    /**
     * Parameter order follows tags 0 to 7 rather than declaration order.
     */
    public LHFeedHomeResponse(int errCode, ArrayList<TempletLine> mainData, String pageContext, boolean hasNextPage, String refreshWording, LHUserProfile user, ArrayList<KVActionBarItem> actionItems, boolean hasRecData) {
        this.errCode = errCode;
        this.mainData = mainData;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
        this.refreshWording = refreshWording;
        this.user = user;
        this.actionItems = actionItems;
        this.hasRecData = hasRecData;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.mainData, 1);
        if (this.pageContext != null) {
            _os.write(this.pageContext, 2);
        }
        _os.write(this.hasNextPage, 3);
        if (this.refreshWording != null) {
            _os.write(this.refreshWording, 4);
        }
        if (this.user != null) {
            _os.write(this.user, 5);
        }
        if (this.actionItems != null) {
            _os.write(this.actionItems, 6);
        }
        _os.write(this.hasRecData, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.mainData = (ArrayList) _is.read(cache_mainData, 1, true);
        this.pageContext = _is.readString(2, false);
        this.hasNextPage = _is.read(this.hasNextPage, 3, false);
        this.refreshWording = _is.readString(4, false);
        this.user = (LHUserProfile) _is.read(cache_user, 5, false);
        this.actionItems = (ArrayList) _is.read(cache_actionItems, 6, false);
        this.hasRecData = _is.read(this.hasRecData, 7, false);
    }
}
