/*
 * Enum-style type for thirteen view kinds, each with an int code, mirrored by the _Enum constants,
 * and a name. Construction registers each instance in __values at an explicit index, which differs
 * from its code. convert looks entries up by code or by name through a linear scan of that array.
 * Adding a kind means enlarging the array and choosing an unused index.
 */
package com.tencent.moka.protocol.jce;

import java.io.Serializable;

public final class EONAViewType
    implements Serializable
{
    public static final int _EnumONACustomItem = 1500;
    public static final int _EnumONAExplorePosterList = 1505;
    public static final int _EnumONAGalleryPosterPager = 81;
    public static final int _EnumONALHFeedItem = 1501;
    public static final int _EnumONALHFeedPublishingItem = 1502;
    public static final int _EnumONAMultPoster = 0;
    public static final int _EnumONANewsItem = 5;
    public static final int _EnumONANoSearchHit = 16;
    public static final int _EnumONAPosterTitle = 2;
    public static final int _EnumONARankList = 1504;
    public static final int _EnumONASearchPoster = 15;
    public static final int _EnumONASplitLine = 3;
    public static final int _EnumONASplitSpace = 44;
    // Must be initialised before the constants below, whose constructors register into it
    private static EONAViewType[] __values = new EONAViewType[13];
    /**
     * These two are built inline before the static block runs, since Java runs static initializers
     * in source order. They take slots 7 and 11, the gaps the block leaves.
     */
    public static final EONAViewType EnumONACustomItem = new EONAViewType(7, 1500, "EnumONACustomItem");
    public static final EONAViewType EnumONAExplorePosterList = new EONAViewType(11, 1505, "EnumONAExplorePosterList");
    public static final EONAViewType EnumONAGalleryPosterPager;
    public static final EONAViewType EnumONALHFeedItem;
    public static final EONAViewType EnumONALHFeedPublishingItem;
    public static final EONAViewType EnumONAMultPoster;
    public static final EONAViewType EnumONANewsItem;
    public static final EONAViewType EnumONANoSearchHit;
    public static final EONAViewType EnumONAPosterTitle;
    public static final EONAViewType EnumONARankList;
    public static final EONAViewType EnumONASearchPoster;
    public static final EONAViewType EnumONASplitLine;
    public static final EONAViewType EnumONASplitSpace;
    private int __value = 0;
    private String __T = new String();

    /**
     * Fills the remaining eleven slots. Together with the two inline constants, every index 0 to
     * 12 holds an entry, which convert relies on because calling value() on a null slot would
     * throw.
     */
    static
    {
        EnumONAMultPoster = new EONAViewType(0, 0, "EnumONAMultPoster");
        EnumONAPosterTitle = new EONAViewType(1, 2, "EnumONAPosterTitle");
        EnumONANewsItem = new EONAViewType(2, 5, "EnumONANewsItem");
        EnumONASearchPoster = new EONAViewType(3, 15, "EnumONASearchPoster");
        EnumONANoSearchHit = new EONAViewType(4, 16, "EnumONANoSearchHit");
        EnumONASplitSpace = new EONAViewType(5, 44, "EnumONASplitSpace");
        EnumONAGalleryPosterPager = new EONAViewType(6, 81, "EnumONAGalleryPosterPager");
        EnumONALHFeedItem = new EONAViewType(8, 1501, "EnumONALHFeedItem");
        EnumONALHFeedPublishingItem = new EONAViewType(9, 1502, "EnumONALHFeedPublishingItem");
        EnumONARankList = new EONAViewType(10, 1504, "EnumONARankList");
        // SplitLine sits in the last slot although its code is 3, so convert(3) walks all twelve
        // earlier entries before it matches.
        EnumONASplitLine = new EONAViewType(12, 3, "EnumONASplitLine");
    }

    private EONAViewType(int index, int value, String name)
    {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }

    /**
     * An unknown code returns null, and the assert fires only when assertions are enabled.
     */
    public static EONAViewType convert(int value)
    {
        for (int i = 0; i < __values.length; i++)
        {
            if (__values[i].value() == value)
                return __values[i];
        }
        assert (false);
        return null;
    }

    public static EONAViewType convert(String name)
    {
        for (int i = 0; i < __values.length; i++)
        {
            if (__values[i].toString().equals(name))
                return __values[i];
        }
        assert (false);
        return null;
    }

    public int value()
    {
        return this.__value;
    }

    @Override
    public String toString()
    {
        return this.__T;
    }
}
