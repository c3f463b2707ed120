package com.tencent.moka.error;

import static org.junit.Assert.assertEquals;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Player error texts come from res/raw/error_code: the first entry of the module whose exact
 * code, range (ends included) or code set matches wins; a module's entry without codes takes the
 * rest; anything else gets the unknown-error text.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void formatPicksTheFirstMatchingEntryOfTheModule() {
        ErrorManager errors = ErrorManager.getInstance();
        assertEquals("No network, please check your connection", errors.format(1, -800));
        assertEquals("Network error, please try again", errors.format(1, 1));
        assertEquals("Network error, please try again", errors.format(1, 999));
        assertEquals(MokaApplication.getInstance().getString(R.string.unknown_player_error), errors.format(1, 1000));
        assertEquals("This video is no longer available", errors.format(2, 410));
        assertEquals(MokaApplication.getInstance().getString(R.string.unknown_player_error), errors.format(2, 411));
        assertEquals("This video can't be played on this phone", errors.format(3, 12345));
        assertEquals(MokaApplication.getInstance().getString(R.string.unknown_player_error), errors.format(4, 1));
    }
}
