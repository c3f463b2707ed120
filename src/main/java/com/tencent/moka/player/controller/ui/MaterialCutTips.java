/*
 * Wraps a PlayerOverlayController with video-cutting prompts: add, start, finish and cancel
 * controls, a mask, a loading hint and error text. It is driven by direct method calls, not by the
 * event bus. Each show method displays its control and, for a limited number of times counted in
 * AppUtils under a per-prompt key, its text tip. The lock flag makes the four show methods return
 * early and leaves hide and reset calls working.
 */
package com.tencent.moka.player.controller.ui;

import android.content.Context;
import android.view.View;

import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.player.PlaybackState;
import com.tencent.moka.player.controller.view.PlayerOverlayController;
import com.tencent.moka.utils.AppUtils;

public class MaterialCutTips{

    private PlayerOverlayController tipsView;
    private PlaybackState videoInfo;
    // 锁定期间不显示截取提示
    private boolean locked;

    public MaterialCutTips(Context context,View view,PlaybackState videoInfo,View.OnClickListener listener) {
        this.tipsView=new PlayerOverlayController(context, view, listener);
        this.videoInfo=videoInfo;
    }

    public void reset() {
        this.tipsView.hideMaskAndError();
    }

    public void showAddTips() {
        if (locked) {
            return;
        }
        this.tipsView.showCutAdd();
        // Long and short videos are counted separately: when PlayHistory is playing and the
        // duration is over 30000 the long key is used, otherwise the plain key, and the same test
        // picks the key that is written back.
        int key  = AppUtils.getInt(PlayHistory.isPlaying() && videoInfo.getDuration() > 30000L?"material_cut_add_long_tips_show":"material_cut_add_tips_show", 0);
        // Counters start at 0, so the tip appears on the first 20 calls, which read 0 to 19; the
        // 21st call reads 20 and shows only the control.
        if(key < 20) {
            this.tipsView.showTipsCutAdd();
            AppUtils.putInt(PlayHistory.isPlaying() && videoInfo.getDuration() > 30000L?"material_cut_add_long_tips_show":"material_cut_add_tips_show",key + 1);
        }
    }

    public void hideAddTips() {
        this.tipsView.hideCutAdd();
    }

    public void showStartTips() {
        if (locked) {
            return;
        }
        this.tipsView.showCutStart();
        int key  = AppUtils.getInt("material_cut_start_tips_show", 0);
        if(key < 20) {
            this.tipsView.showTipsCutStart();
            AppUtils.putInt("material_cut_start_tips_show", key+1);
        }
    }

    public void hideStartTips() {
        this.tipsView.hideCutStart();
    }

    public void showFinishTips() {
        if (locked) {
            return;
        }
        this.tipsView.showCutFinish();
        int key  = AppUtils.getInt("material_cut_finish_tips_show", 0);
        if(key < 20) {
            this.tipsView.showTipsCutFinish();
            AppUtils.putInt("material_cut_finish_tips_show", key+1);
        }
    }

    public void hideFinishTips() {
        this.tipsView.hideCutFinish();
    }

    public void showCancelTips() {
        if (locked) {
            return;
        }
        this.tipsView.showCutCancel();
        int key  = AppUtils.getInt("material_cut_cancel_tips_show", 0);
        // Unlike the other prompts, the cancel tip is also shown past the limit while the add
        // control is visible, and the counter keeps growing in that case.
        if(key < 20 || tipsView.getCutAddVisibility() == View.VISIBLE) {
            this.tipsView.showTipsCutCancel();
            AppUtils.putInt("material_cut_cancel_tips_show", key+1);
        }
    }

    public void hideCancelTips() {
        this.tipsView.hideCutCancel();
    }

    public void lockTips() {
        locked = true;
    }

    public void unlockTips() {
        locked = false;
    }

    public void release() {
        this.tipsView.showPlay();
    }

    /**
     * Reports the mask, so after pauseTips it stays true until resumeTips, reset or resetTips
     * hides the mask.
     */
    public boolean isShowing(){
        return tipsView.isMaskVisible();
    }

    public void pauseTips() {
        tipsView.showMask();
    }

    public void resumeTips() {
        tipsView.hideMask();
    }

    /**
     * Hides every overlay element, unlike reset, which hides only the mask and the error.
     */
    public void resetTips() {
        tipsView.hideCutAdd();
        tipsView.hideCutStart();
        tipsView.hideCutFinish();
        tipsView.hideCutCancel();
        tipsView.hideMaskAndError();
        tipsView.hidePlay();
        tipsView.hideCutTips();
        tipsView.hideLoading();
        tipsView.hideChooseMaterialTips();
    }

    public void setTitle(String title) {
        tipsView.showCutTips(title);
    }

    public void hideProgress() {
        tipsView.hideCutTips();
    }

    public void setSubtitle(String subtitle) {
        tipsView.setLoadingSpeed(subtitle);
    }

    public void updateLongTips(boolean show) {
        this.tipsView.showLoading(show);

        // The speed line is added only when the video is playing and the hint is being shown.
        if(this.videoInfo.isPlaying() && show) {
            this.tipsView.showLoadingSpeed();
            this.setSubtitle(this.videoInfo.getUrl());
        }
    }

    public void hideHint(){
        this.tipsView.hideLoading();
    }

    public void setEnabled(boolean enable) {
        this.tipsView.hidePlay();
    }

    public void showText(String text,int what,int extra){
        this.tipsView.showError(text,what,extra);
    }

}
