/*
 * Stores two package-private int coordinates, x and y, from its constructor.
 */
package com.tencent.moka.player.events;

/**
 * 基本的数据结构
 */
public class Point2 {
    int x;
    int y;

    public Point2(int x, int y){
        this.x = x;
        this.y = y;
    }
}
