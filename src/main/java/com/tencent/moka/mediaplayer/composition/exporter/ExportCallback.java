/*
 * Callback for export start, error (with domain, type and code), cancel and finish events.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

public interface ExportCallback {
    void onExportStart();
    void onExportError(int errDomain, int errType, int errCode);
    void onExportCancel();
    void onExportFinish();
}
