/*
 * Applying it runs removeExisting on the list, then appends this command only when mute is true.
 */
package com.tencent.moka.commands;

import java.util.List;

public class MuteCommand extends Command {
    private boolean mute;

    public MuteCommand(boolean mute) {
        this.mute = mute;
    }

    @Override
    public void apply(List<Command> commands) {
        removeExisting(commands);
        if (mute)
            commands.add(this);
    }
}
