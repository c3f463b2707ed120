/*
 * Shows gift tasks and binds each row's action button by task status: go do the task, claim the
 * gift, or already received. Claims go through one GiftReceiveModel that is created on the first
 * claim click. Each claimable row keeps its own receive listener in its view holder; the listener
 * is added to the model on click and removed whenever the row is rebound, so a recycled holder
 * stops reacting to another row's result. Outcomes go to an optional TaskCallback and are tracked
 * as click events tagged with userFrom.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.GiftReceiveModel;
import com.tencent.moka.protocol.jce.MKGiftReceiveResponse;
import com.tencent.moka.protocol.jce.MKGiftTaskItem;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.imagelib.view.TXImageView;

import java.util.ArrayList;

public class GiftTaskAdapter extends RecyclerView.Adapter {

    /**
     * onTaskAction fires after a go-do-task click. onGiftReceived gets the raw error code of each
     * gift-receive response, and zero is treated as success below.
     */
    public interface TaskCallback {
        void onTaskAction();

        void onGiftReceived(int errCode);
    }

    /**
     * Null until setTasks is called; getItemCount treats null as empty, but binding indexes into
     * it directly.
     */
    ArrayList<MKGiftTaskItem> tasks;
    GiftReceiveModel giftDataModel;
    private TaskCallback callback;
    private int userFrom;

    public GiftTaskAdapter() {

    }

    /**
     * Compares by reference, so changing the same list and passing it in again does not refresh.
     */
    public void setTasks(ArrayList<MKGiftTaskItem> tasks) {
        if (this.tasks != tasks) {
            this.tasks = tasks;
            notifyDataSetChanged();
        }
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TaskViewHolder viewHolder = (TaskViewHolder) holder;
        // Detaching the holder's previous listener first keeps a recycled holder from applying a
        // pending claim result to the row it now shows.
        if (giftDataModel != null) {
            giftDataModel.removeListener(viewHolder.receiveListener);
        }
        viewHolder.receiveListener = null;
        viewHolder.image.setImageUrl(tasks.get(position).imageUrl, R.drawable.head_img_placeholder);
        viewHolder.title.setText(tasks.get(position).title);
        viewHolder.subTitle.setText(tasks.get(position).subTitle);

        // 状态：0 未完成，1 已完成未领取，2 已领取
        switch (tasks.get(position).status) {
            case 0:
                bindActionState(viewHolder, position);
                break;
            case 1:
                bindClaimState(viewHolder, position);
                break;
            case 2:
                bindReceivedState(viewHolder, position);
                break;
        }
    }

    /**
     * Final state: removing the click handler and detaching the listener means further taps and
     * further model results no longer affect this row.
     */
    private void bindReceivedState(final TaskViewHolder viewHolder, final int position) {
        viewHolder.actionText.setOnClickListener(null);

        if (giftDataModel != null) {
            giftDataModel.removeListener(viewHolder.receiveListener);
        }
        viewHolder.receiveListener = null;
        viewHolder.actionText.setTextColor(ColorUtils.getColorRes(R.color.c3));
        viewHolder.actionText.setBackgroundColor(ColorUtils.getColorRes(R.color.c7));
        viewHolder.actionText.setText(R.string.already_got);
    }

    private void bindClaimState(final TaskViewHolder viewHolder, final int position) {

        viewHolder.actionText.setTextColor(ColorUtils.getColorRes(R.color.c4));
        viewHolder.actionText.setBackgroundColor(ColorUtils.getColorRes(R.color.c5));
        viewHolder.actionText.setText(R.string.click_to_get);


        // Created on every bind and captures this bind's holder and position; the success path
        // uses them to rebind the row and to read the subtitle for the toast.
        viewHolder.receiveListener = new DataLoader.LoadListener() {
            @Override
            public void onResult(final DataLoader item, final int errCode, final boolean hasLoadCompleted, final Object obj) {
                //接收礼物回调
                if (obj instanceof MKGiftReceiveResponse) {
                    if (callback != null) {
                        callback.onGiftReceived(errCode);
                    }
                    // On success the row moves to the received state, which also detaches this
                    // listener. On failure the listener is detached here, so a later click adds it
                    // again.
                    if (errCode == 0) {
                        bindReceivedState(viewHolder, position);

                        // Fills the receive_gift_toast template with the task subtitle.
                        ToastUtils.showToast(String.format(AppUtils.getStringSafe(R.string.receive_gift_toast), tasks.get(position).subTitle));
                    } else {
                        if (giftDataModel != null) {
                            giftDataModel.removeListener(this);
                        }
                        ToastUtils.showToastRes(R.string.gift_receive_failure);
                        MokaLog.info("TaskListAdapter", "ClickToGet onLoadFinish dataKey=" + tasks.get(position).dataKey + " errCode=" + errCode);
                    }
                }
            }
        };

        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One model is created lazily and then shared by every row.
                if (giftDataModel == null) {
                    giftDataModel = new GiftReceiveModel();
                }
                // The listener is attached just before the request so that it sees this claim's
                // response.
                giftDataModel.addListener(viewHolder.receiveListener);
                giftDataModel.receiveGift(tasks.get(position).dataKey);
                MokaLog.info("TaskListAdapter", "ClickToGet loadData dataKey=" + tasks.get(position).dataKey);
                // actiontype "2" marks a claim click; bindActionState reports "1" for a go-do-task
                // click.
                EventReporter.trackEventWithParams("qho_btn_click", "reportKey", "gift_task_list",
                        "tasktype", GiftTaskManager.getTaskTypeName(tasks.get(position).type), "userfrom", String.valueOf(userFrom),
                        "actiontype", "2");
            }
        });
    }

    private void bindActionState(final TaskViewHolder viewHolder, final int position) {
        viewHolder.actionText.setTextColor(ColorUtils.getColorRes(R.color.c5));
        viewHolder.actionText.setBackgroundResource(R.drawable.task_action_text_bg_do_task);

        // 类型：2 发布，3 分享，4 评论
        switch (tasks.get(position).type) {
            case 2:
                viewHolder.actionText.setText(R.string.to_post);
                break;
            case 3:
                viewHolder.actionText.setText(R.string.to_share);
                break;
            case 4:
                viewHolder.actionText.setText(R.string.to_comment);
                break;
            // Unknown task types get a generic "complete the task" label.
            default:
                viewHolder.actionText.setText(R.string.complete_task_to_got);
                break;
        }
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty action URL takes precedence. Otherwise the task type picks a
                // built-in page through openTargetTab. The action object must be non-null here.
                if (!TextUtils.isEmpty(tasks.get(position).action.url)) {
                    ActionManager.openUrl(tasks.get(position).action.url, MokaApplication.getInstance());
                } else {
                    openTargetTab(tasks.get(position).type);
                }
                // Share and comment tasks also show a hint toast; post tasks show none.
                switch (tasks.get(position).type) {
                    case 3:
                        ToastUtils.showToast(AppUtils.getStringSafe(R.string.default_share_tips));
                        break;
                    case 4:
                        ToastUtils.showToast(AppUtils.getStringSafe(R.string.default_comment_tips));
                        break;
                }

                if (callback != null) {
                    callback.onTaskAction();
                }
                EventReporter.trackEventWithParams("qho_btn_click", "reportKey", "gift_task_list",
                        "tasktype", GiftTaskManager.getTaskTypeName(tasks.get(position).type), "userfrom", String.valueOf(userFrom),
                        "actiontype", "1");
            }
        });
    }

    /**
     * Type 2 opens the video selection page on its Topic tab. Types 3 and 4 both open the home
     * timeline tab. Any other type opens nothing.
     */
    private void openTargetTab(byte taskType) {
        switch (taskType) {
            case 2: {
                // 打开浏览视频列表页
                String url = ActionManager.buildEditorUrlVarargs("VideoSelect", "tabName", "Topic");
                ActionManager.openUrl(url, MokaApplication.getInstance());
                break;
            }
            case 4:
            case 3: {
                // 打开广场Tab
                String url = ActionManager.buildEditorUrlVarargs("HomeTab", "tabName", "HomeTimeline");
                ActionManager.openUrl(url, MokaApplication.getInstance());
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * Caches the row's views. receiveListener is the per-row claim listener that onBindViewHolder
     * and bindReceivedState detach from the model.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        TXImageView image;
        TextView title;
        TextView subTitle;

        TextView actionText;
        DataLoader.LoadListener receiveListener;

        public TaskViewHolder(View itemView) {
            super(itemView);
            image = (TXImageView) itemView.findViewById(R.id.task_img);
            // Shows a circular image without the press-darken effect.
            image.setImageShape(TXImageView.TXImageShape.Circle);
            image.setPressDarKenEnable(false);

            title = (TextView) itemView.findViewById(R.id.task_title);
            subTitle = (TextView) itemView.findViewById(R.id.task_sub_title);

            actionText = (TextView) itemView.findViewById(R.id.action_text);
        }
    }
}
