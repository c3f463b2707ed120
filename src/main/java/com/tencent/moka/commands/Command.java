/*
 * Keeps a clip's edit list to one command per concrete class. apply drops every entry of exactly
 * the caller's class and then appends the caller, so the newest edit sits last.
 */
package com.tencent.moka.commands;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 片段的编辑操作。片段的操作列表随 Intent 传递，一种操作在列表中只保留最新的一个。
 */
public abstract class Command implements Serializable {

    /**
     * 替换列表中同类的操作，并加到列表末尾
     */
    public void apply(List<Command> commands) {
        removeExisting(commands);
        commands.add(this);
    }

    /**
     * 移除列表中与本操作同类的操作
     */
    protected void removeExisting(List<Command> commands) {
        for (Iterator<Command> iterator = commands.iterator(); iterator.hasNext(); ) {
            // The classes must match exactly, so a subclass counts as a different kind.
            if (iterator.next().getClass() == getClass()) {
                iterator.remove();
            }
        }
    }
}
