/*
 * Fetches the device's carrier and IP with one GetCarrierIPRequest sent through ProtocolManager,
 * then reports the outcome to an IpResultListener. The protocol callback folds a transport error,
 * a missing response and the server's own error code into a single errCode. It also maps the
 * server's carrier number into the code the listener uses. With a null listener nothing is sent.
 */
package com.tencent.moka.carrier;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.GetCarrierIPRequest;
import com.tencent.moka.protocol.jce.GetCarrierIPResponse;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

public class CarrierIpFetcher {

    public static void fetchCarrierIp(final IpResultListener listener) {
        if (listener != null) {
            GetCarrierIPRequest req = new GetCarrierIPRequest();
            // Each call takes a fresh request id; the callback ignores the id it receives.
            final int requestId = ProtocolManager.nextRequestId();
            ProtocolManager.getInstance().sendRequest(requestId, req, new ProtocolListener() {
                @Override
                public void onResult(int id, int errCode, JceStruct jceStruct,
                                     JceStruct jceStruct2) {
                    String errMsg = "";
                    String ip = "";
                    int carrier = 0;
                    // A nonzero transport errCode is passed through unchanged, with an empty
                    // errMsg and ip and carrier 0.
                    if (errCode == 0) {
                        // A successful transport with no response body becomes error -861, so the
                        // listener never sees success without data.
                        if (jceStruct2 == null) {
                            errCode = -861;
                            errMsg = "response is null";
                        } else {
                            GetCarrierIPResponse resp = (GetCarrierIPResponse) jceStruct2;
                            errMsg = formatResponse(resp);
                            // From here the server's errCode replaces the transport one. errMsg
                            // holds the formatted response even on success.
                            errCode = resp.errCode;
                            if (errCode == 0) {
                                ip = resp.ip;
                                // Server carriers 0, 1 and 2 become 1, 2 and 3; for example,
                                // resp.carrier=1 gives carrier 2. Any other value leaves carrier
                                // at 0 while ip is still set.
                                switch (resp.carrier) {
                                    case 0:
                                        carrier = 1;
                                        break;
                                    case 1:
                                        carrier = 2;
                                        break;
                                    case 2:
                                        carrier = 3;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    listener.onIpResult(errCode, errMsg, carrier, ip);
                }
            });
        }
    }

    /**
     * Builds the diagnostic string used as errMsg; resp must be non-null here.
     */
    static String formatResponse(GetCarrierIPResponse resp) {
        return "[errCode=" + resp.errCode + ", carrierType=" + resp.carrier
                + ", ip=" + resp.ip + "]";
    }

    public interface IpResultListener {
        void onIpResult(int errCode, String errMsg, int carrier, String ip);
    }
}
