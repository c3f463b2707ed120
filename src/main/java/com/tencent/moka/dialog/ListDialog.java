/*
 * Shows a centred dialog with an optional title and a list filled from a caller-supplied adapter.
 * onCreate fixes the window to 300dp wide and wraps height, then fills the title and list.
 * dismiss() only acts while the Activity passed to the constructor is alive and the dialog is
 * showing. Back key-up is consumed unless the dialog was built as cancelable.
 */
package com.tencent.moka.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.moka.R;

import java.lang.ref.WeakReference;

/**
 * 列表对话框
 */
public class ListDialog extends AlertDialog {
    /**
     * Set only when the constructor context is itself an Activity; a wrapped context leaves it
     * null, and dismiss() then never closes the dialog.
     */
    private WeakReference<Activity> activityRef;
    private String title;
    private Context appContext;
    private BaseAdapter listAdapter;
    private boolean cancelable = false;

    /**
     * 构造函数
     *
     * @param context 要弹出对话框的context
     * @param title   标题内容
     */
    public ListDialog(Context context, String title) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.title = title;
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    /**
     * 构造函数
     *
     * @param context    要弹出对话框的context
     * @param title      标题内容
     * @param cancelable 对话框可否返回键取消，并把事件传递给外层的activity
     */
    public ListDialog(Context context, String title, boolean cancelable) {
        this(context, title);
        this.cancelable = cancelable;
    }

    /**
     * 需要ListView的adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Must be set before the first show, because the adapter is attached only inside onCreate.
        this.listAdapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_style);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float density = appContext.getResources().getDisplayMetrics().density;
        // Width in pixels from dp, e.g. density 3.0 gives 900 px.
        params.width = (int) (density * 300);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        updateContent();
    }

    private void updateContent() {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        // An empty or null title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        Activity activity = (activityRef != null) ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // && binds tighter than ||: with cancelable false the back key-up is consumed and returns
        // true; any other key, or back when cancelable, goes to the default handling.
        return !cancelable && keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }
}
