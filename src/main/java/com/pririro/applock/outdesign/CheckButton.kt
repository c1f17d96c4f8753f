/*
 * A clickable, card-like row that inflates the listbtn layout into itself and shows an optional
 * icon, title and detail text, with colors that follow a checked state. Every constructor calls
 * userinterface before it reads attributes, because vupdate and the setters use the child views
 * through !! and those fields are only assigned in userinterface. vupdate applies the XML
 * attributes once, and after that isChecked switches between the highlight and card color schemes.
 * The checked and unchecked coloring is written out in both vupdate and the isChecked setter, so
 * any color change has to be made in both places.
 */
package com.pririro.applock.outdesign

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pririro.applock.R

class CheckButton : LinearLayout {
    /**
     * When false, the icon tint is set to null in both color schemes, so the drawable keeps its
     * own colors.
     */
    private var tbool = true
    private var theico: ImageView? = null
    private var bgmain: LinearLayout? = null
    private var titalnamez: TextView? = null
    private var detailtv: TextView? = null
    /**
     * Backing value for isChecked, first taken from cb_a_checked, which defaults to false.
     */
    private var markbool = false

    constructor(context: Context) : super(context) {
        userinterface()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        userinterface()
        getAttrs(attrs)
    }

    /**
     * defStyle is not passed to the superclass; it is used only as the default style attribute
     * when the CheckButton attributes are read.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs
    ) {
        userinterface()
        getAttrs(attrs, defStyle)
    }

    private fun getAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckButton)
        vupdate(typedArray)
    }

    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CheckButton, defStyle, 0)
        vupdate(typedArray)
    }

    // Reads the CheckButton styleable attributes
    private fun vupdate(typedArray: TypedArray) {
        // Both flags are read first because the coloring branches below depend on them; tint
        // defaults to on and checked to off.
        tbool = typedArray.getBoolean(R.styleable.CheckButton_cb_d_tint, true)
        markbool = typedArray.getBoolean(R.styleable.CheckButton_cb_a_checked, false)

        //title main background
        if (markbool) {
            bgmain!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.highlight_color
                )
            )

            //icon color
            theico!!.imageTintList =
                if (tbool) ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.text_bright_color)
                ) else null

            //text color
            titalnamez!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_bright_color
                )
            )
            detailtv!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_bright_color
                )
            )
        } else {
            bgmain!!.setBackgroundColor(ContextCompat.getColor(context, R.color.card_color))

            //icon color
            theico!!.imageTintList =
                if (tbool) ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.text_dark_color)
                ) else null

            //text color
            titalnamez!!.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color))
            detailtv!!.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color))
        }
        // getResourceId returns 0 when cb_c_icon is not set, and that hides the icon.
        if (typedArray.getResourceId(R.styleable.CheckButton_cb_c_icon, 0) == 0) {
            theico!!.visibility = GONE
        } else {
            theico!!.visibility = VISIBLE
            theico!!.setImageResource(
                typedArray.getResourceId(
                    R.styleable.CheckButton_cb_c_icon,
                    R.drawable.ic_launcher
                )
            )
        }
        // Only an explicit empty title hides the view: if the attribute is absent, getString gives
        // null, which is not equal to "", so the title stays visible with empty text.
        if (typedArray.getString(R.styleable.CheckButton_cb_e_title) == "") {
            titalnamez!!.visibility = GONE
        } else {
            titalnamez!!.visibility = VISIBLE
            titalnamez!!.text = typedArray.getString(R.styleable.CheckButton_cb_e_title)
        }
        // Uses the same rule as the title, so only an empty cb_b_detail hides the detail view.
        if (typedArray.getString(R.styleable.CheckButton_cb_b_detail) == "") {
            detailtv!!.visibility = GONE
        } else {
            detailtv!!.visibility = VISIBLE
            detailtv!!.text = typedArray.getString(R.styleable.CheckButton_cb_b_detail)
        }
        // Recycled last, after every read from typedArray has finished.
        typedArray.recycle()
    }

    /**
     * A resource id of 0 hides the title instead of setting its text.
     */
    fun setTitle(textResource: Int) {
        if (textResource == 0) {
            titalnamez!!.visibility = GONE
        } else {
            titalnamez!!.visibility = VISIBLE
            titalnamez!!.setText(textResource)
        }
    }

    /**
     * Empty text hides the detail view; any other text shows it.
     */
    fun newdis(text: String) {
        if (text == "") {
            detailtv!!.visibility = GONE
        } else {
            detailtv!!.visibility = VISIBLE
            detailtv!!.text = text
        }
    }

    private fun userinterface() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the root attaches the layout's views as children, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.listbtn, this)
        bgmain = findViewById(R.id.view_check_button_background)
        theico = findViewById(R.id.lis_chkbtn)
        titalnamez = findViewById(R.id.lis_btnname)
        detailtv = findViewById(R.id.ls_chkbtn)
        val outValue = TypedValue()
        // Resolves the theme's selectableItemBackground to a drawable resource, which is used as
        // the foreground so touch feedback is drawn over the white background.
        context.theme
            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundColor(Color.parseColor("#ffffff"))
        foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        // The elevation value is in pixels, not dp.
        elevation = 10f
        isClickable = true
        isFocusable = true
    }

    /**
     * Reading returns markbool; writing stores it and recolors the background, icon tint and both
     * texts, but leaves visibility and tbool unchanged.
     */
    var isChecked: Boolean
        get() = markbool
        set(value) {
        if (value) {
            markbool = true
            //title main background
            bgmain!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.highlight_color
                )
            )

            //icon color
            theico!!.imageTintList =
                if (tbool) ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.text_bright_color)
                ) else null

            //text color
            titalnamez!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_bright_color
                )
            )
            detailtv!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_bright_color
                )
            )
        } else {
            markbool = false
            bgmain!!.setBackgroundColor(ContextCompat.getColor(context, R.color.card_color))

            //icon color
            theico!!.imageTintList =
                if (tbool) ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.text_dark_color)
                ) else null

            //text color
            titalnamez!!.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color))
            detailtv!!.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color))
        }
    }

}
