/*
 * Starts the server and the app's launch initialization, then shows a 40 by 40 TXImageView. It
 * asks the view for an image URL the server does not have, with pic_bkd_default as the
 * placeholder, and waits for the failure callback. It then draws the view into a bitmap and
 * compares the drawn centre pixel with the centre pixel of the decoded placeholder resource.
 */
package com.tencent.qqlive.imagelib.view;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXImageViewPlaceholderTest {

    @Test
    public void anImageTheServerLacksShowsThePlaceholder() throws Exception {
        String server = StandInTestServer.ensureStarted().getAddress();
        // What the app's first activity does on start: the image library (Fresco) among the rest.
        LaunchInitManager.startStage2();
        Activity activity = Robolectric.setupActivity(Activity.class);
        TXImageView view = new TXImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(40, 40));
        // A one-element array lets the anonymous listener set a flag, because captured locals must
        // be effectively final.
        final boolean[] failed = {false};
        view.setListener(new TXImageView.ImageStateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure2() {
                failed[0] = true;
            }
        });
        view.setImageUrl("http://" + server + "/img/missing.png", R.drawable.pic_bkd_default);
        waitFor(() -> failed[0]);

        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // decodeResource may scale for density, so the centre is taken from the decoded size
        // instead of assuming 40 by 40.
        Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pic_bkd_default);
        // The pixels are compared as hex strings, so a mismatch prints readable ARGB values.
        assertEquals(Integer.toHexString(placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2)),
                Integer.toHexString(shown.getPixel(20, 20)));
    }
}
