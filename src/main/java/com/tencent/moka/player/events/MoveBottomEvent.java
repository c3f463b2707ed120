/*
 * Immutable event carrying a move distance and an animation duration for the collapsing top
 * playing area.
 */
package com.tencent.moka.player.events;

/**
 * 素材页顶部播放区收起时的位移事件
 */
public class MoveBottomEvent {
    private final int moveDistance;
    private final int animationDuration;

    public MoveBottomEvent(int moveDistance, int animationDuration) {
        this.moveDistance = moveDistance;
        this.animationDuration = animationDuration;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }
}
