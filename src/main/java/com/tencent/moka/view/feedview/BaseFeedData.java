package com.tencent.moka.view.feedview;

/**
 * 动态中视频组件相关的基础数据
 */
public class BaseFeedData {
    /**
     * Fields shared by the comment, operation, publish-state and user-info data holders.
     */
    public String source;         //动态来源
    public String feedId;         //动态id
    public long userId;           //发布者id
    public String avatarUrl;      //发布者头像
    public String userName;       //发布者昵称
}
