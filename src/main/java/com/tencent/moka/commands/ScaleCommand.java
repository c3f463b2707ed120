/*
 * Command that carries only a float scale, which CommandUtils reads back through getScale.
 */
package com.tencent.moka.commands;

public class ScaleCommand extends Command {
    private float scale;

    public ScaleCommand(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
