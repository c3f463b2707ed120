package com.tencent.qqlive.pulltorefresh;

/**
 * Snapshot of a pull-to-refresh view's state at the moment the finger is lifted.
 */
public class TouchUpEvent {
	public final int currentMode;
	public final int headerState;
	public final int footerState;
	public final int scrollX;
	public final int scrollY;
	public final int headerHeight;
	public final int footerHeight;
	public final int headerMode;
	public final int footerMode;
	public final int refreshTriggerDistance;

	public TouchUpEvent(int currentMode, int headerState, int footerState, int scrollX, int scrollY,
			int headerHeight, int footerHeight, int headerMode, int footerMode, int refreshTriggerDistance) {
		this.currentMode = currentMode;
		this.headerState = headerState;
		this.footerState = footerState;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
		this.headerHeight = headerHeight;
		this.footerHeight = footerHeight;
		this.headerMode = headerMode;
		this.footerMode = footerMode;
		this.refreshTriggerDistance = refreshTriggerDistance;
	}
}
