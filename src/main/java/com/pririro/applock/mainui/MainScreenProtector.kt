/*
 * Shows a lock screen for the package named by the launching intent and lets the user through by
 * PIN, pattern or fingerprint, as set in Pprefz. Each visit is driven by onResume: bindKeys wires
 * the keypad, applyTheme styles the screen, resetEntry reads the package and clears the entry, and
 * showLock picks the input mode and starts the fingerprint prompt. Every input path ends in unlock
 * on a match or rejectEntry on a miss, and these share enteredPin and the pattern view. unlock
 * counts uses through eight stored flags. Once those flags are spent, it may show the interstitial
 * loaded in onCreate before calling Tuningpservice.authorize and finishing.
 */
package com.pririro.applock.mainui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import co.infinum.goldfinger.Goldfinger

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pririro.applock.R
import com.pririro.applock.rateit
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.AnimPrefz
import com.pririro.applock.util.ChangeIntoPrefz
import com.pririro.applock.util.ColorzPrefzMain
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.Uiprefz

import java.util.Collections

class  MainScreenProtector : AppCompatActivity() {
    /**
     * Set by the load callback in onCreate and cleared when the ad shows or fails to load. unlock
     * shows it only when it is non-null. It is public so MainScreenAdCallback can write it as
     * well.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Built on first use, which is setUpFingerprint or the cancel in onStop.
     */
    private val goldfinger by lazy { Goldfinger.Builder(this).build() }
    private var cameraManager: CameraManager? = null
    private val vibrator: Vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    private var failedAttempts = 0
    /**
     * The package this screen guards, set by resetEntry on every resume and passed to
     * Tuningpservice.authorize on unlock. It is public so MainScreenAdCallback can read it.
     */
    var lockedPackage = ""
    /**
     * Digits typed so far; compared as a plain string against Pprefz.pin.
     */
    private var enteredPin = ""
    /**
     * Set to true after the first setUpPattern call and not reset anywhere in this class.
     */
    private var pathlistened = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero for both animation resources turns off the window transition when the lock appears.
        overridePendingTransition(
                0, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lockscreen)
        findViewById<ImageButton>(R.id.ls_done).setOnClickListener {
            // A matching entry unlocks. A wrong entry is rejected only when at least two digits
            // are typed, so Done after one wrong digit does nothing. For example, with pin 1234,
            // typing 12 and then Done shakes the screen and clears the entry.
            if (Pprefz.pin == enteredPin) { unlock() }
            else if (enteredPin.length > 1) { rejectEntry() }
        }
        var adRequest = AdRequest.Builder().build()
        // Loads one interstitial each time the activity is created; until it arrives,
        // mInterstitialAd stays null and unlock finishes directly. These callbacks mirror those in
        // MainScreenAdCallback and write the same fields.
        InterstitialAd.load(this, getString(R.string.admob_ad_unit), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                mInterstitialAd?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // After an ad, the unlock completes here, when the ad is closed, instead
                        // of in unlock.
                        Tuningpservice.authorize(lockedPackage)
                        finish()
                    }
                    // A failed show falls through to the dismiss path, so the guarded app is still
                    // authorized.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { onAdDismissedFullScreenContent() }
                    override fun onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad shows, so a later unlock cannot show the same
                        // ad a second time.
                        mInterstitialAd = null
                    }
                }
            }
        })
        Uiprefz.initFlag(this, false)
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so resetEntry reads the newest package name when the
        // activity is reused.
        setIntent(intent)
    }
    override fun onResume() {
        // Order matters: resetEntry must set lockedPackage before showLock loads the icon and
        // fingerprint prompt for it.
        bindKeys()
        applyTheme()
        resetEntry()
        showLock()
        super.onResume()
    }
    override fun onStop() {
        // Stops any pending fingerprint prompt while the screen is hidden; showLock starts a fresh
        // one on the next resume.
        goldfinger.cancel()
        super.onStop()
    }
    /**
     * Back opens the home screen instead of closing this activity. Because super is not called,
     * Back never dismisses the lock.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }
    private fun resetEntry() {
        // Falls back to this app's own package when the intent carries no packageName extra.
        lockedPackage = intent.getStringExtra("packageName") ?: packageName
        failedAttempts = 0
        findViewById<TextView>(R.id.lock_pindig).text = ""
        enteredPin = ""
        findViewById<PatternLockView>(R.id.ls_plv).clearPattern()
    }
    private fun showLock() {
        findViewById<ImageView>(R.id.lockico).setImageDrawable(ChangeIntoPrefz.packageNameToAppIcon(lockedPackage))
        // Only the stored values pin and pattern have an input mode. Any other value shows a toast
        // and finishes without calling authorize.
        when (Pprefz.lockType) {
            "pin" -> {
                findViewById<TextView>(R.id.lock_pindig).visibility = View.VISIBLE
                findViewById<GridLayout>(R.id.lock_gl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.GONE
                setUpKeys()
                setUpFingerprint()
                // Slides the keypad up from 900 pixels below its place over 1.5 seconds. With
                // fillAfter false, no transform remains once the slide ends.
                val move = TranslateAnimation(0f,0f,900f,0f)
                move.fillAfter = false
                move.duration = 1500
                move.repeatCount = 0
                findViewById<GridLayout>(R.id.lock_gl).startAnimation(move)
            }
            "pattern" -> {
                findViewById<TextView>(R.id.lock_pindig).visibility = View.GONE
                findViewById<GridLayout>(R.id.lock_gl).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ls_pathc).visibility = View.VISIBLE
                setUpPattern()
                setUpFingerprint()
                // The same slide-in as the keypad, applied to the pattern container.
                val move = TranslateAnimation(0f,0f,900f,0f)
                move.fillAfter = false
                move.repeatCount = 0
                move.duration = 1500
                findViewById<RelativeLayout>(R.id.ls_pathc).startAnimation(move)
            }
            else -> {
                Toast.makeText(this, ResPrefz.getString(
                        R.string.ls_empty_password_ops), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        // Shows a cover view over the lock; a long press hides it, and returning true consumes
        // that press.
        if (Pprefz.cover) {
            findViewById<LinearLayout>(R.id.ls_outside).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ls_outside).setOnLongClickListener {
                findViewById<LinearLayout>(R.id.ls_outside).visibility = View.GONE
                return@setOnLongClickListener true
            }
        }
        if (Pprefz.dimScreen) {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            // Screen brightness runs from 0 to 1, so 0.05 is near the dimmest value.
            layoutParams.screenBrightness = 0.05f
        }
    }
    private fun setUpKeys() {
        // Shuffles the labels, not the buttons: onKeyTapped reads the label text, so entered digits
        // follow the shuffled faces.
        if (Pprefz.shuffleKeys) {
            // Ten labels for ten digit buttons, with ls_zerobig taking the last one. Shuffling
            // runs on each resume in pin mode, so the layout changes each time the lock shows.
            val digits = mutableListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
            Collections.shuffle(digits)
            findViewById<Button>(R.id.ls_one).text = digits[0]
            findViewById<Button>(R.id.ls_two).text = digits[1]
            findViewById<Button>(R.id.ls_three).text = digits[2]
            findViewById<Button>(R.id.ls_four).text = digits[3]
            findViewById<Button>(R.id.ls_five).text = digits[4]
            findViewById<Button>(R.id.ls_six).text = digits[5]
            findViewById<Button>(R.id.ls_seven).text = digits[6]
            findViewById<Button>(R.id.ls_eight).text = digits[7]
            findViewById<Button>(R.id.ls_nine).text = digits[8]
            findViewById<Button>(R.id.ls_zerobig).text = digits[9]
        }
        if (Pprefz.dimKeys){
            // The same 0.1 and 440 arguments go to all twelve keys, Done and delete included.
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_one), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_two), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_three), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_four), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_five), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_six), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_seven), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_eight), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_nine), 0.1f, 440)
            AnimPrefz.alpha(findViewById<ImageButton>(R.id.ls_done), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_zerobig), 0.1f, 440)
            AnimPrefz.alpha(findViewById<Button>(R.id.ls_del), 0.1f, 440)
        }
        if (Pprefz.invisibleKeys) {
            // 0x00FFFFFF has zero alpha, so each key background becomes fully transparent while
            // its label stays.
            findViewById<Button>(R.id.ls_one).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_two).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_three).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_four).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_five).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_six).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_seven).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_eight).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_nine).setBackgroundColor(0x00FFFFFF)
            findViewById<ImageButton>(R.id.ls_done).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_zerobig).setBackgroundColor(0x00FFFFFF)
            findViewById<Button>(R.id.ls_del).setBackgroundColor(0x00FFFFFF)
        }
    }
    private fun setUpPattern() {
        // Applied on every call, so a changed setting takes effect at the next resume even though
        // the listener is added only once.
        findViewById<PatternLockView>(R.id.ls_plv).isTactileFeedbackEnabled = Pprefz.patternTactile
        findViewById<PatternLockView>(R.id.ls_plv).isInStealthMode = Pprefz.patternStealth
        // The listener is added once per screen, on its first resume in pattern mode, so that one
        // entry counts once.
        if (!pathlistened) findViewById<PatternLockView>(R.id.ls_plv).addPatternLockListener(object :
            PatternLockViewListener {
            override fun onStarted() {
            }
            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {
            }
            override fun onComplete(pattern: MutableList<PatternLockView.Dot>) {
                // The dots are turned into a string through ChangeIntoPrefz and compared as text
                // with Pprefz.pattern.
                val enteredPattern = ChangeIntoPrefz.patternToString(
                        findViewById<PatternLockView>(R.id.ls_plv), pattern)
                // A mismatch is rejected only when the string is longer than one character;
                // otherwise the drawn pattern is left in place.
                if (Pprefz.pattern == enteredPattern) {
                    unlock()
                } else if (enteredPattern.length > 1) {
                    rejectEntry()
                }
            }
            override fun onCleared() {
            }
        })
        pathlistened = true
        if (Pprefz.dimPattern) {
            AnimPrefz.alpha(findViewById<PatternLockView>(R.id.ls_plv), 0.1f, 440)
        }
    }
    private fun setUpFingerprint() {
        if (Pprefz.fingerprint) {
            // The icon and prompt appear only when the setting is on and CpPrefz reports
            // fingerprint as usable. Otherwise the icon is made INVISIBLE, which keeps its layout
            // space.
            if (CpPrefz.canUseFingerprint(goldfinger)) {
                findViewById<ImageView>(R.id.lock_fp).visibility = View.VISIBLE
                val promptParams = Goldfinger.PromptParams.Builder(this)
                        .title(ResPrefz.getString(R.string.app_name))
                        .subtitle(ChangeIntoPrefz.packageNameToAppName(lockedPackage))
                        .description(ResPrefz.getString(R.string.popup_usefinger))
                        .negativeButtonText(ResPrefz.getString(R.string.cancel_main))
                        .build()
                // Runs alongside pin or pattern entry in either mode, so either input can unlock.
                goldfinger.authenticate(promptParams, object : Goldfinger.Callback {
                    override fun onError(e: Exception) { rejectEntry() }
                    override fun onResult(result: Goldfinger.Result) {
                        // SUCCESS unlocks and ERROR rejects; other result types change nothing
                        // here.
                        when (result.type()) {
                            Goldfinger.Type.SUCCESS -> { unlock() }
                            Goldfinger.Type.ERROR -> { rejectEntry() }
                            else -> {}
                        }
                    }
                })
            } else {
                findViewById<ImageView>(R.id.lock_fp).visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.lock_fp).visibility = View.INVISIBLE
        }
    }
    /**
     * Runs on every resume and replaces each button's previous listener. ls_del is routed through
     * onKeyTapped like the digits, while ls_done is wired in onCreate.
     */
    private fun bindKeys() {
        arrayOf<Button>(findViewById(R.id.ls_one),
                findViewById(R.id.ls_two),
                findViewById(R.id.ls_three),
                findViewById(R.id.ls_four),
                findViewById(R.id.ls_five),
                findViewById(R.id.ls_six),
                findViewById(R.id.ls_seven),
                findViewById(R.id.ls_eight),
                findViewById(R.id.ls_nine),
                findViewById(R.id.ls_zerobig),
                findViewById(R.id.ls_del)
        ).forEach { v ->
            v.setOnClickListener { onKeyTapped(it) }
        }
    }
    private fun onKeyTapped(button: View) {
        feedbackhaptic()
        // The button's current label decides the action, so shuffled labels give shuffled digits.
        // A label of X wipes the whole entry and its dots, not just the last digit.
        when ((button as Button).text.toString()) {
            "X" -> {
                findViewById<TextView>(R.id.lock_pindig).text = ""
                enteredPin = ""
            }
            else -> {
                // The display shows one bullet per digit; the digits themselves are kept only in
                // enteredPin.
                findViewById<TextView>(R.id.lock_pindig).append("•")
                enteredPin += button.text.toString()
                // With fastUnlock on, the tap that completes the pin unlocks without Done, such as
                // the fourth tap for 1234. Wrong entries are still rejected only through Done.
                if ((Pprefz.fastUnlock) && (Pprefz.pin == enteredPin)) unlock()
            }
        }
    }
    // Each of the first eight unlocks clears one run flag (the seventh also opens the rating screen);
    // afterwards the interstitial is shown when one is loaded.
    private fun unlock() {
        // Every flag defaults to true, so on first use all eight are unset and the run1 branch is
        // taken.
        var run1 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run1", true)
        var run2 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run2", true)
        var run3 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run3", true)
        var run4 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run4", true)
        var run5 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run5", true)
        var run6 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run6", true)
        var run7 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run7", true)
        var run8 = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("run8", true)
        if (run1) {
            // commit writes synchronously, so the flag is stored before finish closes the screen.
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run1", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run2) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run2", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run3) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run3", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run4) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run4", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run5) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run5", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run6) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run6", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run7) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run7", false).commit()
            // The seventh unlock also starts rateit, just before this screen finishes.
            startActivity(Intent(this, rateit::class.java))
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else if (run8) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("run8", false).commit()
            Tuningpservice.authorize(lockedPackage)
            finish()
        }
        else {
            // With no ad loaded, the unlock completes at once, so a failed or pending load does
            // not hold up entry.
            if (mInterstitialAd != null) {
                // Showing does not finish here; the dismiss callback completes the unlock, and
                // so does the failure callback if showing fails.
                mInterstitialAd?.show(this)
            }
            else {
                Tuningpservice.authorize(lockedPackage)
                finish()
            }
        }
    }
    private fun applyTheme() {
        ColorzPrefzMain.apply(this)
    }
    private fun herewego() {
    }
    private fun feedbackhaptic() {
        if (Pprefz.vibrate) {
            // On API 26 and up, a VibrationEffect with alarm-usage attributes is used; older
            // versions take the plain call. Both vibrate for 20 ms per key tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE)
                val attributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM).build()
                vibrator.vibrate(effect, attributes)
            }
            else {
                vibrator.vibrate(20)
            }
        }
    }
    private fun rejectEntry() {
        // Shakes the whole layout sideways through 25, -25, 25, -25, 15, -15, 6 and -6 pixels,
        // then back to 0, over 900 ms, so the swing narrows toward the end.
        val shake = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.lockscreen_base_layout),
                "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
        shake.duration = 900
        shake.start()
        // Clears both the pin entry and the pattern, since PIN, pattern and fingerprint failures
        // all share this method.
        findViewById<TextView>(R.id.lock_pindig).text  = ""
        enteredPin = ""
        findViewById<PatternLockView>(R.id.ls_plv).clearPattern()
    }

}
