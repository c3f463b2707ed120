/*
 * Turns states from both download paths into the integer codes that UpdateManager passes to its
 * callback: 5 for waiting or downloading, 6 for paused, 7 for failed or deleted, and 8 for
 * succeeded. Other classes send codes directly through notifyUpdateManager.
 */
package com.tencent.moka.update2;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;

public class UpdateStateReporter {
    private static class ReporterHolder {
        private static UpdateStateReporter INSTANCE = new UpdateStateReporter();
    }

    public static UpdateStateReporter getInstance() {
        return UpdateStateReporter.ReporterHolder.INSTANCE;
    }

    // Maps a download task state to the state code passed on to the update manager.
    public void reportState(int state) {
        // States not listed below are still forwarded, as -1.
        int stateCode = -1;
        switch (state) {
            case TMAssistantDownloadConst.DOWNLOAD_STATE_WAITING:
            case TMAssistantDownloadConst.DOWNLOAD_STATE_DOWNLOADING:
                stateCode = 5;
                break;

            case TMAssistantDownloadConst.DOWNLOAD_STATE_PAUSED:
                stateCode = 6;
                break;

            case TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED:
                stateCode = 8;
                break;

            case TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED:
            case TMAssistantDownloadConst.DOWNLOAD_STATE_DELETE:
                stateCode = 7;
                break;
        }

        notifyUpdateManager(stateCode);
    }

    // Maps a task status from the self-update SDK to the state code passed on to the update manager.
    public void reportCommand(int commandState) {
        // Unlike reportState, an unrecognised status sends nothing at all.
        switch (commandState) {
            case 100:
                notifyUpdateManager(8);
                break;

            case 101:
                notifyUpdateManager(5);
                break;

            case 102:
                notifyUpdateManager(7);
                break;
        }
    }

    /**
     * Public so that SelfUpdateDownloader and YybSdkHelper can send codes such as 7 and 9 without
     * a mapping.
     */
    public void notifyUpdateManager(int stateCode) {
        UpdateManager.getInstance().onDownloadStateChanged(stateCode);
    }
}
