/*
 * A dialog with two image choices, male and lady, whose selected state follows the switches field.
 * A tap on either image, or a call to setSex, updates switches and then setSelect refreshes both
 * views. The action listener given to the constructor is handed to BaseDialog, and callers read
 * the choice through getSwitches.
 */
package com.oblefen.weather.mine.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.oblefen.weather.R;
import com.oblefen.weather.basic.widget.dialog.BaseDialog;

public class SexDialog extends BaseDialog {

    public Switches getSwitches() {
        return switches;
    }

    public enum Switches {
        male, lady, unkown;
    }

    private Context context;
    private View rootView;
    private ImageView ivMale;
    private ImageView ivLady;
    private LayoutInflater inflater;
    private Switches switches;

    public SexDialog(Context context, BaseDialog.OnActionClickListener complete) {
        super(context);
        this.context = context;
        setOnActionClickListener(complete);
        init();
    }

    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    private void init() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dialog_sex, null, false);
        setLlDialogContent(rootView);
        ivMale = findView(R.id.pop_sex_male);
        ivLady = findView(R.id.pop_sex_lady);
        // This runs while switches is still null, so both images start unselected.
        setSelect();
        initData();
    }

    private void initData() {
        setDialogTitle("");

        ivLady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switches = Switches.lady;
                setSelect();
            }
        });
        ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switches = Switches.male;
                setSelect();
            }
        });
    }

    /**
     * Passing null or unkown clears the selection on both images.
     */
    public void setSex(Switches switches) {
        this.switches = switches;
        setSelect();
    }


    /**
     * Each image is selected only when switches matches it, so at most one is selected at a time.
     */
    private void setSelect() {
        ivLady.setSelected(switches == Switches.lady);
        ivMale.setSelected(switches == Switches.male);
    }

    @Override
    public void show() {
        // Returning early means a second show call on an open dialog does nothing.
        if (isShowing()) {
            return;
        }
        super.show();
    }


}
