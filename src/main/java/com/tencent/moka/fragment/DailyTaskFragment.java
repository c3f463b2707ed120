/*
 * Shows the daily gift-task list and the user's gift count. On view creation it registers with
 * GiftTaskManager and UserGiftManager and requests both; task results fill the list or show a
 * retry tip, and count results update the header text. The page enter report is not sent on
 * visibility but on the next gift-count callback after the fragment becomes visible, with the
 * count and user source as parameters. The leave report is sent only if that enter report went
 * out, so the two stay paired.
 */
package com.tencent.moka.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.moka.R;
import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.adapter.GiftTaskAdapter;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.MKGiftTaskListResponse;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class DailyTaskFragment extends CommonFragment implements GiftTaskAdapter.TaskCallback, UserGiftManager.GiftCountListener, DataLoader.LoadListener {

    /**
     * Callback fired when a task in the list reports an action, so the host can refresh.
     */
    public interface RefreshListener {
        public void onRefresh();
    }

    private RecyclerView recyclerView;
    private CommonTipsView tipsView;
    private GiftTaskAdapter adapter;

    private LottieAnimationView giftLottie;
    private View infoIcon;
    private TextView giftCount;
    private TextView giftDes;
    private TextView taskListTitle;

    /**
     * Set on becoming visible and cleared once the enter report is sent from onGiftCountChanged.
     */
    private boolean pendingReport;

    /**
     * True after the enter report went out; gates the matching leave report.
     */
    private boolean enterReported;

    private RefreshListener listener;
    /**
     * Read by loadData and initViews during onCreateView, so setUserFrom has to be called before
     * the view is created to take effect.
     */
    private int userFrom;

    public static DailyTaskFragment newInstance() {
        return new DailyTaskFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_task, container, false);
        initViews(view);
        loadData();
        return view;
    }

    /**
     * Listeners are added before the requests so results from these requests reach this fragment.
     */
    private void loadData() {
        GiftTaskManager.getInstance().addListener(this);
        // The cast keeps only the low 8 bits: 3 stays 3, while 300 becomes 44.
        GiftTaskManager.getInstance().setScene((byte) userFrom);

        GiftTaskManager.getInstance().refresh2();

        UserGiftManager.getInstance().addListener(this);
        UserGiftManager.getInstance().requestGift();
    }

    private void initViews(View view) {
        giftLottie = view.findViewById(R.id.task_gift_lottie);
        giftLottie.setAnimation("json/mogu_task_panel.json");
        infoIcon = view.findViewById(R.id.info_icon);
        giftCount = view.findViewById(R.id.gift_count);
        giftDes = view.findViewById(R.id.gift_des);
        taskListTitle = view.findViewById(R.id.task_list_title);

        AppUIUtils.setFontMedium(giftCount);

        recyclerView = view.findViewById(R.id.task_recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new GiftTaskAdapter();
        adapter.setCallback(this);
        adapter.setUserFrom(userFrom);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        tipsView = view.findViewById(R.id.common_tips_view);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads both the task list and the gift count, the same requests loadData
                // makes.
                tipsView.setLoading(true);
                GiftTaskManager.getInstance().refresh2();
                UserGiftManager.getInstance().requestGift();
            }
        });
    }

    @Override
    public void onResult(DataLoader loader, int result, boolean isCached, Object data) {
        // Only task-list responses are handled; other loader data is ignored.
        if (data instanceof MKGiftTaskListResponse) {
            if (result == 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
                final MKGiftTaskListResponse response = (MKGiftTaskListResponse) data;
                taskListTitle.setText(response.title);
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View container = getView();
                        // Passes the height of the view's grandparent as the dialog height, or -1
                        // when the view or either parent is missing.
                        int height = container != null
                                && container.getParent() != null && container.getParent().getParent() != null
                                ? ((View) container.getParent().getParent()).getHeight() : -1;
                        FeedNavigator.openWebCommentDialog(response.toolProperty.introductionUrl, height);
                    }
                });
                adapter.setTasks(response.itemList);
            } else {
                tipsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
            }
        }
    }

    @Override
    public void onGiftCountChanged(int result) {
        // The count is read from the manager even when result is nonzero, in which case the texts
        // are left unchanged but the raw value still goes into the report.
        long count = UserGiftManager.getInstance().getGiftCount();
        if (result == 0) {
            // A -1 count on success is treated as zero gifts.
            if (count == -1L) {
                count = 0;
            }

            //没有礼品
            if (AppUtils.isEqual((Object) String.valueOf(count), (Object) String.valueOf(0))) {
                giftCount.setText(AppUtils.getStringSafe(R.string.no_gift_left));
                giftDes.setText(AppUtils.getStringSafe(R.string.do_task_to_get_gift));
            } else {
                giftCount.setText(String.valueOf(count));
                giftDes.setText(AppUtils.getStringSafe(R.string.gift_received_text));
            }
        }

        ArrayList<AKeyValue> params = new ArrayList<>();
        params.add(new AKeyValue("giftcount", String.valueOf(count)));
        params.add(new AKeyValue("userfrom", String.valueOf(userFrom)));
        // Fires at most once per visible period because pendingReport is cleared here.
        if (pendingReport) {
            PageReporter.reportEnter("QHOGiftTaskListViewController", params);
            pendingReport = false;
            enterReported = true;
        }
    }


    @Override
    public void onGiftReceived(int result) {
        // Runs on any result, and the follow-up count request leads back to onGiftCountChanged to
        // refresh the header.
        giftLottie.playAnimation();
        UserGiftManager.getInstance().requestGift();
    }

    @Override
    public void onTaskAction() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in loadData; a recreated view adds them again through
        // onCreateView.
        GiftTaskManager.getInstance().removeListener(this);
        UserGiftManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Starts another task refresh after the listeners were removed in onDestroyView, so its
        // result does not come back to this fragment.
        GiftTaskManager.getInstance().refresh2();
        super.onDetach();
    }

    @Override
    public void onFragmentVisible() {
        // Set before super, whose own enter report is skipped because shouldReport stays false
        // here.
        pendingReport = true;
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInvisible() {
        // The leave report fires only after a matching enter report, which waits for the gift
        // count.
        if (enterReported) {
            PageReporter.reportLeave("QHOGiftTaskListViewController", null);
            enterReported = false;
        }
        super.onFragmentInvisible();
    }

    @Override
    public String getPageId() {
        // Same page id as the one used in the enter and leave reports above.
        return "QHOGiftTaskListViewController";
    }
}
