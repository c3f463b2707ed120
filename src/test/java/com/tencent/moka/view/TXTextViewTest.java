/*
 * Shows a TXTextView with text in a 200 by 60 area and gives it two MarkLabels whose image URLs
 * point at small PNG files written to the cache directory. The test then waits until the view has
 * both a left compound drawable and a background. NATIVE graphics mode makes the bitmaps real, so
 * the written files decode as images.
 */
package com.tencent.moka.view;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.qqlive.imagelib.FrescoInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXTextViewTest {

    @Test
    public void aSideLabelAndABackgroundLabelBothShow() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The app's image library step.
        FrescoInitializer.initWithDefaults(activity.getApplicationContext());
        TXTextView view = new TXTextView(activity);
        view.setText("label");
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 60));

        MarkLabel left = new MarkLabel();
        left.type = 2;
        left.position = 5;
        left.markImageUrl = png(activity, "left.png", Color.RED);
        MarkLabel background = new MarkLabel();
        background.position = 9;
        background.markImageUrl = png(activity, "background.png", Color.BLUE);
        ArrayList<MarkLabel> labels = new ArrayList<>();
        labels.add(left);
        labels.add(background);
        view.setLabelAttr(labels);

        // Image loads finish asynchronously, so the condition is waited on rather than asserted at
        // once. Index 0 of getCompoundDrawables is the left drawable; the order is left, top,
        // right, bottom.
        waitFor(() -> view.getCompoundDrawables()[0] != null && view.getBackground() != null);
    }

    private static String png(Activity activity, String name, int color) throws Exception {
        // Draws a 20 by 20 bitmap in a single colour. PNG is lossless, so the quality argument of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }
}
