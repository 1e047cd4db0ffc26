/*
 * A null account or any other text, such as a ten-digit number, returns false only after the
 * toast, so callers just branch on the result.
 */
package com.oblefen.weather.mine.oldutils;

import com.blankj.utilcode.util.ToastUtils;

public class TextTransformation {
    /**
     * 校验手机号（1 开头的 11 位数字），不通过时自己提示
     */
    public static boolean getAccountTranslate(String account) {
        if (account != null && account.matches("1\\d{10}")) {
            return true;
        }
        ToastUtils.showShort("请输入正确的手机号");
        return false;
    }
}
