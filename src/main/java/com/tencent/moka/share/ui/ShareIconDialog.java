/*
 * Concrete share dialog. onCreate inflates the layout named by getLayoutId and wires the cancel
 * button and a CommonSharePanel to a ShareIconPanelAdapter. It then applies the bottom layout and
 * the cancel settings. The icon list comes from DefaultShareIconConfig and is rebuilt whenever
 * onVisibilityChanged toggles shareEnabled; since the flag starts false, the panel holds no icons
 * until onVisibilityChanged(true). Icon taps reach onShareItemClick, which asks the listener
 * whether to close. Exposure is reset on the first pre-draw and each time scrolling stops.
 */
package com.tencent.moka.share.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.WeakRefHolder;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享图标弹框
 */
public class ShareIconDialog extends BaseShareIconDialog implements View.OnClickListener,
        ShareItemClickListener {

    private ShareIconPanelAdapter adapter;

    private TextView titleView;

    private final String logTag = "ShareIconDialog";
    private boolean shareEnabled; //分享项是否显示
    private String[] reportKeys;
    private ArrayList<AKeyValue> reportData;
    private ExposureReporter exposureHelper;

    public ShareIconDialog(Activity activity) {
        // 1000 is passed as the scene when none is given.
        this(activity, 1000);
    }

    public ShareIconDialog(Activity activity, int scene) {
        super(activity, scene);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initViews, whose findViewById calls need the inflated
        // layout; subclasses change the layout only through getLayoutId.
        setContentView(getLayoutId());
        initViews();
        applyLayoutParams();
        configureCancel();
    }

    protected int getLayoutId() {
        return R.layout.dialog_share_icon_panel;
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.text_share_title);
        final CommonSharePanel sharePanel = (CommonSharePanel) findViewById(R.id.share_panel);
        // The dialog listens to itself, so the onCancel and onDismiss of BaseShareIconDialog run.
        setOnCancelListener(this);
        setOnDismissListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        adapter = new ShareIconPanelAdapter() {
            @Override
            public View createItemView(ViewGroup parent) {
                // Every item view is a ShareIconItem, so the 0 from getItemLayoutId is never
                // inflated. Report data is read at this point, so setReportData must come before
                // the views are created for the data to reach them.
                ShareIconItem item = new ShareIconItem(parent.getContext());
                item.setReportParams(reportData, reportKeys);
                return item;
            }

            @Override
            public int getItemLayoutId() {
                return 0;
            }

            @Override
            public boolean hasNameView() {
                return true;
            }

            @Override
            public int getNameViewId() {
                return R.id.text_icon_name;
            }

            @Override
            public int getIconViewId() {
                return R.id.image_btn_icon;
            }
        };
        adapter.setItems(buildShareItems());
        adapter.setClickListener(this);
        sharePanel.setAdapter(adapter);
        // Created after the adapter is set; resetExposure relies on this field, so it must not run
        // before initViews.
        exposureHelper = new ExposureReporter(sharePanel);
        sharePanel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state resets exposure, so this happens once when each scroll
                // stops.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resetExposure();
                }
            }
        });
        //add listener to handle exposure when dialog showed
        Window window = getWindow();
        if(window != null) {
            // Registered on the decor view so that exposure is reset when the dialog is first
            // about to draw.
            window.getDecorView().getViewTreeObserver().addOnPreDrawListener(new DialogPreDrawListener(this));
        }
    }

    private void resetExposure() {
        exposureHelper.onMoveDirection(0);
    }

    private List<ShareIcon> buildShareItems() {
        // Every with* call gets the same flag: true selects all five ids and false removes them,
        // which gives an empty list.
        return new DefaultShareIconConfig()
                .withWeixinFriend(shareEnabled)
                .withWeixinMoment(shareEnabled)
                .withQQ(shareEnabled)
                .withQzone(shareEnabled)
                .withCopy(shareEnabled)
                .build();
    }

    public void setReportData(ArrayList<AKeyValue> reportData, String... reportKeys) {
        this.reportData = reportData;
        this.reportKeys = reportKeys;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The icons are rebuilt only once the adapter exists; before onCreate the flag is just
        // stored for initViews to use.
        shareEnabled = visible;
        if (adapter != null) {
            adapter.setItems(buildShareItems());
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.share_cancel:
                // onCancelled is called here directly because dismiss() does not trigger the
                // cancel listener, so it runs once per button press.
                if (listener != null && listener instanceof ShareDialogCancelListener) {
                    ((ShareDialogCancelListener) listener).onCancelled();
                }
                if (isShowing()) {
                    dismiss();
                }

                MokaLog.debug(logTag,"cancel click");
                break;
        }
    }

    @Override
    public void onShareItemClick(ShareIcon item) {
        // The dialog stays open when there is no listener or when the listener returns false.
        if (listener != null && listener.onItemSelected(item.getId(), item)) {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    private static class DialogPreDrawListener extends WeakRefHolder<ShareIconDialog> implements ViewTreeObserver.OnPreDrawListener {
        protected DialogPreDrawListener(ShareIconDialog shareIconDialog) {
            super(shareIconDialog);
        }

        @Override
        public boolean onPreDraw() {
            ShareIconDialog dialog = getReferent();
            if(dialog != null) {
                dialog.resetExposure();
                Window window = dialog.getWindow();
                if(window != null) {
                    window.getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                }
            }
            // Returning false cancels that one frame. The listener removes itself after its first
            // call while the dialog and window still exist, so later frames draw.
            return false;
        }
    }
}
