// Stand-in for com.google.android.flexbox.FlexLine (flexbox library): one row of laid-out items.
package com.google.android.flexbox;

public class FlexLine {
    int itemCount;
    int mainSize;
    int crossSize;

    public int getItemCount() {
        return itemCount;
    }
}
