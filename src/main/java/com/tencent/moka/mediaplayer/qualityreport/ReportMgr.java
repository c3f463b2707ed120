/*
 * Builds the play report from player events. Event 15 stores the session id. Events 103, 113 and
 * 1000 each send one "boss_cmd_player_event" through StatService, carrying the common report
 * properties plus the session and the event number.
 */
package com.tencent.moka.mediaplayer.qualityreport;

import android.content.Context;

import com.tencent.moka.mediaplayer.report.CodecSupportChecker;
import com.tencent.moka.mediaplayer.report.ReportBuilder;
import com.tencent.moka.mediaplayer.report.StatReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.odk.player.StatService;

/**
 * The play report: with the session id (event 15) it reports each play's start (103), end (113)
 * and release (1000) as "boss_cmd_player_event".
 */
public class ReportMgr implements ReportSink {

    private final Context context;
    private String sessionId = "";

    public ReportMgr(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, String msg, Object obj) {
        if (what == 15) {
            // A non-String object resets the session to empty rather than keeping the old one.
            sessionId = obj instanceof String ? (String) obj : "";
        } else if (what == 103 || what == 113 || what == 1000) {
            // Starts from the common report properties, then adds this play's session and event
            // number.
            ReportBuilder builder = new ReportBuilder(CodecSupportChecker.getCommonReportBuilder().getProperties());
            builder.put("session", sessionId);
            builder.put("event", what);
            try {
                // A failed send is swallowed, so reporting never disturbs event delivery.
                StatService.trackCustomKVEvent(context, "boss_cmd_player_event", builder.getProperties(), StatReportConfig.getReportInfo());
            } catch (Exception e) {
                // a report that can't be sent is dropped
            }
        }
    }
}
