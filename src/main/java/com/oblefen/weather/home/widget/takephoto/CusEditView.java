/*
 * A draggable, editable text label for a RelativeLayout: an EditText with a dashed background, a
 * close view at its top-left corner, and a touch overlay above both. Dragging the overlay moves
 * the whole view by rewriting its RelativeLayout margins. A press shorter than 300 ms instead
 * enables the EditText and hides the overlay so typing can start. The host switches states from
 * outside: clearEditFoucse goes back to dragging, clearAndTakePictrue strips the controls before a
 * snapshot or deletes an empty label through onDeleteClick, and resumeView restores everything.
 */
package com.oblefen.weather.home.widget.takephoto;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.oblefen.weather.R;

public class CusEditView extends FrameLayout implements View.OnTouchListener {
    private int xDelta;
    private int yDelta;
    private View close;
    private View moveView;
    private Context context;
    private onDeleteClick deleteClick;
    private long actionTime = 0;
    /**
     * 10 dp in pixels, the margin on each side of the EditText; onMeasure adds it twice per
     * dimension.
     */
    private int Margins;
    private EditText editText ;
    public CusEditView(Context context,onDeleteClick deleteClick) {
        this(context,null,0);
        this.deleteClick = deleteClick;
    }

    public CusEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Margins = dip2px(10f);
        initView();
        initListener();
    }

    private void initView() {
        editText = new EditText(context);
        editText.setHint("描述一下你的心情吧~");
        editText.setHintTextColor(0x90ffffff);
        editText.setTextColor(Color.WHITE);
        editText.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels / 1.15f));
        editText.setBackgroundResource(R.drawable.dash_line);
        LayoutParams editparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        editparams.setMargins(Margins,Margins,Margins,Margins);
        addView(editText,editparams);
        close = new View(context);
        LayoutParams cparams = new LayoutParams(dip2px(20f),dip2px(20f));
        close.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_close));
        addView(close,cparams);
        // Added last so it is drawn on top and gets touches first; a plain View with WRAP_CONTENT
        // takes the space it is offered, so it covers the frame.
        moveView = new View(context);
        LayoutParams mparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(moveView,mparams);
    }

    private void initListener(){
        moveView.setOnTouchListener(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClick!=null){
                    deleteClick.onDelet(CusEditView.this);
                }
            }
        });
    }

    @Override
    public synchronized boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // Example: a finger at (500, 900) with margins (300, 600) gives deltas (200, 300);
                // moving to (550, 1000) sets margins (350, 700), which keeps the grab point under
                // the finger.
                xDelta = X - lParams.leftMargin;
                yDelta = Y - lParams.topMargin;
                actionTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.setMargins(X - xDelta, Y - yDelta,-250,-250);
                setLayoutParams(layoutParams);
                break;
        }
        // A lift or cancel within 300 ms of the press counts as a tap: editing turns on, the
        // overlay hides and the event is left unconsumed, while any longer gesture stays a drag.
        if (event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP){
            if (System.currentTimeMillis()-actionTime<300){
                editText.setEnabled(true);
                moveView.setVisibility(GONE);
                return false;
            }
        }
        return true;
    }


    /**
     * Called on a background tap; disabling the EditText and showing the overlay routes the next
     * touch to dragging again.
     */
    public synchronized void clearEditFoucse(){
            editText.setEnabled(false);
            moveView.setVisibility(VISIBLE);
    }

    public synchronized  void resumeView(){
        close.setVisibility(VISIBLE);
        moveView.setOnTouchListener(this);
        moveView.setVisibility(VISIBLE);
        editText.setEnabled(true);
    }

    /**
     * An empty label is deleted through the callback; otherwise the controls are hidden and
     * editing is disabled, so a snapshot shows only the text.
     */
    public synchronized void clearAndTakePictrue(){
        if (editText.getText().toString().equals("")){
            if (deleteClick!=null){
                deleteClick.onDelet(this);
            }
        }else{
            close.setVisibility(GONE);
            moveView.setOnTouchListener(null);
            moveView.setVisibility(GONE);
            editText.setEnabled(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the EditText first, and the frame is then its size plus Margins on each
        // side: a 400×120 text with 30 px margins gives 460×180.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(editText.getMeasuredWidth()+Margins*2,  editText.getMeasuredHeight()+Margins*2);
    }




    private int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // The scale is densityDpi / 160 and the +0.5 rounds to nearest: 10 dp at 480 dpi is 30.5,
        // cast to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface onDeleteClick {
        void onDelet(View view);
    }

}
