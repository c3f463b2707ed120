/*
 * Shows a short-lived mute indicator and routes mute toggles and volume keys to VolumeController.
 * The indicator has an icon, a background and, on the first show only, a hint text. Prepared,
 * toggle and matching volume-key events fade it in with the current mute state and start a 3 s
 * timer that fades it out. A hide event fades it out at once, and a release event restores the
 * volume after 300 ms. Tapping the indicator posts a PlayerCache event, which this controller
 * handles itself as the toggle.
 */
package com.tencent.moka.player.controller.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.AnimationHelper;
import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.controller.BaseViewController;
import com.tencent.moka.player.controller.view.Interactable;
import com.tencent.moka.player.controller.view.InteractableRelativeLayout;
import com.tencent.moka.player.events.PlayerCache;
import com.tencent.moka.player.events.PlayerError;
import com.tencent.moka.player.events.EnabledFlag;
import com.tencent.moka.player.events.PlayerSubtitle;
import com.tencent.moka.player.events.PlayerTrack;
import com.tencent.moka.player.playback.VolumeController;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SoundController extends BaseViewController {
    private ImageView soundIcon;
    private ImageView soundBackground;
    private TextView soundText;
    private View rootView;

    /**
     * Whether the hint text takes part in the indicator; set in updateSoundIcon and read by
     * animateAlpha, including by a later fade-out.
     */
    private boolean hintShown;

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideSoundController();
        }
    };

    public SoundController(EventBus eventBus,
            PlayerState player, PlayerView playerView) {
        super(eventBus, player, playerView);
    }

    @Override
    protected void bindView(PlayerView playerView) {
        View.inflate(playerView.getContext(), R.layout.layout_player_ui_sound_controller, playerView);
        rootView = playerView.findViewById(R.id.player_sound_root);
        InteractableRelativeLayout viewRoot = (InteractableRelativeLayout) rootView
                .findViewById(R.id.player_sound_root);
        viewRoot.setInteractListener(new Interactable.InteractListener() {
            @Override
            public void onInteract() {
                // Goes through the bus, so the toggle reaches onOperateSoundEvent here and any
                // other PlayerCache subscriber.
                eventBus.post(new PlayerCache());
            }
        });

        soundBackground = (ImageView) playerView.findViewById(R.id.image_sound_controller_bg);
        soundIcon = (ImageView) playerView.findViewById(R.id.image_sound_controller);
        soundText = (TextView) playerView.findViewById(R.id.text_sound_controller);
    }

    @Subscribe
    public void onVideoPreparedEvent(PlayerTrack event) {
        // The volume is synced before showSoundController reads the mute state, so the icon
        // reflects the synced state.
        VolumeController.getInstance().syncVolume();
        showSoundController();
    }

    @Subscribe
    public void onReleaseEvent(PlayerSubtitle event) {
        // The restore is delayed by 300 ms through MokaApplication instead of running inside the
        // release event.
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                VolumeController.getInstance().restoreVolume();
            }
        }, 300L);
    }

    @Subscribe
    public void onOperateSoundEvent(PlayerCache event) {
        VolumeController.getInstance().toggleMute();
        showSoundController();
    }

    @Subscribe
    public void onPhoneVolumeKeyEvent(EnabledFlag event) {
        // The match is taken before adjustVolume changes anything, so it tests the state before
        // the key press. The volume is adjusted either way, and the indicator shows only on a
        // match.
        boolean matched = VolumeController.getInstance().
                matchesMode(event.getEnabled());
        VolumeController.getInstance().adjustVolume(event.getEnabled());
        if (matched) {
            showSoundController();
        }
    }

    @Subscribe
    public void onHideControllerEvent(PlayerError event) {
        hideSoundController();
    }

    private void showSoundController() {
        updateSoundIcon();

        animateAlpha(0.0f, 1.0f, 300L);

        // Removing the pending hide first restarts the 3 s countdown: two toggles 2 s apart keep
        // the indicator up until 3 s after the second one.
        rootView.removeCallbacks(hideTask);
        rootView.postDelayed(hideTask, 3000L);
    }

    private void updateSoundIcon() {
        boolean muted = VolumeController.getInstance().isMuted();
        if (muted) {
            soundIcon.setImageResource(R.drawable.icon_feeds_player_sound_off);
        } else {
            soundIcon.setImageResource(R.drawable.icon_feeds_player_sound_on);
        }

        // The stored flag defaults to true, so the first call sets the hint text and writes false;
        // from then on the text is GONE and left out of the fades.
        hintShown = AppUtils.getBoolean("sound_controller_first_show", true);
        if (hintShown) {
            if (muted) {
                soundText.setText(ResourceUtils.getStringSafe(R.string.press_player_turn_on_sound));
            } else {
                soundText.setText(ResourceUtils.getStringSafe(R.string.press_player_turn_off_sound));
            }

            AppUtils.putBoolean("sound_controller_first_show", false);
        } else {
            soundText.setVisibility(View.GONE);
        }
    }

    private void hideSoundController() {
        animateAlpha(1.0f, 0.0f, 300L);
    }

    private void animateAlpha(final float startPercent, final float endPercent, long duration) {
        AnimatorSet set = new AnimatorSet();
        // All animators in the set play together, and setDuration on the set applies one duration
        // to each of them.
        AnimatorSet.Builder builder = set
                .play(AnimationHelper.createAlphaAnimator(soundIcon, startPercent, endPercent))
                .with(AnimationHelper.createAlphaAnimator(soundBackground, startPercent, endPercent));

        if (hintShown) {
            builder.with(AnimationHelper.createAlphaAnimator(soundText, startPercent, endPercent));
        }

        set.setDuration(duration);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Making the views VISIBLE at the start lets a fade-in be seen from alpha 0; a
                // fade-out leaves visibility alone until it ends.
                if (endPercent != 0.0f) {
                    soundIcon.setVisibility(View.VISIBLE);
                    soundBackground.setVisibility(View.VISIBLE);
                    if (hintShown) {
                        soundText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade ending at 0 leaves all views GONE. Any other end makes them VISIBLE, and
                // they are already made visible when the fade-in starts.
                if (endPercent == 0.0f) {
                    soundText.setVisibility(View.GONE);
                    soundIcon.setVisibility(View.GONE);
                    soundBackground.setVisibility(View.GONE);
                } else {
                    soundIcon.setVisibility(View.VISIBLE);
                    soundBackground.setVisibility(View.VISIBLE);
                    if (hintShown) {
                        soundText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
}
