/*
 * Builds an editor where the user taps parts of a lock-screen preview and changes their color,
 * size or visibility. onCreate inflates the preview, wires the tap handlers, starts the entry
 * animations and then calls maininterface, which arranges the preview for the current lock type
 * and applies stored styling through ColorzPrefzMain.apply. Tapping a part runs modifyslected,
 * which marks it selected, sets a caption and lets chglayout choose which editing buttons appear.
 * Each button reads the views' isSelected flags to decide which ColorzPrefzMain property to edit.
 * It then opens a color, show/hide or size dialog that writes through a bound property reference
 * and calls maininterface again to redraw.
 */
package com.pririro.applock.mainactivites

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.R
import com.pririro.applock.util.AnimPrefz
import com.pririro.applock.util.ColorzPrefzMain
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.Uiprefz
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import kotlin.reflect.KMutableProperty0

/**
 * Keeps no selection field of its own: the views' isSelected flags are the only record of which
 * part is being edited, and every handler reads them back.
 */
class ThemesActivity : AppCompatActivity() {

    /**
     * The seven preview parts the user can select. The array is lazy so findViewById runs only
     * after setContentView; the views found on first read are cached for the life of the activity.
     */
    private val itemthemes by lazy {
        arrayOf(
            findViewById<LinearLayout>(R.id.lockscreen_base_layout),
            findViewById<ConstraintLayout>(R.id.lock_tlay),
            findViewById<ConstraintLayout>(R.id.lock_btm),
            findViewById<ImageView>(R.id.lock_ls),
            findViewById<TextView>(R.id.lock_pindig),
            findViewById<GridLayout>(R.id.lock_gl),
            findViewById<RelativeLayout>(R.id.ls_pathc)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uifrag_prefcolors)
        Uiprefz.initFlag(this, true)
        // maintap is the first reader of itemthemes, so the lazy array is built here, after the
        // layout has been inflated.
        maintap()
        mainanim()
        maininterface()
    }

    private fun mainanim() {
        // Shrinks the whole preview to 60% so it fits beside the editing controls.
        findViewById<LinearLayout>(R.id.lockscreen_base_layout).apply {
            scaleX = 0.6f
            scaleY = 0.6f
        }
        // The top and bottom sections get the same X offset but opposite Y offsets (-80 for the
        // top, 80 for the bottom), so they are moved in opposite vertical directions.
        findViewById<ConstraintLayout>(R.id.lock_btm).apply {
            AnimPrefz.translateX(this, 80f, 440, 0)
            AnimPrefz.translateY(this, 80f, 440, 0)
        }

        findViewById<RelativeLayout>(R.id.colorls_main).apply {
            AnimPrefz.rotateY(this, 10f, 440, 0)
        }
        findViewById<ConstraintLayout>(R.id.lock_tlay).apply {
            AnimPrefz.translateX(this, 80f, 440, 0)
            AnimPrefz.translateY(this, -80f, 440, 0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun maininterface() {
        // "pin" shows the digit indicator and keypad, "pattern" shows only the pattern container,
        // and any other value hides all three input areas, leaving just the layouts and icon.
        when (Pprefz.lockType) {
            "pin" -> {
                findViewById<TextView>(R.id.lock_pindig).visibility = View.VISIBLE
                findViewById<GridLayout>(R.id.lock_gl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.GONE
                // A fixed six-dot sample, so the indicator's color, size and visibility can be
                // previewed without a real PIN.
                findViewById<TextView>(R.id.lock_pindig).text = "••••••"
            }
            "pattern" -> {
                findViewById<TextView>(R.id.lock_pindig).visibility = View.GONE
                findViewById<GridLayout>(R.id.lock_gl).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.lock_pindig).visibility = View.GONE
                findViewById<GridLayout>(R.id.lock_gl).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.GONE
            }
        }
        // Runs after the visibility switch above, and again after every dialog, so the preview
        // reflects the latest stored values each time.
        ColorzPrefzMain.apply(this)
        // Each selectable part gets an outline foreground and is made clickable so it can receive
        // the taps wired in maintap.
        itemthemes.forEach { item ->
            item.isFocusable = true
            item.isClickable = true
            item.foreground = ResourcesCompat.getDrawable(resources, R.drawable.bg_outlinez, null)
        }
        // The keypad buttons are made non-clickable and stripped of their backgrounds. A
        // non-clickable child does not consume the touch, so a tap on a key reaches the clickable
        // lock_gl grid and selects it.
        for (item in arrayOf(
            findViewById<Button>(R.id.ls_one),
            findViewById<Button>(R.id.ls_two),
            findViewById<Button>(R.id.ls_three),
            findViewById<Button>(R.id.ls_four),
            findViewById<Button>(R.id.ls_five),
            findViewById<Button>(R.id.ls_six),
            findViewById<Button>(R.id.ls_seven),
            findViewById<Button>(R.id.ls_eight),
            findViewById<Button>(R.id.ls_nine),
            findViewById<ImageButton>(R.id.ls_done),
            findViewById<Button>(R.id.ls_zerobig),
            findViewById<Button>(R.id.ls_del))) {
            item.isFocusable = false
            item.background = null
            item.isClickable = false
        }
        // The pattern view must not take input, otherwise it would handle drags and taps itself
        // instead of letting the ls_pathc container be selected.
        findViewById<PatternLockView>(R.id.ls_plv).isInputEnabled = false
    }

    private fun maintap() {
        // Tapping the background clears the selection, which hides the caption and, through
        // chglayout, the editing card.
        findViewById<RelativeLayout>(R.id.theme_base).setOnClickListener {
            modifyslected(null)
        }
        itemthemes.forEach { item ->
            item.setOnClickListener {
                modifyslected(it)
            }
        }
        // Size button. Each selected part has its own range in sizecp: the icon container 60 to
        // 120, the PIN indicator 15 to 45 and the key text 10 to 40. chglayout only shows this
        // button for those three parts, so the toast covers any other state.
        findViewById<ImageButton>(R.id.the_tt).setOnClickListener {
            if (findViewById<ImageView>(R.id.lock_ls).isSelected)
                sizecp(
                    ResPrefz.getString(R.string.applock_is),
                    ColorzPrefzMain::applockiconContainerSize,
                    120,
                    60
                )
            else if (findViewById<TextView>(R.id.lock_pindig).isSelected)
                sizecp(
                    ResPrefz.getString(R.string.applock_pisit),
                    ColorzPrefzMain::applockpinIndicatorTextSize,
                    45,
                    15
                )
            else if (findViewById<GridLayout>(R.id.lock_gl).isSelected)
                sizecp(
                    ResPrefz.getString(R.string.applock_ksizer),
                    ColorzPrefzMain::applockkeyTextSize,
                    40,
                    10
                )
            else
                Toast.makeText(
                    this@ThemesActivity,
                    ResPrefz.getString(R.string.invalid_access_ops),
                    Toast.LENGTH_SHORT
                ).show()
        }
        // Visibility button, offered only for the icon and the PIN indicator; chglayout hides it
        // for every other part.
        findViewById<ImageButton>(R.id.eyenowyou).setOnClickListener {
            if (findViewById<ImageView>(R.id.lock_ls).isSelected)
                cpmain(
                    ResPrefz.getString(R.string.applock_eye),
                    ColorzPrefzMain::applockiconContainerVisibility
                )
            else if (findViewById<TextView>(R.id.lock_pindig).isSelected)
                cpmain(
                    ResPrefz.getString(R.string.applock_eyetwo),
                    ColorzPrefzMain::applockpinIndicatorVisibility
                )
            else
                Toast.makeText(
                    this@ThemesActivity,
                    ResPrefz.getString(R.string.invalid_access_ops),
                    Toast.LENGTH_SHORT
                ).show()
        }
        // Color button covering six parts. The icon (lock_ls) has no branch here, and chglayout
        // hides this button while the icon is selected.
        findViewById<ImageButton>(R.id.uiv_prefz).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.lockscreen_base_layout).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_blayc),
                    ColorzPrefzMain::applockbaseLayoutColor
                )
            else if (findViewById<ConstraintLayout>(R.id.lock_tlay).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_tlc),
                    ColorzPrefzMain::applocktopLayoutColor
                )
            else if (findViewById<ConstraintLayout>(R.id.lock_btm).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_blc),
                    ColorzPrefzMain::applockbottomLayoutColor
                )
            else if (findViewById<TextView>(R.id.lock_pindig).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_pic),
                    ColorzPrefzMain::applockpinIndicatorTextColor
                )
            else if (findViewById<GridLayout>(R.id.lock_gl).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_kckc),
                    ColorzPrefzMain::applockkeyTextColor
                )
            else if (findViewById<RelativeLayout>(R.id.ls_pathc).isSelected)
                cpvisble(
                    ResPrefz.getString(R.string.applock_epcz),
                    ColorzPrefzMain::applockpatternColor
                )
            else
                Toast.makeText(
                    this@ThemesActivity,
                    ResPrefz.getString(R.string.invalid_access_ops),
                    Toast.LENGTH_SHORT
                ).show()
        }
    }

    private fun modifyslected(selectedView: View?) {
        // All flags are cleared first so at most one part is ever selected; the later isSelected
        // checks depend on that.
        itemthemes.forEach { item ->
            item.isSelected = false
        }
        if (selectedView != null) {
            selectedView.isSelected = true
            // On a ViewGroup, setSelected also passes the flag down to its children. Clearing the
            // children keeps the selected look on the container only, not on every key or inner
            // view.
            if (selectedView is ViewGroup)
                for (i in 0 until selectedView.childCount)
                    selectedView.getChildAt(i).isSelected = false
            findViewById<TextView>(R.id.uiv_micro).visibility = View.VISIBLE
            // The caption fills the popup_eselet format with the part's name. Views are compared
            // by reference, and all seven parts in itemthemes have a branch, so the fallback text
            // only appears for a view outside that set.
            findViewById<TextView>(R.id.uiv_micro).text =
                if (selectedView == findViewById<TextView>(R.id.lock_pindig)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_signalz)
                    )
                } else if (selectedView == findViewById<GridLayout>(R.id.lock_gl)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_chabhi)
                    )
                } else if (selectedView == findViewById<LinearLayout>(R.id.lockscreen_base_layout)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_lay)
                    )
                } else if (selectedView == findViewById<ConstraintLayout>(R.id.lock_btm)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_blay)
                    )
                } else if (selectedView == findViewById<ImageView>(R.id.lock_ls)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_ico)
                    )
                } else if (selectedView == findViewById<ConstraintLayout>(R.id.lock_tlay)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_toplay)
                    )
                } else if (selectedView == findViewById<RelativeLayout>(R.id.ls_pathc)) {
                    String.format(
                        ResPrefz.getString(R.string.popup_eselet),
                        ResPrefz.getString(R.string.applock_epatit)
                    )
                } else ResPrefz.getString(R.string.invalid_access_ops)
        } else {
            findViewById<TextView>(R.id.uiv_micro).visibility = View.GONE
        }
        // Runs on both paths so the button set always matches the new selection, including the
        // cleared state.
        chglayout()
    }

    /**
     * Container parts (base, top, bottom, pattern) get only the color button. The icon gets size
     * and visibility, the PIN indicator gets all three, and the keypad gets color and size. For
     * example, selecting lock_gl fails the first check and passes the second; since it is neither
     * the icon nor the indicator, it reaches the last branch: color and size shown, visibility
     * hidden.
     */
    private fun chglayout() {
        if (!findViewById<LinearLayout>(R.id.lockscreen_base_layout).isSelected &&
            !findViewById<ConstraintLayout>(R.id.lock_tlay).isSelected &&
            !findViewById<ConstraintLayout>(R.id.lock_btm).isSelected &&
            !findViewById<RelativeLayout>(R.id.ls_pathc).isSelected
        ) {
            if (findViewById<ImageView>(R.id.lock_ls).isSelected ||
                findViewById<TextView>(R.id.lock_pindig).isSelected ||
                findViewById<GridLayout>(R.id.lock_gl).isSelected
            ) {
                findViewById<CardView>(R.id.uiv_colormainz).visibility = View.VISIBLE
                if (findViewById<ImageView>(R.id.lock_ls).isSelected) {
                    findViewById<ImageButton>(R.id.uiv_prefz).visibility = View.GONE
                    findViewById<ImageButton>(R.id.the_tt).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.eyenowyou).visibility = View.VISIBLE
                } else if (findViewById<TextView>(R.id.lock_pindig).isSelected) {
                    findViewById<ImageButton>(R.id.uiv_prefz).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.the_tt).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.eyenowyou).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.uiv_prefz).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.the_tt).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.eyenowyou).visibility = View.GONE
                }
                return
            }
            // nothing selected: hide the editing card
            findViewById<CardView>(R.id.uiv_colormainz).visibility = View.GONE
            return
        }
        // At least one container part is selected, so only the color button applies.
        findViewById<CardView>(R.id.uiv_colormainz).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.uiv_prefz).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.the_tt).visibility = View.GONE
        findViewById<ImageButton>(R.id.eyenowyou).visibility = View.GONE
    }

    /**
     * Opens a color picker with alpha and brightness sliders. On confirm, the envelope's hex code
     * is stored with a leading "#"; the neutral button stores an empty string instead. Both paths
     * redraw through maininterface, while cancel leaves the property untouched.
     */
    private fun cpvisble(mainz: String, prop: KMutableProperty0<String>) {
        val colorpicker = ColorPickerDialog.Builder(this)
        colorpicker.setTitle(mainz)
        colorpicker.setPositiveButton(ResPrefz.getString(R.string.chooser_main),
            object : ColorEnvelopeListener {
                override fun onColorSelected(envelope: ColorEnvelope, fromUser: Boolean) {
                    // With the alpha slide bar attached, the hex code carries the alpha channel
                    // ahead of red, green and blue.
                    prop.set("#" + envelope.hexCode)
                    maininterface()
                }
            })

        colorpicker.setNeutralButton(ResPrefz.getString(R.string.default_main),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    prop.set("")
                    maininterface()
                }

            })

        colorpicker.setNegativeButton(ResPrefz.getString(R.string.cancel_main), null)
        colorpicker.attachAlphaSlideBar(true)
        colorpicker.attachBrightnessSlideBar(true)
        colorpicker.show()
    }

    private fun cpmain(mainz: String, prop: KMutableProperty0<Boolean>) {
        // A local copy of the stored flag. Radio taps only change this copy, and nothing is
        // written until OK is pressed, so cancel discards the choice.
        var checkedItem = prop.get()
        val colorpicker = AlertDialog.Builder(this)
        colorpicker.setTitle(mainz)
        // Index 0 is "show" (true) and index 1 is "hide" (false). The initial radio button is
        // chosen from the stored value with the same mapping.
        colorpicker.setSingleChoiceItems(
            arrayOf<CharSequence>(
                ResPrefz.getString(R.string.show_main), ResPrefz.getString(
                    R.string.hide_main
                )
            ),
            if (checkedItem) 0 else 1,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Only indices 0 and 1 exist, so the else branch just keeps the current
                    // choice.
                    checkedItem = when (which) {
                        0 -> {
                            true
                        }
                        1 -> {
                            false
                        }
                        else -> {
                            checkedItem
                        }
                    }
                }
            })

        colorpicker.setPositiveButton(ResPrefz.getString(R.string.ok_main),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Commits the last radio choice and redraws the preview so the change is
                    // visible at once.
                    prop.set(checkedItem)
                    maininterface()
                }
            })

        colorpicker.setNegativeButton(ResPrefz.getString(R.string.cancel_main), null)
        colorpicker.show()
    }

    /**
     * Shows a slider from min to max for a Float property. The SeekBar itself only counts from 0,
     * so every value is shifted by min on the way in and out.
     */
    private fun sizecp(
        midr: String, prop: KMutableProperty0<Float>,
        max: Int, min: Int
    ) {
        val lform = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.listpickerit, null)
        // Example with the PIN indicator range 15 to 45: the bar's max is 30. A stored 20.7 is cut
        // to 20 by toInt, giving progress 5 and the label "20".
        view.findViewById<SeekBar>(R.id.cl_barscale).max = max - min
        // A stored value below min, such as the 0.0f written by the neutral button, gives a
        // negative progress. SeekBar clamps that to 0, so the bar opens at its lowest position.
        view.findViewById<SeekBar>(R.id.cl_barscale).progress = prop.get().toInt() - min
        // The label starts from the stored value itself, not from the bar position.
        view.findViewById<TextView>(R.id.plr_scale).text = prop.get().toInt().toString()
        view.findViewById<SeekBar>(R.id.cl_barscale).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Shifts the bar position back into the real range: progress 10 in the 15 to 45
                // range is shown as 25.
                view.findViewById<TextView>(R.id.plr_scale).text = (seekBar.progress + min).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        lform.setTitle(midr)
        lform.setView(view)
        // Reads the final position from the bar rather than from the listener, so dragging to
        // progress 10 in the 15 to 45 range stores 25.0f.
        lform.setPositiveButton(
            ResPrefz.getString(R.string.chooser_main)
        ) { _, _ ->
            prop.set(
                (view.findViewById(
                    R.id.cl_barscale
                ) as SeekBar).progress.toFloat() + min
            )
            maininterface()
        }
        // Stores 0.0f instead of a value in the min to max range, then redraws.
        lform.setNeutralButton(
            ResPrefz.getString(R.string.default_main)
        ) { _, _ ->
            prop.set(0.0f)
            maininterface()
        }
        lform.setNegativeButton(ResPrefz.getString(R.string.cancel_main), null)
        lform.show()
    }
}
