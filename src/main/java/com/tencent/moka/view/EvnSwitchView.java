/*
 * Builds a row that shows the current server environment and the app version. When
 * ServerSwitchManager is present and enabled, a tap on the row opens a list dialog with three
 * environments. Picking a row stores its index in selectedEnv, passes it to setServerType,
 * refreshes the label and closes the dialog. envName turns an index into its label for both the
 * label and the dialog rows.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.dialog.ListDialog;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ServerSwitchManager;

public class EvnSwitchView extends LinearLayout {
    private TextView environmentText;
    private ListDialog envDialog;
    private ServerSwitchManager envConfig;
    private int selectedEnv;

    public EvnSwitchView(Context context) {
        super(context);
        initView(context);
    }

    public EvnSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EvnSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        environmentText = new TextView(context);
        environmentText.setTextColor(getResources().getColor(R.color.black));
        environmentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        environmentText.getPaint().setFakeBoldText(true);

        envConfig = ServerSwitchManager.getInstance();

        addView(environmentText);
        int d10 = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d10);
        environmentText.setPadding(AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32), d10, 0, d10);

        // Without an enabled manager the method stops here: the text view is added but gets no
        // text, no click handler and no dialog.
        if (envConfig == null || !envConfig.isEnabled()) {
            return;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the call if there is no dialog yet or it is already on screen.
                if (envDialog != null && !envDialog.isShowing()) {
                    envDialog.show();
                }
            }
        });

        // Taken from the manager so the current server is highlighted when the list first opens.
        selectedEnv = envConfig.getServerType();

        envDialog = new ListDialog(context, null, true);
        envDialog.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Matches the three labels in envName; positions 0 to 2 double as the server type
                // passed to setServerType.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return envName(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row is built fresh, so its highlight follows selectedEnv at the moment the
                // list draws.
                TextView item = new TextView(context);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                item.setPadding(30, 15, 15, 15);
                item.setTextColor(Color.BLACK);
                item.setText(envName(position));
                if (selectedEnv == position) {
                    item.setBackgroundColor(getResources().getColor(R.color.orange_gray));
                } else {
                    // Colour 0 is fully transparent, which clears a highlight left from an earlier
                    // selection.
                    item.setBackgroundColor(0);
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: the field is updated before the label is formatted from
                        // it, and the dialog closes only after the manager has the new type.
                        selectedEnv = position;
                        envConfig.setServerType(selectedEnv);
                        environmentText.setText(AppUtils.getFormattedString(R.string.environment_choice, envName(selectedEnv), AppUtils.getAppVersionName(MokaApplication.getInstance())));
                        envDialog.dismiss();
                    }
                });
                return item;
            }

            // Needs the qualified call, since inside this anonymous class an unqualified envName
            // resolves to this method itself.
            public String envName(int position) {
                return EvnSwitchView.this.envName(position);
            }
        });

        environmentText.setText(AppUtils.getFormattedString(R.string.environment_choice, envName(selectedEnv), AppUtils.getAppVersionName(MokaApplication.getInstance())));
    }

    /**
     * Indexes 2 and 1 get their own labels; every other value, including 0 and out-of-range
     * numbers, falls through to the last one.
     */
    private String envName(int i) {
        if (i == 2) {
            return "测试环境";
        }

        if (i == 1) {
            return "预发布";
        }

        return "正式环境";
    }
}
