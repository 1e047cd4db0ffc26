/*
 * Wraps an EditText and an error TextView inflated from et_custom, set up from the edit styleable
 * attributes for hint, input type and maximum length. Callers read the value with getText or
 * validate it with check, which takes an EditTransFormation predicate and either returns the text
 * or shows the given error under the field. Tapping the field or changing its text hides that
 * error again.
 */
package com.oblefen.weather.mine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblefen.weather.R;

/**
 * 自定义的editText
 */

public class CustomEditText extends FrameLayout {

    private  String hint = "请输入";
    /**
     * -1, which is also the attribute default, means no limit; only values above 0 install a
     * LengthFilter.
     */
    private  int max = -1;//最大长度
    /**
     * Matched against text, phone, number and pwd in initView; any other string leaves the input
     * type the layout already sets.
     */
    private  String inputType = "phone";//输入框类型

    private EditText et_name;
    private Context context;
    private View rootView;
    private TextView tv_msg;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.edit);
        // 0: hint, 1: inputType, 2: max
        if (typedArray.hasValue(R.styleable.edit_hint)) {
            // The default hint is kept when the attribute is absent, and inputType likewise keeps
            // phone when its attribute is missing.
            hint = typedArray.getString(R.styleable.edit_hint);
        }
        String type = typedArray.getString(R.styleable.edit_inputType);
        if (type != null) {
            inputType = type;
        }
        max = typedArray.getInt(R.styleable.edit_max, -1);
        typedArray.recycle();
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so the layout's children are attached inside this
        // FrameLayout.
        rootView = View.inflate(context, R.layout.et_custom, this);
        et_name = rootView.findViewById(R.id.et_name);
        tv_msg = rootView.findViewById(R.id.tv_msg);
        et_name.setHint(hint);
        if (max > 0) {
           et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
        setClickable(true);
        // Any tap or edit clears the error shown by check, so a message only stays until the user
        // acts on the field.
        et_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_msg.setText("");
                tv_msg.setVisibility(GONE);
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_msg.setText("");
                tv_msg.setVisibility(GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        switch (inputType) {
            case "text":
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "phone":
                et_name.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "number":
                et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "pwd":
                et_name.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    /**
     * 是否可编辑
     */
    public void setEditable(boolean isedite) {
        // Turning off focus keeps the field from taking input without hiding it.
        et_name.setFocusableInTouchMode(isedite);
        et_name.setFocusable(isedite);
    }

    /**
     * 设置hint
     */
    public void setHint(String hint) {
        et_name.setHint(hint);
    }
    /**
     * 是否明文显示
     */
    public void setDisplayType(boolean visable) {
        // true shows characters as typed; false masks them as a password.
        if (visable) {
            et_name.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            et_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 获取输入值
     */
    public String getText() {
        return et_name.getText().toString();
    }

    //校验输入内容，不通过时显示错误信息
    public String check(String errotrInfo, EditTransFormation transFormation) {
        // Returns the text when the predicate accepts it and null otherwise; with a null predicate
        // it returns null without showing any message, so callers cannot tell that case from a
        // failed check.
        String content = getText();
        if (transFormation == null) return null;
        if (transFormation.getTranslate(content)) {
            return content;
        } else {
            tv_msg.setVisibility(VISIBLE);
            tv_msg.setText("" + errotrInfo);
            return null;
        }
    }

    /**
     * 校验输入内容
     */
    public interface EditTransFormation{
        /**
         * Returns true when the content is acceptable; PhoneFormatCheckUtils is one
         * implementation.
         */
        boolean getTranslate(String content);
    }
}
