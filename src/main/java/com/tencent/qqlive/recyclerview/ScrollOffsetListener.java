/*
 * Scroll listener that sums dx and dy since the last idle state and turns the vertical sum into a
 * direction sign; reaching the idle state zeroes both sums.
 */
package com.tencent.qqlive.recyclerview;

import android.support.v7.widget.RecyclerView;

public class ScrollOffsetListener extends RecyclerView.OnScrollListener{

    private static String TAG = ScrollOffsetListener.class.getSimpleName();
    private int scrollX;
    private int scrollY;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollX += dx;
        scrollY += dy;
		super.onScrolled(recyclerView, dx, dy);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if(newState == RecyclerView.SCROLL_STATE_IDLE){
			resetOffsets();
		}
	}

    /**
     * 返回与累计竖向滚动偏移相反的方向：偏移为正返回-1，为负返回1，无偏移返回0
    */
    public int getScrollDirection() {
        return resolveScrollDirection(false);
    }
    private int resolveScrollDirection(boolean horizontal){
        int result = 0;
        int scrollOffset = horizontal ? scrollX : scrollY;
        // Example: scrolls of dy 30 then -10 leave scrollY at 20, so getScrollDirection returns
        // -1, while a zero sum returns 0.
        if(scrollOffset != 0){
            result = scrollY > 0 ? -1 : 1;
        }
        return result;
    }

	public void resetOffsets() {
        scrollX = 0;
        scrollY = 0;
	}
}
