// Stand-in for the Umeng share SDK's QQ part (not served): a QQ share error.
package com.umeng.qq.tencent;

public class UiError {
    public String errorMessage;
}
