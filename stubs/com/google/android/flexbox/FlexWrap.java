// Stand-in for com.google.android.flexbox.FlexWrap (flexbox library): the wrap modes used here.
package com.google.android.flexbox;

public @interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
