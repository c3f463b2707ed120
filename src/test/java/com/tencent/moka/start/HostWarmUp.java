package com.tencent.moka.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;

import okhttp3.OkHttpClient;

/**
 * The host's part before the app's threads start. ThreadManager runs the app's tasks on threads that ask
 * for a 64 KB stack (the VM gives them its least: 136 KB on x86-64, most of it kept free for the VM's
 * own and native code). Loading a class through Robolectric's class loader (instrumenting it if it is
 * Android's), initialising a shadow and linking the method handles of its calls take more than that
 * while the JIT hasn't compiled that code yet, as on a loaded machine; a StackOverflowError in a static
 * initialiser leaves the class unusable for the rest of the run. So the Android calls that the app
 * first makes on those threads are made here once, on the main thread, and the classes those threads
 * run are loaded here (not initialised: that stays the app's). Once a JVM.
 */
public final class HostWarmUp {

    /** Where the code that runs on the app's threads lives: the app's own, its stand-ins', Fresco's, OkHttp's. */
    private static final String[] PACKAGES = {"com/tencent/", "com/qq/", "dualsim/", "tmsdk/", "com/facebook/", "okhttp3/", "okio/"};

    private static boolean done;

    private HostWarmUp() {
    }

    public static synchronized void run(Application app) {
        if (done) {
            return;
        }
        done = true;
        // DeviceInfo (the android id, the phone's ids), GuidManager, GUIDProvider, TimeProvider
        ContentResolver resolver = app.getContentResolver();
        Settings.System.getString(resolver, Settings.Secure.ANDROID_ID);
        Settings.System.putString(resolver, "host_warm_up", "1");
        app.getSystemService(Context.TELEPHONY_SERVICE);
        Uri uri = new Uri.Builder().scheme("content").authority("host.warmup").appendPath("a").build();
        Uri.parse(uri.toString()).getPathSegments();
        resolver.call(uri, "warmUp", null, null);
        ContentObserver observer = new ContentObserver(null) {
        };
        resolver.registerContentObserver(uri, false, observer);
        resolver.notifyChange(uri, null);
        resolver.unregisterContentObserver(observer);

        // RouteBridge and HttpRequestTask: the wake lock around each request, the proxy check, the error log
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HostWarmUp");
        lock.acquire();
        if (lock.isHeld()) {
            lock.release();
        }
        app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        Log.getStackTraceString(new Throwable());
        try {
            new JSONObject("{\"a\":[1]}").put("b", 2).getJSONArray("a").getInt(0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        // DataLoader's delayed notifications, MokaLog's flush broadcast, LoginServiceClient's bind, an
        // activity started from a background task (the host takes these two back: it starts neither)
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable nothing = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.postDelayed(nothing, 1);
        handler.removeCallbacks(nothing);
        app.sendBroadcast(new Intent("com.tencent.moka.start.HOST_WARM_UP"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent bind = new Intent().setClassName(app, HostWarmUp.class.getName());
        app.bindService(bind, connection, Context.BIND_AUTO_CREATE);
        app.unbindService(connection);
        if (bind.filterEquals(shadowOf(app).peekNextStartedService())) {
            shadowOf(app).getNextStartedService();
        }
        Intent start = new Intent().setClassName(app, HostWarmUp.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(start);
        if (start.filterEquals(shadowOf(app).peekNextStartedActivity())) {
            shadowOf(app).getNextStartedActivity();
        }

        // LoginServiceImpl's alarms and callbacks
        PendingIntent alarm = PendingIntent.getBroadcast(app, 0, new Intent("com.tencent.moka.start.HOST_WARM_UP"),
                PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        alarm.cancel();
        new RemoteCallbackList<IInterface>().kill();

        // the preferences the carrier service and the login module write from their threads
        SharedPreferences prefs = app.getSharedPreferences("host_warm_up", Context.MODE_PRIVATE);
        prefs.edit().putInt("n", 1).apply();
        prefs.edit().putInt("n", 2).commit();

        // VideoCacheDatabase, SystemCacheManager
        new StatFs(app.getCacheDir().getPath()).getAvailableBytes();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, "host_warm_up.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE t (k TEXT, n INTEGER, f REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("k", "a");
        values.put("n", 1L);
        values.put("f", 1f);
        db.insert("t", null, values);
        Cursor cursor = db.rawQuery("SELECT k, n, f FROM t WHERE k = ?", new String[]{"a"});
        while (cursor.moveToNext()) {
            cursor.getString(0);
            cursor.getLong(1);
            cursor.getFloat(2);
        }
        cursor.close();
        helper.close();
        app.deleteDatabase("host_warm_up.db");

        // the image loader's and BitmapUtils' bitmap copies, scales and compression
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap copy = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(source, 0, 0, null);
        Bitmap.createScaledBitmap(source, 2, 2, true);
        source.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream());

        // ClientFactory's OkHttp client: its platform (Conscrypt) and TLS set-up
        new OkHttpClient();
        try {
            for (String pkg : PACKAGES) {
                loadClasses(pkg);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads every class of the package and the packages below it, from the app's class directory and jars. */
    private static void loadClasses(String pkg) throws IOException {
        ClassLoader loader = HostWarmUp.class.getClassLoader();
        String host = loader.getResource(HostWarmUp.class.getName().replace('.', '/') + ".class").toString();
        Set<String> names = new LinkedHashSet<String>();
        Enumeration<URL> roots = loader.getResources(pkg);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (host.startsWith(root.toString())) {
                continue; // the tests' and the host's own classes
            }
            if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(pkg)) {
                        names.add(name);
                    }
                }
            } else if ("file".equals(root.getProtocol())) {
                String base = root.getPath().substring(0, root.getPath().length() - pkg.length());
                List<File> todo = new ArrayList<File>();
                todo.add(new File(root.getPath()));
                while (!todo.isEmpty()) {
                    File file = todo.remove(todo.size() - 1);
                    File[] children = file.listFiles();
                    if (children != null) {
                        todo.addAll(Arrays.asList(children));
                    } else {
                        names.add(file.getPath().substring(base.length()));
                    }
                }
            }
        }
        for (String name : names) {
            if (name.endsWith(".class")) {
                try {
                    Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    // a class that doesn't load here fails the same way where the app uses it
                }
            }
        }
    }
}
