/*
 * An EditMusicStartView is set as the content of a Robolectric activity, and the activity is then
 * paused, stopped and destroyed. The size of DownloadDispatcher's static listener list must match
 * its size from before the view was created, so whatever the view added has been taken off again.
 */
package com.tencent.moka.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.moka.gesture.DownloadDispatcher;
import com.tencent.qqlive.utils.CallbackList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditMusicStartViewTest {

    @Test
    public void theViewOfADestroyedScreenLeavesTheDispatcher() throws Exception {
        // listeners is a private static field, so it is made accessible and read with a null
        // instance.
        Field field = DownloadDispatcher.class.getDeclaredField("listeners");
        field.setAccessible(true);
        CallbackList<?> listeners = (CallbackList<?>) field.get(null);
        int before = listeners.size();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().setContentView(new EditMusicStartView(screen.get()));

        screen.pause().stop().destroy();

        assertEquals(before, listeners.size());
    }
}
