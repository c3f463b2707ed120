/*
 * Shows the device's videos in a gallery once read-external-storage permission is held, and plays
 * a picked video. On setup the permission is checked: if it is granted the album loads at once. If
 * not, an error tip is shown and, only while the page is dispatched as visible, the permission is
 * requested with a callback that loads the album on success. Because that request is skipped for a
 * page created hidden, onFragmentVisible repeats the check, at most once per instance. Tapping the
 * tip retries the same check, and a selected item with a non-empty URL and a positive size starts
 * playback through PlayHistory.
 */
package com.tencent.moka.fragment3;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.gesture.PlayHistory.HistoryItem;
import com.tencent.moka.helper.permission.PermissionManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.VideoGalleryView;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.moka.view.tipsview.CommonTipsView;

public class LocalVideoFragment extends BaseFragment implements VideoGalleryView.OnItemSelectListener {

    private CommonTipsView tipsView;
    private View rootView;
    private VideoGalleryView galleryView;
    /**
     * Set the first time onFragmentVisible finds the permission missing, so later visibility
     * changes trigger no further request from there.
     */
    private boolean permissionRequested = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album_material, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // The tips view must be bound first because checkPermissionAndLoad writes to it.
        initTipsView();
        galleryView = (VideoGalleryView) rootView.findViewById(R.id.view_video_gallery);
        galleryView.setOnItemClickListener(this);
        galleryView.setTabIndex(2);
        // Loading needs galleryView, so it runs only after the view is found and its listener is
        // set.
        checkPermissionAndLoad();
        MaterialRootLayout.addReachTopListener((RecyclerView) galleryView.getRefreshableView(), 0, 2, "MaterialAlbumFragment");

    }

    private void initTipsView() {
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_album);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps retry only when isTipShown reports true; otherwise they do nothing.
                if (tipsView.isTipShown()) {
                    checkPermissionAndLoad();
                }
            }
        });


    }

    private void checkPermissionAndLoad() {

        if (PermissionManager.getInstance().hasPermission((Context) getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            tipsView.setLoading(false);
            loadAlbum();
        } else {
            tipsView.showError(AppUtils.getStringSafe(R.string.material_album_error), R.drawable.image_red_tips);
            // The permission is requested only while shouldDispatchVisible is true. A hidden page
            // just shows the error tip without prompting and relies on onFragmentVisible to ask
            // later.
            if (shouldDispatchVisible()) {
                // The activity's current requested orientation is passed along with the request.
                PermissionManager.getInstance().requestPermissionWithOrientation(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, getActivity().getRequestedOrientation(), new PermissionManager.PermissionCallback() {
                    @Override
                    public void onPermissionResultCallback(String permission, boolean success, boolean wasRequested) {
                        if (success) {
                            tipsView.setLoading(false);
                            loadAlbum();
                        } else {
                            tipsView.showError(AppUtils.getStringSafe(R.string.material_album_error), R.drawable.image_red_tips);
                        }
                    }

                    @Override
                    public void onPermissionDeniedCallback(String permission) {
                        // On a denial a dialog with the storage tips text appears. Only the
                        // negative choice restores the error tip; the positive choice does nothing
                        // here.
                        PermissionManager.showPermissionDialogWithListener(getActivity(), AppUtils.getStringSafe(R.string.scan_local_video_storage_permission_deny_tips), new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {
                                tipsView.showError(AppUtils.getStringSafe(R.string.material_album_error), R.drawable.image_red_tips);
                            }
                        });
                    }
                });
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public boolean onItemSelected(String url, long size) {
        boolean success = true;
        if (!TextUtils.isEmpty(url) && size > 0) {

            HistoryItem historyItem = new HistoryItem();
            historyItem.key = url;
            historyItem.duration = size;

            PlayHistory.startPlayback(historyItem, 0);

        } else {
            ToastUtils.show(AppUtils.getStringSafe(R.string.load_failed));
            EventReporter.trackEventWithParams("local_video_read_failed", "err_msg", "url=" + url + " fileSize=" + size);
            success = false;
        }
        return success;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (galleryView != null) {
            // The reach-top state of the gallery list is rechecked each time the page becomes
            // visible.
            MaterialRootLayout.checkReachTop((RecyclerView) galleryView.getRefreshableView(), 0, 3, "MaterialAlbumFragment");
        }


        if (!permissionRequested && !PermissionManager.getInstance().hasPermission((Context) getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionRequested = true;
            checkPermissionAndLoad();
        }
    }

    /**
     * The ablumIdf argument is handed to the gallery as its topic id; it is null when there are no
     * arguments or the key is absent.
     */
    private void loadAlbum() {

        String ablumIdf = null;

        if (getArguments() != null){
            ablumIdf = getArguments().getString("ablumIdf");
        }
        galleryView.setTopicId(ablumIdf);
    }

    @Override
    public void onShow() {
        super.onShow();
        // galleryView is used without a null check, so onShow must come after onCreateView.
        galleryView.cancelExposureTask();
    }

    @Override
    public String getPageId() {
        return "MaterialLocal";
    }
}
