package com.tencent.moka.player.viewplay;

public interface PlayDataSource {

    /**
     * 传入播放控制器以便适配器构造的 View 自动与之关联
     */
    void setPlayController(ViewPlayController playController);

    /**
     * Read for indexes 0 to getItemCount2() - 1 when play keys are collected.
     */
    Object getItem(int index);

    /**
     * 注意与 {@link RecyclerView.Adapter} 此方法名的区别
     */
    int getItemCount2();

}
