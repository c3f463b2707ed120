/*
 * Holds one inner account's ticket data: an id and value pair, the uin, and the create and expire
 * times, plus the nickName and headImgUrl inherited from BaseAccount. setFields fills every field
 * in one step, and the full constructor also calls it; the getters read the fields back and
 * toString prints all of them.
 */
package com.tencent.qqlive.modules.login.account;

/**
 * 内部用户账号信息
 */
public class InnerUserAccount extends BaseAccount {

    private String id;
    private String value;
    private String uin;

    private long createTime;
    private long expireTime;

    /**
     * Leaves every field at its default, null strings and zero times, until setFields is called.
     */
    public InnerUserAccount(){

    }

    public InnerUserAccount(String id,String value, String uin, String nickName,
                            String headImgUrl,long createTime,long expireTime) {
	
        setFields(id,value,uin,nickName,headImgUrl,createTime,expireTime);
    }
    
    /**
     * 直接修改对象的引用
     * @param id
     * @param value
     * @param uin
     * @param nickName
     * @param headImgUrl
     * @param createTime
     * @param expireTime
     */
    public void setFields(String id,String value, String uin, String nickName,
			String headImgUrl, long createTime, long expireTime) {
    	
    	// Assigns the given references as they are, with no null checks, so a second call
    	// overwrites all seven fields, including the inherited nickName and headImgUrl.
    	this.id = id;
    	this.value = value;
        this.uin = uin;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.createTime = createTime;
        this.expireTime = expireTime;
	}

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getUin() {
        return uin;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "InnerUserAccount [nickName="
                + nickName
                + ",headImgUrl="
                + headImgUrl
                + ",id=" + id + ", value=" + value + ", uin=" + uin
                + ", createTime=" + createTime + ", expireTime=" + expireTime + "]";
    }

}
