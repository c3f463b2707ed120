/*
 * Describes a language switch for a video: the language id at tag 0, an Action struct at tag 1 and
 * the video id at tag 2. The first two are required on read, and the Action is decoded with
 * cache_action as its type prototype.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

// 语言切换
public final class LanguageSwitchInfo extends JceStruct {

    // 语言
    public String languageId;
    // 触发事件
    public Action action;
    // 视频id
    public String vid;

    public LanguageSwitchInfo()
    {
    	this.languageId = "";
    	this.action = null;
    	this.vid = "";
    }

    public LanguageSwitchInfo(String languageId, Action action, String vid)
    {
        this.languageId = languageId;
        this.action = action;
        this.vid = vid;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.languageId, 0);
        // Written without a null check, unlike vid, in step with readFrom requiring tag 1.
        _os.write(this.action, 1);
        if (null != this.vid) {
            _os.write(this.vid, 2);
        }
    }

    static Action cache_action = new Action();
    @Override
    public void readFrom(JceInputStream _is) {
        this.languageId = _is.readString(0, true);
        this.action = (Action) _is.read(cache_action, 1, true);
        this.vid = _is.readString(2, false);
    }
}
