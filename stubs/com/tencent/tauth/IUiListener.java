// Stand-in for QQ connect (com.tencent.tauth): the result of a call into the QQ app.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
