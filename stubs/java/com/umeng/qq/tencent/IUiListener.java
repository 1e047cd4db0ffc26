// Stand-in for the Umeng share SDK's QQ part (not served): the QQ share listener.
package com.umeng.qq.tencent;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
