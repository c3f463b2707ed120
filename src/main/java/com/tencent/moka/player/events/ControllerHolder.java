/*
 * Holds one Player reference, set by the constructor and returned unchanged by getController().
 */
package com.tencent.moka.player.events;

import com.tencent.moka.player.Player;

public class ControllerHolder {


    private Player controller;
    public ControllerHolder(Player controller){
        this.controller = controller;
    }


    public Player getController() {
        return controller;
    }
}
