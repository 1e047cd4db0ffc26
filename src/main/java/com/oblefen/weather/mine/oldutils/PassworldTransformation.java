/*
 * matches() must cover the whole text, so "abc12" (too short) fails and so does "abcdef!"
 * (non-alphanumeric character).
 */
package com.oblefen.weather.mine.oldutils;

import com.oblefen.weather.mine.widget.CustomEditText;

public class PassworldTransformation implements CustomEditText.EditTransFormation {
    @Override
    public boolean getTranslate(String text) {//6-12位数字或字母
        return text.matches("[0-9A-Za-z]{6,12}");
    }
}
