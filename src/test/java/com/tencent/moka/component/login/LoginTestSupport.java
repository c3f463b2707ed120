package com.tencent.moka.component.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.moka.R;
import com.tencent.moka.component.login.ui.LoginActivity;
import com.tencent.moka.init.TaskExecutor;
import com.tencent.open.QQAppStandInActivity;
import com.tencent.qqlive.modules.login.qqlogin.QQFastEntryActivity;
import com.tencent.qqlive.modules.login.service.LoginProvider;
import com.tencent.qqlive.modules.login.service.LoginService;
import com.tencent.qqlive.oneprefs.OnePreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test set-up for login under Robolectric (the test application points the app at the stand-in server): fresh
 * login singletons for the test's application, the module's provider and bound service, and a QQ login played through
 * LoginActivity and the QQ app stand-in.
 */
public final class LoginTestSupport {
    private LoginTestSupport() {
    }

    /**
     * Rebuilds the login singletons (they keep the Context of an earlier test's application), registers the provider,
     * connects the login service, and makes the device's QQ account the given uin.
     */
    public static void setUp(String qqUin) throws Exception {
        // Work an earlier login left on the main thread runs first, against the old login objects.
        shadowOf(Looper.getMainLooper()).idle();
        // The app's start-up tasks make the login singletons on the init threads; a loaded machine may still run them.
        Field pool = TaskExecutor.class.getDeclaredField("executor");
        pool.setAccessible(true);
        ThreadPoolExecutor init = (ThreadPoolExecutor) pool.get(null);
        waitFor(() -> init.getCompletedTaskCount() == init.getTaskCount());
        clearInstances("com.tencent.moka.component.login.LoginManager",
                "com.tencent.qqlive.modules.login.LoginManager",
                "com.tencent.qqlive.modules.login.service.LoginServiceClient",
                "com.tencent.qqlive.modules.login.service.LoginServiceImpl",
                "com.tencent.qqlive.modules.login.service.LoginSpConfig",
                "com.tencent.qqlive.modules.login.qqlogin.QQFastLoginManager",
                "com.tencent.qqlive.modules.login.wxfastlogin.WXFastLoginManager",
                "com.tencent.moka.share.WeixinShareManager");
        // Cached preferences keep the files of an earlier test's application.
        Field prefs = OnePreferencesManager.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LoginProvider.class, app.getPackageName() + ".login.provider");
        LoginService service = Robolectric.setupService(LoginService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LoginService.class),
                service.onBind(new Intent(app, LoginService.class)));
        // A client made while the provider and service were set up bound to the old service's binder.
        clearInstances("com.tencent.moka.component.login.LoginManager",
                "com.tencent.qqlive.modules.login.LoginManager",
                "com.tencent.qqlive.modules.login.service.LoginServiceClient");
        app.getSharedPreferences("standin_qq_app", Context.MODE_PRIVATE).edit().putString("uin", qqUin).commit();
    }

    /** Drops the singleton ("instance") of each named class, so the next getInstance makes a new one. */
    private static void clearInstances(String... names) throws Exception {
        for (String name : names) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The first text view at or under view whose text contains text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The text of the last toast the app showed through ToastUtils (its own text view); toasts of other views, such as
     * the login gift's, which may come later from another thread, are passed over.
     */
    public static String latestToastText() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView text = shown.get(i).getView() == null ? null : shown.get(i).getView().findViewById(R.id.textview);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** Adds an installed app (WeChat com.tencent.mm, QQ com.tencent.mobileqq) to the device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "8.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps "log in with QQ" on a new LoginActivity and answers in the QQ app (log in, or back). */
    public static LoginActivity startQQLogin(boolean confirm) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_qq).performClick();
        Intent entryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQFastEntryActivity.class.getName(), entryIntent.getComponent().getClassName());
        answerQQApp(Robolectric.buildActivity(QQFastEntryActivity.class, entryIntent).setup().get(), confirm);
        return activity;
    }

    /** Logs in with QQ and waits until the app holds the account. */
    public static void loginWithQQ() throws Exception {
        startQQLogin(true);
        waitFor(() -> LoginManager.getInstance().isLogined());
    }

    /** Plays the QQ app that the caller opened for a result: confirms, or goes back. */
    public static void answerQQApp(Activity caller, boolean confirm) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        QQAppStandInActivity qq = Robolectric.buildActivity(QQAppStandInActivity.class, request.intent).setup().get();
        if (confirm) {
            ((ViewGroup) qq.findViewById(android.R.id.content)).getChildAt(0).performClick();
        } else {
            qq.onBackPressed();
        }
        shadowOf(caller).receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
    }

    /** Runs the main looper until the condition holds (at most a minute): the login path also runs on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
