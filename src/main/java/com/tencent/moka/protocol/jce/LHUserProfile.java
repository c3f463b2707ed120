/*
 * User profile record with a numeric id, avatar, nickname, signature and long values for status,
 * push switch, publish limit time, first login time, server time and user group, mapped to JCE
 * tags 0 to 9. Only userId is required on read. writeTo skips the three string fields when null
 * but always writes the long fields.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHUserProfile extends JceStruct {

	/**
	 * 用户id
	 */
	public long userId = 0;

	/**
	 * 用户头像
	 */
	public String head = "";

	/**
	 * 用户昵称
	 */
	public String nick = "";

	/**
	 * 用户签名
	 */
	public String signature = "";

	/**
	 * 用户状态
	 */
	public long status = 0;

	/**
	 * 用户的推送开关
	 */
	public long pushSwitch = 0;

	/**
	 * 发布限制时间
	 */
	public long publishLimitTime = 0;

	/**
	 * 用户首次登录时间
	 */
	public long firstLoginTime = 0;

	/**
	 * 服务器时间
	 */
	public long serverTime = 0;

	/**
	 * 用户组
	 */
	public long userGroup = 0;

	public LHUserProfile() {
	}

	public LHUserProfile(long userId, String head, String nick,
			String signature, long status, long pushSwitch,
			long publishLimitTime, long firstLoginTime, long serverTime,
			long userGroup) {
		this.userId = userId;
		this.head = head;
		this.nick = nick;
		this.signature = signature;
		this.status = status;
		this.pushSwitch = pushSwitch;
		this.publishLimitTime = publishLimitTime;
		this.firstLoginTime = firstLoginTime;
		this.serverTime = serverTime;
		this.userGroup = userGroup;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(userId, 0);
		if (null != head) {
			jceos.write(head, 1);
		}
		if (null != nick) {
			jceos.write(nick, 2);
		}
		if (null != signature) {
			jceos.write(signature, 3);
		}
		jceos.write(status, 4);
		jceos.write(pushSwitch, 5);
		jceos.write(publishLimitTime, 6);
		jceos.write(firstLoginTime, 7);
		jceos.write(serverTime, 8);
		jceos.write(userGroup, 9);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		// Each optional long read passes the current field as its default, so on a fresh instance
		// an absent tag leaves 0. Reusing an instance for a second readFrom keeps the earlier
		// value for any tag the new data lacks.
		userId = jceis.read(userId, 0, true);
		head = jceis.readString(1, false);
		nick = jceis.readString(2, false);
		signature = jceis.readString(3, false);
		status = jceis.read(status, 4, false);
		pushSwitch = jceis.read(pushSwitch, 5, false);
		publishLimitTime = jceis.read(publishLimitTime, 6, false);
		firstLoginTime = jceis.read(firstLoginTime, 7, false);
		serverTime = jceis.read(serverTime, 8, false);
		userGroup = jceis.read(userGroup, 9, false);
	}
}
