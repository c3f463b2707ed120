/*
 * Singleton client of the app's carrier content provider that fetches the active subscription
 * through ContentResolver.call with "getSub" and caches it. The first use of getResolver registers
 * a ContentObserver on the provider URI, so change notifications arrive only after the first fetch
 * or notifyAppStartup. The observer parses the path as type/active/imsi: an "active" change clears
 * the cache and notifies listeners, and a "create" change only clears it. changeCount lets a fetch
 * that overlapped a change be returned to its caller without being cached.
 */
package com.tencent.qqlive.services.carrier;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.internal.EmptySubscription;
import com.tencent.qqlive.utils.CallbackList;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CarrierManager {
    private volatile ContentResolver resolver;
    private volatile CarrierSubscription subscription;
    /**
     * Bumped on each observed change; getActiveSubscription2 compares it before and after a fetch
     * to detect a change that arrived in between.
     */
    private final AtomicInteger changeCount = new AtomicInteger();
    /**
     * Returned when nothing was fetched or cached, so getActiveSubscription2 never returns null.
     */
    private static final CarrierSubscription defaultSubscription = new EmptySubscription("");
    private volatile Uri uri;
    private volatile Context context;
    private static volatile CarrierManager instance = null;
    /**
     * Created with no Handler, so it needs no Looper.
     */
    private ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.infoFormatted("CarrierManager", "ContentObserver.onChange(self=%b, uri=%s)", selfChange, uri);
            // Path layout: /<type>/<active>[/<imsi>]
            List<String> path = uri.getPathSegments();
            if(path != null && path.size() >= 2) {
                String type = path.get(0);
                String activeString = path.get(1);
                // Any segment other than "true" (case-insensitive) parses as false.
                boolean active = Boolean.parseBoolean(activeString);
                String imsi = path.size() > 2 && active ? path.get(2) : "";
                if ("active".equals(type)) {
                    changeCount.incrementAndGet();
                    // Clearing the cache makes the next getActiveSubscription2 refetch from the
                    // provider.
                    subscription = null;
                    listeners.dispatch(new CallbackList.Notifier() {
                        @Override
                        public void onNotify(Object l) {
                            notifyListener((SubscriptionListener)l);
                        }

                        private void notifyListener(SubscriptionListener l) {
                            // Listeners from this path always receive available=true.
                            l.onSubscriptionChanged(true, active, imsi);
                        }

                    });

                } else if ("create".equals(type)) {
                    // A "create" change invalidates the cache but notifies no listeners.
                    changeCount.incrementAndGet();
                    subscription = null;
                }
            }
        }
    };
    private CallbackList<SubscriptionListener> listeners = new CallbackList<SubscriptionListener>();

    public static CarrierManager getInstance() {
        if (instance == null) {
            synchronized (CarrierManager.class) {
                if (instance == null) {
                    instance = new CarrierManager();
                }
            }
        }
        return instance;
    }

    private CarrierManager() {
    }
    /**
     * If CarrierFacade.getContext returns null, the field stays null and the lookup is retried on
     * the next call.
     */
    private Context getAppContext() {
        if(context == null) {
            context = CarrierFacade.getContext();
        }
        return context;
    }

    private Uri getUri() {
        if(uri == null) {
            synchronized (this) {
                if(uri == null) {
                    uri = CarrierUtils.getCarrierUri(getAppContext());
                }
            }
        }
        return uri;
    }
    public void addListener(SubscriptionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A null imsi asks the provider for the active subscription. The result is chosen in order:
     * the parcelable under "value"; otherwise an EmptySubscription for a non-empty returned imsi;
     * otherwise EmptySubscription("") when "non_dual" is set; otherwise null.
     */
    private CarrierSubscription fetchSubscription(String imsi) {
        Bundle data = getResolver().call(getUri(), "getSub", imsi, null);
        CarrierSubscription value = null;
        String valueImsi = null;
        boolean nonDualSim = false;
        if(data != null) {
            // The class loader must be set before getParcelable so that the Bundle can unparcel
            // this app's CarrierSubscription subclasses.
            data.setClassLoader(CarrierSubscription.class.getClassLoader());
            valueImsi = data.getString("imsi");
            nonDualSim = data.getBoolean("non_dual");
            value = data.getParcelable("value");
            if(value == null) {
                if(!TextUtils.isEmpty(valueImsi)) {
                    value = new EmptySubscription(valueImsi);
                } else if(nonDualSim) {
                    value = new EmptySubscription("");
                }

            }
        }

        Logger.infoFormatted("CarrierManager",
                "getRemoteSubscription(arg=%s) imsi=%s nondual=%b sub=%s remote=%s", imsi, valueImsi, nonDualSim, value, data);
        return value;
    }

    /**
     * The fetch runs under the lock only while the cache is empty. For example, if the count is 3
     * before the fetch and the observer raises it to 4 during the fetch, the result is not cached,
     * but this caller still gets it. An exception is logged, and the cached value or the default
     * is used instead.
     */
    public CarrierSubscription getActiveSubscription2() {
        CarrierSubscription fetched = null;
        try {
            if( subscription == null) {
                synchronized (this) {
                    if(subscription == null) {
                        int count = changeCount.get();
                        fetched = fetchSubscription(null);
                        if(count == changeCount.get()) {
                            subscription = fetched;
                        }
                    }
                }
            }
        } catch(Exception e) {
            Logger.errorWithStack("CarrierManager", e);
        }

        // A fresh fetch takes precedence, even one that was not cached because of a concurrent
        // change.
        CarrierSubscription sub = fetched != null ? fetched : this.subscription;
        if(sub == null) {
            sub = defaultSubscription;
        }

        Logger.infoFormatted("CarrierManager", "getActiveSubscription()=%s hash=%s@%d", sub, sub.getClass().getSimpleName(), System.identityHashCode(sub));
        return sub;
    }
    private ContentResolver getResolver() {
        if(resolver == null) {
            synchronized (this) {
                if(resolver == null) {
                    resolver = getAppContext().getContentResolver();
                    // notifyDescendants is true, so notifications on the extended URIs such as
                    // /active/true/x reach the observer. Registration happens only once, together
                    // with the creation of the resolver.
                    resolver.registerContentObserver(getUri(), true, observer);
                }
            }

        }
        return resolver;
    }

    /**
     * Tells the provider the app started, and as a side effect creates the resolver and registers
     * the observer; failures are only logged.
     */
    public void notifyAppStartup() {
        Logger.debug("CarrierManager", "appStartup()");
        try {
            getResolver().call(getUri(), "appStart", null, null);
        } catch(Exception e) {
            Logger.errorWithStack("CarrierManager", e);
        }
    }

    public interface SubscriptionListener {
        void onSubscriptionChanged(boolean available, boolean active, String imsi);
    }
}
