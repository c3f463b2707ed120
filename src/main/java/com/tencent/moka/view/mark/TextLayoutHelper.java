/*
 * Measures text and builds cached StaticLayouts for the label drawers. The static block uses
 * reflection to find a StaticLayout constructor that takes a text direction, an ellipsis mode and
 * a maximum line count. createLayout uses that constructor when it was found and the public
 * constructor otherwise. Built layouts go into one static LRU cache of 100 entries. Each instance
 * also picks one of two mask drawables and mask heights from its constructor flag.
 */
package com.tencent.moka.view.mark;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.ReflectUtils;

import java.lang.reflect.Constructor;

public class TextLayoutHelper {

    /**
     * Static, so layouts are reused across every helper instance. The key includes the paint's
     * identity hash, so entries are kept apart per paint object.
     */
    private static LruCache<String, Layout> layoutCache = new LruCache<String, Layout>(100);
    private static Constructor<?> staticLayoutConstructor;
    private static Object textDirectionHeuristic;

    static {
        // Any failure here is only logged. A field left null sends createLayout to the fallback
        // constructor.
        try {
            Class<?> layoutClass = Class.forName("android.text.StaticLayout");
            Class<?> directionClass = loadTextDirectionClass();
            staticLayoutConstructor = layoutClass.getConstructor(CharSequence.class, int.class, int.class,
                    TextPaint.class, int.class, Layout.Alignment.class,
                    directionClass, float.class, float.class, boolean.class, TextUtils.TruncateAt.class,
                    int.class, int.class);
            textDirectionHeuristic = getTextDirectionHeuristic(directionClass);
        } catch (Exception ex) {
            final String message = ex.getMessage();
            MokaLog.warning("DrawTextHelper", message);
        }
    }

    private Drawable maskDrawable = null;
    private boolean mainBanner; // true 时使用横幅遮罩，否则使用海报遮罩

    public TextLayoutHelper(boolean isLandscapeMode) {
        mainBanner = isLandscapeMode;
    }

    /**
     * Rounds the measured width up and caps it at viewWidth. For example, 123.2 pixels becomes
     * 124, and with viewWidth 100 the result is 100.
     */
    public static int measureTextWidth(CharSequence text, Paint paint, int viewWidth) {
        return (int) Math.min(Math.ceil(paint.measureText(text, 0, text.length())), viewWidth);
    }

    /**
     * Full line height from the font metrics' top to bottom, truncated to int.
     */
    public static int measureTextHeight(Paint paint) {
        Paint.FontMetrics drawMetrics = paint.getFontMetrics();
        return (int) (drawMetrics.bottom - drawMetrics.top);
    }

    protected Layout getLayout(CharSequence text, TextPaint paint, int viewWidth) {
        String key = buildCacheKey(text, paint, viewWidth);
        Layout layout = layoutCache.get(key);
        if (layout == null) {
            layout = createLayout(text, paint, viewWidth);
            layoutCache.put(key, layout);
        }
        return layout;
    }

    private Layout createLayout(CharSequence text, TextPaint paint, int viewWidth) {
        StaticLayout layout;
        // The fallback wraps onto as many lines as needed and does not ellipsize.
        if (textDirectionHeuristic == null || staticLayoutConstructor == null) {
            layout = new StaticLayout(text, paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0, false);
        } else {
            try {
                // 单行，超出宽度时末尾省略
                Object[] params = new Object[] { text, 0, text.length(), paint, viewWidth, Layout.Alignment.ALIGN_NORMAL, textDirectionHeuristic,
                        1.0f, 0.0f, true, TextUtils.TruncateAt.END, viewWidth, 1};
                // Arguments follow the constructor's order: the text range, paint, width,
                // alignment, direction, spacing multiplier 1 with extra 0, include padding,
                // ellipsis at END within viewWidth, and at most 1 line.
                layout = (StaticLayout) staticLayoutConstructor.newInstance(params);
            } catch (Exception ex) {
                final String msg = ex.getMessage();
                MokaLog.warning("DrawTextHelper", msg);
                layout = new StaticLayout(text, paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0, false);
            }
        }
        return layout;
    }

    /**
     * Both branches give the class named android.text.TextDirectionHeuristic; the second looks it
     * up by name.
     */
    private static Class<?> loadTextDirectionClass() throws ClassNotFoundException {
        final boolean useHeadingLine = AppContext.hasTextDirectionHeuristic();
        return useHeadingLine ? TextDirectionHeuristic.class : Class.forName("android.text.TextDirectionHeuristic");
    }

    private static Object getTextDirectionHeuristic(Class<?> directionClass) {
        final boolean headingLine = AppContext.hasTextDirectionHeuristic();
        return headingLine ? TextDirectionHeuristics.FIRSTSTRONG_LTR :
                ReflectUtils.getStaticField(directionClass, "FIRSTSTRONG_LTR");
    }

    /**
     * Loaded once per instance, on the first call.
     */
    public Drawable getMaskDrawable() {
        if (maskDrawable == null) {
            int mask = mainBanner ? R.drawable.mask_main_banner : R.drawable.mask_poster_landscape;
            maskDrawable = AppUtils.getResources().getDrawable(mask);
            maskDrawable.setFilterBitmap(true);
        }
        return maskDrawable;
    }

    public int getMaskHeight() {
        return mainBanner ? LabelDimens.dimen11 : LabelDimens.dimen02;
    }

    private String buildCacheKey(CharSequence text, TextPaint paint, int viewWidth) {
        int hashCode = text.toString().hashCode();
        // Example: hash 12345, size 36.0, color -1, width 200 and paint id 777 give the key "1234536.0-1200@777".
        return hashCode + String.valueOf(paint.getTextSize()) + paint.getColor() + viewWidth
                + "@" + System.identityHashCode(paint);
    }

}
