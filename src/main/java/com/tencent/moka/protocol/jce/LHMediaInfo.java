/*
 * Describes one media item under JCE tags 0 to 9: type, id, length, title, picture, start and end
 * times, stream ratio, play count and status. type and id are required on read, and the rest are
 * optional. Only title and pic are written conditionally, skipped when null, because the remaining
 * optional fields are primitives.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHMediaInfo extends JceStruct {
    public int type = 0;
    public String id = "";
    public long length = 0;
    public String title = "";
    public String pic = "";
    public long startTime = 0;
    public long endTime = 0;
    public float streamRatio = 0.0f;
    public long playCount = 0;
    public int mediaStatus = 0;

    public LHMediaInfo() {
    }

    /**
     * Parameters follow tag order 0 to 9 and are stored as given.
     */
    public LHMediaInfo(int type, String id, long length, String title, String pic, long startTime, long endTime, float streamRatio, long playCount, int mediaStatus) {
        this.type = type;
        this.id = id;
        this.length = length;
        this.title = title;
        this.pic = pic;
        this.startTime = startTime;
        this.endTime = endTime;
        this.streamRatio = streamRatio;
        this.playCount = playCount;
        this.mediaStatus = mediaStatus;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        _os.write(this.id, 1);
        _os.write(this.length, 2);
        if (this.title != null) {
            _os.write(this.title, 3);
        }
        if (this.pic != null) {
            _os.write(this.pic, 4);
        }
        _os.write(this.startTime, 5);
        _os.write(this.endTime, 6);
        // streamRatio goes out as a float, and readFrom passes the float field as its default so
        // that the matching float read is selected.
        _os.write(this.streamRatio, 7);
        _os.write(this.playCount, 8);
        _os.write(this.mediaStatus, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Absent optional primitive tags leave each field at its current value; for example,
        // length stays 0 and streamRatio stays 0.0 on a new instance.
        this.type = _is.read(this.type, 0, true);
        this.id = _is.readString(1, true);
        this.length = _is.read(this.length, 2, false);
        this.title = _is.readString(3, false);
        this.pic = _is.readString(4, false);
        this.startTime = _is.read(this.startTime, 5, false);
        this.endTime = _is.read(this.endTime, 6, false);
        this.streamRatio = _is.read(this.streamRatio, 7, false);
        this.playCount = _is.read(this.playCount, 8, false);
        this.mediaStatus = _is.read(this.mediaStatus, 9, false);
    }
}
