/*
 * Turns a short, still touch on the player view into a tap that activates the topmost visible
 * Interactable overlay. Touches come from the view's own listener or from TouchEventHolder bus
 * events. DOWN records the position and time, and UP checks the duration and the movement.
 */
package com.tencent.moka.player.controller.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.controller.BaseViewController;
import com.tencent.moka.player.controller.view.Interactable;
import com.tencent.moka.player.events.TouchEventHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TapController extends BaseViewController {
    /**
     * A press counts as a tap only if it is shorter than the tap timeout plus the pressed-state
     * duration.
     */
    private static final long clickTimeout = ViewConfiguration.getPressedStateDuration()
            + ViewConfiguration.getTapTimeout();

    private long downTime;
    private float downX, downY;
    private int touchSlop;

    private PlayerView playerView;

    public TapController(EventBus eventBus,
            PlayerState player, PlayerView playerView) {
        super(eventBus, player, playerView);
    }

    @Override
    protected void bindView(PlayerView playerView) {
        Context context = playerView.getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        this.playerView = playerView;
        this.playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Masking drops the pointer-index bits so the action compares cleanly with DOWN and UP;
        // every other action is ignored.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getDownTime();
                break;

            case MotionEvent.ACTION_UP:
                final long pressedTime = event.getEventTime() - downTime;
                float offsetX = Math.abs(event.getRawX() - downX);
                float offsetY = Math.abs(event.getRawY() - downY);
                // Both axes must stay under the slop: with a slop of 24 px, a release 30 px to the
                // side of the press is not a tap, however quick it is.
                if (pressedTime < clickTimeout && offsetX < touchSlop && offsetY < touchSlop) {
                    dismissTopOverlay();
                }
                break;
        }
    }

    private void dismissTopOverlay() {
        // Children are scanned from the last one added, which is drawn on top, and only the first
        // visible Interactable receives the interaction.
        for (int i = playerView.getChildCount() - 1; i >= 0; i--) {
            View view = playerView.getChildAt(i);
            if (view instanceof Interactable && view.getVisibility() == View.VISIBLE) {
                ((Interactable) view).dispatchInteract();
                break;
            }
        }
    }

    @Subscribe
    public void onViewActionUpEvent(TouchEventHolder event) {
        if (event.getEvent() != null) {
            onTouchEvent(event.getEvent());
        }
    }
}
