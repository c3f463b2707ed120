// Stand-in for wtlogin (oicq.wlogin_sdk): a logged-in user's basic info (uin, nick, head image).
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
}
