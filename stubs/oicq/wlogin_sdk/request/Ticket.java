// Stand-in for wtlogin (oicq.wlogin_sdk): one signature (skey, lskey, ...) of a user.
package oicq.wlogin_sdk.request;

public class Ticket {
    public byte[] _sig;

    public Ticket(byte[] sig) {
        this._sig = sig;
    }
}
