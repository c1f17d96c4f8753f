/*
 * Builds a clickable row with an optional icon, a title, a detail line and a checked flag,
 * inflated from the listbtn layout into this LinearLayout. Each constructor first calls
 * insideview, which inflates the layout, caches the child views and sets up the white background
 * and ripple foreground. The XML constructors then read the CheckButton attributes in updateView,
 * which sets the initial colors, icon and texts and then recycles the array. Afterwards, setTitle
 * and setChecked change the row, and isChecked reports the stored flag.
 */
package com.pririro.applock.outdesign

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pririro.applock.R

class CheckButtonMain : LinearLayout {
    private var applockbg: LinearLayout? = null
    private var alico: ImageView? = null
    private var altv: TextView? = null
    private var detailedv: TextView? = null
    /**
     * Checked state, set only from the XML attribute and by setChecked; nothing in this class
     * flips it on a click, so callers toggle it through setChecked.
     */
    private var boolit = false
    /**
     * When false, the icon's tint list is set to null in both states, so the drawable keeps its
     * own colors.
     */
    private var tinbool = true

    constructor(context: Context) : super(context) {
        insideview()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // insideview must run before getAttrs, because updateView dereferences the child views
        // with !! and they stay null until inflation assigns them.
        insideview()
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs
    ) {
        insideview()
        // defStyle is passed to obtainStyledAttributes as the default style attribute, while the
        // superclass receives only context and attrs.
        getAttrs(attrs, defStyle)
    }

    private fun getAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckButton)
        updateView(typedArray)
    }

    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CheckButton, defStyle, 0
        )
        updateView(typedArray)
    }

    private fun updateView(typedArray: TypedArray) {
        // The icon-tint flag defaults to true and the initial checked state to false. tinbool is
        // only read from XML, so instances built in code always tint the icon.
        tinbool = typedArray.getBoolean(R.styleable.CheckButton_cb_d_tint, true)
        boolit = typedArray.getBoolean(R.styleable.CheckButton_cb_a_checked, false)
        // Uses the same color pairs as setChecked: checked gets the highlight background with
        // bright icon and text, unchecked gets the card background with dark icon and text.
        if (boolit) {
            applockbg!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,R.color.highlight_color))
            alico!!.imageTintList =if(tinbool) ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,R.color.text_bright_color)) else null
            altv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_bright_color))
            detailedv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_bright_color))
        } else {
            applockbg!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,R.color.card_color))
            alico!!.imageTintList =if(tinbool) ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,R.color.text_dark_color)) else null
            altv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_dark_color))
            detailedv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_dark_color))
        }
        // A resource id of 0 means the icon attribute is unset, so the icon is hidden; any other
        // id is shown and loaded.
        if(typedArray.getResourceId(R.styleable.CheckButton_cb_c_icon,0) == 0) alico!!.visibility =
            GONE else {
            alico!!.visibility = VISIBLE
            alico!!.setImageResource(typedArray.getResourceId(R.styleable.CheckButton_cb_c_icon,R.drawable.ic_launcher))
        }
        // Only an explicit empty string hides the title; a missing attribute gives null, which is
        // not equal to "", so the view stays visible with empty text.
        if (typedArray.getString(R.styleable.CheckButton_cb_e_title) == "") {
            altv!!.visibility =
                GONE
        } else {
            altv!!.visibility =
                VISIBLE
            altv!!.text = typedArray.getString(R.styleable.CheckButton_cb_e_title)
        }
        if (typedArray.getString(R.styleable.CheckButton_cb_b_detail) == "") {
            detailedv!!.visibility =
                GONE
        } else {
            detailedv!!.visibility =
                VISIBLE
            detailedv!!.text = typedArray.getString(R.styleable.CheckButton_cb_b_detail)
        }
        // The array is recycled after the last read and must not be touched after this point.
        typedArray.recycle()
    }

    /**
     * Follows the XML rule: an empty string hides the title, and any other text shows it.
     */
    fun setTitle(text: String) {
        if (text == "") {
            altv!!.visibility =
                GONE
        } else {
            altv!!.visibility =
                VISIBLE
            altv!!.text = text
        }
    }

    fun setTitle(textResource: Int) {
        // 0 is never a valid resource id, so it means hide the title rather than look up text.
        if (textResource == 0) {
            altv!!.visibility =
                GONE
        } else {
            altv!!.visibility =
                VISIBLE
            altv!!.setText(textResource)
        }
    }

    private fun insideview() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listbtn,this as ViewGroup)
        applockbg = findViewById(R.id.view_check_button_background)
        alico = findViewById(R.id.lis_chkbtn)
        altv = findViewById(R.id.lis_btnname)
        detailedv = findViewById(R.id.ls_chkbtn)
        val outValue = TypedValue()
        // Resolves the theme's selectableItemBackground to a drawable id, which is set as the
        // foreground so touch feedback shows above the white background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundColor(Color.parseColor("#ffffff"))
        foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        // Elevation is in pixels, so 10F is 10 px on every screen density.
        elevation = 10F
        // The foreground can only show pressed and focused states once the view is clickable and
        // focusable.
        isClickable = true
        isFocusable = true
    }

    fun setChecked(value: Boolean) {
        // Stores the flag and recolors the background, icon tint and both texts; the tint choice
        // depends on tinbool, which is fixed at construction.
        if (value) {
            boolit = true
            applockbg!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,R.color.highlight_color))
            alico!!.imageTintList =if(tinbool) ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,R.color.text_bright_color)) else null
            altv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_bright_color))
            detailedv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_bright_color))
        } else {
            boolit = false
            applockbg!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,R.color.card_color))
            alico!!.imageTintList =if(tinbool) ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,R.color.text_dark_color)) else null
            altv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_dark_color))
            detailedv!!.setTextColor(
                ContextCompat.getColor(
                    context,R.color.text_dark_color))
        }
    }

    fun isChecked(): Boolean {
        return boolit
    }
}
