package com.tencent.moka.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: the stand-in server starts and the app is pointed at it, Robolectric creates
 * the application (MokaApplication, the host's warm-up first: StartApplication), the launcher
 * activity starts as on a device, then the steps
 * run in order. Run it with the ./start script; the steps
 * come in the system property start.steps (one step per line) or the file named by
 * start.stepsFile; with start.videos=true the device's camera folder holds three videos (12 s, 45 s,
 * 8 s); with start.store=true the app store offers the update; start.sim names the SIM's IMSI
 * (default 460011234560002, "none" for no SIM). Without steps it prints the screen, waits 2 s and
 * prints every activity.
 *
 * Steps:
 *   open NAME|CLASS|URL [key=value ...]  start an activity (simple or full class name) or send a VIEW intent
 *                                        for a URL (e.g. txeditor://video.example/VideoDetail?dataKey=f012&vid=v012);
 *                                        values may be typed: int:5, long:5, bool:true, clips:a.mp4@15000,b.mp4@3000
 *   click @id/NAME | text:TEXT           tap a view of the front window (a dialog if one shows)
 *   longclick TARGET                     long-press a view (or its list row)
 *   tap TARGET | doubletap TARGET        touch events at the view's centre, through the window's root
 *                                        (a view above it, or a parent, may take them)
 *   swipe TARGET DX DY                   a drag from the view's centre by DX, DY pixels over 300 ms, through
 *                                        the window's root (its parents may intercept it)
 *   scroll TARGET DY                     scroll the view by DY pixels (no fling)
 *   network wifi|mobile|none             the device's network; given first, before the app starts
 *   type @id/NAME TEXT                   set the text of a field
 *   back                                 press Back
 *   allow | deny                         answer the system's permission dialog
 *   install                              the system's installer installs the package the app handed it
 *   wait MILLIS                          let time pass (main looper and background threads)
 *   print [all]                          top activity, its view tree (all: every activity's, bottom first),
 *                                        dialogs, toasts shown since the last print, notifications showing
 *   log                                  warnings and errors logged since the last log step
 *   png FILE                             write the front window as a PNG
 *   files DIR                            the files in DIR of the app's storage (its files dir; DCIM/Moka: the
 *                                        album of a phone without an SD card), with their sizes
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    private AppHost host;
    private int toastsPrinted;
    private int logsPrinted;

    private static class AppExit extends SecurityException {
        final int status;

        AppExit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** The stand-in server starts first and the app is pointed at it, before the app is created. */
    @BeforeClass
    public static void startServer() {
        StandInServer server = StandInTestServer.ensureStarted();
        System.out.println("[start] stand-in server at " + server.getAddress());
        // with start.store the app store offers the update through itself
        server.getBackend().setStoreOffersUpdate(Boolean.getBoolean("start.store"));
    }

    @Test
    public void run() throws Exception {
        List<String> steps = readSteps();
        installExitGuard();
        try {
            System.out.println("[start] launching the app");
            host = new AppHost();
            // the phone has WeChat and QQ, which the app signs in and shares with
            host.installApp("com.tencent.mm", "8.0");
            host.installApp("com.tencent.mobileqq", "8.0");
            // a SIM: by default the stand-in's Unicom SIM without a free-flow order
            String sim = System.getProperty("start.sim", "");
            host.insertSim(sim.isEmpty() ? "460011234560002" : sim.equals("none") ? null : sim);
            if (Boolean.getBoolean("start.videos")) {
                // the camera folder holds three videos
                DeviceMedia.addVideo("clip1.mp4", 12000);
                DeviceMedia.addVideo("clip2.mp4", 45000);
                DeviceMedia.addVideo("clip3.mp4", 8000);
            }
            // network steps given first set the device up before the app starts
            while (!steps.isEmpty() && steps.get(0).startsWith("network ")) {
                System.out.println("[start] > " + steps.get(0));
                runStep(steps.remove(0));
            }
            host.launch();
            for (String step : steps) {
                System.out.println("[start] > " + step);
                runStep(step.trim());
            }
        } catch (AppExit exit) {
            System.out.println("[start] the app exited: " + exit.getMessage());
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null && !(cause instanceof AppExit)) {
                cause = cause.getCause();
            }
            if (cause instanceof AppExit) {
                System.out.println("[start] the app exited: " + cause.getMessage());
            } else {
                throw e;
            }
        } finally {
            // the test JVM ends with System.exit too
            try {
                System.setSecurityManager(null);
            } catch (UnsupportedOperationException e) {
                // never installed
            }
        }
    }

    private static List<String> readSteps() throws Exception {
        String text = System.getProperty("start.steps");
        String file = System.getProperty("start.stepsFile");
        if (file != null && !file.isEmpty()) {
            text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        List<String> steps = new ArrayList<String>();
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    steps.add(line.trim());
                }
            }
        }
        if (steps.isEmpty()) {
            steps.addAll(Arrays.asList("print", "wait 2000", "print all"));
        }
        return steps;
    }

    /** The app ends its process with System.exit; the host reports that instead of dying with it. */
    private static void installExitGuard() {
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    throw new AppExit(status);
                }
            });
        } catch (UnsupportedOperationException e) {
            System.out.println("[start] note: this JVM can't intercept System.exit");
        }
    }

    private void runStep(String step) throws Exception {
        String[] parts = step.split("\\s+", 2);
        String verb = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (verb) {
            case "open":
                open(rest);
                break;
            case "click":
                click(rest);
                break;
            case "longclick":
                longClick(rest);
                break;
            case "tap":
            case "doubletap":
                tap(find(rest), verb.equals("tap") ? 1 : 2);
                break;
            case "swipe":
            case "scroll": {
                // the target may hold spaces (text:...): the numbers are the last words
                String[] p = rest.split("\\s+");
                int n = verb.equals("swipe") ? 2 : 1;
                View view = find(rest.replaceAll("(\\s+-?\\d+){" + n + "}$", ""));
                int dy = Integer.parseInt(p[p.length - 1]);
                if (n == 2) {
                    swipe(view, Integer.parseInt(p[p.length - 2]), dy);
                } else {
                    view.scrollBy(0, dy);
                    host.settle();
                }
                break;
            }
            case "network":
                network(rest);
                break;
            case "type": {
                String[] p = rest.split("\\s+", 2);
                View view = find(p[0]);
                if (!(view instanceof TextView)) {
                    throw new IllegalArgumentException("not a text field: " + p[0]);
                }
                view.requestFocus();
                ((TextView) view).setText(p.length > 1 ? p[1] : "");
                host.settle();
                break;
            }
            case "back":
                back();
                break;
            case "allow":
            case "deny":
                host.answerPermission(verb.equals("allow"));
                break;
            case "install": {
                String installed = host.installHandedPackage();
                System.out.println(installed == null ? "[host] the installer was handed no app's package" : "[host] installed " + installed);
                break;
            }
            case "wait":
                host.advance(Long.parseLong(rest));
                break;
            case "print":
                print(rest.equals("all"));
                break;
            case "log":
                printLog();
                break;
            case "png":
                png(rest);
                break;
            case "files":
                files(rest);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void open(String args) throws Exception {
        String[] parts = args.split("\\s+");
        Intent intent;
        if (parts[0].contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent().setClassName(host.app(), activityClass(parts[0]));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (value.startsWith("int:")) {
                intent.putExtra(kv[0], Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("long:")) {
                intent.putExtra(kv[0], Long.parseLong(value.substring(5)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(value.substring(5)));
            } else if (value.startsWith("clips:")) {
                // a story's clips as the picker hands them on: device videos NAME@MS, comma-separated
                ArrayList<com.tencent.moka.data.VideoClipInfo> clips = new ArrayList<>();
                for (String clip : value.substring(6).split(",")) {
                    String[] nameMs = clip.split("@");
                    clips.add(new com.tencent.moka.data.FileVideoClipInfo(DeviceMedia.addVideo(nameMs[0], Long.parseLong(nameMs[1]))));
                }
                intent.putExtra(kv[0], clips);
            } else {
                intent.putExtra(kv[0], value);
            }
        }
        host.startActivity(intent);
    }

    private String activityClass(String name) throws Exception {
        if (name.contains(".")) {
            return name;
        }
        PackageInfo info = host.app().getPackageManager().getPackageInfo(host.app().getPackageName(),
                PackageManager.GET_ACTIVITIES);
        for (ActivityInfo activity : info.activities) {
            if (activity.name.endsWith("." + name)) {
                return activity.name;
            }
        }
        throw new IllegalArgumentException("no activity named " + name + " in the manifest");
    }

    private View find(String target) {
        View root = host.frontWindow();
        if (root == null) {
            throw new IllegalStateException("no window is showing");
        }
        View found;
        if (target.startsWith("@")) {
            String name = target.substring(target.indexOf('/') + 1);
            String pkg = target.startsWith("@android:") ? "android" : host.app().getPackageName();
            int id = host.app().getResources().getIdentifier(name, "id", pkg);
            if (id == 0) {
                throw new IllegalArgumentException("no id named " + target);
            }
            found = findById(root, id);
        } else if (target.startsWith("text:")) {
            String text = target.substring(5);
            found = findByText(root, text, true);
            if (found == null) {
                found = findByText(root, text, false);
            }
        } else {
            throw new IllegalArgumentException("a view is @id/NAME or text:TEXT, not " + target);
        }
        if (found == null) {
            throw new IllegalArgumentException("no visible view " + target + " on " + describeFront());
        }
        return found;
    }

    private static View findById(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findById(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findByText(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && (exact ? shown.toString().equals(text) : shown.toString().contains(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap lands on the view and goes to the nearest clickable view holding it, or a list row. */
    private void click(String target) {
        View view = find(target);
        View v = view;
        while (v != null) {
            // as on a device, a clickable view takes the tap before the list row holding it
            if (v.isClickable() || v.hasOnClickListeners()) {
                if (!v.isEnabled()) {
                    System.out.println("[start] " + target + " is disabled");
                    return;
                }
                v.performClick();
                host.settle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                host.settle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        System.out.println("[start] nothing clickable at " + target);
    }

    /** Like click: the nearest long-clickable view holding the target, else the list row's long press. */
    private void longClick(String target) {
        View v = find(target);
        while (v != null) {
            if (v.isLongClickable()) {
                v.performLongClick();
                host.settle();
                return;
            }
            if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                host.settle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        System.out.println("[start] nothing long-clickable at " + target);
    }

    /** Where the view's centre is in its window, which is where the window's root takes touches. */
    private static float[] centre(View root, View view) {
        int[] r = new int[2];
        int[] v = new int[2];
        root.getLocationInWindow(r);
        view.getLocationInWindow(v);
        return new float[]{v[0] - r[0] + view.getWidth() / 2f, v[1] - r[1] + view.getHeight() / 2f};
    }

    private static boolean touch(View root, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean taken = root.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /**
     * Taps 50 ms long, 100 ms apart, at the view's centre, through the window's root as a finger's;
     * then the double-tap timeout passes, so a single tap is told.
     */
    private void tap(View view, int times) {
        View root = host.frontWindow();
        float[] at = centre(root, view);
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                host.advance(100);
            }
            long down = SystemClock.uptimeMillis();
            touch(root, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
            host.advance(50);
            touch(root, MotionEvent.ACTION_UP, down, at[0], at[1]);
        }
        host.advance(350);
    }

    private void swipe(View view, int dx, int dy) {
        View root = host.frontWindow();
        float[] at = centre(root, view);
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
        for (int i = 1; i <= 10; i++) {
            host.advance(30);
            touch(root, MotionEvent.ACTION_MOVE, down, at[0] + dx * i / 10f, at[1] + dy * i / 10f);
        }
        touch(root, MotionEvent.ACTION_UP, down, at[0] + dx, at[1] + dy);
        host.settle();
    }

    /** Sets the device's active network and tells the app, as the system's broadcast does. */
    private void network(String kind) {
        NetworkInfo info;
        if (kind.equals("wifi")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                    0, true, NetworkInfo.State.CONNECTED);
        } else if (kind.equals("mobile")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                    TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        } else if (kind.equals("none")) {
            info = null;
        } else {
            throw new IllegalArgumentException("network is wifi, mobile or none, not " + kind);
        }
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    private void back() {
        List<Dialog> dialogs = host.dialogs();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!dialogs.isEmpty()) {
            Dialog dialog = dialogs.get(dialogs.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (host.top() != null) {
            host.top().dispatchKeyEvent(down);
            host.top().dispatchKeyEvent(up);
        }
        host.settle();
    }

    private String describeFront() {
        Activity top = host.top();
        return top == null ? "(no activity)" : top.getClass().getSimpleName()
                + (host.dialogs().isEmpty() ? "" : " + dialog");
    }

    private void print(boolean all) {
        StringBuilder out = new StringBuilder();
        List<String> names = new ArrayList<String>();
        for (Activity a : host.activities()) {
            names.add(a.getClass().getSimpleName());
        }
        Activity top = host.top();
        out.append("== screen: ").append(top == null ? "(none)" : top.getClass().getName())
                .append("   stack: ").append(names).append('\n');
        for (Activity activity : host.activities()) {
            if (activity == top || all) {
                if (all) {
                    out.append(activity == top ? "-- top: " : "-- below: ").append(activity.getClass().getName()).append('\n');
                }
                dump(activity.getWindow().getDecorView(), "  ", out);
            }
        }
        for (Dialog dialog : host.dialogs()) {
            out.append("== dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (host.pendingPermission() != null) {
            out.append("== permission dialog: ").append(Arrays.toString(host.pendingPermission().second.requestedPermissions))
                    .append(" (answer with allow or deny)\n");
        }
        List<Toast> toasts = host.toasts();
        for (int i = toastsPrinted; i < toasts.size(); i++) {
            out.append("== toast: ").append(AppHost.toastText(toasts.get(i))).append('\n');
        }
        toastsPrinted = toasts.size();
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("== notification:");
            if (n.contentView != null) {
                dumpTexts(n.contentView.apply(host.app(), new android.widget.FrameLayout(host.app())), out);
            } else {
                out.append(' ').append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(' ')
                        .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
            out.append('\n');
        }
        System.out.print(out);
    }

    private static void dumpTexts(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dumpTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" @").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view instanceof EditText && ((EditText) view).getHint() != null && ((EditText) view).getText().length() == 0) {
            line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        if (view.isSelected()) {
            line.append(" (selected)");
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        if (view.isClickable()) {
            line.append(" (clickable)");
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsPrinted; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.type >= android.util.Log.WARN) {
                System.out.println("[log] " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        logsPrinted = logs.size();
    }

    /** The files in dir of the app's storage (its files dir), with their sizes. */
    private void files(String dir) {
        File[] files = new File(host.app().getFilesDir(), dir).listFiles();
        System.out.println("== files in " + new File(host.app().getFilesDir(), dir) + ":" + (files == null || files.length == 0 ? " none" : ""));
        for (File file : files == null ? new File[0] : files) {
            System.out.println("  " + file.getName() + " " + file.length() + " bytes");
        }
    }

    private void png(String path) throws Exception {
        View root = host.top() != null ? host.top().getWindow().getDecorView() : null;
        if (root == null) {
            throw new IllegalStateException("no window is showing");
        }
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : host.dialogs()) {
            View decor = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(Math.max(0, (width - decor.getWidth()) / 2), Math.max(0, (height - decor.getHeight()) / 2));
            decor.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + path + " (" + width + "x" + height + ")");
    }
}
