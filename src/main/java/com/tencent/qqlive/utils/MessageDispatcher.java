/*
 * Routes named actions to receivers kept per action string as weak references, so registering does
 * not keep a receiver alive. The outer map is locked only to find or create a per-action list.
 * Each list has its own lock, which add, remove and notify hold while scanning. Cleared references
 * are pruned as a side effect of addReceiver and removeReceiver.
 */
package com.tencent.qqlive.utils;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageDispatcher {
    /**
     * A list is created on the first addReceiver for its action and is never taken out of the map,
     * even when it becomes empty.
     */
    private final HashMap<String, ArrayList<WeakReference<ActionReceiver>>> receiversByAction = new HashMap<>();

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * lazy creation thread-safe.
     */
    private static class InstanceHolder {
        private static final MessageDispatcher INSTANCE = new MessageDispatcher();
    }

    public static MessageDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageDispatcher() {
    }

    public void addReceiver(String action, ActionReceiver receiver) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        if (receiver == null) {
            throw new NullPointerException("receiver");
        }

        ArrayList<WeakReference<ActionReceiver>> list;
        synchronized (receiversByAction) {
            list = receiversByAction.get(action);
            if (list == null) {
                list = new ArrayList<>();
                receiversByAction.put(action, list);
            }
        }


        // Scanning backwards lets a cleared entry be removed without shifting the indices still to
        // visit. Receivers are compared by identity. For example, [A, cleared, B] plus A becomes
        // [A, B]: the cleared entry is dropped and A is not added twice.
        synchronized (list) {
            boolean exist = false;
            for(int i = list.size() - 1; i >= 0; --i) {
                ActionReceiver one = list.get(i).get();
                if (one == null) {
                    list.remove(i);
                } else if (one == receiver) {
                    exist = true;
                }
            }
            if (!exist) {
                list.add(new WeakReference<ActionReceiver>(receiver));
            }
        }
    }

    public void removeReceiver(String action, ActionReceiver receiver) {
        // Null arguments are ignored here, while addReceiver throws on them.
        if (action == null || receiver == null) {
            return;
        }

        ArrayList<WeakReference<ActionReceiver>> list;
        synchronized (receiversByAction) {
            list = receiversByAction.get(action);
        }

        if (list != null) {
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; --i) {
                    ActionReceiver one = list.get(i).get();
                    // One pass removes every entry for this receiver along with any cleared ones.
                    if (one == null || one == receiver) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    public void notifyReceivers(String action, Bundle extras) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        ArrayList<WeakReference<ActionReceiver>> list;
        synchronized (receiversByAction) {
            list = receiversByAction.get(action);
        }

        if (list != null) {
            synchronized (list) {
                // Callbacks iterate over a copy, so a receiver that adds or removes for this
                // action during onAction on the same thread (the lock is reentrant) does not
                // disturb the loop. Other threads touching this list wait until every callback
                // returns.
                ArrayList<WeakReference<ActionReceiver>> snapshot = new ArrayList<>(list);
                for (int i = 0, size = snapshot.size(); i < size; ++i) {
                    ActionReceiver one = snapshot.get(i).get();
                    if (one != null) {
                        one.onAction(action, extras);
                    }
                }
            }
        }
    }

    /**
     * Called on the thread that invoked notifyReceivers, with the action and extras passed through
     * unchanged.
     */
    public interface ActionReceiver {
        void onAction(String action, Bundle extras);
    }
}
