package com.tencent.moka.activity;

import android.graphics.Bitmap;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class C2ScratchProbeTest {
    @Test
    public void probe() throws Exception {
        if (Boolean.getBoolean("c2.testmode")) com.facebook.soloader.SoLoader.setInTestMode();
        LaunchInitManager.startStage2();
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.png");
        java.nio.file.Files.copy(new File("src/main/res/drawable-xhdpi/pic_bkd_default.png").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final String[] r = new String[1];
        ImageLoader.getInstance().loadBitmap("file://" + f.getAbsolutePath(), new LoadListener() {
            public void onSuccess(ImageResult result) { r[0] = "ok " + result.getBitmap(); }
            public void onCancel(String s) { r[0] = "cancel"; }
            public void onFailure(String s) { r[0] = "fail"; }
        });
        for (int i = 0; i < 40 && r[0] == null; i++) { Thread.sleep(50); org.robolectric.shadows.ShadowLooper.idleMainLooper(); }
        System.out.println("PROBE " + r[0]);
    }
}
