/*
 * Builds a rounded, highlight-colored CardView button with a single text label, inflated from the
 * listfab layout. Each constructor calls insiderviewz first to inflate the layout, cache the label
 * and style the card. The XML constructors then fill the label from the Odfabbtn attribute, and
 * setText replaces it later.
 */
package com.pririro.applock.outdesign

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.pririro.applock.R
import com.pririro.applock.util.ChangeIntoPrefz

class Odfabbtn : CardView {
    private var ptvbool: TextView? = null

    constructor(context: Context) : super(context) {
        insiderviewz()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        insiderviewz()
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs
    ) {
        insiderviewz()
        getAttrs(attrs, defStyle)
    }

    private fun updateView(typedArray: TypedArray) {
        // An absent label attribute yields null, which leaves the label empty.
        // Recycle follows the only read.
        ptvbool!!.text = typedArray.getString(R.styleable.Odfabbtn_fab_label)
        typedArray.recycle()
    }

    fun setText(text: String) {
        ptvbool!!.text = text
    }

    private fun getAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Odfabbtn)
        updateView(typedArray)
    }

    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.Odfabbtn, defStyle, 0
        )
        updateView(typedArray)
    }

    private fun insiderviewz() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listfab, this as ViewGroup)
        ptvbool = findViewById(R.id.lis_fabbtn)
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // Because the theme argument is null, the color resolves without theme attributes.
        setCardBackgroundColor(this.resources.getColor(R.color.highlight_color, null))
        foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        cardElevation = this.resources.getDimension(R.dimen.focus_elevation)
        // The corner radius comes from dpToPx(25f) and gives the button its rounded shape.
        radius = ChangeIntoPrefz.dpToPx(25f)
        isClickable = true
        // As in CheckButtonMain, clickable and focusable let the ripple foreground react to touch
        // and focus.
        isFocusable = true
    }
}
