// Stand-in for the dual-SIM vendor SDK: the result of an order check.
package dualsim.common;

public class OrderCheckResult {
    public int errCode;
    public int subErrCode;
    public boolean isKingCard;
    public int requestParamType;
    public String requestParamValue;

    @Override
    public String toString() {
        return "errCode=" + errCode + " subErrCode=" + subErrCode + " isKingCard=" + isKingCard;
    }
}
