/*
 * Reports page enter and leave events through EventReporter and keeps PageTracker's current page
 * and enter times in step with them. Entering records the page in PageTracker before the event is
 * sent. Leaving reads the residence time stored by the matching enter.
 */
package com.tencent.moka.report;

import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 处理页面相关的上报工作
 */
public class PageReporter {
    /**
     * 可以上报的界面需要继承此接口
     */
    public interface Reportable {

        /**
         * 判断界面中的数据是否需要上报数据
         * @return true:上报  false：不上报
         */
        boolean shouldReport();

        /**
         * 判断页面是否需要跟踪统计，需要跟踪则会在页面pv相关指标统计中记录
         * @return false:不跟踪  true:跟踪
         */
        boolean shouldTrackPage();

        /**
         * 获取界面特有的上报数据
         * @return 界面特有的上报数据
         */
        ArrayList<AKeyValue> getExtraReportParams();

        /**
         * 获取界面 id
         */
        String getPageId();
    }

    /**
     * 界面上报数据
     * NOTE：通过对象获取 page id 等信息
     */
    public static void reportEnter(Reportable reportable) {
        // Tracking runs before the event is queued, so the page keys captured by
        // trackEventWithKeyValues already show this page as page_id and the previous one as
        // ref_page_id.
        if (reportable.shouldTrackPage()) {
            String pageNo = reportable.getPageId();
            PageTracker.setPageId(pageNo);
            PageTracker.recordPageEnter(pageNo, System.currentTimeMillis());
        }

        if (reportable.shouldReport()) {

            // Sent only when shouldReport is true, independent of shouldTrackPage.
            EventReporter.trackEventWithKeyValues("PageEnterInto", reportable.getExtraReportParams(), new String[0]);
        }
    }

    /**
     * 界面上报数据
     *
     * @param pageId 页面 id
     * @param extra  界面特有数据
     */
    public static void reportEnter(String pageId, ArrayList<AKeyValue> extra) {
        // Unlike the Reportable form, this one always tracks the page and always sends.
        PageTracker.setPageId(pageId);
        PageTracker.recordPageEnter(pageId, System.currentTimeMillis());
        EventReporter.trackEventWithKeyValues("PageEnterInto", extra, new String[0]);
    }

    /**
     * 界面上报数据
     * NOTE：通过对象获取 page id 等信息
     */
    public static void reportLeave(Reportable reportable) {
        // Read before the shouldReport check, so the stored enter time is used up even when
        // nothing is sent; a later read for the same page returns "".
        String residenceTime = PageTracker.getPageResidenceTime(reportable.getPageId());
        if (reportable.shouldReport()) {
            // The page_id pair overrides the page_id taken from PageTracker, so the leaving page
            // is reported even after another page has been entered.
            EventReporter.trackEventWithKeyValues("PageLeave", reportable.getExtraReportParams(), "residence_time",
                    residenceTime, "page_id", reportable.getPageId());
        }
    }

    /**
     * 界面上报数据
     *
     * @param pageId 页面 id
     * @param extra  界面特有数据
     */
    public static void reportLeave(String pageId, ArrayList<AKeyValue> extra) {
        EventReporter.trackEventWithKeyValues("PageLeave", extra, "residence_time",
                PageTracker.getPageResidenceTime(pageId), "page_id", pageId);
    }
}
