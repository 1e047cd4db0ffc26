/*
 * Base for screens whose layout has a title bar: onContentReady wires the back icon to
 * onTitleBarLeftClick, which finishes by default, and the right text to onTitleBarRightClick,
 * which does nothing by default, then hides the underline. The helpers look views up by id on each
 * call and do nothing if the id is absent, except getTitleBarLeftView. Subclasses that override
 * onContentReady must call super to keep this wiring.
 */
package com.oblefen.weather.basic.activity

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblefen.weather.sdklibrary.R

abstract class TitleBarActivity : BasicActivity() {


    override fun onContentReady(savedInstanceState: Bundle?) {
        observeBackKeyClick()
        observeRightIconClick()
        visibleUnderLine(false)
    }

    private fun observeBackKeyClick() {
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onTitleBarLeftClick()
            }
        })
    }

    protected open fun onTitleBarLeftClick() {
        finish()
    }

    private fun observeRightIconClick() {
        findViewById<TextView>(R.id.tv_title_bar_right)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onTitleBarRightClick()
            }
        })
    }

    protected open fun onTitleBarRightClick() {

    }

    protected fun setTitleBarTitle(titleRes: Int) {
        findViewById<TextView>(R.id.tv_title_bar)?.let { it.setText(titleRes) }
    }

    protected fun setTitleBarTitle(title: CharSequence) {
        findViewById<TextView>(R.id.tv_title_bar)?.let { it.text = title }
    }

    protected fun getTitleBarTitleView(): TextView? {
        return findViewById<TextView>(R.id.tv_title_bar)
    }

    protected fun setTitleBarLeftDrawable(drawableRes: Int) {
        findViewById<ImageView>(R.id.iv_back)?.setImageResource(drawableRes)

    }

    /**
     * The as ImageView cast throws when iv_back is not in the layout, unlike the null-safe
     * helpers.
     */
    protected fun getTitleBarLeftView(): ImageView {
        return findViewById<View>(R.id.iv_back) as ImageView
    }


    /**
     * Every right-side setter also makes the view VISIBLE.
     */
    protected fun setTitleBarRightText(textRes: Int) {
        findViewById<TextView>(R.id.tv_title_bar_right)?.let {
            it.visibility = View.VISIBLE
            it.setText(textRes)
        }
    }

    protected fun setTitleBarRightText(text: CharSequence) {
        findViewById<TextView>(R.id.tv_title_bar_right)?.let {
            it.visibility = View.VISIBLE
            it.text = text
        }
    }

    protected fun setTitleBarRightTextColor(colorRes: Int) {
        findViewById<TextView>(R.id.tv_title_bar_right)?.let {
            it.visibility = View.VISIBLE
            it.setTextColor(resources.getColor(colorRes))
        }
    }

    protected fun setTitleBarRightDrawable(drawableRes: Int) {
        val drawable = resources.getDrawable(drawableRes)
        setTitleBarRightDrawable(drawable)
    }

    protected fun setTitleBarRightDrawable(drawable: Drawable) {
        findViewById<TextView>(R.id.tv_title_bar_right)?.let {
            it.visibility = View.VISIBLE
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; empty bounds would draw nothing.
            drawable.bounds = Rect(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            it.setCompoundDrawables(null, null, drawable, null)
        }
    }

    protected fun visibleUnderLine(visible: Boolean) {
            // Uses the app's R for the underline while the other ids come from the sdklibrary R;
            // INVISIBLE keeps the line's space in the layout.
            findViewById<View>(com.oblefen.weather.R.id.v_under_line)?.visibility=if(visible) View.VISIBLE else View.INVISIBLE
    }
}
