/*
 * Holds a title together with the list of view items under it.
 */
package com.tencent.moka.onaview.model;

import com.tencent.moka.onaview.ONAViewTools;

import java.util.ArrayList;

public class ViewSection {
    public String title;
    public ArrayList<ONAViewTools.ViewItem> items;
}
