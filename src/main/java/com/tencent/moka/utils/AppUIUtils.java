/*
 * Static helpers for screen metrics, dp-to-pixel conversion, navigation-bar height, view
 * visibility and height, fonts, hint colors, RecyclerView end detection and tinted or rounded
 * drawables. The class keeps no fields. Every call reads current Resources, either through
 * AppUtils.getResources or straight from the application instance, so the application object must
 * already exist. Navigation-bar height is a two-step lookup. hasVirtualNavigationBar first checks
 * a platform boolean, and only if that says yes is the height read by reflection from the
 * platform's internal dimension table; any failure gives 0.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.utils.AppContext;

import java.lang.reflect.Field;

public class AppUIUtils {
    // /////////////////////////////////////
    // device related
    // /////////////////////////////////////

    public static float getDensity() {
        return AppUtils.getResources().getDisplayMetrics().density;
    }

    public static int getMinScreenSize() {
        // Returns the shorter screen side whatever the orientation, e.g. 1080 for both 1080x1920
        // and 1920x1080.
        return Math.min(AppUtils.getResources().getDisplayMetrics().widthPixels, AppUtils.getResources().getDisplayMetrics().heightPixels);
    }

    public static int getScreenWidth() {

        int screenWidth = 0;
        // Unlike getDensity, this reads from the application instance and yields 0 instead of
        // throwing when Resources or DisplayMetrics are null; getScreenHeight does the same.
        Resources resources = MokaApplication.getInstance().getResources();
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                screenWidth = displayMetrics.widthPixels;
            }
        }
        return screenWidth;
    }

    public static int getScreenHeight() {

        int screenHeight = 0;
        Resources resources = MokaApplication.getInstance().getResources();
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                screenHeight = displayMetrics.heightPixels;
            }
        }
        return screenHeight;

    }


    // /////////////////////////////////////
    //  conversion
    // /////////////////////////////////////

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28. Negative values are not rounded symmetrically: -10 dp gives
        // -27.
        return (int) (AppUtils.getResources().getDisplayMetrics().density * dp + 0.5f);
    }


    // /////////////////////////////////////
    // hardware related
    // /////////////////////////////////////

    /**
     * 获取虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        return getNavigationBarHeightOriented(context, true);
    }

    /**
     * 获取虚拟导航栏高度
     *
     * @param isPortrait 根据方向获取导航栏高度
     */
    public static int getNavigationBarHeightOriented(Context context, boolean isPortrait) {
        int result = 0;
        // When the platform reports no navigation bar, the result stays 0 and no reflection is
        // attempted.
        boolean hasNavBar = hasVirtualNavigationBar(context);
        try {
            if (hasNavBar) {
                String key;
                if (isPortrait) {
                    key = "navigation_bar_height";
                } else {
                    key = "navigation_bar_height_landscape";
                }
                // The internal R$dimen class holds resource IDs as public fields, so reading the
                // field named by key gives the ID. A missing class, a missing field or a failed
                // instantiation lands in the catch and leaves 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField(key);
                int resourceId = Integer.parseInt(field.get(obj).toString());
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断设备是否有虚拟导航栏
     */
    public static boolean hasVirtualNavigationBar(Context context) {
        try {
            Resources rs = context.getResources();
            // Looks the flag up by name in the platform package. An ID of 0 means the flag is not
            // defined, so the method falls through to false, as it also does on any exception.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return rs.getBoolean(id);
            }
        } catch (Exception e) {
            MokaLog.warning("AppUIUtils", "isVirtualKeyShow:" + e.getMessage());
        }
        return false;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPxWithContext(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 3 dip at density 1.5 gives 4.5 + 0.5 = 5, and -3 dip gives
        // -4.5 - 0.5 = -5.
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }


    public static int getDimensionPixelSizeRes(int resId) {
        return resolveDimensionPixelSize(MokaApplication.getInstance().getResources(), resId);
    }


    public static int resolveDimensionPixelSize(Resources resources, int resId) {
        int dimensionPixelSize = 0;
        // A resId of 0 or below is treated as absent and gives 0 without touching Resources, so
        // callers can pass an unset ID.
        if (resId > 0) {
            dimensionPixelSize = resources.getDimensionPixelSize(resId);
        }
        return dimensionPixelSize;
    }


    // /////////////////////////////////////
    // TextUtils related
    // /////////////////////////////////////

    public static void centerTextWithPadding(TextView textView) {
        // The listener runs after every layout of the view, so the padding follows position
        // changes. It compares the gap on the left (left) with the gap on the right (parent width
        // minus right) and pads only the narrower side, by the difference. Example: parent 300 and
        // view 20..260 give gaps 20 and 40, so left padding is 20 and right padding is 0, which
        // centres the content in the parent. Existing horizontal padding is replaced, and the
        // parent must be a View.
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View parent = (View) v.getParent();
                int parentRight = parent.getWidth() - right;
                int newRight = Math.max(left, parentRight);

                int resultLeft = Math.abs(newRight - left);
                int resultRight = Math.abs(newRight - parentRight);
                v.setPadding(resultLeft, v.getPaddingTop(), resultRight, v.getPaddingBottom());
            }
        });
    }

    // /////////////////////////////////////
    // View related
    // /////////////////////////////////////

    public static void setViewVisible(@NonNull View view, boolean visible) {
        // false maps to GONE rather than INVISIBLE, so a hidden view gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setViewsVisible(boolean visible, @NonNull View... views) {
        for (View view : views) {
            setViewVisible(view, visible);
        }
    }

    public static boolean setViewHeight(@NonNull View view, int height) {
        boolean success = false;
        // Returns false and changes nothing when the view has no layout params yet. Otherwise
        // setLayoutParams makes the new height take effect by requesting a layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            success = true;
        }
        return success;
    }


    // /////////////////////////////////////
    //  font related
    // /////////////////////////////////////


    public static void setFontLight(TextView textView) {
        setFont(textView, "SFL");
    }

    public static void setFontRegular(TextView textView) {
        setFont(textView, "SFR");
    }

    public static void setFontMedium(TextView textView) {
        setFont(textView, "SFM");
    }

    public static Typeface getFontLight() {
        return AppContext.getTypeface(MokaApplication.getInstance(), getFontPath("SFL"));
    }

    public static void setFont(TextView textView, String fontType) {
        String typefacePath = getFontPath(fontType);
        // Any fontType other than the three keys handled by getFontPath resets the view to the
        // default typeface by passing null.
        if (TextUtils.isEmpty(typefacePath)) {
            textView.setTypeface(null);
        } else {
            textView.setTypeface(AppContext.getTypeface(MokaApplication.getInstance(), typefacePath));
        }
    }

    private static String getFontPath(String fontType) {
        if ("SFL".equals(fontType)) {
            return "fonts/OswaldLight.ttf";
        } else if ("SFR".equals(fontType)) {
            return "fonts/OswaldRegular.ttf";
        } else if ("SFM".equals(fontType)) {
            return "fonts/OswaldMedium.ttf";
        } else {
            return "";
        }
    }

    /**
     * Sets the hint color derived from the current text color
     */
    public static void applyHintColor(final TextView textView) {
        // Reads the color in effect at the time of the call. The hint does not follow later
        // changes to the text color.
        final int disabledColor = ColorUtils.withDisabledAlpha(textView.getCurrentTextColor());
        textView.setHintTextColor(disabledColor);
    }


    public static boolean isLastItemVisible(final RecyclerView recyclerView) {
        // Takes the last attached child. It counts only if its adapter position is the adapter's
        // last index and its bottom does not pass the list's bottom minus bottom padding. Example:
        // with 20 items, the last child at position 19 with bottom 980, list bottom 1000 and
        // padding 20, 980 <= 980 gives true. A partly shown last item gives false.
        View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
        if (view != null && recyclerView.getChildAdapterPosition(view) == recyclerView.getLayoutManager().getItemCount() - 1) {
            int listBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastItemBottom = view.getBottom();

            return lastItemBottom <= listBottom;
        }

        return false;
    }


    public static ShapeDrawable createRoundRectDrawable(float radius, int color) {
        // RoundRectShape takes eight values, an x and a y radius per corner, so all four corners
        // get the same radius. Null inset and inner radii give a filled shape.
        float[] rictangleShape = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRect = new RoundRectShape(rictangleShape, null, null);
        ShapeDrawable shape = new ShapeDrawable(roundRect);
        shape.getPaint().setColor(color);
        return shape;
    }


    public static Drawable getTintedDrawable(@DrawableRes int resId, int color) {
        Resources res = MokaApplication.getInstance().getResources();
        Drawable drawable = res.getDrawable(resId);
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate();
        // SRC_ATOP paints the color only where the drawable is opaque, which keeps its shape and
        // alpha.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
