package com.tencent.moka.mediaplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The system player (player type 1) behind the manager's licence gate: a local file is told to
 * Robolectric's MediaPlayer shadow as a device would know it (5 s long).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemMediaPlayerTest {

    private static final String PATH = "/sdcard/clip.mp4";

    private final List<Integer> messages = new ArrayList<>();
    private IPlayerBase player;

    @Before
    public void open() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        player = PlayerFactory.createPlayer(context, handler, null);
        player.open(PATH, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preparesPlaysSeeksAndCompletes() throws Exception {
        assertTrue("prepared (2) posted", messages.contains(2));
        assertEquals(5000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        player.seekTo(2000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("seek done (1) posted", messages.contains(1));
        assertEquals(2000, player.getCurrentPosition());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue("complete (0) posted", messages.contains(0));
        assertTrue(player.isEndOfStream());
    }

    @Test
    public void pauseHoldsThePosition() throws Exception {
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.pause();
        long position = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPaused());
        assertEquals(position, player.getCurrentPosition());
    }

    @Test
    public void anUnknownFileReportsASystemPlayerError() throws Exception {
        messages.clear();
        IPlayerBase other = PlayerFactory.createPlayer(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        messages.add(msg.what);
                    }
                }, null);
        other.open("/sdcard/missing.mp4", null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an error of the 1000s posted", messages.stream().anyMatch(w -> w >= 1000 && w < 2000));
    }
}
