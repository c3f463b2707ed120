/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tencent.moka.player.events;

public class PlayerSubtitle {
}
