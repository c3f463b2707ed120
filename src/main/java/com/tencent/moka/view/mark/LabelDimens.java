/*
 * Holds pixel sizes read once from the app's dimension resources and shared by the label drawers.
 * The static block resolves each dimenNN field from the R.dimen entry with the matching name. That
 * block runs on first use of the class and needs MokaApplication.getInstance() to return an
 * instance by then.
 */
package com.tencent.moka.view.mark;

import android.content.res.Resources;
import android.graphics.Rect;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUIUtils;

public class LabelDimens {

    /**
     * One shared zero-size Rect that ImageLabelDrawer returns when it cannot compute an area.
     * Being a single mutable instance, any change to it would show in every later return.
     */
    public static final Rect emptyRect = new Rect();
    protected static final int dimen01;
    protected static final int dimen02;
    protected static final int dimen03;
    protected static final int dimen04;
    protected static final int dimen07;
    protected static final int dimen08;
    protected static final int dimen11;
    protected static final int dimen12;
    protected static final int dimen14;
    /**
     * dimen15, dimen24 and dimen25 are public; the rest are protected, so code outside the package
     * and its subclasses can reach only these three.
     */
    public static final int dimen15;
    protected static final int dimen17;
    protected static final int dimen18;
    protected static final int dimen20;
    public static final int dimen24;
    public static final int dimen25;
    protected static final int dimen26;
    protected static final int dimen27;
    protected static final int dimen30;
    protected static final int dimen38;
    protected static final int dimen40;
    protected static final int dimen64;
    protected static final int dimen200;

    static {
        // All values come from the one Resources object the application instance held when the
        // class loaded. The fields are final, so later configuration changes are not picked up.
        final Resources resources = MokaApplication.getInstance().getResources();
        dimen01 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d01);
        dimen02 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d02);
        dimen03 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d03);
        dimen04 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d04);
        dimen07 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d07);
        dimen08 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d08);
        dimen11 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d11);
        dimen12 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d12);
        dimen14 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d14);
        dimen15 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d15);
        dimen17 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d17);
        dimen18 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d18);
        dimen20 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d20);
        dimen24 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d24);
        dimen25 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d25);
        dimen26 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d26);
        dimen27 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d27);
        dimen30 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d30);
        dimen38 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d38);
        dimen40 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d40);
        dimen64 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d64);
        dimen200 = AppUIUtils.resolveDimensionPixelSize(resources, R.dimen.d200);
    }

}
