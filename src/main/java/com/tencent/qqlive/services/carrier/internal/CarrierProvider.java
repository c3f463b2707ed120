/*
 * Tracks the IMSI of the SIM that carries mobile data and keeps one carrier subscriber,
 * activeService, for it. The provider is driven through the ContentProvider call() entry point,
 * while query, insert, update, delete and getType do nothing. The IMSI comes from the platform
 * subscription API, then the dual-SIM SDK, then TelephonyManager. validateActiveSubscription
 * reuses, replaces or drops the subscriber and broadcasts changes through CarrierUtils. It can run
 * from a delayed task after onCreate, from the getSub, validateSub and appStart calls, and from
 * network callbacks that report a mobile connection. It holds the provider's monitor, as does
 * commitSub.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;
import com.tencent.qqlive.services.carrier.CarrierUtils;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.NetworkMonitor.NetworkState;
import com.tencent.qqlive.utils.ReceiverRegistry;
import com.tencent.qqlive.utils.ThreadManager;

import dualsim.common.DualSimManager;
import dualsim.common.ISimInterface;
import dualsim.common.InitCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tmsdk.common.TMDUALSDKContext;
import tmsdk.common.dual.module.phoneadapter.PhoneAdapterUtil;

public class CarrierProvider extends ContentProvider implements CarrierSubscriber.StateListener,
        ReceiverRegistry.Registrable
{
    /**
     * Static, so the SIM-state report in reportSimState is sent at most once per process across
     * all provider instances; volatile for the unlocked first check.
     */
    private static volatile boolean simReportSent;

    /**
     * 90 minutes, i.e. 90 * 60 * 1000 = 5,400,000 ms. An appStart call arriving more than this
     * after lastStartupTime refetches the dual-SIM solution and forces a refresh.
     */
    private static final long APP_STARTUP_INTERVAL = 90 * 60 * 1000L;

    /**
     * Set in onCreate, and advanced by callAppStartup only when a forced validation reports an
     * updated subscription.
     */
    private volatile long lastStartupTime;
    /**
     * Written only inside the synchronized validateActiveSubscription. callAppStartup,
     * onStateChanged and getSub's post-validation read copy it to a local before use.
     */
    private volatile CarrierSubscriber activeService;

    private Context context;
    /**
     * True only when SDK init and the GUID read both finished without throwing. When false, every
     * dual-SIM SDK path in this class is skipped.
     */
    private boolean tmsdkInited;
    private String tmsdkGuid;

    /**
     * One-shot flags per provider instance, so each of the two failure reports is sent at most
     * once.
     */
    private boolean sgSdkWrongReported;
    private boolean cannotGetImsiReported;

    /**
     * Cached reflective handle to TelephonyManager.getSubscriberId(int), looked up on first use in
     * getSubscriptionInfoImsi.
     */
    private volatile Method getSubscriptionIdMethod;


    @Override
    public boolean onCreate()
    {
        Logger.debug("CarrierProvider", "onCreate()");

        // Baseline for the interval and weekday checks in callAppStartup.
        lastStartupTime = SystemClock.elapsedRealtime();

        // The context must be set before the SDK init, which receives it.
        initContext();
        initTMSdk();

        // Registers for network callbacks; register and registerPair revalidate when the new state
        // is mobile.
        ReceiverRegistry.getInstance().addRegistrable(this);

        CarrierUtils.notifyCarrierChange2(context, "create", false, "");

        // Gives startup five seconds for a getSub call or a network callback to pick a subscriber
        // first. The task validates, without a loading state, only if activeService is still null.
        // An interrupt skips the check silently.
        ThreadManager.getInstance().postIoTask(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(5000);

                    if (activeService == null)
                    {
                        Logger.debug("CarrierProvider", "onCreate() validateActiveSubscription");

                        validateActiveSubscription(false);
                    }
                }
                catch (InterruptedException e)
                {

                }
            }
        });

        return true;
    }

    private void initTMSdk()
    {
        try
        {
            TMDUALSDKContext.setTMSDKLogEnable(true);

            TMDUALSDKContext.init(context, new InitCallback()
            {
                @Override
                public void onInitFinished()
                {

                }

                @Override
                public void onAdapterFetchFinished(boolean isFirstInit)
                {

                }
            });

            ISimInterface simInterface = DualSimManager.getSinglgInstance();

            tmsdkGuid = simInterface.getGuid();
            boolean isDual = simInterface.isDual();

            // Reached only when init, getSinglgInstance and getGuid did not throw; any Throwable
            // leaves tmsdkInited false.
            tmsdkInited = true;

            Logger.infoFormatted("CarrierProvider", "initTMSdk() done! mIsDual=%b tmsdkGuid=%s",
                    isDual, tmsdkGuid);
        }
        catch (Throwable e)
        {
            Logger.errorWithStack("CarrierProvider", e);
        }
    }

    private void initContext()
    {
        Context context = getContext();

        // Falls back to the facade's context when the provider has none.
        if (context == null)
            context = CarrierFacade.getContext();

        this.context = context;

        Logger.infoFormatted("CarrierProvider", "initContext() mContext=%s", this.context);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /**
     * Dispatches on the method name. getSub returns the data SIM's IMSI and its matching
     * subscription, refreshSub refreshes the current subscriber, commitSub stores a parceled
     * subscription, validateSub forces a validation with loading, and appStart runs the startup
     * checks. Unknown names do nothing.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        Logger.infoFormatted("CarrierProvider", "call(method=%s, arg=%s)", method, arg);

        CarrierSubscription popSub = null;
        String popImsi = null;

        boolean nonCaller = false;

        if ("getSub".equals(method))
        {
            String imsi = getActiveImsi(null);
            popImsi = imsi;

            boolean needValidate = false;

            // Reuses the cached subscription only when the current subscriber's IMSI matches the
            // freshly read one. A different IMSI, or a non-empty IMSI with no subscriber, triggers
            // revalidation. With no subscriber and an empty IMSI, nothing is validated and no
            // subscription is returned.
            if (activeService != null)
            {
                if (TextUtils.equals(imsi, activeService.getImsi()))
                    popSub = activeService.getSubscription();
                else
                    needValidate = true;
            }
            else if (!TextUtils.isEmpty(imsi))
            {
                needValidate = true;
            }

            if (needValidate)
            {
                validateActiveSubscription(false);

                // Read once into a local, because validation may have replaced or cleared
                // activeService.
                CarrierSubscriber subscriber = activeService;
                if (subscriber != null)
                    popSub = subscriber.getSubscription();
            }
        }
        else if ("refreshSub".equals(method))
        {
            refreshSubscription(activeService);
        }
        else if ("commitSub".equals(method))
        {
            if (extras != null)
            {
                // Setting the class loader lets getParcelable resolve CarrierSubscription
                // subclasses.
                extras.setClassLoader(CarrierSubscription.class.getClassLoader());

                CarrierSubscription newSub = extras.getParcelable("sub");

                if (newSub != null)
                {
                    String imsi = newSub.getImsi();

                    // Holds the same monitor as validateActiveSubscription, so the IMSI check and
                    // the commit cannot interleave with a subscriber swap. A subscription for any
                    // other IMSI is ignored.
                    synchronized (this)
                    {
                        if (activeService != null &&
                                TextUtils.equals(activeService.getImsi(), imsi))
                        {
                            activeService.commitSubscription2(newSub);
                        }
                    }
                }
            }
        }
        else if ("validateSub".equals(method))
        {
            // Synchronized wrapper; the lock is reentrant with validateActiveSubscription's own.
            validateSubscription(true);
        }
        else if ("appStart".equals(method))
        {
            callAppStartup();
        }

        // Keys are added only for values that are present, so a call with nothing to report
        // returns null rather than an empty bundle.
        Bundle ret = null;

        if (!TextUtils.isEmpty(popImsi))
        {
            if (ret == null)
                ret = new Bundle();

            ret.putString("imsi", popImsi);
        }

        if (nonCaller)
        {
            if (ret == null)
                ret = new Bundle();

            ret.putBoolean("non_dual", nonCaller);
        }

        if (popSub != null)
        {
            if (ret == null)
                ret = new Bundle();

            ret.putParcelable("value", popSub);
        }

        Logger.infoFormatted("CarrierProvider", "call(method=%s, arg=%s) retSub = %s, retImsi = %s",
                method, arg, popSub, popImsi);

        return ret;
    }

    /**
     * Runs on each appStart call. The current subscription is first disabled. A full refresh is
     * then chosen when more than APP_STARTUP_INTERVAL has passed since lastStartupTime, or
     * otherwise when the weekday differs. Example: a last start at 23:30 Monday and a call at
     * 00:10 Tuesday give a diff of 40 minutes, below the interval, but getDay changes from 1 to 2,
     * so validation still runs.
     */
    private void callAppStartup()
    {
        long currentTime = CarrierFacade.getCurrentTime();
        long diff = currentTime - lastStartupTime;

        CarrierSubscriber sub = activeService;
        if (sub != null)
        {
            CarrierSubscription subscription = sub.getSubscription();
            if (subscription != null)
                subscription.setEnabled(false);
        }

        boolean doRefresh = false;
        boolean needSolution = diff > APP_STARTUP_INTERVAL;

        if (needSolution)
        {
            fetchDualSimSolution();

            // Past the interval, a PotentialCarrierService's IP check is reset as well.
            if (sub instanceof PotentialCarrierService)
                ((PotentialCarrierService) sub).resetIpCheck();

            doRefresh = true;
        }

        if (!doRefresh)
        {
            Date lastDate = new Date(lastStartupTime);
            Date nowDate = new Date(currentTime);

            // Date.getDay() is the day of the week (0 = Sunday), so this compares weekdays, not
            // calendar dates.
            if (nowDate.getDay() != lastDate.getDay())
                doRefresh = true;
        }

        Logger.infoFormatted("CarrierProvider", "callAppStartup() diff=%d interval=%d " +
                "lastStartupTime=%d doRefresh=%b", diff, APP_STARTUP_INTERVAL, lastStartupTime,
                doRefresh);

        if (doRefresh)
        {
            // lastStartupTime advances only when validation reports an updated subscription;
            // otherwise the next appStart is measured against the old baseline again.
            if (validateActiveSubscription(true))
                lastStartupTime = currentTime;
        }
    }

    /**
     * Does nothing until the SDK is initialized. The solution fetch runs on an IO thread and any
     * Throwable is only logged, so the caller neither waits for nor sees its result.
     */
    private void fetchDualSimSolution()
    {
        Logger.infoFormatted("CarrierProvider", "fetchDualSimSolution() tmsdkInited=%b",
                tmsdkInited);

        if (!tmsdkInited)
            return;

        ThreadManager.getInstance().postIoTask(new Runnable()
        {
            @Override
            public void run()
            {
                long current = System.currentTimeMillis();

                try
                {
                    PhoneAdapterUtil.fetchSoluAndSave();

                    boolean isAdapter = DualSimManager.getSinglgInstance().isAdapter();

                    Logger.infoFormatted("CarrierProvider", "fetchDualSimSolution() " +
                            "elapsed %d ms ( isAdapter = %b )", System.currentTimeMillis() -
                            current, isAdapter);
                }
                catch (Throwable e)
                {
                    Logger.errorWithStack("CarrierProvider", e);
                }
            }
        });
    }

    /**
     * Forces a refresh with loading; a null subscriber, when none is active, is ignored.
     */
    private void refreshSubscription(CarrierSubscriber subService)
    {
        if (subService != null)
            subService.refreshSubscription2(true);
    }

    /**
     * Double-checked on the static flag, so only the first caller per process reports. The SIM
     * count is the size of the SDK's available-slot list, or 0 when the list is null. A count of 0
     * while TelephonyManager reports a ready SIM becomes -1. Example: a null list with
     * SIM_STATE_READY reports imsiCount -1, with isDual taken from the SDK.
     */
    private void reportSimState(ISimInterface iSimI) {
        if(!simReportSent) {
            synchronized (CarrierProvider.class) {
                if(!simReportSent) {
                    simReportSent = true;
                    ArrayList<Integer> simList = iSimI.getAvailableSimPosList(context);
                    String size;
                    if(simList == null) {
                        size = "0";
                    } else {
                        size = Integer.toString(simList.size());
                    }
                    if("0".equals(size)) {
                        try {
                            TelephonyManager tm = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            int simState = tm.getSimState();
                            if (simState == TelephonyManager.SIM_STATE_READY) {
                                size = "-1";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CarrierFacade
                            .report("carrier_get_imsi", "isDual", iSimI.isDual() ? "1" : "0", "imsiCount", size);
                }
            }
        }
    }

    /**
     * Reads the default subscriber ID from TelephonyManager and never returns null. A missing
     * context, a null ID or a thrown exception all yield an empty string. An empty result together
     * with a ready SIM sends a report, once per instance.
     */
    private String getOldImsi()
    {
        boolean simReady = false;
        String imsi = null;

        if (context != null)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null)
                {
                    simReady = tm.getSimState() ==
                            TelephonyManager.SIM_STATE_READY;

                    imsi = tm.getSubscriberId();
                }
            }
            catch (Throwable e)
            {
                Logger.errorWithStack("CarrierProvider", e);
            }
        }

        if (imsi == null)
            imsi = "";

        Logger.infoFormatted("CarrierProvider", "getOldIMSI() imsi=%s simReady=%b", imsi, simReady);

        if (imsi.length() == 0 && simReady && !cannotGetImsiReported)
        {
            cannotGetImsiReported = true;

            CarrierFacade.report("carrier_cannot_get_sim_imsi", (String[]) null);
        }

        return imsi;
    }

    /**
     * Returns the IMSI of the SIM carrying mobile data, and never returns null. Each source is
     * tried only if the previous one gave nothing: the subscription API when available, then the
     * dual-SIM SDK when context, SDK init and CarrierFacade.isReady() all allow it, then
     * getOldImsi. When that last fallback succeeds although the SDK path was allowed,
     * fromOldImsi[0] is set and a one-time mismatch report is sent.
     */
    private String getActiveImsi(boolean[] fromOldImsi)
    {
        String imsi = null;
        String imsiCount = null;
        boolean isAdapter = false;

        int activeSlot = -100;

        boolean enableTMSDK = CarrierFacade.isReady();
        boolean enableAlterImsi = context != null && tmsdkInited && enableTMSDK;

        if (AppContext.hasSubscriptionApi())
        {
            imsi = getNougatImsi(true);
        }

        if ((TextUtils.isEmpty(imsi)) && enableAlterImsi)
        {
            try
            {
                ISimInterface simI = DualSimManager.getSinglgInstance();

                activeSlot = simI.getActiveDataTrafficSimID(context);

                isAdapter = simI.isAdapter();

                // The SDK's IMSI is used only on adapted devices; otherwise imsi stays empty and
                // the fallback runs.
                if (isAdapter)
                    imsi = simI.getIMSI(activeSlot, context);

                ArrayList<Integer> getIMSIList = simI.getAvailableSimPosList(context);

                // -1 marks a null slot list here, unlike reportSimState, which counts a null list
                // as 0.
                imsiCount = getIMSIList == null ? "-1" : Integer.toString(getIMSIList.size());

                reportSimState(simI);
            }
            catch (Throwable e)
            {
                Logger.errorWithStack("CarrierProvider", e);
            }
        }

        // The fifteen-zero value is treated like an empty result and goes to the fallback as well.
        if (TextUtils.isEmpty(imsi) || "000000000000000".equals(imsi))
        {
            Logger.infoFormatted("CarrierProvider",
                    "getActiveIMSI() is invalid. tmsdkInited=%b  enableTMSDK=%b " +
                            "Got IMSI=%s, isAdapter=%b, activeSlot=%d, tmsdkGuid=%s",
                    tmsdkInited, enableTMSDK, imsi, isAdapter, activeSlot, tmsdkGuid);

            imsi = getOldImsi();

            if (!TextUtils.isEmpty(imsi))
            {
                if (enableAlterImsi)
                {
                    if (fromOldImsi != null && fromOldImsi.length > 0)
                        fromOldImsi[0] = true;

                    if (!sgSdkWrongReported)
                    {
                        sgSdkWrongReported = true;

                        CarrierFacade.report("carrier_sg_sdk_wrong",
                                "isDual", isAdapter ? "1" : "0",
                                "activeSlot", String.valueOf(activeSlot),
                                "imsiCount", imsiCount);
                    }
                }
            }
        }

        return imsi;
    }

    /**
     * Calls TelephonyManager.getSubscriberId(int) by reflection with the subscription's ID.
     * Returns null for a null info, or when the lookup or the invoke throws. The Method is cached
     * in a volatile field, so concurrent first calls may each look it up and store the same
     * method.
     */
    @TargetApi(22)
    private String getSubscriptionInfoImsi(SubscriptionInfo info)
    {
        String imsi = null;

        if (info != null)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);

                if (getSubscriptionIdMethod == null)
                {
                    Class<?> clazz = TelephonyManager.class;
                    getSubscriptionIdMethod = clazz.getDeclaredMethod("getSubscriberId", int.class);
                }

                imsi = (String) getSubscriptionIdMethod.invoke(tm, info.getSubscriptionId());
            }
            catch (Exception e)
            {
                Logger.errorWithStack("CarrierProvider", e);
            }
        }

        Logger.infoJoined("CarrierProvider", "getSubscriptionInfoIMSI(info=",
                info, ") imsi=", imsi, ", getSubscriptionIdMethod=",
                getSubscriptionIdMethod);
        return imsi;
    }

    /**
     * Picks one active subscription relative to the default data subscription ID: with dataSim,
     * the first whose ID equals it; otherwise the first whose ID differs. Example: IDs 1 and 2
     * with default data ID 2 give ID 2 for true and ID 1 for false. A null list, a failed list
     * read or no match leaves foundInfo null, and the result is then null.
     */
    @TargetApi(24)
    private String getNougatImsi(boolean dataSim)
    {
        SubscriptionInfo foundInfo = null;
        int infoListSize = -1;

        SubscriptionManager manager = SubscriptionManager.from(context);

        int defaultSubId = SubscriptionManager.getDefaultDataSubscriptionId();

        List<SubscriptionInfo> infoList = null;
        try {
            infoList = manager.getActiveSubscriptionInfoList();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (infoList != null)
        {
            infoListSize = infoList.size();

            for (int i = 0; i < infoListSize; i ++)
            {
                SubscriptionInfo info = infoList.get(i);

                if (info != null)
                {
                    if (dataSim
                            && info.getSubscriptionId() == defaultSubId)
                    {
                        foundInfo = info;
                        break;
                    }
                    else
                    {
                        if (!dataSim
                                && info.getSubscriptionId() != defaultSubId)
                        {
                            foundInfo = info;
                            break;
                        }
                    }
                }
            }
        }

        Logger.infoJoined("CarrierProvider", "getNougatImsi(dataSim=", dataSim, ") infoListSize=",
                infoListSize, ", defaultDataSubId=", defaultSubId, ", foundInfo=", foundInfo);

        return getSubscriptionInfoImsi(foundInfo);
    }

    /**
     * Synchronized entry used by call and the network callbacks; showLoading is passed through
     * unchanged.
     */
    private synchronized void validateSubscription(boolean showLoading)
    {
        validateActiveSubscription(showLoading);
    }

    /**
     * Chooses a subscriber for the IMSI. The dual path needs context, SDK init,
     * CarrierFacade.isReady(), a non-fallback IMSI and an SDK report of a dual-SIM device. On that
     * path the IMSI picks UnicomCarrierService, TelcomCarrierService or CarrierMobileService,
     * checked in that order, each skipped when its flag is true, and no match returns null.
     * Otherwise a PotentialCarrierService gets the IMSI and all three flags. Each subscriber
     * created has this provider as its state listener.
     */
    private CarrierSubscriber createServiceInterface(String imsi, boolean isOldImsi)
    {
        CarrierSubscriber imsiService = null;

        boolean unicomShutdown = CarrierFacade.isAvailable();
        boolean telcomShutdown = CarrierFacade.isSupported();
        boolean mobileShutdown = CarrierFacade.isOnline();

        boolean enableTMSDK = CarrierFacade.isReady();

        boolean nowDual = false;

        boolean useDual = context != null && tmsdkInited && !isOldImsi && enableTMSDK;

        if (useDual)
        {
            try
            {
                // An SDK failure leaves nowDual false, so the PotentialCarrierService path is
                // taken.
                nowDual = DualSimManager.getSinglgInstance().isDual();
            }
            catch (Throwable e)
            {
                Logger.errorWithStack("CarrierProvider", e);
            }
        }

        Logger.infoFormatted("CarrierProvider", "createServiceInterface(imsi=%s, " +
                        "oldImsi=%b)  unicomShutdown=%b  telcomShutdown=%b  mobileShutdown=%b  " +
                        "tmsdkInited=%b  enableTMSDK=%b  nowDual=%b", imsi, isOldImsi,
                unicomShutdown, telcomShutdown, mobileShutdown, tmsdkInited, enableTMSDK, nowDual);

        if (nowDual)
        {
            if (!unicomShutdown && UnicomCarrierService.hasUnicomImsiHead2(imsi))
            {
                imsiService = new UnicomCarrierService(imsi);
                imsiService.setListener(this);
            }
            else if (!telcomShutdown && TelcomCarrierService.hasTelcomImsiHead2(imsi))
            {
                imsiService = new TelcomCarrierService(imsi);
                imsiService.setListener(this);
            }
            else if (!mobileShutdown && CarrierMobileService.isMobileImsi(imsi))
            {
                imsiService = new CarrierMobileService(imsi);
                imsiService.setListener(this);
            }
        }
        else
        {
            imsiService = new PotentialCarrierService(imsi, unicomShutdown, telcomShutdown,
                    mobileShutdown);

            imsiService.setListener(this);
        }

        return imsiService;
    }

    /**
     * Reconciles activeService with the current data-SIM IMSI. With the same IMSI and an unchanged
     * config, the existing subscriber refreshes, with loading only if showLoading. Otherwise a new
     * subscriber replaces the old one; the old one gets takeBreak2, and the new one is marked
     * active, broadcast, and refreshed with loading forced on. Returns whether the refresh
     * reported an update, and false whenever no subscriber remains.
     */
    private synchronized boolean validateActiveSubscription(boolean showLoading)
    {
        String imsi;

        boolean[] fromOldImsi = new boolean[1];

        boolean haveService = false;
        boolean subscriptionUpdated = false;

        imsi = getActiveImsi(fromOldImsi);

        Logger.infoFormatted("CarrierProvider", "validateActiveSubscription(force=%b) imsi=%s " +
                "fromOldImsi=%b", showLoading, imsi, fromOldImsi[0]);

        // getActiveImsi never returns null; an empty IMSI goes straight to dropping the current
        // subscriber.
        if (imsi.length() > 0)
        {
            if (activeService != null &&
                    imsi.equals(activeService.getImsi()) &&
                    !activeService.isConfigChanged())
            {
                subscriptionUpdated = activeService.refreshSubscription2(showLoading);
                haveService = true;
            }
            else
            {
                CarrierSubscriber newService = createServiceInterface(imsi, fromOldImsi[0]);

                // If no subscriber matches, which only happens on the dual-SIM path, haveService
                // stays false and the old subscriber is dropped below.
                if (newService != null)
                {
                    if (activeService != null)
                        activeService.takeBreak2();

                    activeService = newService;
                    activeService.setActiveSim(true);

                    // Listeners hear of the new subscription before its refresh starts.
                    notifyCallback(true, activeService.getSubscription());

                    subscriptionUpdated = activeService.refreshSubscription2(true);

                    haveService = true;
                }
            }
        }

        // Without an IMSI or a matching carrier service, the previous service is dropped
        CarrierSubscriber lastService = activeService;

        // The field is cleared before the old subscriber is stopped, and listeners are then told
        // that there is no subscription.
        if (!haveService && lastService != null)
        {
            activeService = null;

            lastService.takeBreak2();

            notifyCallback(true, null);
        }

        Logger.infoFormatted("CarrierProvider", "validateActiveSubscription() = %b; %s " +
                        "mActiveCarrierService=%s", subscriptionUpdated, haveService ? "" : "NOT FOUND",
                lastService != null ? lastService.getLogTag() : null);

        return subscriptionUpdated;
    }

    /**
     * Called for a new connection. Only a mobile connection revalidates, and without a loading
     * state.
     */
    @Override
    public void register(NetworkState state)
    {
        Logger.infoFormatted("CarrierProvider", "onConnected(isMobile=%b)", state.isMobile());

        if (state.isMobile())
        {
            validateSubscription(false);
        }
    }

    /**
     * Disconnects are only logged; the current subscriber is kept.
     */
    @Override
    public void unregister(NetworkState oldState)
    {
        Logger.infoFormatted("CarrierProvider", "onDisconnected(isMobile=%b)", oldState.isMobile());
    }

    /**
     * Same rule as register, judged on the new state.
     */
    @Override
    public void registerPair(NetworkState oldState, NetworkState newState)
    {
        Logger.infoFormatted("CarrierProvider", "onConnectivityChanged(isMobile=%b)",
                newState.isMobile());

        if (newState.isMobile())
        {
            validateSubscription(false);
        }
    }

    /**
     * Only active changes are broadcast. A null subscription is sent as not valid with an empty
     * operator name.
     */
    private void notifyCallback(boolean active, CarrierSubscription newSub)
    {
        String operatorName = "";
        boolean isValid = false;

        if (newSub != null)
        {
            isValid = newSub.isValid();

            operatorName = newSub.getOperatorName();
            if (operatorName == null)
                operatorName = "";
        }

        Logger.infoFormatted("CarrierProvider", "callback() active=%b sub=%s", active, newSub);

        if (active)
        {
            CarrierUtils.notifyCarrierChange2(context, "active", isValid, operatorName);
        }
    }


    /**
     * Forwards a subscriber's state change only when its IMSI equals the active subscriber's. With
     * no active subscriber the active IMSI is empty, so callbacks from a subscriber with a
     * different IMSI are not broadcast.
     */
    @Override
    public void onStateChanged(CarrierSubscriber googleSub, boolean validated)
    {
        String activeImsi = "";

        CarrierSubscriber activeSub = activeService;

        if (activeSub != null)
            activeImsi = activeSub.getImsi();

        String googleImsi = googleSub.getImsi();
        boolean active = TextUtils.equals(activeImsi, googleImsi);

        Logger.infoFormatted("CarrierProvider",
                "onRefreshSubscriptionFinish(service=%s, serviceIMSI=%s, changed=%b) active=%b " +
                        "| activeIMSI=%s", googleSub, googleImsi, validated, active, activeImsi);

        if (active)
        {
            notifyCallback(true, googleSub.getSubscription());
        }
    }
}
