/*
 * Holds post-processing settings (a filter type, an intensity and a color-blind type) and maps
 * integer indices to FilterType constants. toFilterType undoes getValue for indices 1 to 24, and
 * every other index gives NONE. getFilterType returns the stored constant as its integer value.
 * The color-blind type is fixed and can only be read.
 */
package com.tencent.moka.mediaplayer.view;

public class PostProcessorParameters {

    /**
     * Starts as NONE, so getFilterType returns 0 until setFilterType is called.
     */
    private FilterType filterType = FilterType.NONE;

    private float intensity = 0.0f;

    /**
     * Fixed value; only a getter exposes it.
     */
    private String colorBlindType = "PROTANOPIA";

    /**
     * Maps each index from 1 to 24 to the constant whose getValue equals it; for example, 12 gives
     * COLOR_BLINDNESS with value 12. An index of 0, a negative index or one above 24 gives NONE,
     * so INIT is never returned.
     */
    public static FilterType toFilterType(int index) {
        FilterType type;
        switch (index) {
            case 1:
                type = FilterType.GRAYSCALE;
                break;
            case 2:
                type = FilterType.SOBEL_EDGE_DETECTION;
                break;
            case 3:
                type = FilterType.WHITE_BALANCE;
                break;
            case 4:
                type = FilterType.HAZE;
                break;
            case 5:
                type = FilterType.SHARPENESS;
                break;
            case 6:
                type = FilterType.CONTRAST;
                break;
            case 7:
                type = FilterType.SATURATION;
                break;
            case 8:
                type = FilterType.PIXELATION;
                break;
            case 9:
                type = FilterType.INVERT;
                break;
            case 10:
                type = FilterType.LOOKUP_AMATORKA;
                break;
            case 11:
                type = FilterType.BLEND_TWO_TEXTURE;
                break;
            case 12:
                type = FilterType.COLOR_BLINDNESS;
                break;
            case 13:
                type = FilterType.DALTONIZE;
                break;
            case 14:
                type = FilterType.DCPDEHAZE;
                break;
            case 15:
                type = FilterType.ADDBLEND;
                break;
            case 16:
                type = FilterType.MIXCANVAS;
                break;
            case 17:
                type = FilterType.SINGLECANVAS;
                break;
            case 18:
                type = FilterType.PBORECORDER;
                break;
            case 19:
                type = FilterType.BEAUTIFY;
                break;
            case 20:
                type = FilterType.DICHROMAT_LUT;
                break;
            case 21:
                type = FilterType.NATIVE_DALTONIZER;
                break;
            case 22:
                type = FilterType.BEAUTIFY_2;
                break;
            case 23:
                type = FilterType.BEAUTIFY_3;
                break;
            case 24:
                type = FilterType.NCNN;
                break;
            default:
                type = FilterType.NONE;
                break;
        }
        return type;
    }


    /**
     * INIT has value -1, distinct from NONE at 0, and toFilterType cannot produce it.
     */
    public enum FilterType {
        INIT(-1),
        NONE(0),
        GRAYSCALE(1),
        SOBEL_EDGE_DETECTION(2),
        WHITE_BALANCE(3),
        HAZE(4),
        SHARPENESS(5),
        CONTRAST(6),
        SATURATION(7),
        PIXELATION(8),
        INVERT(9),
        LOOKUP_AMATORKA(10),
        BLEND_TWO_TEXTURE(11),
        COLOR_BLINDNESS(12),
        DALTONIZE(13),
        DCPDEHAZE(14),
        ADDBLEND(15),
        MIXCANVAS(16),
        SINGLECANVAS(17),
        PBORECORDER(18),
        BEAUTIFY(19),
        DICHROMAT_LUT(20),
        NATIVE_DALTONIZER(21),
        BEAUTIFY_2(22),
        BEAUTIFY_3(23),
        NCNN(24);

        private final int value;

        private FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Must not be null, because getFilterType calls getValue on the stored type.
     */
    public void setFilterType(FilterType type) {
        this.filterType = type;
    }

    public int getFilterType() {
        return this.filterType.getValue();
    }

    public String getColorBlindType() {
        return colorBlindType;
    }
}
