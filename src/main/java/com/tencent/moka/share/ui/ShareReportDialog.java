/*
 * Share dialog with an extra report button. getLayoutId swaps in a layout that contains the
 * button, the parent's onCreate inflates that layout, and this onCreate wires the button
 * afterwards.
 */
package com.tencent.moka.share.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.moka.R;

public class ShareReportDialog extends ShareIconDialog {

    private View reportButton;
    private ReportClickListener reportListener;

    public ShareReportDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate so that the button exists; this private initViews does not
        // override the parent's.
        initViews();
    }

    private void initViews() {
        reportButton = findViewById(R.id.share_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportListener != null) {
                    reportListener.onReportClick();
                }
                // Report taps close the dialog whether or not a listener is set.
                dismiss();
            }
        });
    }

    public void setReportListener(ReportClickListener reportListener) {
        this.reportListener = reportListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_icon_panel_with_report;
    }

    public interface ReportClickListener {
        void onReportClick();
    }

}
