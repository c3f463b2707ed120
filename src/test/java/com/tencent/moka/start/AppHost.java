package com.tencent.moka.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a device does for the app under Robolectric, and nothing of the app's own logic: it starts
 * the activities and services the app asks for (launch modes, CLEAR_TOP, NEW_TASK|CLEAR_TASK,
 * results), takes finished activities off the stack and resumes the one below, and runs the main
 * looper while letting the app's background threads run.
 */
public class AppHost {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean paused;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<Entry>();
    private final java.util.Map<String, Service> services = new java.util.LinkedHashMap<String, Service>();
    private ShadowActivity anyActivity;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<ShadowActivity.PermissionsRequest>();
    private Intent lastUnhandled;

    /**
     * Makes the app's services bindable: a bind to a service declared in the manifest reaches
     * that service's onBind, as on a device (Robolectric alone answers binds with no binder).
     * Must be made before the app's first activity starts.
     */
    public AppHost() {
        // this host has none of the app's native libraries: SoLoader (Fresco) loads none
        SoLoader.setInTestMode();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    Intent intent = new Intent().setClassName(app, serviceInfo.name);
                    Service service = service(intent);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                            new ComponentName(app, serviceInfo.name), service.onBind(intent));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds another app to the device, e.g. one the app shares to or signs in with. */
    public void installApp(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Puts a SIM of this IMSI in the phone (its operator: the IMSI's first five digits), or none (null). */
    public void insertSim(String imsi) {
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(
                (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE));
        phone.setSimState(imsi == null ? android.telephony.TelephonyManager.SIM_STATE_ABSENT
                : android.telephony.TelephonyManager.SIM_STATE_READY);
        phone.setSubscriberId(imsi);
        phone.setSimOperator(imsi == null ? "" : imsi.substring(0, 5));
        phone.setNetworkOperator(imsi == null ? "" : imsi.substring(0, 5));
    }

    /**
     * The system's installer takes the package that the app last handed to no app on this device
     * (as when the person taps Install): the package is added and PACKAGE_ADDED broadcast. Returns
     * its name, or null when that was no app's package.
     */
    public String installHandedPackage() {
        PackageInfo archive = lastUnhandled == null || lastUnhandled.getData() == null ? null
                : app.getPackageManager().getPackageArchiveInfo(lastUnhandled.getData().getPath(), 0);
        if (archive == null) {
            return null;
        }
        installApp(archive.packageName, archive.versionName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + archive.packageName)));
        settle();
        return archive.packageName;
    }

    /** Starts the launcher activity as the home screen would, and lets it settle. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        startActivity(intent, -1);
        settle();
        return top();
    }

    public Application app() {
        return app;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : stack) {
            list.add(e.activity());
        }
        return list;
    }

    /** The dialogs showing over the top activity, the one shown last at the end. */
    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && owner(d) == top()) {
                list.add(d);
            }
        }
        return list;
    }

    private static Activity owner(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public List<Toast> toasts() {
        return shadowOf(app).getShownToasts();
    }

    /** The text a toast shows (its own view's texts). */
    public static String toastText(Toast toast) {
        View view = toast.getView();
        if (view == null) {
            return String.valueOf(shadowOf(toast).getTextOfLatestToast());
        }
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString().trim();
    }

    /** The text of the toast shown last, or null. */
    public String lastToastText() {
        List<Toast> toasts = toasts();
        return toasts.isEmpty() ? null : toastText(toasts.get(toasts.size() - 1));
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append(' ');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** The view a touch goes to: the last showing dialog's window, else the top activity's. */
    public View frontWindow() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        }
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The permission request the system dialog shows now, or null (its activity is in request.first). */
    public android.util.Pair<Activity, ShadowActivity.PermissionsRequest> pendingPermission() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).activity();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                return android.util.Pair.create(activity, request);
            }
        }
        return null;
    }

    /** Answers the system permission dialog as the user would. */
    public void answerPermission(boolean allow) {
        android.util.Pair<Activity, ShadowActivity.PermissionsRequest> pending = pendingPermission();
        if (pending == null) {
            throw new IllegalStateException("no permission is being asked for");
        }
        ShadowActivity.PermissionsRequest request = pending.second;
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        pending.first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Sends an intent as another app or the system would (the app starts its own through Context). */
    public void startActivity(Intent intent) {
        startActivity(intent, -1);
        settle();
    }

    /**
     * Runs the main looper until nothing is due, handling the activities and services the app
     * started and finished meanwhile.
     */
    public void settle() {
        for (int round = 0; round < 10000; round++) {
            ShadowLooper.idleMainLooper();
            if (startRequested() || startServices() || reapFinished()) {
                continue;
            }
            return;
        }
        throw new IllegalStateException("the app keeps starting or finishing activities");
    }

    /**
     * Lets millis pass as on a device: the main looper's clock and the wall clock (which the app
     * reads with System.currentTimeMillis) move together, in 50 ms steps, while the app's
     * background threads run.
     */
    public void advance(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            long step = Math.min(50, end - SystemClock.uptimeMillis());
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(step));
            settle();
        }
        settle();
    }

    /**
     * Lets time pass as advance does until the condition holds, for what the app does on its
     * background threads (a loaded machine may take long): at most a minute. Returns whether it holds.
     */
    public boolean advanceUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            advance(50);
        }
        return condition.getAsBoolean();
    }

    /** Takes every activity down, as when the process ends. */
    public void close() {
        while (!stack.isEmpty()) {
            remove(stack.get(stack.size() - 1));
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    private boolean startRequested() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = anyActivity != null ? anyActivity.getNextStartedActivityForResult() : null;
            startActivity(intent, forResult != null ? forResult.requestCode : -1);
            started = true;
        }
        return started;
    }

    private boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent).onStartCommand(intent, 0, services.size());
            started = true;
        }
        return started;
    }

    private Service service(Intent intent) {
        String name = resolve(intent, true).getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("service class missing: " + name, e);
            }
            services.put(name, service);
        }
        return service;
    }

    private ComponentName resolve(Intent intent, boolean service) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        PackageManager pm = app.getPackageManager();
        ResolveInfo info = service ? pm.resolveService(intent, 0) : pm.resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("nothing on this device handles " + intent);
        }
        if (service) {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private void startActivity(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system's permission dialog: see pendingPermission()
        }
        if (intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null) {
            System.out.println("[host] no app on this device handles " + intent
                    + (intent.getData() != null ? " data=" + intent.getData() : ""));
            lastUnhandled = intent;
            return;
        }
        ComponentName name = resolve(intent, false);
        if (!name.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] intent for another app, not started: " + intent);
            return;
        }
        intent = new Intent(intent).setComponent(name);
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(name.getClassName()).asSubclass(Activity.class);
            launchMode = app.getPackageManager().getActivityInfo(name, 0).launchMode;
        } catch (Exception e) {
            throw new IllegalStateException("can't start " + name, e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1));
            }
        }
        Entry existing = null;
        for (Entry e : stack) {
            if (e.activity().getClass() == cls) {
                existing = e;
            }
        }
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean reuse = existing != null && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (singleTop && existing == stack.get(stack.size() - 1)));
        if (reuse) {
            while (stack.get(stack.size() - 1) != existing) {
                remove(stack.get(stack.size() - 1));
            }
            boolean recreate = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && launchMode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop;
            if (!recreate) {
                if (!existing.paused) {
                    existing.controller.pause();
                    existing.paused = true;
                }
                existing.controller.newIntent(intent);
                bringBack(existing);
                return;
            }
            remove(existing);
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.paused) {
            below.controller.pause();
            below.paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Entry entry = new Entry(controller, requestCode);
        stack.add(entry);
        controller.setup();
        anyActivity = shadowOf(controller.get());
        if (below != null && !below.stopped && !below.activity().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void bringBack(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        if (entry.paused) {
            entry.controller.resume();
            entry.paused = false;
        }
    }

    private boolean reapFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                Entry below = i > 0 ? stack.get(i - 1) : null;
                if (below != null && entry.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(entry.activity());
                    // The system hands the result over in a Parcel (a List extra comes back as an ArrayList).
                    Intent result = finished.getResultIntent();
                    if (result != null) {
                        Parcel parcel = Parcel.obtain();
                        result.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        result = Intent.CREATOR.createFromParcel(parcel);
                        parcel.recycle();
                    }
                    shadowOf(below.activity()).receiveResult(entry.activity().getIntent(), finished.getResultCode(),
                            result);
                }
                remove(entry);
                if (wasTop && below != null) {
                    bringBack(below);
                }
                return true;
            }
        }
        return false;
    }

    private void remove(Entry entry) {
        stack.remove(entry);
        if (!entry.paused) {
            entry.controller.pause();
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }
}
