/*
 * Wraps a single boolean, fixed at construction and read through getEnabled().
 */
package com.tencent.moka.player.events;

public class EnabledFlag {
    private boolean enabled;
    public EnabledFlag(boolean enabled){
        this.enabled = enabled;
    }

    public boolean getEnabled(){
        return enabled;
    }
}
