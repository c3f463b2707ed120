/*
 * Settings screen with rows for clearing the cache, feedback, about, logout and a hidden debug
 * entry. The cache size is calculated asynchronously when the view is created, and
 * clearingInProgress stays true until that size arrives. While it is true, both a second
 * calculation and a clear are refused. Results come back through weak-reference callbacks that
 * drop them if the fragment has been collected. Logout asks for confirmation and then registers
 * the fragment as a login listener; every login outcome callback unregisters it again.
 */
package com.tencent.moka.fragment.setting;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.FeedbackManager;
import com.tencent.moka.action.SystemCacheManager;
import com.tencent.moka.activity.AboutActivity;
import com.tencent.moka.activity.DebugActivity;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.dialog.LoadingDialog;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileSizeFormatter;
import com.tencent.moka.utils.WeakRefHolder;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.setting.SettingTextItemView;

import java.util.Locale;

public class SettingFragment extends CommonFragment implements View.OnClickListener, LoginManager.LoginStateListener {
    private SettingTextItemView cacheItem;
    private LoadingDialog clearingDialog;
    /**
     * Set by refreshCacheSize and cleared by onCacheSizeLoaded. startClearCache only reads it.
     */
    private boolean clearingInProgress = false;
    private View rootView;

    /**
     * Forwards the computed size to onCacheSizeLoaded if the fragment is still referenced.
     */
    private static class CacheSizeCallback extends WeakRefHolder<SettingFragment> implements SystemCacheManager.SizeCallback {
        CacheSizeCallback(SettingFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSizeCalculated(long size) {
            SettingFragment fragment = getReferent();
            if (fragment != null) {
                fragment.onCacheSizeLoaded(size);
            }
        }
    }

    /**
     * Forwards the end of a cache clear to the fragment if it is still referenced.
     */
    private static class ClearCacheCallback extends WeakRefHolder<SettingFragment> implements SystemCacheManager.ClearCallback {
        ClearCacheCallback(SettingFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCacheCleared() {
            SettingFragment fragment = getReferent();
            if (fragment != null) {
                fragment.onCacheCleared();
            }
        }
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews();
        return this.rootView;
    }

    private void initViews() {
        initCacheItem();
        bindClick(R.id.setting_fragment_feedback);
        bindClick(R.id.setting_fragment_about);
        bindClick(R.id.setting_fragment_logout);
        initDebug();
    }

    private void initCacheItem() {
        this.cacheItem = (SettingTextItemView) this.rootView.findViewById(R.id.setting_fragment_clear_cache);
        this.cacheItem.setOnClickListener(this);
        // A loading placeholder is shown in NORMAL style until the size arrives. showCacheSize
        // then switches the row to SFR style.
        this.cacheItem.setInfo(AppUtils.getStringSafe(R.string.cache_loading));
        this.cacheItem.setInfoTextStyle("NORMAL");
        refreshCacheSize();
    }

    private void initDebug() {
        View debug = this.rootView.findViewById(R.id.setting_fragment_debug);
        debug.setOnClickListener(this);
        // The debug row always starts hidden here, although it already has its click listener.
        AppUIUtils.setViewVisible(debug, false);
    }

    private void bindClick(@IdRes int viewId) {
        this.rootView.findViewById(viewId).setOnClickListener(this);
    }

    private void refreshCacheSize() {
        if (!this.clearingInProgress) {
            this.clearingInProgress = true;
            SystemCacheManager.getInstance().calculateCacheSize(new CacheSizeCallback(this));
        }
    }

    void onCacheSizeLoaded(long size) {
        showCacheSize(size);
        this.clearingInProgress = false;
    }

    void onCacheCleared() {
        if (this.clearingDialog != null) {
            this.clearingDialog.dismiss();
        }
        // After a clear, the row shows a size of 0 instead of starting a new calculation.
        showCacheSize(0L);
        ToastUtils.showToast(R.string.clear_cache_finished, Gravity.CENTER, 0, 0);
    }

    private void showCacheSize(long size) {
        this.cacheItem.setInfo(FileSizeFormatter.formatFileSize(size));
        this.cacheItem.setInfoTextStyle("SFR");
    }

    @Override
    public void onClick(View v) {
        // Ids other than these five fall through without any action.
        switch (v.getId()) {
            case R.id.setting_fragment_about:
                AppUtils.startActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.setting_fragment_clear_cache:
                startClearCache();
                break;
            case R.id.setting_fragment_debug:
                AppUtils.startActivity(getActivity(), DebugActivity.class);
                break;
            case R.id.setting_fragment_feedback:
                ActionManager.openUrl(feedbackUrl(), getActivity());
                break;
            case R.id.setting_fragment_logout:
                logout();
                break;
        }
    }

    private void startClearCache() {
        if (!this.clearingInProgress) {
            SystemCacheManager.getInstance().clearCache(new ClearCacheCallback(this));
            // The dialog is dismissed in onCacheCleared, which runs only if the fragment is still
            // referenced when the clear ends.
            getClearingDialog().show();
        }
    }

    private LoadingDialog getClearingDialog() {
        if (this.clearingDialog == null) {
            this.clearingDialog = new LoadingDialog(getActivity(), AppUtils.getStringSafe(R.string.clearing_cache));
        }
        return this.clearingDialog;
    }

    private void logout() {
        DialogHelper.showCommonDialogByRes3(getActivity(), R.string.logout_warning_message, R.string.logout_confirm_message, R.string.logout_cancel_message, new DialogHelper.DialogClickAdapter() {
            @Override
            public void onPositive() {
                // The listener is added only after confirmation, just before logout. Each of the
                // three outcome callbacks removes it, so it observes only this logout flow.
                LoginManager.getInstance().addListener(SettingFragment.this);
                LoginManager.getInstance().logout();
            }
        });
    }

    private String feedbackUrl() {
        // The URL is formatted with the default locale from the app id, the colour hex f9285e and
        // the data from FeedbackManager.createData(). It is then wrapped by buildTxEditorUrl.
        return AppUtils.buildTxEditorUrl(String.format(Locale.getDefault(), "https://h5.aisee.qq.com/index?appId=%s&pid=1&color=%s&data=%s", new Object[]{"YOUR_AISEE_APP_ID", "f9285e", FeedbackManager.getInstance().createData()}));
    }

    @Override
    public void onLoginFinish(boolean isMain, int loginType, int errorCode, String errorMsg) {
        LoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onLogoutFinish(boolean isMain, int loginType, int errorCode) {
        // Only a logout of the main account closes the screen. The listener is removed either
        // way.
        if (isMain) {
            getActivity().finish();
        }
        LoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onLoginCancel(boolean isMain, int loginType) {
        LoginManager.getInstance().removeListener(this);
    }
}
