/*
 * Immutable event carrying the move distance, animation duration and scale for one frame of the
 * collapse.
 */
package com.tencent.moka.player.events;

/**
 * 素材页顶部播放区收起时每一帧的位移与缩放
 */
public class PlayerAnimationEvent {
    private final int moveDistance;
    private final int animationDuration;
    private final float scale;

    public PlayerAnimationEvent(int moveDistance, int animationDuration, float scale) {
        this.moveDistance = moveDistance;
        this.animationDuration = animationDuration;
        this.scale = scale;
    }
}
