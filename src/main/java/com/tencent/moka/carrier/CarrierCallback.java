/*
 * Supplies the app-side hooks that the carrier services facade calls through CarrierBackend:
 * synced server time, event reporting, preferences and asynchronous carrier queries. Requests
 * arrive as integer operation codes, and a switch sends each one to a private helper. A true
 * return means a request was started and its ResultCallback will be called later; false means no
 * callback is to be expected. Subscription code 1 runs the dual-SIM SDK order check and converts
 * its OrderCheckResult through convertSubscription. requestCode goes through CarrierIpFetcher. The
 * instance keeps no state beyond the log tag.
 */
package com.tencent.moka.carrier;

import android.content.SharedPreferences;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.ServerTimeSync;
import com.tencent.qqlive.services.carrier.CarrierFacade.CarrierBackend;
import com.tencent.qqlive.services.carrier.CarrierFacade.CarrierInfo;
import com.tencent.qqlive.services.carrier.CarrierFacade.ResultCallback;

import dualsim.common.DualSimManager;
import dualsim.common.ISimInterface;
import dualsim.common.OrderCheckResult;

/**
 * carrier SDK回调实现类
 */
public class CarrierCallback implements CarrierBackend {
	private static final String TAG = "CarrierCallback";

	@Override
	public long getTime() {
		return ServerTimeSync.getSyncedTime();
	}


	@Override
	public void report(String eventId, String... params) {
		EventReporter.trackEventWithParams(eventId, params);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public SharedPreferences getPreferences(String name) {
		return AppUtils.getPrefs(name);
	}

	@Override
	public String getCarrierValue(int carrierDataType) {
		return null;
	}

	@Override
	public boolean requestString(int operationType, ResultCallback<String> result) {
		boolean result1;
		// Codes 1, 2 and 3 each select a helper. Any other code falls through to false, so nothing
		// is started and the callback is never called.
		switch (operationType) {
			case 1:
				result1 = checkOrderStatus(result);
				return result1;
			case 2:
				result1 = queryUserCarrier(result);
				return result1;
			case 3:
				result1 = queryCarrierStatus(result);
				return result1;
			default:
				break;
		}
		return false;
	}

	private boolean queryCarrierStatus(ResultCallback<String> result) {
		return false;
	}
	private boolean queryUserCarrier(ResultCallback<String> result) {
		return false;
	}

	private boolean checkOrderStatus(ResultCallback<String> result) {
		return false;
	}


	@Override
	public boolean requestSubscription(int opType, String userId, String subscribeType,
                                       ResultCallback<CarrierInfo> result) {
		boolean result1;
		// Code 1 starts the dual-SIM order check, and codes 2 and 3 go to the other helpers.
		// Unknown codes return false without touching the callback. subscribeType is passed on as
		// the product code.
		switch (opType){
			case 1:
				result1 = checkUnicomOrder(userId, subscribeType, result);
				return result1;
			case 2:
				result1 = queryMobileOrder(userId, subscribeType, result);
				return result1;
			case 3:
				result1 = queryTelecomOrder(userId, subscribeType, result);
				return result1;
			default:
				break;
		}

		return false;
	}

	private boolean queryMobileOrder(String userId, String productCode, ResultCallback<CarrierInfo> resultCallback) {
		return false;
	}

	private boolean queryTelecomOrder(String userId, String productCode, ResultCallback<CarrierInfo> resultCallback) {
		return false;
	}

	/**
	 * Maps a dual-SIM order result to a CarrierInfo, or returns null for a null input. retryCount
	 * is fixed at 1. A king-card result gives state 0 and slot 2, and any other result gives state
	 * 3 with slot unset. The request parameter value is copied into imsi only when
	 * requestParamType is 2. For example, isKingCard=true, requestParamType=2 and value "X" yield
	 * state 0, slot 2 and imsi "X".
	 */
	public static CarrierInfo convertSubscription(OrderCheckResult checkResult) {
		CarrierInfo carrierInfo = null;
		if (checkResult != null) {

			MokaLog.logFormat(TAG, "convertUnicomSubscription() kingCard=%b reqParamType=%d reqParamValue=%s",
					checkResult.isKingCard, checkResult.requestParamType, checkResult.requestParamValue);
			carrierInfo = new CarrierInfo();
			carrierInfo.retryCount = 1;
			if (checkResult.isKingCard) {
				carrierInfo.state = 0;
				carrierInfo.slot = 2;
			} else {
				carrierInfo.state = 3;
			}
			if (checkResult.requestParamType == 2) {
				carrierInfo.imsi = checkResult.requestParamValue;
			}
		}
		return carrierInfo;
	}

	/**
	 * Starts the automatic order check only when a callback is given, and returns whether it
	 * started. userId and productCode are not used on this path.
	 */
	private boolean checkUnicomOrder(String userId, String productCode,
                                     final ResultCallback<CarrierInfo> callback) {
		boolean started = false;
		if (callback != null ) {
			started = true;
			DualSimManager.getSinglgInstance().checkOrderAuto(
					MokaApplication.getInstance(),
					"YOUR_CHANNEL_ID",
					"YOUR_CHECK_KEY",
					new ISimInterface.CheckOrderCallback() {
						@Override
						public void onFinish(OrderCheckResult checkResult) {
							// A null result is reported as -1 for both codes, so the callback
							// always receives an error code. Any nonzero errCode sends a null
							// CarrierInfo instead of converting.
							int errCode = checkResult == null ? -1 : checkResult.errCode;
							int subErrCode = checkResult == null ? -1 : checkResult.subErrCode;
							CarrierInfo carrierInfo = errCode == 0
									? convertSubscription(checkResult)
									: null;
							MokaLog.logFormat(TAG, "requestUnicomUserOrder.onFinish(checkResult=[%s]) errCode=%d subErrCode=%d",
									checkResult, errCode, subErrCode);
							callback.onResult(errCode, carrierInfo);
						}
					}
			);
		}
		return started;
	}

	@Override
	public boolean submitUpdate(String userId, String uuid, int reportCode, ResultCallback<Void> callback) {
		return false;
	}

	@Override
	public boolean queryString(String userId, int reportCode, ResultCallback<String> callback) {
		return false;
	}

	@Override
	public boolean requestCode(final ResultCallback<Integer> result) {
		// The listener handed to CarrierIpFetcher is non-null, so the fetch always starts, which
		// matches the constant true. result.onResult later receives the error code and the mapped
		// carrier, which is 0 when unknown or on error.
		CarrierIpFetcher.fetchCarrierIp(new CarrierIpFetcher.IpResultListener() {
			@Override
			public void onIpResult(int errCode, String errMsg, int carrier, String ip) {
				MokaLog.logFormat(TAG, "checkUserIP.onFinish(errCode=%d, errMsg=%s, carrier=%d, ip=%s)",
						errCode, errMsg, carrier, ip);
				result.onResult(errCode, carrier);
			}
		});
		return true;
	}

	@Override
	public String getCarrierString(int dataType, String value) {
		// Only data type 1 passes the value through unchanged; every other type yields null.
		if (dataType == 1) {
			return value;
		}
		return null;
	}

}
