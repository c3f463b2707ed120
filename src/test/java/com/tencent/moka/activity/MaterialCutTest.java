package com.tencent.moka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.data.VidVideoClipInfo;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.view.layout.MaterialRootLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Cutting a clip out of an online video in the material picker (MaterialActivity). The player
 * SDK's licence check refuses to open the video, so the test begins behind it: it reports what the
 * player would (the video is ready, 60 s long, and plays on) to the picker, which listens to it.
 * Images are decoded for real (native graphics), as the clip is added once its thumbnail loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialCutTest {

    private AppHost host;
    private MaterialActivity picker;

    @After
    public void tearDown() {
        // host is assigned only in openVideo, so every test calls openVideo first and tearDown
        // depends on that.
        host.close();
    }

    private void openVideo() throws Exception {
        openVideo(true);
    }

    private void openVideo(boolean withCover) throws Exception {
        host = new AppHost();
        File cover = new File(host.app().getFilesDir(), "cover.png");
        if (withCover) {
            try (FileOutputStream out = new FileOutputStream(cover)) {
                // A real 64 × 36 PNG is written and later decoded under NATIVE graphics. With
                // withCover false nothing is written, so the img URL points at no file and the
                // thumbnail load fails.
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(host.app(), MaterialActivity.class);
        intent.putExtra("actionUrl", "txeditor://video.example/VideoSelect?vid=v100&img=" + "file://" + cover.getAbsolutePath());
        host.startActivity(intent);
        picker = (MaterialActivity) host.top();

        // The proxy answers getDuration with 60000 ms, methods returning boolean with false, and
        // other primitive returns with 0. Object and void methods get null.
        MediaPlayerApi player = (MediaPlayerApi) Proxy.newProxyInstance(MediaPlayerApi.class.getClassLoader(),
                new Class[]{MediaPlayerApi.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getDuration")) {
                        return 60000L;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? 0 : null;
                });
        // Calling the listener directly starts the picker as if the player had opened the video.
        picker.onVideoPrepared(player);
        host.settle();
    }

    private void playTo(long position) {
        // Each reported frame moves the position that the cut icons read, and settle runs the work
        // this queues.
        picker.onVideoOutputFrame(position);
        host.settle();
    }

    @Test
    public void aCutKeepsTheChosenSpanAndACutUnderOneSecondIsRefused() throws Exception {
        openVideo();
        // The start is set at 10000 ms and add is tapped at 10500 ms. That 500 ms span is under
        // one second, so the tip shows and its text carries the 1-second limit.
        playTo(10000);
        picker.findViewById(R.id.icon_cut_start).performClick();
        playTo(10500);
        picker.findViewById(R.id.icon_cut_add).performClick();
        host.settle();
        TextView tip = (TextView) picker.findViewById(R.id.cut_tips_text);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("1"));

        // From the same start of 10000 ms, adding at 14000 gives a 4000 ms span, which is
        // accepted.
        playTo(14000);
        picker.findViewById(R.id.icon_cut_add).performClick();
        // the clip is added once its thumbnail has loaded (on the app's threads): Next lights up
        assertTrue(host.advanceUntil(() -> picker.findViewById(R.id.next_step).getAlpha() == 1f));
        picker.findViewById(R.id.next_step).performClick();
        host.settle();

        StorySelectActivity story = (StorySelectActivity) host.top();
        // The clips travel to the next page in the "TimelineClipInfo" extra, and their start and
        // end equal the positions reported, 10000 and 14000.
        List<VideoClipInfo> clips = (List<VideoClipInfo>) story.getIntent().getSerializableExtra("TimelineClipInfo");
        assertEquals(1, clips.size());
        VidVideoClipInfo clip = (VidVideoClipInfo) clips.get(0);
        assertEquals("v100", clip.getVid());
        assertEquals(10000, clip.getStartTime());
        assertEquals(14000, clip.getEndTime());
    }

    @Test
    public void aCutWhoseThumbnailFailsToLoadLeavesNoWaitingViewAndSaysSo() throws Exception {
        openVideo(false);
        playTo(10000);
        picker.findViewById(R.id.icon_cut_start).performClick();
        playTo(14000);
        picker.findViewById(R.id.icon_cut_add).performClick();
        assertTrue(host.advanceUntil(() -> "Loading failed".equals(host.lastToastText())));
        // No child is left in preview_layout, so the view added while waiting for the thumbnail
        // has been removed.
        assertEquals(0, ((ViewGroup) picker.findViewById(R.id.preview_layout)).getChildCount());
    }

    @Test
    public void anUpwardDragFromATabThatHidesThePlayerSwitchesNoTab() throws Exception {
        openVideo();
        TabHost tabs = (TabHost) picker.findViewById(android.R.id.tabhost);
        int current = tabs.getCurrentTab();
        View topics = tabs.getTabWidget().getChildTabViewAt(0);
        // The drag starts at the centre of the first tab. It moves up 40 px every 30 ms for 10
        // steps, 400 px over 300 ms, and lifts at 330 ms. The player must end up hidden with the
        // same tab selected, so the drag was not taken as a tap on the tab.
        int[] at = new int[2];
        topics.getLocationInWindow(at);
        float x = at[0] + topics.getWidth() / 2f;
        float y = at[1] + topics.getHeight() / 2f;
        View window = picker.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x, y - 400, 0));
        host.settle();
        assertTrue(((MaterialRootLayout) picker.findViewById(R.id.root_layout)).isPlayerHidden());
        assertEquals(current, tabs.getCurrentTab());
    }
}
