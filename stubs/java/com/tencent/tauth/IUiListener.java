// Stand-in for the QQ Connect SDK (com.tencent.tauth), which is not served: the answer to a QQ
// login or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
