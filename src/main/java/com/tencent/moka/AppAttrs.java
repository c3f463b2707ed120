/*
 * Republishes generated resource ids under the app's own names: each field is a static final copy
 * of an R.styleable array or an R.drawable id. Nothing here computes anything. The values and the
 * order of each array come from the generated R class, so a change to the resources shows up here
 * after the next build. The three nested holders share no state and need no order of calls.
 */
package com.tencent.moka;

/**
 * Attribute arrays that views read by index (the order is that of res/values/attrs_A.xml), and
 * the watermark frame drawables looked up by field name.
 */
public final class AppAttrs {

    /**
     * Attribute arrays of the app's custom views. Each field refers to the same array object as
     * its R.styleable field, so an index into it follows that array's order, and writing an
     * element would change R's array too.
     */
    public static final class Styleable {
        /**
         * A view whose declare-styleable is removed from the resources makes its line here fail to
         * compile, because R then has no such field.
         */
        public static final int[] BaseTitleBar = R.styleable.BaseTitleBar;
        public static final int[] SettingTextItemView = R.styleable.SettingTextItemView;
        public static final int[] Time = R.styleable.Time;
        public static final int[] VideoEditTimelineSlideView = R.styleable.VideoEditTimelineSlideView;
        public static final int[] ProportionFrameLayout = R.styleable.ProportionFrameLayout;
        public static final int[] HomeTabItemView = R.styleable.HomeTabItemView;
        public static final int[] TXTextView = R.styleable.TXTextView;
        public static final int[] H5BaseView = R.styleable.H5BaseView;
        public static final int[] CommonSharePanel = R.styleable.CommonSharePanel;
        public static final int[] ViewBackgroundHelper = R.styleable.ViewBackgroundHelper;
        public static final int[] RoundRectParent = R.styleable.RoundRectParent;
    }

    /**
     * A second holder whose name differs from Styleable only in case. A reference to
     * VideoTimelineView must go through AppAttrs.styleable, and moving the field into Styleable
     * changes every such qualified name.
     */
    public static final class styleable {
        public static final int[] VideoTimelineView = R.styleable.VideoTimelineView;
    }

    /**
     * Fifty drawable ids, watermark_00 to watermark_49, each equal to the R.drawable id of the
     * same name. A name built from a number must pad it to two digits: 7 gives watermark_07, not
     * watermark_7.
     */
    public static final class WatermarkIds {
        /**
         * Ids are handles assigned by the resource build, not positions, and consecutive names
         * need not have consecutive values. Step through the names rather than adding to an id.
         */
        public static final int watermark_00 = R.drawable.watermark_00;
        public static final int watermark_01 = R.drawable.watermark_01;
        public static final int watermark_02 = R.drawable.watermark_02;
        public static final int watermark_03 = R.drawable.watermark_03;
        public static final int watermark_04 = R.drawable.watermark_04;
        public static final int watermark_05 = R.drawable.watermark_05;
        public static final int watermark_06 = R.drawable.watermark_06;
        public static final int watermark_07 = R.drawable.watermark_07;
        public static final int watermark_08 = R.drawable.watermark_08;
        public static final int watermark_09 = R.drawable.watermark_09;
        public static final int watermark_10 = R.drawable.watermark_10;
        public static final int watermark_11 = R.drawable.watermark_11;
        public static final int watermark_12 = R.drawable.watermark_12;
        public static final int watermark_13 = R.drawable.watermark_13;
        public static final int watermark_14 = R.drawable.watermark_14;
        public static final int watermark_15 = R.drawable.watermark_15;
        public static final int watermark_16 = R.drawable.watermark_16;
        public static final int watermark_17 = R.drawable.watermark_17;
        public static final int watermark_18 = R.drawable.watermark_18;
        public static final int watermark_19 = R.drawable.watermark_19;
        public static final int watermark_20 = R.drawable.watermark_20;
        public static final int watermark_21 = R.drawable.watermark_21;
        public static final int watermark_22 = R.drawable.watermark_22;
        public static final int watermark_23 = R.drawable.watermark_23;
        public static final int watermark_24 = R.drawable.watermark_24;
        public static final int watermark_25 = R.drawable.watermark_25;
        public static final int watermark_26 = R.drawable.watermark_26;
        public static final int watermark_27 = R.drawable.watermark_27;
        public static final int watermark_28 = R.drawable.watermark_28;
        public static final int watermark_29 = R.drawable.watermark_29;
        public static final int watermark_30 = R.drawable.watermark_30;
        public static final int watermark_31 = R.drawable.watermark_31;
        public static final int watermark_32 = R.drawable.watermark_32;
        public static final int watermark_33 = R.drawable.watermark_33;
        public static final int watermark_34 = R.drawable.watermark_34;
        public static final int watermark_35 = R.drawable.watermark_35;
        public static final int watermark_36 = R.drawable.watermark_36;
        public static final int watermark_37 = R.drawable.watermark_37;
        public static final int watermark_38 = R.drawable.watermark_38;
        public static final int watermark_39 = R.drawable.watermark_39;
        public static final int watermark_40 = R.drawable.watermark_40;
        public static final int watermark_41 = R.drawable.watermark_41;
        public static final int watermark_42 = R.drawable.watermark_42;
        public static final int watermark_43 = R.drawable.watermark_43;
        public static final int watermark_44 = R.drawable.watermark_44;
        public static final int watermark_45 = R.drawable.watermark_45;
        public static final int watermark_46 = R.drawable.watermark_46;
        public static final int watermark_47 = R.drawable.watermark_47;
        public static final int watermark_48 = R.drawable.watermark_48;
        /**
         * The last entry. A new frame needs both its drawable and a matching field here; without
         * the field, a lookup by field name in this class finds nothing.
         */
        public static final int watermark_49 = R.drawable.watermark_49;
    }
}
