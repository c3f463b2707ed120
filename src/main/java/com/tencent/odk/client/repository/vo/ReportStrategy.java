package com.tencent.odk.client.repository.vo;

/**
 * When queued events are sent: INSTANT at once, BATCH once StatConfig's batch count is queued.
 */
public enum ReportStrategy {
    INSTANT(1),
    BATCH(2);

    private final int value;

    ReportStrategy(int value) {
        this.value = value;
    }

    /** Unknown values give INSTANT. */
    public static ReportStrategy fromValue(int value) {
        for (ReportStrategy strategy : values()) {
            if (strategy.value == value) {
                return strategy;
            }
        }
        return INSTANT;
    }
}
