package com.tencent.moka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.data.FileVideoClipInfo;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.mediaplayer.composition.EmptyTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.view.ScaleSpeedSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The story (StorySelectActivity) and the clip editor (EditorActivity), as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class StoryEditTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // The user let the app use the storage before (the story asks for it when it opens).
        shadowOf(host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private StorySelectActivity openStory(String... paths) {
        ArrayList<VideoClipInfo> clips = new ArrayList<>();
        for (String path : paths) {
            clips.add(new FileVideoClipInfo(path));
        }
        Intent intent = new Intent(host.app(), StorySelectActivity.class);
        intent.putExtra("TimelineClipInfo", clips);
        host.startActivity(intent);
        host.advance(300);
        return (StorySelectActivity) host.top();
    }

    /** The composition the story hands to the post screen when Next is tapped. */
    private MediaComposition postedComposition(StorySelectActivity story) {
        story.findViewById(R.id.next).performClick();
        host.settle();
        Activity post = host.top();
        assertTrue(post instanceof EditorPostActivity);
        return (MediaComposition) post.getIntent().getSerializableExtra("Intent_MediaComposition");
    }

    private static List<IMediaTrackClip> videoClips(MediaComposition composition) {
        return composition.getVideoTracks().get(0).getClips();
    }

    @Test
    public void draggingAClipOverItsNeighbourReordersTheStory() {
        String a = LocalVideos.create("a.mp4", 3000);
        String b = LocalVideos.create("b.mp4", 4000);
        String c = LocalVideos.create("c.mp4", 5000);
        StorySelectActivity story = openStory(a, b, c);
        RecyclerView timeline = (RecyclerView) story.findViewById(R.id.timelineView);

        // Long press on the first clip, then drag it right past the second one and let go.
        View first = timeline.getChildAt(0);
        View second = timeline.getChildAt(1);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float x = at[0] + first.getWidth() / 2f;
        float y = at[1] + first.getHeight() / 2f;
        second.getLocationInWindow(at);
        float target = at[0] + second.getWidth() - 2;
        long down = SystemClock.uptimeMillis();
        View window = story.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        host.advance(ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 10; i++) {
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + (target - x) * i / 10, y, 0));
            host.advance(20);
        }
        long up = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, target, y, 0));
        host.advance(300);

        List<IMediaTrackClip> clips = videoClips(postedComposition(story));
        assertEquals(3, clips.size());
        assertEquals(b, clips.get(0).getPath());
        assertEquals(a, clips.get(1).getPath());
        assertEquals(c, clips.get(2).getPath());
    }

    @Test
    public void trimSpeedAndMuteInTheEditorChangeTheStory() {
        String a = LocalVideos.create("trim.mp4", 8000);
        StorySelectActivity story = openStory(a);
        RecyclerView timeline = (RecyclerView) story.findViewById(R.id.timelineView);
        timeline.getChildAt(0).performClick();
        host.settle();
        EditorActivity editor = (EditorActivity) host.top();
        // The screen draws the editor once (the trim timeline lays out its thumbnails when drawn).
        View screen = editor.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        // The trim handles stop at 1 s and 5 s, the speed bar is dragged to 0.5x, and the sound is turned off.
        editor.onSlideStop(1000, 5000);
        ScaleSpeedSeekBar speed = (ScaleSpeedSeekBar) editor.findViewById(R.id.scaleSpeedSeekBar);
        speed.onStartTrackingTouch(speed);
        speed.setScaleSpeed(0.5f);
        speed.onStopTrackingTouch(speed);
        editor.findViewById(R.id.muteTextView).performClick();
        editor.findViewById(R.id.panel_ok).performClick();
        host.advance(300);
        assertTrue(host.top() instanceof StorySelectActivity);

        MediaComposition composition = postedComposition(story);
        IMediaTrackClip video = videoClips(composition).get(0);
        assertEquals(1000, video.getSourceStart());
        assertEquals(5000, video.getSourceEnd());
        // 4 s of source at about half speed (the speed the bar's steps allow) last about 8 s.
        float scale = speed.getScaleSpeed();
        assertEquals(0.5f, scale, 0.02f);
        assertEquals((long) (4000L / scale), composition.getDuration());
        IMediaTrackClip sound = composition.getAudioTracks().get(0).getClips().get(0);
        assertTrue(sound instanceof EmptyTrackClip);
    }

    @Test
    public void aStoryExactlyAtTheLimitPostsCutToTheLimit() {
        // The limit is 15 s: a clip of exactly 15 s, then one more.
        String a = LocalVideos.create("full.mp4", 15000);
        String b = LocalVideos.create("more.mp4", 3000);
        StorySelectActivity story = openStory(a, b);
        waitUntil(() -> story.findViewById(R.id.next).isEnabled());

        MediaComposition composition = postedComposition(story);
        assertEquals(15000, composition.getDuration());
        assertEquals(1, videoClips(composition).size());
        // Post goes on to the export, which the licence check refuses with the post screen's dialog.
        EditorPostActivity post = (EditorPostActivity) host.top();
        post.findViewById(R.id.publish).performClick();
        String refused = String.format(post.getString(R.string.export_fail), 1230105);
        waitUntil(() -> !host.dialogs().isEmpty());
        assertNotNull(LoginTestSupport.find(host.dialogs().get(0).getWindow().getDecorView(), refused));
    }

    /** Lets time pass until the condition holds. */
    private void waitUntil(BooleanSupplier condition) {
        assertTrue("timed out", host.advanceUntil(condition));
    }

    /** The composition the story plays, which it rebuilds off the main thread when music comes and goes. */
    private static List<IMediaTrack> audioTracks(StorySelectActivity story) {
        try {
            Field composition = StorySelectActivity.class.getDeclaredField("composition");
            composition.setAccessible(true);
            return ((MediaComposition) composition.get(story)).getAudioTracks();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pickedMusicIsDownloadedShowsItsTitleAndIsDeleted() throws Exception {
        StorySelectActivity story = openStory(LocalVideos.create("walk.mp4", 6000));
        story.findViewById(R.id.edit_music_entry_layout).performClick();
        View[] song = new View[1];
        waitUntil(() -> (song[0] = LoginTestSupport.find(story.findViewById(R.id.music_list_view), "Hill repeats")) != null);
        while (!song[0].hasOnClickListeners()) {
            song[0] = (View) song[0].getParent();
        }
        song[0].performClick();

        // the song's audio from the video info service (f005's video, 31 s) goes on the story as a track of its own
        waitUntil(() -> audioTracks(story).size() == 2);
        IMediaTrackClip music = audioTracks(story).get(1).getClips().get(0);
        assertEquals(31000, music.getClipDuration());
        assertTrue(music.getPath(), music.getPath().endsWith("v005.audio.wav"));
        View entry = story.findViewById(R.id.edit_music_start_entry_layout);
        waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        story.findViewById(R.id.done).performClick();
        assertEquals("Hill repeats", ((TextView) story.findViewById(R.id.edit_music_entry_title)).getText().toString());

        story.findViewById(R.id.edit_music_entry_layout).performClick();
        story.findViewById(R.id.music_del).performClick();
        waitUntil(() -> audioTracks(story).size() == 1);
        assertEquals(View.GONE, entry.getVisibility());
    }
}
