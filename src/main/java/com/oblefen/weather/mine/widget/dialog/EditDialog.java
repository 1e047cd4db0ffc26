package com.oblefen.weather.mine.widget.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.oblefen.weather.R;
import com.oblefen.weather.basic.widget.dialog.BaseDialog;

public class EditDialog extends BaseDialog {

    private OnComplete complete;
    private View rootView;
    private EditText editText;
    private Context context;
    private int code;

    public EditDialog(Context context, OnComplete complete) {
        super(context);
        this.context = context;
        this.complete = complete;
        init();
    }

    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null, false);
        setLlDialogContent(rootView);
        editText = findView(R.id.dialog_et);
        setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void cancel(BaseDialog baseDialog) {
                dismiss();
            }

            @Override
            public void fulfil(BaseDialog baseDialog) {
                // Text and code are read before dismiss(), because dismiss() clears both.
                String text = editText.getText().toString().trim();
                complete.onTextResult(text, code);
                dismiss();
            }
        });
    }

    /**
     * @param code      dialog的唯一code
     * @param title     title
     * @param text      Default
     * @param maxLenght number
     */
    public void showAndCall(int code, String title, String text, String hint, int maxLenght) {
        // Kept until fulfil() hands it back to the callback. dismiss() resets it to 0.
        this.code = code;
        // A zero or negative maxLenght sets no filter, so a filter from an earlier call stays in
        // place.
        if (maxLenght > 0) {
            // The default text is cut to the limit before setText. For example, "abcdef" with a
            // limit of 4 becomes "abcd". The cursor goes to the end of the text as set, which an
            // earlier call's filter may have cut too.
            if (text.length() > maxLenght) {
                text = text.substring(0, maxLenght);
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
        }

        setDialogTitle(title + "");
        editText.setText(text + "");
        editText.setHint(hint + "");
        editText.setSelection(editText.getText().length());
        show();
    }

    @Override
    public void dismiss() {
        // Clears the state so the next showAndCall starts empty.
        code = 0;
        editText.setHint("");
        editText.setText("");
        super.dismiss();
    }

    public interface OnComplete {
        void onTextResult(String text, int code);
    }
}
