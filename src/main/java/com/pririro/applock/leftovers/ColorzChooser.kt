/*
 * Shows a shrunken preview of the lock screen in which the user taps one part, then edits that
 * part's color, size or visibility through dialogs that write straight into ColorzPrefzMain
 * properties. onViewCreated attaches the tap listeners, starts the entry animations, then builds
 * the preview in maininterface. maininterface picks the PIN, pattern or neither layout from
 * Pprefz.lockType, calls ColorzPrefzMain.apply(this) and makes the preview's own keys and pattern
 * inert. The current selection lives only in the isSelected flags of the itemthemes views:
 * modifyslected sets them, chglayout shows the matching toolbar buttons, and those buttons read
 * the same flags to choose which preference to edit. Every dialog action that stores a value calls
 * maininterface again.
 */
package com.pririro.applock.leftovers

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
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

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.R
import com.pririro.applock.util.AnimPrefz
import com.pririro.applock.util.ColorzPrefzMain
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

import kotlin.reflect.KMutableProperty0

/**
 * Has no stored properties; all state sits in view flags and in the ColorzPrefzMain and Pprefz
 * objects.
 */
class ColorzChooser : Fragment() {
    /**
     * Looked up on each use because requireView() only works once the view exists, and a view
     * made again (e.g. back from the back stack) holds new parts. These seven views are the
     * selectable parts of the preview, and all selection logic clears and sets isSelected on
     * exactly this set.
     */
    private val itemthemes: Array<View>
        get() = arrayOf(
            requireView().findViewById(R.id.lockscreen_base_layout),
            requireView().findViewById(R.id.lock_tlay),
            requireView().findViewById(R.id.lock_btm),
            requireView().findViewById(R.id.lock_ls),
            requireView().findViewById(R.id.lock_pindig),
            requireView().findViewById(R.id.lock_gl),
            requireView().findViewById(R.id.ls_pathc)
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.uifrag_prefcolors, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are attached before maininterface() runs; both touch itemthemes.
        maintap()
        // Animation runs before maininterface, so the preview is laid out while it is already
        // scaled and moving.
        mainanim()
        maininterface()
    }

    /**
     * Shrinks the base layout to 60% in both axes so the whole lock-screen preview fits. It then
     * passes the top and bottom parts to AnimPrefz with the same X offset (80) but opposite Y
     * offsets (-80 for top, 80 for bottom), and passes the container to rotateY; all use the same
     * 440 and 0 arguments.
     */
    private fun mainanim() {
        requireView().findViewById<LinearLayout>(R.id.lockscreen_base_layout).scaleX = 0.6f
        requireView().findViewById<LinearLayout>(R.id.lockscreen_base_layout).scaleY = 0.6f
        AnimPrefz.translateX(requireView().findViewById(R.id.lock_btm), 80f, 440, 0)
        AnimPrefz.translateY(requireView().findViewById(R.id.lock_btm), 80f, 440, 0)
        AnimPrefz.rotateY(requireView().findViewById<RelativeLayout>(R.id.colorls_main), 10f, 440, 0)
        AnimPrefz.translateX(requireView().findViewById(R.id.lock_tlay), 80f, 440, 0)
        AnimPrefz.translateY(requireView().findViewById(R.id.lock_tlay), -80f, 440, 0)
    }

    private fun maininterface() {
        // Only "pin" and "pattern" show an input area; any other lock type hides the indicator,
        // the keypad and the pattern container together.
        when (Pprefz.lockType) {
            "pin" -> {
                requireView().findViewById<TextView>(R.id.lock_pindig).visibility = View.VISIBLE
                requireView().findViewById<GridLayout>(R.id.lock_gl).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.GONE
                // Fixed placeholder dots give the PIN indicator text whose color and size can be
                // seen in the preview.
                requireView().findViewById<TextView>(R.id.lock_pindig).text = "••••••"
            }
            "pattern" -> {
                requireView().findViewById<TextView>(R.id.lock_pindig).visibility = View.GONE
                requireView().findViewById<GridLayout>(R.id.lock_gl).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lock_pindig).visibility = View.GONE
                requireView().findViewById<GridLayout>(R.id.lock_gl).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.GONE
            }
        }
        // Runs after the visibility switch. Because each saved dialog calls maininterface, this
        // call is repeated after every change.
        ColorzPrefzMain.apply(this)
        // Each selectable part gets the outline foreground and becomes clickable, so taps on it
        // reach the listener set in maintap.
        itemthemes.forEach {
            it.isFocusable = true
            it.isClickable = true
            it.foreground = ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_outlinez,
                null
            )
        }
        // Keys lose their background and clickability. A tap on a key is then not consumed by the
        // key and reaches the clickable keypad grid, which is the part that gets selected.
        arrayOf(
            requireView().findViewById<Button>(R.id.ls_one),
            requireView().findViewById<Button>(R.id.ls_two),
            requireView().findViewById<Button>(R.id.ls_three),
            requireView().findViewById<Button>(R.id.ls_four),
            requireView().findViewById<Button>(R.id.ls_five),
            requireView().findViewById<Button>(R.id.ls_six),
            requireView().findViewById<Button>(R.id.ls_seven),
            requireView().findViewById<Button>(R.id.ls_eight),
            requireView().findViewById<Button>(R.id.ls_nine),
            requireView().findViewById<ImageButton>(R.id.ls_done),
            requireView().findViewById<Button>(R.id.ls_zerobig),
            requireView().findViewById<Button>(R.id.ls_del)
        ).forEach {
            it.isFocusable = false
            it.background = null
            it.isClickable = false
        }
        // Drawing on the preview pattern is disabled, so it stays a static sample.
        requireView().findViewById<PatternLockView>(R.id.ls_plv).setInputEnabled(
            false
        )
    }

    /**
     * The toolbar buttons below pick their target by testing isSelected in a fixed order. At most
     * one item is selected, because modifyslected clears all of them and clears the selected
     * group's direct children.
     */
    private fun maintap() {
        // A tap on the background outside any part clears the selection. Taps on the parts are
        // consumed by their own listeners, so they do not reach this one.
        requireView().findViewById<RelativeLayout>(R.id.theme_base).setOnClickListener {
            modifyslected(null)
        }
        // itemthemes is looked up again here, so the listeners go onto the views of the current
        // view.
        itemthemes.forEach {
            it.setOnClickListener { view ->
                modifyslected(view)
            }
        }
        // Size editor. Each branch gives its property with max then min, for example 120 and 60
        // for the icon container, which sizecp turns into a slider range.
        requireView().findViewById<ImageButton>(R.id.the_tt).setOnClickListener {
            when {
                requireView().findViewById<ImageView>(R.id.lock_ls).isSelected -> {
                    sizecp(
                        ResPrefz.getString(R.string.applock_is),
                        ColorzPrefzMain::applockiconContainerSize,
                        120,
                        60
                    )
                }
                requireView().findViewById<TextView>(R.id.lock_pindig).isSelected -> {
                    sizecp(
                        ResPrefz.getString(R.string.applock_pisit),
                        ColorzPrefzMain::applockpinIndicatorTextSize,
                        45,
                        15
                    )
                }
                requireView().findViewById<GridLayout>(R.id.lock_gl).isSelected -> {
                    sizecp(
                        ResPrefz.getString(R.string.applock_ksizer),
                        ColorzPrefzMain::applockkeyTextSize,
                        40,
                        10
                    )
                }
                else -> {
                    // Reached only when none of the three sizable parts is selected; chglayout
                    // hides this button in that case anyway.
                    Toast.makeText(
                        requireContext(),
                        ResPrefz.getString(R.string.invalid_access_ops),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Visibility editor, offered only for the icon container and the PIN indicator.
        requireView().findViewById<ImageButton>(R.id.eyenowyou).setOnClickListener {
            when {
                requireView().findViewById<ImageView>(R.id.lock_ls).isSelected -> {
                    cpmain(
                        ResPrefz.getString(R.string.applock_eye),
                        ColorzPrefzMain::applockiconContainerVisibility
                    )
                }
                requireView().findViewById<TextView>(R.id.lock_pindig).isSelected -> {
                    cpmain(
                        ResPrefz.getString(R.string.applock_eyetwo),
                        ColorzPrefzMain::applockpinIndicatorVisibility
                    )
                }
                else -> {

                    Toast.makeText(
                        requireContext(),
                        ResPrefz.getString(R.string.invalid_access_ops),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Color editor for the six colorable parts. The icon is not among them, and chglayout
        // hides this button when the icon is selected.
        requireView().findViewById<ImageButton>(R.id.uiv_prefz).setOnClickListener {
            when {
                requireView().findViewById<LinearLayout>(R.id.lockscreen_base_layout).isSelected -> {
                    cpvisble(
                        ResPrefz.getString(R.string.applock_blayc),
                        ColorzPrefzMain::applockbaseLayoutColor
                    )
                }
                requireView().findViewById<ConstraintLayout>(R.id.lock_tlay).isSelected -> {
                    cpvisble(
                        ResPrefz.getString(R.string.applock_tlc),
                        ColorzPrefzMain::applocktopLayoutColor
                    )
                }
                requireView().findViewById<ConstraintLayout>(R.id.lock_btm).isSelected -> {
                    cpvisble(
                        ResPrefz.getString(R.string.applock_blc),
                        ColorzPrefzMain::applockbottomLayoutColor
                    )
                }
                requireView().findViewById<TextView>(R.id.lock_pindig).isSelected -> {
                    cpvisble(
                        ResPrefz.getString(R.string.applock_pic),
                        ColorzPrefzMain::applockpinIndicatorTextColor
                    )
                }
                requireView().findViewById<GridLayout>(R.id.lock_gl).isSelected -> {

                    cpvisble(
                        ResPrefz.getString(R.string.applock_kckc),
                        ColorzPrefzMain::applockkeyTextColor
                    )
                }
                requireView().findViewById<RelativeLayout>(R.id.ls_pathc).isSelected -> {

                    cpvisble(
                        ResPrefz.getString(R.string.applock_epcz),
                        ColorzPrefzMain::applockpatternColor
                    )
                }
                else -> {
                    Toast.makeText(
                        requireContext(),
                        ResPrefz.getString(R.string.invalid_access_ops),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Clearing every item first and then setting one keeps a single selection. Passing null leaves
     * nothing selected and hides the label.
     */
    private fun modifyslected(selectedView: View?) {
        itemthemes.forEach {
            it.isSelected = false
        }
        if (selectedView != null) {
            // On a ViewGroup, setSelected also passes the flag down to its descendants. The loop
            // below sets the direct children back to false, so a part nested inside another is not
            // read as selected too.
            selectedView.isSelected = true
            if (selectedView is ViewGroup) {
                val childView = selectedView
                val childCount = childView.childCount
                for (i in 0 until childCount) {
                    childView.getChildAt(i).isSelected = false
                }
            }
            requireView().findViewById<TextView>(R.id.uiv_micro).visibility = View.VISIBLE
            // when compares the tapped view against each part by equality, so a view from an older
            // view would match no branch.
            requireView().findViewById<TextView>(R.id.uiv_micro).text =
                when (selectedView) {
                    requireView().findViewById<TextView>(R.id.lock_pindig) -> {
                        // popup_eselet is a format string with one argument; each branch fills it
                        // with that part's name.
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_signalz)
                        )
                    }
                    requireView().findViewById<GridLayout>(R.id.lock_gl) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_chabhi)
                        )
                    }
                    requireView().findViewById<LinearLayout>(R.id.lockscreen_base_layout) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_lay)
                        )
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.lock_btm) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_blay)
                        )
                    }
                    requireView().findViewById<ImageView>(R.id.lock_ls) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_ico)
                        )
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.lock_tlay) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_toplay)
                        )
                    }
                    requireView().findViewById<RelativeLayout>(R.id.ls_pathc) -> {
                        String.format(
                            ResPrefz.getString(R.string.popup_eselet),
                            ResPrefz.getString(R.string.applock_epatit)
                        )
                    }
                    else -> ResPrefz.getString(R.string.invalid_access_ops)
                }

        } else requireView().findViewById<TextView>(R.id.uiv_micro).visibility = View.GONE
        // Must run after the flags change, since chglayout decides purely from the current
        // isSelected values.
        chglayout()
    }

    /**
     * Maps the selected part to its toolbar buttons. The base, top, bottom and pattern parts get
     * color only. The icon gets size and visibility. The PIN indicator gets all three. The keypad
     * gets color and size. With nothing selected, only the card is hidden and the buttons keep
     * their last visibility.
     */
    private fun chglayout() {
        when {
            requireView().findViewById<LinearLayout>(R.id.lockscreen_base_layout).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.GONE
            }
            requireView().findViewById<ConstraintLayout>(R.id.lock_tlay).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.GONE
            }
            requireView().findViewById<ConstraintLayout>(R.id.lock_btm).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.GONE
            }
            requireView().findViewById<RelativeLayout>(R.id.ls_pathc).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.GONE
            }
            requireView().findViewById<ImageView>(R.id.lock_ls).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.lock_pindig).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<GridLayout>(R.id.lock_gl).isSelected -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.uiv_prefz).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.the_tt).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.eyenowyou).visibility =
                    View.GONE
            }
            else -> {
                requireView().findViewById<CardView>(R.id.uiv_colormainz).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Color picker for a String preference. Choose stores the envelope's hexCode with a leading
     * "#". Default stores an empty string. Both then redraw the preview.
     */
    private fun cpvisble(title: String, prefz: KMutableProperty0<String>) {
        ColorPickerDialog.Builder(requireContext()).apply {
            setTitle(title)
            setPositiveButton(
                ResPrefz.getString(R.string.chooser_main),
                ColorEnvelopeListener { envelope, _ ->
                    prefz.set("#${envelope.hexCode}")
                    maininterface()
                }
            )
            setNeutralButton(ResPrefz.getString(R.string.default_main)) { _, _ ->
                prefz.set("")
                maininterface()
            }
            // Cancel only dismisses, so the preference keeps its value.
            setNegativeButton(ResPrefz.getString(R.string.cancel_main)) { _, _ -> }
            // With the alpha slide bar attached, the chosen color can also carry transparency.
            attachAlphaSlideBar(true)
            attachBrightnessSlideBar(true)
        }
            .show()
    }

    /**
     * done starts from the stored value, so pressing OK without touching the list writes the same
     * value back.
     */
    private fun cpmain(title: String, prefz: KMutableProperty0<Boolean>) {
        var done = prefz.get()
        AlertDialog.Builder(requireContext())
            .apply {
                setTitle(title)
                // Index 0 is show and index 1 is hide, so a stored true pre-checks 0 and a stored
                // false pre-checks 1.
                setSingleChoiceItems(
                    arrayOf(
                        ResPrefz.getString(R.string.show_main),
                        ResPrefz.getString(R.string.hide_main)
                    ),
                    if (!prefz.get()) 1 else 0
                ) { _, choice ->
                    when (choice) {
                        // A choice only updates the local copy; the preference changes only when
                        // OK is pressed.
                        0 -> {
                            done = true
                        }
                        1 -> {
                            done = false
                        }
                    }
                }
                setPositiveButton(ResPrefz.getString(R.string.ok_main)) { _, _ ->
                    prefz.set(done)
                    maininterface()
                }
                setNegativeButton(ResPrefz.getString(R.string.cancel_main)) { _, _ -> }
            }
            .show()
    }

    /**
     * The SeekBar here counts from 0, so the range is shifted by min. For the icon container (max
     * 120, min 60) with a stored 90f, the bar gets max 60 and progress 30, and the label shows 90.
     * A stored value below min gives negative progress, which the SeekBar clamps to 0.
     */
    private fun sizecp(title: String, prefz: KMutableProperty0<Float>, max: Int, min: Int) {
        AlertDialog.Builder(requireContext())
            .apply {
                // Inflated without a parent because setView places the view inside the dialog.
                val view = layoutInflater.inflate(R.layout.listpickerit, null)
                view.findViewById<SeekBar>(R.id.cl_barscale).apply {
                    // this.max is needed: an unqualified max here is the function parameter, which
                    // shadows the SeekBar property.
                    this.max = max - min
                    // toInt truncates the stored float, so 90.7f starts the bar at 30 with min 60.
                    this.progress = prefz.get().toInt() - min
                }
                // Set by hand because the change listener is attached only after the initial
                // progress is assigned.
                view.findViewById<TextView>(R.id.plr_scale).text = "${prefz.get().toInt()}"
                view.findViewById<SeekBar>(R.id.cl_barscale)
                    .setOnSeekBarChangeListener(
                        object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seekBar: SeekBar,
                                progress: Int,
                                fromUser: Boolean
                            ) {
                                // Shows progress + min, matching the value Choose will store.
                                view.findViewById<TextView>(R.id.plr_scale).text =
                                    "${seekBar.progress + min}"
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar) {}
                        }
                    )
                setTitle(title)
                setView(view)
                setPositiveButton(ResPrefz.getString(R.string.chooser_main)) { _, _ ->
                    prefz.set(view.findViewById<SeekBar>(R.id.cl_barscale).progress.toFloat() + min)
                    maininterface()
                }
                setNeutralButton(ResPrefz.getString(R.string.default_main)) { _, _ ->
                    prefz.set(0f)
                    maininterface()
                }
                setNegativeButton(ResPrefz.getString(R.string.cancel_main)) { _, _ -> }
            }
            .show()
    }
}
