package com.tencent.moka.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.ui.LoginDialogs;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.update.UpdateManager;
import com.tencent.moka.report.LogReporter;
import com.tencent.moka.report.LogUploader;
import com.tencent.moka.share.WeixinShareManager;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.setting.SettingTextItemView;
import com.tencent.qqlive.logger.LogExporter;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AboutFragment extends CommonFragment implements UpdateManager.StateListener {
    /**
     * Logo taps since the last reset. The runnable scheduled on the first tap sets it back to 0.
     */
    private int clickCount;
    private View rootView;
    /**
     * Stays null until bindUpdateManager runs in onResume. The version click handler uses it
     * without a null check.
     */
    private UpdateManager updateManager;
    private SettingTextItemView versionItem;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_about, container, false);
        initViews();
        return this.rootView;
    }

    private void initViews() {
        this.versionItem = (SettingTextItemView) this.rootView.findViewById(R.id.about_fragment_version);
        // The version shown is a fixed literal formatted into the version_num string, not read
        // from the installed package.
        this.versionItem.setDesc(AppUtils.getFormattedString(R.string.version_num, "1.2.0.180"));
        this.versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks are independent. The two toasts do not stop anything, and only
                // isUpdating() decides whether a new check starts.
                if (AboutFragment.this.updateManager.isUpdated()) {
                    ToastUtils.showToast(AboutFragment.this.getString(R.string.update_wait_moment));
                }
                if (AboutFragment.this.updateManager.isDownloading()) {
                    ToastUtils.showToast(AboutFragment.this.getString(R.string.update_downloading));
                }
                if (!AboutFragment.this.updateManager.isUpdating()) {
                    AboutFragment.this.checkForUpdate();
                }
            }
        });
        AppUIUtils.applyHintColor((TextView) this.rootView.findViewById(R.id.about_fragment_copyright));
        this.rootView.findViewById(R.id.image_about_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.onLogoClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bindUpdateManager();
    }

    @Override
    public void onUpdateStateChanged(int newState) {
        // Only state 2 is acted on, with the no-upgrade toast. Every other state is ignored.
        switch (newState) {
            case 2:
                ToastUtils.showToast(R.string.no_upgrade);
                return;
            default:
                return;
        }
    }

    private void bindUpdateManager() {
        // The null check makes binding happen once, so repeated onResume calls do not register the
        // listener twice.
        if (this.updateManager == null) {
            this.updateManager = UpdateManager.getInstance();
            this.updateManager.addListener(this);
        }
    }

    private void checkForUpdate() {
        this.updateManager.startAutoCheck(true);
    }

    // Five quick taps on the logo upload the log and share it as a zip file.
    private void onLogoClick() {
        // The reset is scheduled only on the first tap, so the window runs three seconds from that
        // tap. Taps at 0, 0.5, 1, 1.5 and 2 s reach a count of 5 and trigger the export. Five taps
        // spread over 4 s are reset at 3 s and never trigger it.
        if (this.clickCount == 0) {
            MokaApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AboutFragment.this.clickCount = 0;
                }
            }, 3000L);
        }
        this.clickCount++;
        // Fires on the fifth tap. clickCount is not reset here, so a sixth or seventh tap inside
        // the same window fires again.
        if (this.clickCount > 4) {
            Map<String, String> ext = new HashMap<>();
            ext.put("error", "MokaLog");
            // The log upload happens whether or not Weixin sharing is supported.
            LogUploader.upload(LogReporter.generateLogId(), 0, 0, ext);
            if (WeixinShareManager.getInstance().isWeixinSupported()) {
                // The loading dialog shown here is dismissed in the export callback whether or not
                // bytes came back, so a failed export with null bytes still hides it.
                LoginDialogs.showLoading(false);
                LogExporter.exportLogs(new LogExporter.ExportCallback() {
                    @Override
                    public void onResult(final byte[] bytes, Throwable throwable) {
                        if (bytes != null) {
                            // Writing the file and sharing it are moved onto an IO thread, off the
                            // export callback.
                            ThreadManager.getInstance().postIoTask(new Runnable() {
                                @Override
                                public void run() {
                                    // The zip is written to a fixed name, log.zip, in the app
                                    // cache directory.
                                    String logPath = FileUtil.getCacheDir() + "/log.zip";
                                    File logFile = new File(logPath);
                                    boolean logReady = false;
                                    try {
                                        logFile.createNewFile();
                                        logReady = FileUtil.writeBytes(logFile, bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // If the bytes were written to disk, the file is shared by
                                    // path. Otherwise the in-memory bytes are shared directly. In
                                    // both cases the caption is the app_log string formatted with
                                    // the QQ uin.
                                    if (logReady) {
                                        WeixinShareManager.getInstance().shareFile(null, logPath, AppUtils.getFormattedString(R.string.app_log, LoginManager.getInstance().getQQUin()));
                                    } else {
                                        WeixinShareManager.getInstance().shareFile(bytes, null, AppUtils.getFormattedString(R.string.app_log, LoginManager.getInstance().getQQUin()));
                                    }
                                    LoginDialogs.dismissLoading();
                                }
                            });
                        }
                        LoginDialogs.dismissLoading();
                    }
                }, true);
            }
        }
    }
}
