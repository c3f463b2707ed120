/*
 * A FrameLayout that takes part in exposure reporting by holding one data object and deriving both
 * its report id and its single report entry from it. ExposureReporter reads these while walking
 * the view tree. Subclasses supply the key and parameter strings by overriding getReportKey and
 * buildReportParams.
 */
package com.tencent.qqlive.exposure;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * describe: 普通上报item，继承至FrameLayout。业务直接调用setTagData方法就可以。
 * 子类在getReportKey方法返回上报reportKey，在buildReportParams方法返回上报参数。
 **/
public class ExposureFrameLayout extends FrameLayout implements ExposureTarget {
    private Object tagData = null;

    public ExposureFrameLayout(Context context) {
        super(context);
    }

    // 设置上报用的数据
    public void setTagData(Object data) {
        this.tagData = data;
    }

    /**
     * 根据tagData计算reportId
     *
     * @return id
     */
    @Override
    public int getReportId() {
        // A null tagData gives 0, which the reporter treats as not reportable, and so does any
        // tagData whose hashCode is 0. Equal data objects give equal ids, so the item is not
        // reported again on later passes.
        return ExposureReporter.hashOf(tagData);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        ArrayList<AKeyValue> result = new ArrayList<>();
        // With no data the list is empty, so nothing is sent even when the id is non-zero.
        if (this.tagData != null) {
            result.add(new AKeyValue(getReportKey(), buildReportParams(tagData)));
        }
        return result;
    }

    /**
     * 上报的reportKey
     *
     * @return reportKey
     */
    protected String getReportKey() {
        return "";
    }

    /**
     * 上报参数字符串
     *
     * @param exposureItemData 上报用的数据
     * @return 上报参数
     */
    protected String buildReportParams(Object exposureItemData) {
        return "";
    }

    @Override
    public void onExposed() {
        // Default do nothing
    }

    @Override
    public void onAfterExpose() {
        // Default do nothing
    }

    /**
     * 是否需要遍历子节点，默认不需要
     *
     * @return 是否遍历子节点
     */
    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

}
