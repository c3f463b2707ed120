// Stand-in for wtlogin (oicq.wlogin_sdk), QQ's sign-in library, which is not to be had here: an error message.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String message;

    public ErrMsg(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
