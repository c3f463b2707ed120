/*
 * Packs fields named for an OS, a platform, the app version, the device and the network into a JCE
 * record with tags 0 to 24. writeTo emits every numeric field unconditionally and every string
 * only when non-null, in ascending tag order. readFrom walks the same tags in the same order, with
 * none required. The tag beside each field is the wire contract, so the tags in the two methods
 * must stay paired and ascending.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppUpdateRequest extends JceStruct {
	public int iType = 0;

	public int iOs = 0;

	public String strOsVersion = "";

	public int iPlatform = 0;

	public String strCpu = "";

	public int iAppPlatform = 0;

	public String strAppVersionName = "";

	public int iAppVersionCode = 0;

	public int iUpdaterVersion = 0;

	public String strMemorySize = "";

	public String strDeviceId = "";

	public String strQq = "";

	public String strDeviceType = "";

	public int iCgiVersion = 0;

	public String strMarketId = "";

	public String strGuid = "";

	public int iAppVerionBuild = 0;

	/**
	 * This is the only long field; it is written under tag 17 and read back through the long
	 * overload, because the default passed to read is a long.
	 */
	public long lUnixTime = 0L;

	public String strAppId = "";

	public String strIp = "";

	public int iH5Version = 0;

	public int iIsJailBreakDevice = 0;

	public int iDebug = 0;

	public int iInnerReq = 0;

	public String strOriIp = "";

	/**
	 * The default constructor keeps the field initializers, so an instance decoded from a stream
	 * that lacks a numeric tag reports 0 for that field.
	 */
	public AppUpdateRequest() {
	}

	/**
	 * Takes all 25 fields positionally in tag order; because many int and String parameters sit
	 * side by side, swapped arguments still compile.
	 */
	public AppUpdateRequest(int iType, int iOs, String strOsVersion,
			int iPlatform, String strCpu, int iAppPlatform,
			String strAppVersionName, int iAppVersionCode,
			int iUpdaterVersion, String strMemorySize, String strDeviceId,
			String strQq, String strDeviceType, int iCgiVersion,
			String strMarketId, String strGuid, int iAppVerionBuild,
			long lUnixTime, String strAppId, String strIp, int iH5Version,
			int iIsJailBreakDevice, int iDebug, int iInnerReq, String strOriIp) {
		this.iType = iType;
		this.iOs = iOs;
		this.strOsVersion = strOsVersion;
		this.iPlatform = iPlatform;
		this.strCpu = strCpu;
		this.iAppPlatform = iAppPlatform;
		this.strAppVersionName = strAppVersionName;
		this.iAppVersionCode = iAppVersionCode;
		this.iUpdaterVersion = iUpdaterVersion;
		this.strMemorySize = strMemorySize;
		this.strDeviceId = strDeviceId;
		this.strQq = strQq;
		this.strDeviceType = strDeviceType;
		this.iCgiVersion = iCgiVersion;
		this.strMarketId = strMarketId;
		this.strGuid = strGuid;
		this.iAppVerionBuild = iAppVerionBuild;
		this.lUnixTime = lUnixTime;
		this.strAppId = strAppId;
		this.strIp = strIp;
		this.iH5Version = iH5Version;
		this.iIsJailBreakDevice = iIsJailBreakDevice;
		this.iDebug = iDebug;
		this.iInnerReq = iInnerReq;
		this.strOriIp = strOriIp;
	}

	/**
	 * Numeric fields have no null state, so they are emitted even at 0; a null string is left out,
	 * and the reader sees that tag as absent.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.iType, 0);
		_os.write(this.iOs, 1);
		if (this.strOsVersion != null) {
			_os.write(this.strOsVersion, 2);
		}
		_os.write(this.iPlatform, 3);
		if (this.strCpu != null) {
			_os.write(this.strCpu, 4);
		}
		_os.write(this.iAppPlatform, 5);
		if (this.strAppVersionName != null) {
			_os.write(this.strAppVersionName, 6);
		}
		_os.write(this.iAppVersionCode, 7);
		_os.write(this.iUpdaterVersion, 8);
		if (this.strMemorySize != null) {
			_os.write(this.strMemorySize, 9);
		}
		if (this.strDeviceId != null) {
			_os.write(this.strDeviceId, 10);
		}
		if (this.strQq != null) {
			_os.write(this.strQq, 11);
		}
		if (this.strDeviceType != null) {
			_os.write(this.strDeviceType, 12);
		}
		_os.write(this.iCgiVersion, 13);
		if (this.strMarketId != null) {
			_os.write(this.strMarketId, 14);
		}
		if (this.strGuid != null) {
			_os.write(this.strGuid, 15);
		}
		_os.write(this.iAppVerionBuild, 16);
		_os.write(this.lUnixTime, 17);
		// Tags 18, 19 and 24 use the same null guard with the operands swapped, which has the same
		// effect.
		if (null != this.strAppId) {
			_os.write(this.strAppId, 18);
		}
		if (null != this.strIp) {
			_os.write(this.strIp, 19);
		}
		_os.write(this.iH5Version, 20);
		_os.write(this.iIsJailBreakDevice, 21);
		_os.write(this.iDebug, 22);
		_os.write(this.iInnerReq, 23);
		if (null != this.strOriIp) {
			_os.write(this.strOriIp, 24);
		}
	}

	/**
	 * Every read is optional, so a stream holding only some tags still decodes. For an int or
	 * long, the current field value is passed as the fallback, so on a fresh object an absent tag
	 * yields 0.
	 */
	public void readFrom(JceInputStream _is) {
		this.iType = _is.read(this.iType, 0, false);

		this.iOs = _is.read(this.iOs, 1, false);

		// readString gets no fallback value, unlike the numeric reads beside it.
		this.strOsVersion = _is.readString(2, false);

		this.iPlatform = _is.read(this.iPlatform, 3, false);

		this.strCpu = _is.readString(4, false);

		this.iAppPlatform = _is.read(this.iAppPlatform, 5, false);

		this.strAppVersionName = _is.readString(6, false);

		this.iAppVersionCode = _is.read(this.iAppVersionCode, 7, false);

		this.iUpdaterVersion = _is.read(this.iUpdaterVersion, 8, false);

		this.strMemorySize = _is.readString(9, false);

		this.strDeviceId = _is.readString(10, false);

		this.strQq = _is.readString(11, false);

		this.strDeviceType = _is.readString(12, false);

		this.iCgiVersion = _is.read(this.iCgiVersion, 13, false);

		this.strMarketId = _is.readString(14, false);

		this.strGuid = _is.readString(15, false);

		this.iAppVerionBuild = _is.read(this.iAppVerionBuild, 16, false);

		this.lUnixTime = _is.read(this.lUnixTime, 17, false);

		this.strAppId = _is.readString(18, false);

		this.strIp = _is.readString(19, false);

		this.iH5Version = _is.read(this.iH5Version, 20, false);

		this.iIsJailBreakDevice = _is.read(this.iIsJailBreakDevice, 21, false);

		this.iDebug = _is.read(this.iDebug, 22, false);

		this.iInnerReq = _is.read(this.iInnerReq, 23, false);

		this.strOriIp = _is.readString(24, false);
	}
}
