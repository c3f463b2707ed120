/*
 * Enum-style type that maps four device platforms to the int codes 5 to 8 and to their names. Each
 * private constructor stores itself in __values at its given index. Both convert methods scan that
 * array linearly, so lookup depends on every slot 0 to 3 being filled.
 */
package com.tencent.moka.protocol.jce;

import java.io.Serializable;

public final class DevicePlatType
    implements Serializable
{
    public static final int _DEV_PLAT_APAD = 6;
    public static final int _DEV_PLAT_APHONE = 8;
    public static final int _DEV_PLAT_IPAD = 5;
    public static final int _DEV_PLAT_IPHONE = 7;
    // Must be initialised before the constants below, whose constructors register into it
    private static DevicePlatType[] __values = new DevicePlatType[4];
    public static final DevicePlatType DEV_PLAT_APAD = new DevicePlatType(1, 6, "DEV_PLAT_APAD");
    public static final DevicePlatType DEV_PLAT_APHONE = new DevicePlatType(3, 8, "DEV_PLAT_APHONE");
    public static final DevicePlatType DEV_PLAT_IPAD = new DevicePlatType(0, 5, "DEV_PLAT_IPAD");
    public static final DevicePlatType DEV_PLAT_IPHONE = new DevicePlatType(2, 7, "DEV_PLAT_IPHONE");
    private int __value = 0;
    private String __T = new String();

    private DevicePlatType(int index, int value, String name)
    {
        this.__T = name;
        this.__value = value;
        __values[index] = this;
    }

    /**
     * Returns the first entry whose value matches. For example, convert(7) checks IPAD (5) at slot
     * 0 and APAD (6) at slot 1, then returns IPHONE at slot 2. An unknown code trips the assert
     * only when assertions are enabled and otherwise yields null.
     */
    public static DevicePlatType convert(int value)
    {
        for (int i = 0; i < __values.length; i++)
        {
            if (__values[i].value() == value)
                return __values[i];
        }
        assert (false);
        return null;
    }

    public static DevicePlatType convert(String name)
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
