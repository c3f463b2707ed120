/*
 * Serializes a list of video ids under tag 0 for a tag-ranking request. writeTo omits the tag when
 * the list is null, and readFrom reads it as optional, using a static one-element string list as
 * the element-type template.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

// 标签排名请求
public final class LHVideoTagsRankRequest extends JceStruct {

    // 视频ID列表
    public ArrayList<String> vids;

    public LHVideoTagsRankRequest()
    {
    	this.vids = null;
    }

    public LHVideoTagsRankRequest(ArrayList<String> vids)
    {
        this.vids = vids;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.vids) {
            _os.write(this.vids, 0);
        }
    }

    /**
     * Template list for decoding tag 0; its one element only marks the element type as String.
     */
    static ArrayList<String> cache_vids;
    static {
        cache_vids = new ArrayList<String>();
        String _tmp0 = "";
        cache_vids.add(_tmp0);
    }
    @Override
    public void readFrom(JceInputStream _is) {
        this.vids = (ArrayList<String>) _is.read((Object) cache_vids, 0, false);
    }
}
