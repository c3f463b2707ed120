/*
 * Fan-out point for network state changes and intents. Registrable callbacks added through
 * addRegistrable receive register, unregister or registerPair calls carrying NetworkState values,
 * and IntentReceiver callbacks receive dispatched intents. The dispatch methods are
 * package-private, so only code in this package drives them. Each one wraps a single interface
 * call in a CallbackList.Notifier and hands it to dispatch.
 */
package com.tencent.qqlive.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqlive.utils.NetworkMonitor.NetworkState;

public class ReceiverRegistry {
    public interface Registrable {

        void register(NetworkState networkState);

        void unregister(NetworkState networkState);

        void registerPair(NetworkState previousState, NetworkState currentState);
    }

    public interface IntentReceiver {

        void onIntent(Context context, Intent intent);

    }

    /**
     * The volatile field lets the double-checked locking in getInstance publish a fully
     * constructed registry to other threads.
     */
    private static volatile ReceiverRegistry instance = null;

    public static ReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    instance = new ReceiverRegistry();
                }
            }
        }
        return instance;
    }

    private ReceiverRegistry() {

    }

    private CallbackList<Registrable> registrables = new CallbackList<Registrable>();
    private CallbackList<IntentReceiver> intentReceivers = new CallbackList<IntentReceiver>();




    public void addRegistrable(Registrable registrable) {
        registrables.add(registrable);
    }

    /**
     * Every Registrable receives the same state. The parameter is final so the anonymous Notifier
     * can capture it.
     */
    void registerReceiver(final NetworkState networkState) {
        registrables.dispatch(new CallbackList.Notifier<Registrable>() {

            @Override
            public void onNotify(Registrable one) {
                apply(one);
            }

            public void apply(Registrable one) {
                one.register(networkState);
            }
        });
    }

    /**
     * Mirrors registerReceiver but calls unregister with the given state.
     */
    void unregisterReceiver( final NetworkState networkState) {
        registrables.dispatch(new CallbackList.Notifier<Registrable>() {
            @Override
            public void onNotify(Registrable one) {
                apply(one);
            }

            public void apply(Registrable one) {
                one.unregister(networkState);
            }
        });

    }

    /**
     * Each Registrable gets both the previous and the current state, so it can act on the
     * transition rather than on one state alone.
     */
    void registerPair( final NetworkState previousState, final NetworkState currentState) {
        registrables.dispatch(new CallbackList.Notifier<Registrable>() {

            @Override
            public void onNotify(Registrable one) {
                apply(one);
            }

            public void apply(Registrable one) {
                one.registerPair(previousState, currentState);
            }
        });
    }


    /**
     * The context and intent are forwarded unchanged to each IntentReceiver held in
     * intentReceivers.
     */
    void dispatchIntent(final Context context, final Intent intent) {
        intentReceivers.dispatch(new CallbackList.Notifier<IntentReceiver>() {

            @Override
            public void onNotify(IntentReceiver one) {
                dispatch(one);
            }

            public void dispatch(IntentReceiver one) {
                one.onIntent(context, intent);
            }

        });
    }

}
