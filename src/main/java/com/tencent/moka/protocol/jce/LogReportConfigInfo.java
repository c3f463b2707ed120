/*
 * Holds two log-report settings, a sampling rate at tag 0 and an auto-report flag at tag 1; both
 * are always written and both are optional on read. Each read falls back to the field's current
 * value, so a packet without tag 0 leaves a new object's rate at 10.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

// 日志上报设置信息
public final class LogReportConfigInfo extends JceStruct {

    // 接口log上报抽样率
    public int jceLogSampleRate;
    // 日志自动上报标志
    public int localLogAutoReport;

    public LogReportConfigInfo()
    {
    	this.jceLogSampleRate = 10;
    	this.localLogAutoReport = 0;
    }

    public LogReportConfigInfo(int jceLogSampleRate, int localLogAutoReport)
    {
        this.jceLogSampleRate = jceLogSampleRate;
        this.localLogAutoReport = localLogAutoReport;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.jceLogSampleRate, 0);
        _os.write(this.localLogAutoReport, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.jceLogSampleRate = _is.read(this.jceLogSampleRate, 0, false);
        this.localLogAutoReport = _is.read(this.localLogAutoReport, 1, false);
    }
}
