/*
 * Names which kinds of process a task may run in. isSubProcessAllowed also requires
 * MokaUncaughtHandler to report a secondary process, while isMainProcessAllowed returns its flag
 * alone.
 */
package com.tencent.moka.init;

import com.tencent.moka.base.MokaUncaughtHandler;

public enum ProcessStrategy {
    ALL(true, true),
    MAIN(true, false),
    SUB(false, true);

    private final boolean mainProcess;
    private final boolean subProcess;

    ProcessStrategy(boolean mainProcess, boolean subProcess) {
        this.mainProcess = mainProcess;
        this.subProcess = subProcess;
    }

    public boolean isMainProcessAllowed() {
        return mainProcess;
    }

    public boolean isSubProcessAllowed() {
        return MokaUncaughtHandler.getInstance().isSecondaryProcess() && subProcess;
    }
}
