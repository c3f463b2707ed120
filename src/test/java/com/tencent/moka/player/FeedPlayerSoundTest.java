package com.tencent.moka.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.player.attachable.FeedAttachablePlayer;
import com.tencent.moka.player.events.PlayerTrack;
import com.tencent.moka.player.events.TouchEventHolder;
import com.tencent.moka.player.playback.VolumeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed player's sound control. It begins behind the player SDK's licence check (which refuses
 * every open here): the test gives the player the "prepared" event that the engine's bridge posts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPlayerSoundTest {

    @Test
    public void aTapTurnsTheSoundOffAndOnAndTheVolumeKeysStepIt() {
        // What the app's first activity does on start (BaseActivity): the image library and player set-up.
        LaunchInitManager.startStage2();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The phone's media volume, set by its user before.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        FeedAttachablePlayer player = new FeedAttachablePlayer(activity, UIType.Feed);
        FrameLayout root = new FrameLayout(activity);
        root.addView(player.getView(), ViewGroup.LayoutParams.MATCH_PARENT, 600);
        activity.setContentView(root);
        PlayerUtils.postEvent(player.getEventBus(), new PlayerTrack());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(VolumeController.getInstance().isMuted());
        tap(player);
        assertTrue(VolumeController.getInstance().isMuted());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume keys (PlayerFragment.onKeyEvent): up leaves silence, down returns to it.
        player.postVisibility(true);
        assertFalse(VolumeController.getInstance().isMuted());
        player.postVisibility(false);
        assertTrue(VolumeController.getInstance().isMuted());

        tap(player);
        assertFalse(VolumeController.getInstance().isMuted());
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    /** Down on the player itself; the up reaches it from the list, as FeedPlayerHolder forwards it. */
    private static void tap(FeedAttachablePlayer player) {
        View view = player.getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        PlayerUtils.postEvent(player.getEventBus(),
                new TouchEventHolder(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0)));
    }
}
