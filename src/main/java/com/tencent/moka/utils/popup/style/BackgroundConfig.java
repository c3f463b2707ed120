package com.tencent.moka.utils.popup.style;

/**
 * A popup's background shape: 1 small corners, 2 large corners, 3 flat colour, 0 the platform's
 * default (DrawableUtils writes back the shape it used).
 */
public class BackgroundConfig {
    public int shape;
}
