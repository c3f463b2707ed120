/*
 * Carries the result of a profile change as tagged JCE fields: an error code, a message and,
 * optionally, the updated profile. writeTo and readFrom must keep the same tags 0 to 2 for each
 * field.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ModifyUserProfileResponse extends JceStruct  {

    /**
     * Type template passed to the stream so that readFrom can decode the profile struct at tag 2.
     * It is created once in the static block and shared by every instance.
     */
    static LHUserProfile cache_userProfile;

    public ModifyUserProfileResponse()  {
	this.errCode = 0;
	this.errMsg = "";
	this.userProfile = null;
    }

    public ModifyUserProfileResponse(int errCode, String errMsg, LHUserProfile userProfile)  {
	this.errCode = errCode;
	this.errMsg = errMsg;
	this.userProfile = userProfile;
    }

    public int errCode;

    public String errMsg;

    public LHUserProfile userProfile;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 0);
	_os.write(errMsg, 1);
	// The profile is skipped when null. This matches its optional read at tag 2, while errCode and
	// errMsg are written every time.
	if(userProfile != null) {
		_os.write(userProfile, 2);

	}
    }

    static {
	cache_userProfile = new LHUserProfile();
    }
    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 0, true);
	errMsg = _is.readString(1, true);
	userProfile = (LHUserProfile) _is.read(cache_userProfile, 2, false);
    }

}
