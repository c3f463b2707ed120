/*
 * Static helpers for the app's dialogs: a single shared loading dialog, a bottom-anchored list
 * sheet, and confirm dialogs built with CommonDialog's builder. showBottomList wraps plain strings
 * into DialogListItem entries and hands them to showBottomListWithItems, which renders them
 * through the private list adapter and reports taps and dismissal through the callback interfaces
 * declared here. The showCommonDialog family funnels every variant into
 * showCommonDialogWithColors, which checks the Activity, builds one shared click listener and
 * shows the dialog.
 */
package com.tencent.moka.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.adapter.BaseListAdapter;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.UnRollListView;

import java.util.ArrayList;

/**
 * 弹出框工具类
 */
public class DialogHelper {

    /**
     * At most one loading dialog is tracked; showing a new one replaces and dismisses the previous
     * one.
     */
    private static LoadingDialog progressDialog;

    /**
     * 弹出进度框
     *
     * @param activity         要弹出对话框的activity
     * @param isBackCancelable 对话框可否返回键取消，并把事件传递给外层的activity
     * @return dlg 返回一个Dialog
     */
    public static Dialog showProgressDialog(Activity activity, boolean isBackCancelable) {
        if (null == activity || activity.isFinishing()) {
            return null;
        }
        // Failures while closing the old dialog are swallowed so a new one can still be shown.
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        progressDialog = new LoadingDialog(activity, "");
        // The cancel settings are applied after show(): LoadingDialog.onCreate, run during the
        // first show, forces touch-outside off, so applying them earlier would lose the caller's
        // choice.
        progressDialog.show();
        progressDialog.setCancelable(isBackCancelable);
        // Controls whether LoadingDialog.onKeyUp consumes the back key; true lets back close the
        // dialog.
        progressDialog.setBackCancelable(isBackCancelable);
        progressDialog.setCanceledOnTouchOutside(isBackCancelable);
        return progressDialog;
    }

    /**
     * 销毁进度框
     */
    public static void dismissProgressDialog() {
        // The reference is cleared even if dismissing throws; LoadingDialog.dismiss also does
        // nothing once its Activity is finishing.
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
            progressDialog = null;
        }
    }

    /**
     * 操作项底部列表
     *
     * @param activity       activity
     * @param dataList       数据dataList
     * @param defaultSelect  被选中索引
     * @param itemChooseTask 子项被选监听
     */
    public static Dialog showBottomList(Activity activity, ArrayList<String> dataList, final int defaultSelect, ItemSelectListener itemChooseTask) {
        //复制一份
        final ArrayList<DialogListItem> dialogListItems = new ArrayList<>(dataList.size());
        // dataList must be non-null; each string becomes a type 0 item, which the adapter draws as
        // a plain selectable row.
        for (String item : dataList) {
            dialogListItems.add(new DialogListItem(item));
        }
        return showBottomListWithItems(activity, dialogListItems, defaultSelect, null, itemChooseTask);
    }

    /**
     * 底部列表增强版
     * 增加dismiss回调
     */
    public static Dialog showBottomListWithItems(Activity activity, final ArrayList<DialogListItem> dialogListItems,
                                                 final int defaultSelect, final SimpleCallback simpleCallback, final ItemSelectListener itemChooseTask) {
        final Dialog dlg = new Dialog(activity, R.style.CustomDialogStyleWithFadeInFadeOutFromBottom);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_list_dlg, null);
        dlg.setContentView(contentView);
        UnRollListView rollListView = (UnRollListView) contentView.findViewById(R.id.unroll_list_view);
        DialogListAdapter adapter = new DialogListAdapter(activity);
        adapter.setItems(dialogListItems);
        // An index outside the list highlights no row, since only position equality is checked.
        adapter.setSelected(defaultSelect);
        rollListView.setAdapter(adapter);
        rollListView.setOnItemClickListener(new UnRollListView.OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                if (null != itemChooseTask) {
                    // The item text is turned into a String with String.valueOf, so a null text
                    // reaches the listener as "null".
                    itemChooseTask.onItemSelected(position, String.valueOf(dialogListItems.get(position).text));
                }
                // Every item tap closes the sheet, which in turn fires the dismiss callback set
                // below.
                dlg.dismiss();
            }
        });
        Button cancel = (Button) dlg.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // Written straight into the window's attribute object after setAttributes, before show()
        // adds the window.
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dlg.setCanceledOnTouchOutside(true);

        // Runs for each way the sheet closes: item tap, cancel button or touch outside.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (simpleCallback != null) {
                    simpleCallback.onDismissed();
                }
            }
        });
        dlg.show();

        return dlg;
    }

    /**
     * Empty defaults let callers override only the button they care about.
     */
    public abstract static class DialogClickAdapter implements ConfirmCallback {
        @Override
        public void onPositive() {

        }

        @Override
        public void onNegative() {
        }
    }

    /**
     * 显示统一格式的确认对话框
     *
     * @param activity      Activity
     * @param strTitle      标题文字
     * @param strMessage    弹窗消息内容
     * @param strPositive   确定按钮上的文字
     * @param strNegative   取消按钮上字
     * @param confirmAction 点击确定后想要做的任务
     * @param positiveColor 确定按钮的颜色
     * @param TitleColor    标题文字的颜色
     */
    public static CommonDialog showCommonDialogWithColors(Activity activity, String strTitle, String strMessage, String strPositive, String strNegative, final ConfirmCallback confirmAction, int positiveColor, int TitleColor) {
        // Activities extending BaseActivity are rejected when destroyed, any other Activity when
        // finishing; in both cases null is returned and nothing is shown.
        if (null == activity) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            if (((BaseActivity) activity).isDestroyed()) {
                return null;
            }
        } else {
            if (activity.isFinishing()) {
                return null;
            }
        }

        // One listener serves both buttons and dispatches on which; other button values fall
        // through to no action.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (null != confirmAction) {
                            confirmAction.onPositive();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (null != confirmAction) {
                            confirmAction.onNegative();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
        builder.setMessage(strMessage)
                .setTitleResource(TitleColor)
                .setButton(DialogInterface.BUTTON_POSITIVE, strPositive, listener)
                .setButtonColor(DialogInterface.BUTTON_POSITIVE, R.color.c8)
                .setOtherButton(-7, positiveColor, null)
                .setCancelableOnTouchOutside(false);
        // Empty or null title and negative text are omitted, so passing "" for the negative text
        // yields a one-button dialog.
        if (!TextUtils.isEmpty(strTitle)) {
            builder.setTitle(strTitle);
        }
        if (!TextUtils.isEmpty(strNegative)) {
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, strNegative, listener);
        }
        return builder.showDialog();
    }

    /**
     * 显示统一格式的确认对话框
     *
     * @param activity      Activity
     * @param strTitle      标题文字
     * @param strMessage    弹窗消息内容
     * @param strPositive   确定按钮上的文字
     * @param strNegative   取消按钮上字
     * @param confirmAction 点击确定后想要做的任务
     */
    public static CommonDialog showCommonDialog(Activity activity, String strTitle, String strMessage, String strPositive, String strNegative, final ConfirmCallback confirmAction) {
        // Defaults: -1 for the extra -7 slot color and R.color.c1 for the value passed to
        // setTitleResource.
        return showCommonDialogWithColors(activity, strTitle, strMessage, strPositive, strNegative, confirmAction, -1, R.color.c1);
    }

    public static CommonDialog showCommonDialogByRes(Activity activity, @StringRes int strTitleRes, @StringRes int strMessageRes, @StringRes int strPositiveRes, @StringRes int strNegativeRes, final ConfirmCallback confirmAction) {
        // Each resource id is resolved through AppUtils.getStringSafe before delegating.
        return showCommonDialog(activity, AppUtils.getStringSafe(strTitleRes), AppUtils.getStringSafe(strMessageRes), AppUtils.getStringSafe(strPositiveRes), AppUtils.getStringSafe(strNegativeRes), confirmAction);
    }

    public static CommonDialog showCommonDialogByRes3(Activity activity, @StringRes int strMessageRes, @StringRes int strPositiveRes, @StringRes int strNegativeRes, final ConfirmCallback confirmAction) {
        // Passes an empty title, so no title is set on the builder.
        return showCommonDialog(activity, "", AppUtils.getStringSafe(strMessageRes), AppUtils.getStringSafe(strPositiveRes), AppUtils.getStringSafe(strNegativeRes), confirmAction);
    }

    public static CommonDialog showCommonDialogByRes2(Activity activity, @StringRes int strMessageRes, @StringRes int strPositiveRes, final ConfirmCallback confirmAction) {
        // Empty title and empty negative text give a message with only the positive button.
        return showCommonDialog(activity, "", AppUtils.getStringSafe(strMessageRes), AppUtils.getStringSafe(strPositiveRes), "", confirmAction);
    }

    /**
     * Receives the tapped position and that item's text as a String.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position, String value);
    }

    /**
     * Called once the bottom list sheet has been dismissed, whatever closed it.
     */
    public interface SimpleCallback {
        void onDismissed();
    }

    /**
     * Both methods are called from the confirm dialog's shared click listener, one per button.
     */
    public interface ConfirmCallback {
        void onPositive();

        void onNegative();
    }

    /**
     * type selects styling in DialogListAdapter: 0 is the default selectable row and 1 a smaller
     * padded row; other values get neither branch.
     */
    public static class DialogListItem {
        private int type = 0;
        private CharSequence text;

        public DialogListItem(int type, CharSequence text) {
            this.type = type;
            this.text = text;
        }

        public DialogListItem(CharSequence text) {
            this.text = text;
        }

    }

    private static class DialogListAdapter extends BaseListAdapter {
        private int selectedIndex;
        private Context context;
        private ArrayList<DialogListItem> items;

        /**
         * Resolved once when the adapter class is first loaded and reused for every row.
         */
        private static final int itemPadding = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);

        DialogListAdapter(Context $context) {
            context = $context;
        }

        void setItems(ArrayList<DialogListItem> _items) {
            items = _items;
        }

        /**
         * Triggers a refresh so the highlighted row updates immediately.
         */
        void setSelected(int index) {
            selectedIndex = index;
            notifyDataChanged();
        }

        @Override
        public int getCount() {
            // Reports an empty list until items are set.
            return items != null ? items.size() : 0;
        }

        public int getItemType(int position) {
            return getItem(position).type;
        }

        public DialogListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot distinguish rows.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Recycled rows reuse the holder stored in the tag instead of searching the view
            // again.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bottom_dlg_list_item, parent, false);
                holder = new ItemViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.btn_list_dialog);
                holder.splitLine = convertView.findViewById(R.id.split_line_list_dialog);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.splitLine.getLayoutParams();
            // Type 0 rows get no padding, a highlight color on the selected position and an inset
            // divider.
            if (getItemType(position) == 0) {
                holder.button.setPadding(0, 0, 0, 0);
                if (position == selectedIndex) {
                    holder.button.setTextColor(AppUtils.getColor(R.color.c5));
                } else {
                    holder.button.setTextColor(AppUtils.getColor(R.color.black));
                }
                lp.setMargins(itemPadding, 0, itemPadding, 0);
            } else if (getItemType(position) == 1) {
                // Type 1 rows use 13dip text, horizontal padding and a divider with no margins.
                holder.button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.button.setPadding(AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32), 0, AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32), 0);
                lp.setMargins(0, 0, 0, 0);
            }
            holder.button.setText(getItem(position).text);

            return convertView;
        }

        private static class ItemViewHolder {
            private Button button;
            private View splitLine;
        }
    }
}
