/*
 * Describes one live-page tab module and maps its fourteen fields onto JCE tags 0 to 13 in
 * declaration order. writeTo always emits the int and byte fields plus title and dataKey, and
 * skips the other strings and the ShareItem when they are null. readFrom decodes the same tags in
 * the same order. Only modType, title and dataKey are required on read; every other tag is
 * optional, and cache_shareItem serves as the prototype for decoding tag 8.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

// TAB模块信息
public final class LiveTabModuleInfo extends JceStruct {

    // 模块类型
    public int modType;
    // 模块标题
    public String title;
    // 模块数据key
    public String dataKey;
    // 副标题
    public String subtitle;
    // 描述
    public String desc;
    // 超时时间
    public int timeOut;
    // 模块标识
    public String tabId;
    // 数据类型
    public String dataType;
    // 分享信息
    public ShareItem shareItem;
    // 是否展示在导航模块上;1,默认展示
    public byte showOnNav;
    // 图标URL
    public String iconUrl;
    // 是否选中
    public byte isSelected;
    // 上报参数
    public String reportParams;
    // 位置
    public int location;

    public LiveTabModuleInfo()
    {
    	this.modType = 0;
    	this.title = "";
    	this.dataKey = "";
    	this.subtitle = "";
    	this.desc = "";
    	this.timeOut = 0;
    	this.tabId = "";
    	this.dataType = "";
    	this.shareItem = null;
    	// The only non-zero default. readFrom passes the current value as the fallback for
    	// optional tag 9, so a packet without tag 9 leaves a new object at 1.
    	this.showOnNav = 1;
    	this.iconUrl = "";
    	this.isSelected = 0;
    	this.reportParams = "";
    	this.location = 0;
    }

    public LiveTabModuleInfo(int modType, String title, String dataKey, String subtitle, String desc, int timeOut, String tabId, String dataType, ShareItem shareItem, byte showOnNav, String iconUrl, byte isSelected, String reportParams, int location)
    {
        this.modType = modType;
        this.title = title;
        this.dataKey = dataKey;
        this.subtitle = subtitle;
        this.desc = desc;
        this.timeOut = timeOut;
        this.tabId = tabId;
        this.dataType = dataType;
        this.shareItem = shareItem;
        this.showOnNav = showOnNav;
        this.iconUrl = iconUrl;
        this.isSelected = isSelected;
        this.reportParams = reportParams;
        this.location = location;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.modType, 0);
        // Written without a null guard, in step with readFrom requiring tags 1 and 2.
        _os.write(this.title, 1);
        _os.write(this.dataKey, 2);
        if (null != this.subtitle) {
            _os.write(this.subtitle, 3);
        }
        if (null != this.desc) {
            _os.write(this.desc, 4);
        }
        _os.write(this.timeOut, 5);
        if (null != this.tabId) {
            _os.write(this.tabId, 6);
        }
        if (null != this.dataType) {
            _os.write(this.dataType, 7);
        }
        if (null != this.shareItem) {
            _os.write(this.shareItem, 8);
        }
        _os.write(this.showOnNav, 9);
        if (null != this.iconUrl) {
            _os.write(this.iconUrl, 10);
        }
        _os.write(this.isSelected, 11);
        if (null != this.reportParams) {
            _os.write(this.reportParams, 12);
        }
        _os.write(this.location, 13);
    }

    static ShareItem cache_shareItem = new ShareItem();
    @Override
    public void readFrom(JceInputStream _is) {
        this.modType = _is.read(this.modType, 0, true);
        this.title = _is.readString(1, true);
        this.dataKey = _is.readString(2, true);
        this.subtitle = _is.readString(3, false);
        this.desc = _is.readString(4, false);
        // Each optional primitive read here and below falls back to the current field value.
        // Decoding into a reused object therefore keeps its old timeOut, showOnNav, isSelected or
        // location when those tags are missing.
        this.timeOut = _is.read(this.timeOut, 5, false);
        this.tabId = _is.readString(6, false);
        this.dataType = _is.readString(7, false);
        this.shareItem = (ShareItem) _is.read(cache_shareItem, 8, false);
        this.showOnNav = _is.read(this.showOnNav, 9, false);
        this.iconUrl = _is.readString(10, false);
        this.isSelected = _is.read(this.isSelected, 11, false);
        this.reportParams = _is.readString(12, false);
        this.location = _is.read(this.location, 13, false);
    }
}
