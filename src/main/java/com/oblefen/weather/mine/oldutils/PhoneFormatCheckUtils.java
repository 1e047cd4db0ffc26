/*
 * Length-only validator for CustomEditText.check: any text of 11 or more characters passes.
 */
package com.oblefen.weather.mine.oldutils;

import com.oblefen.weather.mine.widget.CustomEditText;

public class PhoneFormatCheckUtils implements CustomEditText.EditTransFormation {
    @Override
    public boolean getTranslate(String text) {//只校验长度不少于11位
        return text.length() >= 11;
    }

}
