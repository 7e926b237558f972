/* Stand-in for the QQ SDK (not the real library): the listener of QQ sign-in, profile and share calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
