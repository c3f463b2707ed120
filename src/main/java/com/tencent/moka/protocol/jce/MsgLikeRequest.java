/*
 * Request that sets a like flag on a feed message. It carries the feed id, the flag, optional seq
 * and dataKey strings and optional star info as JCE tags 0 to 4. Only feedId and likeFlag are
 * required on read; the rest are written only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsgLikeRequest extends JceStruct  {

    /**
     * Type template for the star info decoded at tag 4. It is built once in the static block.
     */
    static STStarInfo cache_userStarInfo;

    public MsgLikeRequest()  {
	this.feedId = "";
	this.likeFlag = 0;
	this.seq = "";
	this.dataKey = "";
	this.userStarInfo = null;
    }

    public MsgLikeRequest(String feedId, byte likeFlag, String seq, String dataKey, STStarInfo userStarInfo)  {
	this.feedId = feedId;
	this.likeFlag = likeFlag;
	this.seq = seq;
	this.dataKey = dataKey;
	this.userStarInfo = userStarInfo;
    }

    public String feedId;

    public byte likeFlag;

    public String seq;

    public String dataKey;

    public STStarInfo userStarInfo;

    public void writeTo(JceOutputStream _os)  {
	_os.write(feedId, 0);
	// likeFlag is a byte and is always written, matching its required read at tag 1.
	_os.write(likeFlag, 1);
	if(seq != null) {
		_os.write(seq, 2);

	}
	if(dataKey != null) {
		_os.write(dataKey, 3);

	}
	if(userStarInfo != null) {
		_os.write(userStarInfo, 4);

	}
    }

    static {
	cache_userStarInfo = new STStarInfo();
    }
    public void readFrom(JceInputStream _is)  {
	feedId = _is.readString(0, true);
	likeFlag = _is.read(likeFlag, 1, true);
	seq = _is.readString(2, false);
	dataKey = _is.readString(3, false);
	userStarInfo = (STStarInfo) _is.read(cache_userStarInfo, 4, false);
    }

}
