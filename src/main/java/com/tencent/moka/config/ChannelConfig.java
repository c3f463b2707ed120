/*
 * Resolves the app's channel number and keeps it in one shared ChannelConfig. loadChannel starts a
 * background task that reads the first line of a firmware file under the system root, but only
 * when storage-read permission is granted. If that yields nothing, the task reads the bundled
 * asset channel.ini. A found value is stored in channelId and in preferences under CHANNEL_ID, and
 * a weakly held listener is then notified. getChannel can be called at any time: until a value is
 * known it takes the stored CHANNEL_ID, so it returns an earlier run's result or 51 before the
 * task finishes.
 */
package com.tencent.moka.config;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.permission.PermissionManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 渠道配置，包含获取渠道号。单例模式。
 * 数据源：优先读取设备内置渠道文件（/etc/firmChannel.ini），否则读取渠道信息文件（路径：/assets/channel.ini）。
 *
 * Channel Config, including channel id from package. Singleton Pattern.
 */
public class ChannelConfig {
    private static final String TAG = "ChannelConfig";

    //设备内置渠道配置文件
    private static String firmChannelPath = Environment.getRootDirectory() + "/etc/firmChannel.ini";

    private volatile static ChannelConfig instance = null;
    private ChannelConfig() { }

    /**
     * 获取实例
     * @return 实例
     */
    public static ChannelConfig getInstance() {
        // Double-checked locking; it relies on instance being volatile, so a thread that sees a
        // non-null reference also sees the fully built object.
        if (instance == null) {
            synchronized (ChannelConfig.class) {
                if (instance == null) {
                    instance = new ChannelConfig();
                }
            }
        }

        return instance;
    }

    /**
     * 渠道变更监听器
     */
    public interface ChannelListener {
        void onChannelReady();
    }

    /**
     * -1 marks "no channel known yet"; getChannel and the load task both test for it.
     */
    private int channelId = -1;
    private boolean loaded = false;
    /**
     * Held weakly, so the listener can be garbage collected without being released here; a cleared
     * reference just skips the callback.
     */
    private WeakReference<ChannelListener> listener;

    /**
     * 加载渠道（异步）
     */
    public void loadChannel() {
        new ChannelLoadTask().execute();
    }

    /**
     * 读取渠道号
     * @return 渠道号
     */
    public int getChannel() {
        // Uses the same lock as the task's write, so a read never interleaves with it; a value
        // taken from preferences stays until the task overwrites it with a file or asset value.
        synchronized (this) {
            if (channelId == -1)
                channelId = AppUtils.getInt("CHANNEL_ID", 51);

            return channelId;
        }
    }

    /**
     * 加载渠道号任务类
     */
    class ChannelLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the AsyncTask worker thread, so onChannelReady is called on that thread, not on
         * the main thread; a listener that touches views must switch threads itself.
         */
        protected Void doInBackground(Void... params) {

            int _channelId = -1;
            //优先读取设备内置渠道号
            if (PermissionManager.getInstance().hasPermission(MokaApplication.getInstance(), "android.permission.READ_EXTERNAL_STORAGE")) {
                _channelId = readFileChannel();
            }

            //没有内置渠道号时才读取本地包渠道号
            if (_channelId == -1) {
                _channelId = readAssetChannel();
            }

            // When neither source yields a value, channelId and the stored CHANNEL_ID stay
            // unchanged and no listener is called.
            if (_channelId == -1) {
                loaded = true;
            } else {
                synchronized (ChannelConfig.this) {
                    channelId = _channelId;
                }
                loaded = true;
                // Persisting here lets getChannel on a later start return this value before the
                // task has run again.
                AppUtils.putInt("CHANNEL_ID", channelId);
                synchronized (ChannelConfig.this) {
                    if (listener != null) {
                        ChannelListener listener = ChannelConfig.this.listener.get();
                        if (listener != null) {
                            listener.onChannelReady();
                        }
                    }
                }

                MokaLog.debug(TAG, "渠道号为:" + channelId);
            }
            return null;
        }
    }

    //从设备获取渠道号
    private int readFileChannel() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        int channel = -1;
        File file = new File(firmChannelPath);

        try {
            if (file.exists()) {
                inputStream = new FileInputStream(firmChannelPath);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                line = reader.readLine();
                // Only the first line is examined, and the value is the text after the first '='
                // in it; for "CHANNEL= 1234 " the string passed on is "1234" after trim.
                if (!AppUtils.isBlank(line) && line.contains("CHANNEL=")) {
                    line = line.substring(line.indexOf("=") + 1);
                    if (!AppUtils.isBlank(line)) {
                        channel = AppUtils.getIntPref(line.trim(), 51);
                    }
                }
            }

        } catch (IOException e) {
            MokaLog.logException(TAG, e);
        } finally {
            // Read and close errors are only logged; an exception before assignment leaves channel
            // at -1, so the caller falls back.
            try {
                if(inputStream!=null)
                    inputStream.close();
                if(reader!=null)
                    reader.close();
            } catch (IOException e) {
                MokaLog.logException(TAG, e);
            }
        }
        return channel;
    }


    //从本地包获取渠道号
    private int readAssetChannel() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        int channel = -1;

        try {
            AssetManager mAssetManager = MokaApplication.getInstance().getAssets();

            // open throws IOException when the asset is missing; that is caught below and the
            // method returns -1.
            inputStream = mAssetManager.open("channel.ini");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            line = reader.readLine();
            if (!AppUtils.isBlank(line) && line.contains("CHANNEL=")) {
                line = line.substring(line.indexOf("=") + 1);
                if (!AppUtils.isBlank(line)) {
                    channel = AppUtils.getIntPref(line.trim(), 51);
                }
            }

        } catch (IOException e) {
            MokaLog.logException(TAG, e);
        } finally {
            try {
                if(inputStream!=null)
                    inputStream.close();
                if(reader!=null)
                    reader.close();
            } catch (IOException e) {
                MokaLog.logException(TAG, e);
            }
        }
        return channel;
    }

}
