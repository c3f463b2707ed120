/*
 * Walks a root view tree and reports on-screen items, sending an item or group only on a pass
 * where it is visible after being absent from the previous pass. Each expose call first checks the
 * page id, then counts the scroll move. It then walks the tree into fresh id lists and keeps them
 * as the baseline for the next call. Entries go to ReportDispatcher with the stored page
 * properties and any report_extra_flag entries added as extra key/value pairs. Id lists, move
 * counters, the reused Rect and the log builder are instance state shared by every call.
 */
package com.tencent.qqlive.exposure;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.report.ReportDispatcher;
import com.tencent.qqlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * describe: Poster VideoItem ShortComicItem .... 抽象出来的Reporter
 **/
public class ExposureReporter {

    /**
     * Root of the scanned tree and the frame for visibility: a view counts as on screen when its
     * rect overlaps (0, 0, root width, root height).
     */
    private ViewGroup rootView;
    /**
     * 上次曝光的reportId集合
     */
    private ArrayList<Integer> exposedReportIds = new ArrayList<>();
    /**
     * 曝光过的item组的去重参数
     */
    private ArrayList<Integer> exposedGroupIds = new ArrayList<>();
    /**
     * 整体mv_all_no上报次数。包括：上拉，下拉
     */
    private int moveAllNumber;
    /**
     * 上拉上报次数，（mv_direct = -1)
     */
    private int moveDirectTopNumber;
    /**
     * 复用的Rect，避免重复创建
     */
    private Rect visibleRect = new Rect();

    // 为true时遍历所有子View
    private boolean traverseAllChildren;
    /**
     * 用于日志显示重用对象
     */
    private StringBuilder logBuilder = new StringBuilder();
    /**
     * 页面id
     */
    private String pageId;
    /**
     * 页面属性
     */
    private Properties pageProperties;
    /**
     * 是否上报方向切换上报
     */
    private boolean reportMoveDirection;

    public ExposureReporter(ViewGroup rootView) {
        this.rootView = rootView;
    }

    /**
     * Counting of moves happens either way; this flag only decides whether each non-zero move also
     * sends a move_direction_report event.
     */
    public void setReportMoveDirection(boolean isReportMoveDirection) {
        this.reportMoveDirection = isReportMoveDirection;
    }

    /**
     * Starts a fresh session: every visible item is reported again on the next pass, and move
     * numbering restarts from zero.
     */
    public void reset() {
        exposedReportIds.clear();
        exposedGroupIds.clear();
        moveDirectTopNumber = 0;
        moveAllNumber = 0;
    }

    /**
     * Unlike reset, the move counters are kept, so visible items are reported again without
     * restarting move numbering.
     */
    public void clearExposedIds() {
        exposedReportIds.clear();
        exposedGroupIds.clear();
    }

    /**
     * @param direction 移动方向，0 表示不移动，-1 计为上拉
     */
    public void onMoveDirection(int direction) {
        // Passing null also clears the stored page properties that later reports attach, and skips
        // the page id check.
        expose(null, direction);
    }

    private void checkPageId(Properties pageProperties) {
        if (pageProperties != null) {
            String inputPageId = pageProperties.getProperty("page_id");
            // Throws only when the switch is on, a page id was set and the incoming page_id
            // differs. A properties object without a page_id key yields null, which counts as
            // different.
            if (ExposureSwitch.isEnabled() && !TextUtils.isEmpty(pageId) && !TextUtils.equals(pageId, inputPageId)) {
                throw new RuntimeException("page id not match: should be " + pageId + " but got " + inputPageId);
            }
        }
    }

    /**
     * 逻辑：当前可见、且上一次未曝光的Item需要被上报。所有子Item同类推。
     *
     * @param pageProperties 页面属性
     * @param direction      移动方向，0 表示不移动，-1 计为上拉
     */
    public void expose(Properties pageProperties, int direction) {
        // 页面id强行保持不变
        checkPageId(pageProperties);
        // Runs on every call, before traversal; direction 0 changes no counter and only writes the
        // debug log.
        reportMoveDirection2(direction);
        // 记录页面属性
        this.pageProperties = pageProperties;
        if (ExposureSwitch.isEnabled() && pageProperties != null && pageProperties.size() > 0) {
            for (Map.Entry<Object, Object> entry : pageProperties.entrySet()) {
                Logger.info("PageProperties", "key:" + entry.getKey() + ",value:" + entry.getValue());
            }
            // 分割用
            Logger.info("PageProperties", "         \n");
        }
        // The walk fills these new lists while the lookups still read the previous pass's lists.
        // An item that was also visible last pass is found there and not sent again.
        final ArrayList<Integer> currentExposedReportIds = new ArrayList<>();
        final ArrayList<Integer> currentExposedGroupIds = new ArrayList<>();
        traverseExposure(rootView, currentExposedReportIds, currentExposedGroupIds);
        // 保留此次曝光数据到下次
        exposedReportIds = currentExposedReportIds;
        // Replacing rather than merging drops items that scrolled off from the baseline, so they
        // are reported again when they return.
        exposedGroupIds = currentExposedGroupIds;
    }

    /**
     * @param direction 移动方向，0 表示不移动，-1 计为上拉
     */
    private void reportMoveDirection2(int direction) {
        // 上报方向上报。
        // mv_all_no：非0方向的移动总次数
        // mv_current_no：当前方向的移动次数
        // mv_direct：移动方向
        if (direction != 0) {
            moveAllNumber++;
            // 上拉次数统计，规定-1 为上拉次数
            if (direction == -1) {
                moveDirectTopNumber++;
            }
            // 如果需要上报，则进行上报
            if (reportMoveDirection) {
                // Any non-zero value other than -1 counts as the other direction. Example:
                // directions -1, 1, -1 give moveAllNumber 3 and moveDirectTopNumber 2, so the
                // third call sends mv_current_no 2. A following 1 gives 4 - 2 = 2.
                int number = direction == -1 ?
                    moveDirectTopNumber :
                    moveAllNumber - moveDirectTopNumber;

                ReportDispatcher.report(
                    "move_direction_report",
                    "mv_all_no", String.valueOf(moveAllNumber),
                    "mv_current_no", String.valueOf(number),
                    "mv_direct", String.valueOf(direction)
                );
            }
        }
        Logger.debug("ExposureReporter", this + ", reportMoveDirection() after, mIsReportMvDirection = " + reportMoveDirection
                + ", mvDirection = " + direction + ", mMoveAllNumber = " + moveAllNumber
                + ", mMoveDirectTopNumber = " + moveDirectTopNumber);
    }

    /**
     * Pre-order depth-first walk: a node is handled before its children, so a parent's report is
     * sent before its descendants'. A node that fails a check is cut off together with its whole
     * subtree.
     */
    private void traverseExposure(View view, ArrayList<Integer> currentExposedReportIds,
                                  ArrayList<Integer> currentExposedGroupIds) {
        // 1.主动或者被动忽略子节点
        // 2.只收集曝光过的ItemID
        // 3.检查是否在屏幕上
        // 4.处理ExposureReportItem
        // 5.处理GroupExposableItem
        // 6.遍历子节点
        // 检查进行过滤：只有rootView，曝光自定义Item，可以上的遍历的ViewGroup才可以被遍历
        boolean canTraverse = view == rootView || view instanceof ExposureItem || traverseAllChildren;
        // Without traverseAllChildren, a plain view or ViewGroup below the root is skipped.
        // ExposureItems nested under it are then never reached.
        if (!canTraverse) {
            return;
        }
        // 检查进行过滤：曝光检查，只有屏幕中的item才会被处理，屏幕外的Item，忽略不进行操作
        if (!isViewVisible(view)) {
            return;
        }

        // 处理业务上报给外面的曝光Item
        if (view instanceof ExposureItem) {
            int reportId = ((ExposureItem) view).getReportId();
            // Id 0 sends nothing, skips onExposed and is not kept for the next pass, but
            // onAfterExpose still runs.
            if (reportId != 0) {
                // 上报检查，未上报的数量才会被上报
                if (!exposedReportIds.contains(reportId)) {
                    logReport(reportId, ((ExposureItem) view).getExposureReportData());
                    ((ExposureItem) view).onExposed();
                }
                // 只有reportId为非0时，才纳入曝光item
                currentExposedReportIds.add(reportId);
            }
            ((ExposureItem) view).onAfterExpose();
        }

        // 处理业务上报给外面的组曝光数据，自定义上报一次检查。
        if (view instanceof GroupExposable) {
            int groupReportId = ((GroupExposable) view).getGroupReportId();
            if (groupReportId != 0) {
                // 检查，之前是否已经上报
                if (!exposedGroupIds.contains(groupReportId)) {
                    // 此次已上报过的组不重复上报
                    if (!currentExposedGroupIds.contains(groupReportId)) {
                        logGroupReport(groupReportId, ((GroupExposable) view).getGroupExposureData());
                    }
                }
                // 去重添加到此次数组中
                ExposureViewUtils.addIfAbsent(currentExposedGroupIds, groupReportId);
            }
        }

        // Children are walked for the root, for every ViewGroup when traverseAllChildren is set,
        // or for an ExposureItem ViewGroup that asks for it.
        if (view == rootView ||
                (view instanceof ViewGroup
                        && ((traverseAllChildren)
                        || (view instanceof ExposureItem && ((ExposureItem) view).shouldTraverseChildren())))) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                traverseExposure(((ViewGroup) view).getChildAt(i), currentExposedReportIds, currentExposedGroupIds);
            }
        }
    }

    /**
     * The root counts as visible whenever its own flag is VISIBLE. Any other view must also
     * overlap the root's bounds. Example: a child whose rect top is 1200 in a root 1000 high does
     * not intersect, so it is skipped.
     */
    private boolean isViewVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (rootView == view) {
                return true;
            }
            // The shared visibleRect is overwritten on each call, and intersect then clips it to
            // the root's bounds.
            ExposureViewUtils.computeRelativeRect(rootView, view, visibleRect);
            // 计算是否在屏幕中
            return visibleRect.intersect(0, 0, rootView.getWidth(), rootView.getHeight());
        }
        return false;
    }

    /**
     * Removes report_extra_flag entries from the caller's list in place and returns them. Their key
     * and value fields are appended as extra pairs to every remaining entry.
     */
    private ArrayList<AKeyValue> extractExtraFlagValues(ArrayList<AKeyValue> keyValues) {
        final ArrayList<AKeyValue> flags = new ArrayList<>();
        Iterator<AKeyValue> ite = keyValues.iterator();
        AKeyValue pv;
        while (ite.hasNext()) {
            pv = ite.next();
            if (TextUtils.equals(pv.type, "report_extra_flag")) {
                flags.add(pv);
                ite.remove();
            }
        }
        return flags;
    }

    private void logReport(int reportId, ArrayList<AKeyValue> reportList) {
        // The shared builder is reset first; sendReports appends each sent key between the braces.
        logBuilder.setLength(0);
        logBuilder.append("doReport: reportId = ").append(reportId);
        logBuilder.append(", reportKeyStrList = {");
        sendReports(reportList);
        logBuilder.append("}");
        Logger.info("ExposureReporter", logBuilder.toString());
    }

    private void logGroupReport(int groupReportId, ArrayList<AKeyValue> reportList) {
        logBuilder.setLength(0);
        logBuilder.append("doGroupReport: groupReportId = ").append(groupReportId);
        logBuilder.append(", reportKeyStrList = {");
        sendReports(reportList);
        logBuilder.append("}");
        Logger.info("ExposureReporter", logBuilder.toString());
    }

    private void sendReports(ArrayList<AKeyValue> reportList) {
        // A null or empty list sends no event.
        if (!com.tencent.qqlive.utils.StringUtils.isEmpty(reportList)) {
            // Flag entries are removed before size is read, so they are never sent as events of
            // their own, only as extra pairs on each remaining entry.
            ArrayList<AKeyValue> flagItems = extractExtraFlagValues(reportList);
            int size = reportList.size();

            for (int i = 0; i < size; i++) {
                AKeyValue pv = reportList.get(i);
                // An entry with empty key and value is skipped only when there are no extra flags.
                if (pv == null || (TextUtils.isEmpty(pv.key) && TextUtils.isEmpty(pv.value) && StringUtils.isEmpty(flagItems))) {
                    continue;
                }
                logBuilder.append(pv.key);
                if (i != size - 1) {
                    logBuilder.append(", ");
                }
                // The default name can be changed for all reporters through ExposureSwitch; an
                // entry with a non-empty type uses that type as its event name.
                String event = ExposureConstants.posterExposureEvent;
                if (!TextUtils.isEmpty(pv.type)) {
                    event = pv.type;
                }

                String[] reportKeyParams;
                if (pageProperties != null && pageProperties.size() != 0) {
                    // 页面属性存在时，上报时进行上报
                    reportKeyParams = new String[4 + pageProperties.size() * 2 + flagItems.size() * 2];
                } else {
                    reportKeyParams = new String[4 + flagItems.size() * 2];
                }
                reportKeyParams[0] = "reportKey";
                reportKeyParams[1] = pv.key;
                reportKeyParams[2] = "reportParams";
                reportKeyParams[3] = pv.value;
                // 页面属性存在时，上报时进行上报
                int index = 4;
                if (pageProperties != null && pageProperties.size() > 0) {
                    for (Map.Entry<Object, Object> entry : pageProperties.entrySet()) {
                        // Page property keys and values must be Strings for these casts to
                        // succeed.
                        reportKeyParams[index++] = (String) entry.getKey();
                        reportKeyParams[index++] = (String) entry.getValue();
                    }
                }
                // 额外标记的参数，也在进行上报进一步的传入
                for (AKeyValue pv2 : flagItems) {
                    reportKeyParams[index++] = pv2.key;
                    reportKeyParams[index++] = pv2.value;
                }
                ReportDispatcher.report(event, reportKeyParams);
            }
        }
    }

    public static int hashOf(Object object) {
        // Null maps to 0, the id the reporter treats as not reportable.
        return object != null ? object.hashCode() : 0;
    }

    public void setPageId(String pageId) {
        // An empty or null id turns the page id check in expose off.
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }
}
