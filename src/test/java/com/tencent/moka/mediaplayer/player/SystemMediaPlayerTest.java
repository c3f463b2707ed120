/*
 * Drives the player from PlayerFactory.createPlayer through open, prepare, play, pause, seek,
 * completion and a definition switch, with Robolectric's MediaPlayer shadow told each source's
 * length. A handler records every code the player posts to the main looper. Tests move the
 * looper's clock with idle or idleFor, so prepare, seek and completion callbacks run at known
 * times. Two tests take the online path: an IPlayManager from PlayerFactory.createPlayManager asks
 * StandInTestServer for a vid's video info and builds a play URL. For the first of them, the test
 * registers that URL's length, read from the WAV header it serves, before the player opens it.
 */
package com.tencent.moka.mediaplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.logic.CgiRequester;
import com.tencent.moka.mediaplayer.logic.PlayInfoListener;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The system player (player type 1) behind the manager's licence gate: a local file is told to
 * Robolectric's MediaPlayer shadow as a device would know it (5 s long).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemMediaPlayerTest {

    /**
     * The shadow knows this path only because open() registers media info for it.
     */
    private static final String PATH = "/sdcard/clip.mp4";

    /**
     * Message what-codes the handler has received, in order; tests that need a fresh view clear it
     * first.
     */
    private final List<Integer> messages = new ArrayList<>();
    private IPlayerBase player;

    @Before
    public void open() throws Exception {
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so prepare
        // finishes as soon as the looper runs.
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
        // Draining the looper here delivers the prepare, so each test starts with code 2 already
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preparesPlaysSeeksAndCompletes() throws Exception {
        assertTrue("prepared (2) posted", messages.contains(2));
        assertEquals(5000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        // idle() runs only messages already due and does not advance the looper clock, so the
        // position after the seek is exactly 2000.
        player.seekTo(2000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("seek done (1) posted", messages.contains(1));
        assertEquals(2000, player.getCurrentPosition());

        // From 2000 ms in a 5000 ms file, 3000 ms remain; advancing 3100 ms passes the end, so
        // completion (0) is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue("complete (0) posted", messages.contains(0));
        assertTrue(player.isEndOfStream());
    }

    @Test
    public void pauseHoldsThePosition() throws Exception {
        player.start();
        // One second of play before the pause gives a non-zero position to hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.pause();
        long position = player.getCurrentPosition();
        // Another second of looper time passes; a paused player must still report the same
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPaused());
        assertEquals(position, player.getCurrentPosition());
    }

    @Test
    public void aPauseWhileSeekingHoldsAfterTheSeek() throws Exception {
        player.start();
        // The pause comes before the seek completes; once the seek is done the player must stay
        // paused at 2000 rather than resume.
        player.seekTo(2000, 0);
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("seek done (1) posted", messages.contains(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPaused());
        assertEquals(2000, player.getCurrentPosition());
    }

    @Test
    public void anUnknownFileReportsASystemPlayerError() throws Exception {
        // Codes from the shared player's open are dropped, so only the new player's codes are
        // checked.
        messages.clear();
        IPlayerBase other = PlayerFactory.createPlayer(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        messages.add(msg.what);
                    }
                }, null);
        // No media info was registered for this path, unlike PATH.
        other.open("/sdcard/missing.mp4", null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Any code from 1000 to 1999 passes; the exact code is not pinned.
        assertTrue("an error of the 1000s posted", messages.stream().anyMatch(w -> w >= 1000 && w < 2000));
    }

    /** The play manager's answer to a request for vid in definition (its play id in id[0]): the info, or "error KIND". */
    private static Object ask(IPlayManager manager, String vid, String definition, int[] id) throws Exception {
        // The listener may run on another thread, so the answer is handed over through an
        // AtomicReference that the polling loop reads.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The play id returned for this request goes into id[0], so the caller can build URLs or
        // read the error string for it; the other arguments are passed as they stand.
        id[0] = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 1, "", vid, definition, 0, "", 0,
                new CgiRequester(new PlayInfoListener() {
                    @Override
                    public void onPlayInfoSuccess(int playId, VideoInfo info) {
                        answer.set(info);
                    }

                    @Override
                    public void onPlayInfoError(int playId, int errCode, String errMsg) {
                        answer.set("error " + errCode);
                    }
                }), null, null);
        // Polls for up to 10 s; a null return means no answer came, and the caller's cast or
        // compare then fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return answer.get();
    }

    /** What the device's player reads from the head of a WAV file: its length, data bytes over bytes a second. */
    private static int wavMillis(String url) throws Exception {
        // A canonical WAV header is 44 bytes long.
        byte[] head = new byte[44];
        try (InputStream in = new URL(url).openStream()) {
            new DataInputStream(in).readFully(head);
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // In the canonical header the little-endian int at offset 28 is the byte rate and the one
        // at 40 is the data size. For example, 1,323,000 data bytes at 88,200 bytes a second gives
        // 15000 ms. Multiplying as a long first keeps size times 1000 from overflowing an int.
        return (int) (b.getInt(40) * 1000L / b.getInt(28));
    }

    /**
     * A feed's vid of the stand-in's data on the engine's online path, behind the licence check: the play
     * manager's answer, then the system player on its play URL; then a switch to another definition it lists.
     */
    @Test
    public void aFeedsVidPlaysFromTheVideoInfoAnswerAndSwitchesDefinition() throws Exception {
        StandInTestServer.ensureStarted();
        IPlayManager manager = PlayerFactory.createPlayManager(new TVK_PlayerVideoInfo(2, "v001", ""), "hd");
        int[] id = new int[1];
        VideoInfo hd = (VideoInfo) ask(manager, "v001", "hd", id);
        assertEquals("hd", hd.getCurDefinition().getDefn());
        // The video info gives the duration in seconds, 15, where the player reports 15000 ms.
        assertEquals(15, hd.getDuration());
        String url = manager.buildPlayURLMP4(id[0], false);
        // The shadow learns the URL's length from the served file's own header, so the 15000 ms
        // asserted below comes from the server's data.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(wavMillis(url), 0));
        messages.clear();
        // The second argument is the manager's back URL for the same play id.
        player.open(url, manager.buildPlayURLMP4Back(id[0]), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("prepared (2) posted", messages.contains(2));
        assertEquals(15000, player.getDuration());
        player.start();
        // Two seconds of looper time put the position at 2000 ms before the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(player.isPlaying());

        // get() fails the test if the hd answer lists no "shd" definition.
        TVK_NetVideoInfo.DefnInfo other = hd.getDefinitionList().stream().filter(d -> d.getDefn().equals("shd")).findFirst().get();
        VideoInfo shd = (VideoInfo) ask(manager, "v001", other.getDefn(), id);
        // The shd answer's file size must match the size the hd answer listed for shd.
        assertEquals(other.getFileSize(), shd.getFileSize());
        String shdUrl = manager.buildPlayURLMP4(id[0], false);
        assertNotEquals(url, shdUrl);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shdUrl), new ShadowMediaPlayer.MediaInfo(wavMillis(shdUrl), 0));
        messages.clear();
        // The switch keeps the play position: after the new source prepares, the player is still
        // at 2000 ms, and one more second of play gives 3000.
        player.switchDefinition(shdUrl, manager.buildPlayURLMP4Back(id[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("prepared (2) posted", messages.contains(2));
        assertEquals(2000, player.getCurrentPosition());
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition());
    }

    @Test
    public void aVidTheServiceDoesNotHoldEndsInTheServicesError() throws Exception {
        StandInTestServer.ensureStarted();
        IPlayManager manager = PlayerFactory.createPlayManager(new TVK_PlayerVideoInfo(2, "v999", ""), "hd");
        int[] id = new int[1];
        assertEquals("error 10006", ask(manager, "v999", "hd", id));
        // The error string joins two codes with a semicolon, the first being the code the listener
        // received.
        assertEquals("10006;404", manager.getPlayErrorCodeStr(id[0]));
    }
}
