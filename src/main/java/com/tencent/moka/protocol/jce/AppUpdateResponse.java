/*
 * Holds a reply to an update check as a JCE record with tags 0 to 22. It covers two result codes
 * and a message, update type and download policy, package location, version and hash, notification
 * and speed settings, and a run of int flags. writeTo emits the numeric fields and the error
 * message unconditionally, and the other strings only when non-null. readFrom reads the same tags
 * in ascending order. Only tags 0 to 2 are required, so a decoded reply always has the two codes
 * and the message, while the rest may fall back to defaults.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppUpdateResponse extends JceStruct {
	public int errCode = 0;

	public int iRetCode = 0;

	public String strErrMsg = "";

	public int iUpdateType = 0;

	public int iDownloadPolicy = 0;

	public String strPackageUri = "";

	public String strAppVersionName = "";

	public int iVersionCode = 0;

	public String strPackageHash = "";

	public int iNotificationInterval = 0;

	public String strAppVersionDesc = "";

	public int iDownloadSpeedLimit = 0;

	public int iInExperience = 0;

	public long llUnixTime = 0L;

	public int iIsShow = 0;

	public int iIsUseYingYongBao = 0;

	public int iIsDownloadYingYongBao = 0;

	public int iIsActivateYingYongBao = 0;

	public int iIsShowRedDot = 0;

	public int iHasNewVersion = 0;

	public int iUpdateCount = 0;

	public String strGrayUpdateUrl = "";

	public String strJailbreakUpdateUrl = "";

	/**
	 * The default constructor leaves every int and long at 0 and every string at "", and the
	 * numeric optional reads fall back to these values.
	 */
	public AppUpdateResponse() {
	}

	/**
	 * Takes all 23 fields in tag order; consecutive int parameters can be transposed without a
	 * compile error.
	 */
	public AppUpdateResponse(int errCode, int iRetCode, String strErrMsg,
			int iUpdateType, int iDownloadPolicy, String strPackageUri,
			String strAppVersionName, int iVersionCode, String strPackageHash,
			int iNotificationInterval, String strAppVersionDesc,
			int iDownloadSpeedLimit, int iInExperience, long llUnixTime,
			int iIsShow, int iIsUseYingYongBao, int iIsDownloadYingYongBao,
			int iIsActivateYingYongBao, int iIsShowRedDot, int iHasNewVersion,
			int iUpdateCount, String strGrayUpdateUrl,
			String strJailbreakUpdateUrl) {
		this.errCode = errCode;
		this.iRetCode = iRetCode;
		this.strErrMsg = strErrMsg;
		this.iUpdateType = iUpdateType;
		this.iDownloadPolicy = iDownloadPolicy;
		this.strPackageUri = strPackageUri;
		this.strAppVersionName = strAppVersionName;
		this.iVersionCode = iVersionCode;
		this.strPackageHash = strPackageHash;
		this.iNotificationInterval = iNotificationInterval;
		this.strAppVersionDesc = strAppVersionDesc;
		this.iDownloadSpeedLimit = iDownloadSpeedLimit;
		this.iInExperience = iInExperience;
		this.llUnixTime = llUnixTime;
		this.iIsShow = iIsShow;
		this.iIsUseYingYongBao = iIsUseYingYongBao;
		this.iIsDownloadYingYongBao = iIsDownloadYingYongBao;
		this.iIsActivateYingYongBao = iIsActivateYingYongBao;
		this.iIsShowRedDot = iIsShowRedDot;
		this.iHasNewVersion = iHasNewVersion;
		this.iUpdateCount = iUpdateCount;
		this.strGrayUpdateUrl = strGrayUpdateUrl;
		this.strJailbreakUpdateUrl = strJailbreakUpdateUrl;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.errCode, 0);
		_os.write(this.iRetCode, 1);
		// Tag 2 has no null guard because readFrom requires it, so strErrMsg must be non-null when
		// writeTo runs.
		_os.write(this.strErrMsg, 2);
		_os.write(this.iUpdateType, 3);
		_os.write(this.iDownloadPolicy, 4);
		if (this.strPackageUri != null) {
			_os.write(this.strPackageUri, 5);
		}
		if (this.strAppVersionName != null) {
			_os.write(this.strAppVersionName, 6);
		}
		_os.write(this.iVersionCode, 7);
		if (this.strPackageHash != null) {
			_os.write(this.strPackageHash, 8);
		}
		_os.write(this.iNotificationInterval, 9);
		if (this.strAppVersionDesc != null) {
			_os.write(this.strAppVersionDesc, 10);
		}
		_os.write(this.iDownloadSpeedLimit, 11);
		_os.write(this.iInExperience, 12);
		_os.write(this.llUnixTime, 13);
		// Tags 14 to 20 are written as plain ints, so when a flag is unset the reader gets 0
		// rather than an absent tag.
		_os.write(this.iIsShow, 14);
		_os.write(this.iIsUseYingYongBao, 15);
		_os.write(this.iIsDownloadYingYongBao, 16);
		_os.write(this.iIsActivateYingYongBao, 17);
		_os.write(this.iIsShowRedDot, 18);
		_os.write(this.iHasNewVersion, 19);
		_os.write(this.iUpdateCount, 20);
		if (null != this.strGrayUpdateUrl) {
			_os.write(this.strGrayUpdateUrl, 21);
		}
		if (null != this.strJailbreakUpdateUrl) {
			_os.write(this.strJailbreakUpdateUrl, 22);
		}
	}

	public void readFrom(JceInputStream _is) {
		// A reply missing tag 0, 1 or 2 fails to decode instead of defaulting, so the two codes
		// and the message are the only fields every decoded reply is guaranteed to carry.
		this.errCode = _is.read(this.errCode, 0, true);

		this.iRetCode = _is.read(this.iRetCode, 1, true);

		this.strErrMsg = _is.readString(2, true);

		// From here on, every read is optional; the numeric ones fall back to the current field
		// value, so iUpdateType stays 0 on a fresh object if tag 3 is absent.
		this.iUpdateType = _is.read(this.iUpdateType, 3, false);

		this.iDownloadPolicy = _is.read(this.iDownloadPolicy, 4, false);

		this.strPackageUri = _is.readString(5, false);

		this.strAppVersionName = _is.readString(6, false);

		this.iVersionCode = _is.read(this.iVersionCode, 7, false);

		this.strPackageHash = _is.readString(8, false);

		this.iNotificationInterval = _is.read(this.iNotificationInterval, 9,
				false);

		this.strAppVersionDesc = _is.readString(10, false);

		this.iDownloadSpeedLimit = _is.read(this.iDownloadSpeedLimit, 11, false);

		this.iInExperience = _is.read(this.iInExperience, 12, false);

		// llUnixTime is the only long field here, and its long default argument selects the long
		// read.
		this.llUnixTime = _is.read(this.llUnixTime, 13, false);

		this.iIsShow = _is.read(this.iIsShow, 14, false);

		this.iIsUseYingYongBao = _is.read(this.iIsUseYingYongBao, 15, false);

		this.iIsDownloadYingYongBao = _is.read(this.iIsDownloadYingYongBao, 16,
				false);

		this.iIsActivateYingYongBao = _is.read(this.iIsActivateYingYongBao, 17,
				false);

		this.iIsShowRedDot = _is.read(this.iIsShowRedDot, 18, false);

		this.iHasNewVersion = _is.read(this.iHasNewVersion, 19, false);

		this.iUpdateCount = _is.read(this.iUpdateCount, 20, false);

		this.strGrayUpdateUrl = _is.readString(21, false);

		this.strJailbreakUpdateUrl = _is.readString(22, false);
	}
}
