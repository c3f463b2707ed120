/*
 * Turns server template lines into typed view items and supplies the views that render them.
 * buildViewItem maps the line's item type to a view-type enum, derives a protocol class name from
 * it, decodes the item bytes into that class through parseStruct, and keeps the result only if
 * isValidStruct accepts it. getView first asks the shared view pool for a reusable view and falls
 * back to createView, which switches on the type. createLocalView does the same for client-side
 * types that have no server struct. Both factories return a failed-view placeholder instead of
 * null, and in debug builds they rethrow construction errors.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.onaview.local.NoMoreView;
import com.tencent.moka.onaview.local.UserHeadView;
import com.tencent.moka.protocol.jce.EONAViewType;
import com.tencent.moka.protocol.jce.ONAGalleryPosterPager;
import com.tencent.moka.protocol.jce.ONAMultPoster;
import com.tencent.moka.protocol.jce.TempletItem;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.callback.ObjectSupplier;
import com.tencent.qqlive.utils.ReflectUtils;

public class ONAViewTools {

    /**
     * Pairs a view type with its decoded payload; data holds a parsed JceStruct for server items,
     * or a local data object for client-built items.
     */
    public static class ViewItem implements ObjectSupplier {
        public int viewType;
        public Object data;
        public String label;
        public long increaseId;

        @Override
        public Object getValue() {
            // Exposes the payload through ObjectSupplier, so generic consumers read the same
            // object as data.
            return data;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Returns null when the line, its item or its bytes are missing, when the type is not a known
     * enum value, when decoding fails, or when validation rejects the struct.
     */
    public static ViewItem buildViewItem(TempletLine line) {
        ViewItem item = null;
        if (line != null && line.item != null && line.item.data != null) {
            TempletItem templeItem = line.item;
            int viewType = templeItem.itemType;

            byte[] data = templeItem.data;
            long increaseId = line.increaseId;

            EONAViewType viewTypeEnum = EONAViewType.convert(viewType);
            try {
                if (viewTypeEnum != null) {
                    // Drops the leading "Enum" from the enum's string form, e.g. EnumONAMultPoster
                    // becomes ONAMultPoster, which is then qualified with the enum's own package
                    // to name the struct class.
                    String targetStruct = viewTypeEnum.toString().substring("Enum".length());
                    targetStruct = EONAViewType.class.getPackage().getName() + "." + targetStruct;
                    JceStruct realData = parseStruct(targetStruct, data);
                    if (isValidStruct(realData, viewType)) {
                        item = new ViewItem();
                        item.viewType = viewType;
                        item.data = realData;
                        item.increaseId = increaseId;
                    }
                }
            } catch (Exception e) {
                // Any exception from name derivation or decoding is only logged, and the method
                // returns null.
                MokaLog.warning("ONAViewTools", e.getMessage());
            }
        }
        return item;
    }

    /**
     * Needs a non-empty class name and non-null bytes, otherwise returns null. The class is
     * created through its no-argument constructor and filled by readFrom with strings decoded as
     * UTF-8. A missing class, a class that is not a JceStruct, or a decode error are all logged
     * and yield null.
     */
    public static JceStruct parseStruct(String className, byte[] data) {
        JceStruct s = null;
        if (!TextUtils.isEmpty(className) && data != null) {
            try {
                s = (JceStruct) Class.forName(className).newInstance();
                JceInputStream reader = new JceInputStream(data);
                reader.setServerEncoding("UTF-8");
                s.readFrom(reader);
            } catch (Exception e) {
                MokaLog.warning("ONAViewTools", e.getMessage());
                s = null;
            }
        }
        return s;
    }

    /**
     * Poster types need a non-empty posterList; any other type is accepted once decoded, and a
     * null struct is always rejected.
     */
    private static boolean isValidStruct(JceStruct struct, int viewType) {
        if (struct != null) {
            switch (viewType) {
                case EONAViewType._EnumONAMultPoster: {
                    return !AppUtils.isEmpty(((ONAMultPoster) struct).posterList);
                }
                case EONAViewType._EnumONAGalleryPosterPager: {
                    return !AppUtils.isEmpty(((ONAGalleryPosterPager) struct).posterList);
                }
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Filled lazily on the first getView call from the pool's singleton and reused afterwards.
     */
    private static OnaViewPool viewCache = null;

    public static ConfigurableView getView(int viewType, Context context) {
        if (viewCache == null) {
            viewCache = OnaViewPool.getInstance();
        }
        if (viewCache != null) {
            // A null from the pool means no cached view exists for this type, so a new one is
            // built below.
            ConfigurableView view = viewCache.obtainView(viewType);
            if (view != null) {
                return view;
            }
        }
        return createView(viewType, context);
    }

    /**
     * In debug builds, wraps the error and throws so construction failures surface at once;
     * otherwise it returns and the caller falls back to a failed view.
     */
    private static void rethrowIfDebug(Throwable th) {
        if (FeatureFlags.isDebug()) {
            throw new RuntimeException(th);
        }
    }

    private static ConfigurableView createView(int viewType, Context context) {
        if (FeatureFlags.isDebug()) {
            // In debug builds, the enum's value array is read reflectively and its length must
            // equal 13, the number of cases the switch below handles; a mismatch throws
            // immediately.
            EONAViewType[] arr = (EONAViewType[]) ReflectUtils.getField(EONAViewType.class, "__values", 44);
            int size = (arr != null ? arr.length : 0);
            if (13 != size) {
                throw new RuntimeException("EONAViewType size is not match current onaView size!!!");
            }
        }

        // Types above 1505 are reported as unsupported, but the switch still runs and an unmatched
        // type ends in a failed view.
        if (viewType > 1505) {
            EventReporter.trackEventWithParams("no_support_ona_view_exp",
                    "viewType", viewType + "", "appVer", "1.2.0.180");
        }
        if (context != null) {
            try {
                switch (viewType) {
                    case EONAViewType._EnumONAMultPoster: {
                        return new MultiPosterView(context);
                    }
                    case EONAViewType._EnumONAPosterTitle: {
                        return new PosterTitleView(context);
                    }
                    case EONAViewType._EnumONASplitLine: {
                        return new OnaSplitLineView(context);
                    }
                    case EONAViewType._EnumONANewsItem: {
                        return new SearchNewsItemView(context);
                    }
                    case EONAViewType._EnumONASearchPoster: {
                        return new OnaSearchPosterView(context);
                    }
                    case EONAViewType._EnumONANoSearchHit: {
                        return new NoSearchHintView(context);
                    }
                    case EONAViewType._EnumONASplitSpace: {
                        return new OnaSplitSpaceView(context);
                    }
                    case EONAViewType._EnumONAGalleryPosterPager: {
                        return new GalleryPosterPagerView(context);
                    }

                    case EONAViewType._EnumONACustomItem: {
                        return new ConstraintItemView(context);
                    }
                    case EONAViewType._EnumONALHFeedItem: {
                        return new ONALHFeedItemView(context);
                    }
                    case EONAViewType._EnumONALHFeedPublishingItem: {
                        return new ONALHFeedPublishingItemView(context);
                    }
                    case EONAViewType._EnumONARankList: {
                        return new RankListView(context);
                    }
                    case EONAViewType._EnumONAExplorePosterList: {
                        return new ExplorePosterListView(context);
                    }
                }
            } catch (Throwable e) {
                EventReporter.trackEventWithParams("onaview_create_failed", "viewType", String.valueOf(viewType));
                EventReporter.trackEventWithParams("debug_log", "stack_trace", Log.getStackTraceString(e));
                MokaLog.warning("ONAViewTools", e.getMessage());
                rethrowIfDebug(e);
                return new OnaFailedView(context, viewType, e.getMessage());
            }
        }
        // Reached for a null context or for a type with no matching case.
        return new OnaFailedView(context, viewType);
    }

    /**
     * Builds views for types 1511 and 1512, which are created on the client rather than decoded
     * from a template line; any other type, or a null context, yields a failed view.
     */
    public static ConfigurableView createLocalView(int viewType, Context context) {
        if (context != null) {
            try {
                switch (viewType) {
                    case 1511: {
                        return new UserHeadView(context);
                    }
                    case 1512: {
                        return new NoMoreView(context);
                    }
                }
            } catch (Throwable e) {
                EventReporter.trackEventWithParams("debug_log", "stack_trace", Log.getStackTraceString(e));
                MokaLog.warning("ONAViewTools_createLocalONAView", e.getMessage());
                rethrowIfDebug(e);
                return new OnaFailedView(context, viewType, e.getMessage());
            }
        }
        return new OnaFailedView(context, viewType);
    }

}
