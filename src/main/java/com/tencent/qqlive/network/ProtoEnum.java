/*
 * Mirrors an enum-like class into ProtoEnum objects by reflection, so its constants can be looked
 * up by number or by name. init must run first: it fills the one static values array that every
 * lookup scans. A later init for another class replaces that array.
 */
package com.tencent.qqlive.network;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Reads the constants of a class that declares a static array values and, on each element, an
 * int value and a String name (as QQVideoJCECmd does).
 */
public class ProtoEnum {

    private static ProtoEnum[] values = null;
    private String name;
    private int value;

    public static void init(Class cls)
    {
        try
        {
            Field valuesField = cls.getDeclaredField("values");

            valuesField.setAccessible(true);

            Field valueField = cls.getDeclaredField("value");

            valueField.setAccessible(true);

            Field nameField = cls.getDeclaredField("name");

            nameField.setAccessible(true);

            // values is a static field, so the target passed is null, while value and name are
            // read from each element in turn.
            Object objs = valuesField.get(null);

            int len = Array.getLength(objs);

            values = new ProtoEnum[len];

            for(int i=0; i<len; i++)
            {
                Object wireEnum = Array.get(objs, i);

                int value = valueField.getInt(wireEnum);

                String name = (String) nameField.get(wireEnum);

                // the constructor stores itself in values
                new ProtoEnum(i, value, name);
            }
        }
        catch(Exception e){
            // On failure the exception is only printed; a failure before the new array is
            // allocated leaves the previous values untouched.
            e.printStackTrace();
        }
    }

    public static ProtoEnum forValue(int value)
    {
        ProtoEnum ret = null;

        if(values != null)
        {
            for(int i=0; i<values.length; i++)
            {
                // Linear scan that returns the first match, or null when nothing matches or init
                // has not filled values.
                if(values[i].getValue() == value)
                {
                    ret = values[i];
                    break;
                }
            }
        }

        return ret;
    }

    public static ProtoEnum forName(String str)
    {
        ProtoEnum ret = null;

        if(values != null)
        {
            for(int i=0; i<values.length; i++)
            {
                if(values[i].toString().equals(str))
                {
                    ret = values[i];
                    break;
                }
            }
        }

        return ret;
    }


    public int getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Private, so only init creates instances; init must size values before this runs, because it
     * writes to slot idx.
     */
    private ProtoEnum(int idx, int value, String name)
    {
        this.name = name;

        this.value = value;

        values[idx] = this;
    }
}
