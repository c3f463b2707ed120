/*
 * Enumerates login result codes as a fixed set of singleton objects, each pairing a wire value
 * such as 1003 with its name. The private constructor registers each constant in the static values
 * array at its own index, and the two convert methods scan that array to map an int value or a
 * name back to a constant. The index is used only for registration and differs from the wire
 * value: index 2 carries 1001.
 */
package com.tencent.moka.protocol.jce;

import java.io.Serializable;

// 登陆结果码
public final  class LoginErrCode implements Serializable {

    // 成功
    public static final int _SUCC = 0;
    // 一般性错误
    public static final int _FAIL = 1;
    // 请求包错误
    public static final int _ERR_REQ_PACKAGE = 1001;
    // 访问wxproxy超时
    public static final int _ERR_TIMEOUT_WXPROXY = 1002;
    // 微信票据无效
    public static final int _ERR_INVALID_WXTOKEN = 1003;
    // 创建视频用户失败
    public static final int _ERR_CREATE_VUSER = 1004;
    // 更新视频id失败
    public static final int _ERR_UPDATE_ID = 1005;
    // 更新个人信息失败
    public static final int _ERR_UPDATE_PROFILE = 1006;
    // 过载
    public static final int _ERR_OVERLOAD = 1007;
    // SNS同步失败
    public static final int _ERR_SNS_UPDATE = 1008;
    // m2uread超时
    public static final int _ERR_TIMEOUT_M2UREAD = 1009;
    // wxproxy错误(其他)
    public static final int _ERR_WXPROXY = 1010;
    // M2UREAD错误(其他)
    public static final int _ERR_M2UREAD = 1011;
    // 写UIN错误
    public static final int _ERR_WRITE_UIN = 1012;
    // 获取videotoken错误
    public static final int _ERR_GET_VIDEOTOKEN = 1013;
    // 获取videotoken超时
    public static final int _ERR_GET_VIDEOTOKEN_TIMEOUT = 1014;
    // 检查videotoken错误
    public static final int _ERR_CHECK_VIDEOTOKEN = 1015;
    // 检查videotoken超时
    public static final int _ERR_CHECK_VIDEOTOKEN_TIMEOUT = 1016;
    // 获取微信QQ信息错误
    public static final int _ERR_GET_WXQQ = 1017;
    // 读取用户信息超时
    public static final int _ERR_READ_PROFILE_TIMEOUT = 1018;
    // 读取用户信息错误(其他)
    public static final int _ERR_READ_PROFILE = 1019;
    // 检查PTLOGIN错误
    public static final int _ERR_CHECK_PTLOGIN = 1020;
    // 检查PTLOGIN超时
    public static final int _ERR_CHECK_PTLOGIN_TIMEOUT = 1021;
    // 读取QQ用户信息错误
    public static final int _ERR_READ_QQ_PROFILE = 1022;

    /**
     * Must stay declared before the constants: static initializers run top to bottom, so if this
     * came later each constructor would store into a null array. Its length, 24, matches the
     * indices 0 to 23 used below. A new constant needs both a new index and a larger array, and
     * any unfilled slot would make convert dereference null.
     */
    private static LoginErrCode[] values = new LoginErrCode[24];

    public static final LoginErrCode SUCC = new LoginErrCode(0, _SUCC, "SUCC");
    public static final LoginErrCode FAIL = new LoginErrCode(1, _FAIL, "FAIL");
    public static final LoginErrCode ERR_REQ_PACKAGE = new LoginErrCode(2, _ERR_REQ_PACKAGE, "ERR_REQ_PACKAGE");
    public static final LoginErrCode ERR_TIMEOUT_WXPROXY = new LoginErrCode(3, _ERR_TIMEOUT_WXPROXY, "ERR_TIMEOUT_WXPROXY");
    public static final LoginErrCode ERR_INVALID_WXTOKEN = new LoginErrCode(4, _ERR_INVALID_WXTOKEN, "ERR_INVALID_WXTOKEN");
    public static final LoginErrCode ERR_CREATE_VUSER = new LoginErrCode(5, _ERR_CREATE_VUSER, "ERR_CREATE_VUSER");
    public static final LoginErrCode ERR_UPDATE_ID = new LoginErrCode(6, _ERR_UPDATE_ID, "ERR_UPDATE_ID");
    public static final LoginErrCode ERR_UPDATE_PROFILE = new LoginErrCode(7, _ERR_UPDATE_PROFILE, "ERR_UPDATE_PROFILE");
    public static final LoginErrCode ERR_OVERLOAD = new LoginErrCode(8, _ERR_OVERLOAD, "ERR_OVERLOAD");
    public static final LoginErrCode ERR_SNS_UPDATE = new LoginErrCode(9, _ERR_SNS_UPDATE, "ERR_SNS_UPDATE");
    public static final LoginErrCode ERR_TIMEOUT_M2UREAD = new LoginErrCode(10, _ERR_TIMEOUT_M2UREAD, "ERR_TIMEOUT_M2UREAD");
    public static final LoginErrCode ERR_WXPROXY = new LoginErrCode(11, _ERR_WXPROXY, "ERR_WXPROXY");
    public static final LoginErrCode ERR_M2UREAD = new LoginErrCode(12, _ERR_M2UREAD, "ERR_M2UREAD");
    public static final LoginErrCode ERR_WRITE_UIN = new LoginErrCode(13, _ERR_WRITE_UIN, "ERR_WRITE_UIN");
    public static final LoginErrCode ERR_GET_VIDEOTOKEN = new LoginErrCode(14, _ERR_GET_VIDEOTOKEN, "ERR_GET_VIDEOTOKEN");
    public static final LoginErrCode ERR_GET_VIDEOTOKEN_TIMEOUT = new LoginErrCode(15, _ERR_GET_VIDEOTOKEN_TIMEOUT, "ERR_GET_VIDEOTOKEN_TIMEOUT");
    public static final LoginErrCode ERR_CHECK_VIDEOTOKEN = new LoginErrCode(16, _ERR_CHECK_VIDEOTOKEN, "ERR_CHECK_VIDEOTOKEN");
    public static final LoginErrCode ERR_CHECK_VIDEOTOKEN_TIMEOUT = new LoginErrCode(17, _ERR_CHECK_VIDEOTOKEN_TIMEOUT, "ERR_CHECK_VIDEOTOKEN_TIMEOUT");
    public static final LoginErrCode ERR_GET_WXQQ = new LoginErrCode(18, _ERR_GET_WXQQ, "ERR_GET_WXQQ");
    public static final LoginErrCode ERR_READ_PROFILE_TIMEOUT = new LoginErrCode(19, _ERR_READ_PROFILE_TIMEOUT, "ERR_READ_PROFILE_TIMEOUT");
    public static final LoginErrCode ERR_READ_PROFILE = new LoginErrCode(20, _ERR_READ_PROFILE, "ERR_READ_PROFILE");
    public static final LoginErrCode ERR_CHECK_PTLOGIN = new LoginErrCode(21, _ERR_CHECK_PTLOGIN, "ERR_CHECK_PTLOGIN");
    public static final LoginErrCode ERR_CHECK_PTLOGIN_TIMEOUT = new LoginErrCode(22, _ERR_CHECK_PTLOGIN_TIMEOUT, "ERR_CHECK_PTLOGIN_TIMEOUT");
    public static final LoginErrCode ERR_READ_QQ_PROFILE = new LoginErrCode(23, _ERR_READ_QQ_PROFILE, "ERR_READ_QQ_PROFILE");

    /**
     * Returns the wire code, not the registration index, for example 1005 for ERR_UPDATE_ID.
     */
    public int value() {
        return this.value;
    }

    /**
     * Linear search by wire value: convert(1003) reaches index 4 and returns ERR_INVALID_WXTOKEN.
     * With no match, assert false throws AssertionError only when assertions are enabled;
     * otherwise the method returns null, so callers must handle null.
     */
    public static LoginErrCode convert(int value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i].value() == value) {
                return values[i];
            }
        }
        assert false;
        return null;
    }

    /**
     * Matches against toString, which returns the constant's name, so convert("ERR_OVERLOAD")
     * returns the constant with value 1007. The comparison is case-sensitive, and an unknown name
     * follows the same assert-then-null path.
     */
    public static LoginErrCode convert(String name) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i].toString().equals(name)) {
                return values[i];
            }
        }
        assert false;
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * The field initializers for name and value run before this body, so the assignments here are
     * what each constant keeps. Storing this into values is what makes the constant findable by
     * convert.
     */
    private LoginErrCode(int index, int value, String name) {
        this.name = name;
        this.value = value;
        values[index] = this;
    }

    private String name = new String();
    private int value = 0;

}
