/*
 * Runs the app lock's home screen. Five cards open the app list, themes, settings and the image
 * and video safe, a sixth opens an info screen, and one more card switches the lock service on or
 * off. The five cards other than the info card first show a loaded interstitial ad and open their
 * screen only once it is dismissed; with no ad ready they open it at once. The single
 * mInterstitialAd field is shared by all those click handlers and by loadad, which refills it.
 * Each onResume reruns the setup and password checks and redraws the service card, whose state is
 * saved to the "PREFERENCE" file that onCreate reads on the next launch.
 */
package com.pririro.applock.mainui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pririro.applock.AppLock
import com.pririro.applock.R
import com.pririro.applock.SafeMain
import com.pririro.applock.mainactivites.AppsActivity
import com.pririro.applock.mainactivites.SettingsActivity
import com.pririro.applock.mainactivites.ThemesActivity
import com.pririro.applock.mainactivites.WizardActivity
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.SerPrefz
import com.pririro.applock.util.Uiprefz

class MyMainActivity : AppCompatActivity() {

    /**
     * Null means no ad is ready to show. It is set only by a successful load in loadad and is
     * cleared on load failure, when an ad starts showing, and on dismissal, so each loaded ad is
     * shown at most once.
     */
    var mInterstitialAd: InterstitialAd?=null

    /**
     * Request code passed with the storage permission request from the image and video cards.
     */
    val REQUEST_STORAGE: Int=102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_themain)

        val goToAppLock = findViewById<CardView>(R.id.utm_apbtn)
        val goToThemes = findViewById<CardView>(R.id.utm_btntheme)
        val goToSeetings = findViewById<CardView>(R.id.utm_btnfrfz)
        val goToImages = findViewById<CardView>(R.id.utm_btngal)
        val goToVideos = findViewById<CardView>(R.id.utm_btngalit)
        val goToAbout = findViewById<CardView>(R.id.utm_btnabouit)

        // The empty completion listener means nothing waits for initialization; loadad is called
        // straight after.
        MobileAds.initialize(this) {}

        // Load Ad.......
        loadad()

        //..... Go To Apps......
        goToAppLock.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                // The screen opens on one of two paths: here only when no ad is loaded, or later
                // from onAdDismissedFullScreenContent below. Because of this, a loaded ad never
                // leads to the screen being started twice for one tap.
                if(mInterstitialAd != null )
                {
                    mInterstitialAd?.show(this@MyMainActivity)
                }
                else {
                    val goToApps = Intent(this@MyMainActivity,AppsActivity::class.java)
                    startActivity(goToApps)
                }

                // The callback is attached right after show() in the same handler, while the field
                // still holds the ad. When no ad was loaded, the safe call skips this entirely.
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {

                        // The screen is started with AppLock.context rather than the activity. The
                        // field is then cleared and a fresh ad requested, so the next tap can show
                        // an ad again.
                        val goToApps = Intent(AppLock.context,AppsActivity::class.java)
                        startActivity(goToApps)

                        mInterstitialAd = null

                        loadad()

                    }

                    // If the ad fails to show, the tap goes on as after a dismissal: the screen
                    // opens and the ad is dropped.
                    override fun onAdFailedToShowFullScreenContent(p0 : AdError) {
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Clearing the field as soon as the ad appears means a second tap while it
                        // is up takes the no-ad branch instead of showing the same ad again.
                        mInterstitialAd = null
                    }
                }

            }

        })

        //....Go To Themes......
        goToThemes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                if(mInterstitialAd != null)
                {
                    mInterstitialAd?.show(this@MyMainActivity)
                }
                else {
                    val goToThems = Intent(this@MyMainActivity,ThemesActivity::class.java)
                    startActivity(goToThems)
                }

                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {

                        val goToThems = Intent(AppLock.context,ThemesActivity::class.java)
                        startActivity(goToThems)

                        mInterstitialAd = null

                        loadad()

                    }

                    override fun onAdFailedToShowFullScreenContent(p0 : AdError) {
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        mInterstitialAd = null
                    }
                }

            }

        })

        //.....Go To Settings.....
        goToSeetings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                if(mInterstitialAd != null )
                {
                    mInterstitialAd?.show(this@MyMainActivity)
                }
                else {
                    val goToSrtg = Intent(this@MyMainActivity,SettingsActivity::class.java)
                    startActivity(goToSrtg)
                }

                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {

                        val goToSrtg = Intent(AppLock.context,SettingsActivity::class.java)
                        startActivity(goToSrtg)

                        mInterstitialAd = null

                        loadad()

                    }

                    override fun onAdFailedToShowFullScreenContent(p0 : AdError) {
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        mInterstitialAd = null
                    }
                }

            }

        })

        //........Go To Images From Safe......
        goToImages.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                val permission: Int = ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE
                )

                // A denied permission only triggers the request below, and this tap ends there. A
                // tap made after the user grants it takes the else branch.
                if (permission != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(
                        this@MyMainActivity, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), REQUEST_STORAGE
                    )
                }
                else
                {

                    if(mInterstitialAd != null )
                    {
                        mInterstitialAd?.show(this@MyMainActivity)
                    }
                    else {
                        val goToitsSaferIms = Intent(this@MyMainActivity,SafeMain::class.java)
                        // The "Type" extra of "Image" here, and "Video" in the video handler, is
                        // the only difference between the two routes into SafeMain.
                        goToitsSaferIms.putExtra("Type","Image")
                        startActivity(goToitsSaferIms)
                    }

                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {

                            val goToitsSaferIms = Intent(AppLock.context,SafeMain::class.java)
                            goToitsSaferIms.putExtra("Type","Image")
                            startActivity(goToitsSaferIms)

                            mInterstitialAd = null

                            loadad()

                        }

                        override fun onAdFailedToShowFullScreenContent(p0 : AdError) {
                            onAdDismissedFullScreenContent()
                        }

                        override fun onAdShowedFullScreenContent() {
                            mInterstitialAd = null
                        }
                    }

                }

            }

        })

        //........Go To Videos From Safe......
        goToVideos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                val permission: Int = ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE
                )

                if (permission != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(
                        this@MyMainActivity, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), REQUEST_STORAGE
                    )
                }
                else
                {

                    if(mInterstitialAd != null )
                    {
                        mInterstitialAd?.show(this@MyMainActivity)
                    }
                    else {
                        val goToitsSafersd = Intent(this@MyMainActivity,SafeMain::class.java)
                        goToitsSafersd.putExtra("Type","Video")
                        startActivity(goToitsSafersd)
                    }
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {

                            val goToitsSafersd = Intent(AppLock.context,SafeMain::class.java)
                            goToitsSafersd.putExtra("Type","Video")
                            startActivity(goToitsSafersd)

                            mInterstitialAd = null

                            loadad()

                        }

                        override fun onAdFailedToShowFullScreenContent(p0 : AdError) {
                            onAdDismissedFullScreenContent()
                        }

                        override fun onAdShowedFullScreenContent() {
                            mInterstitialAd = null
                        }
                    }

                }

            }

        })

        // The info screen opens directly, with no ad and no permission check.
        goToAbout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                val goToaboutus = Intent(this@MyMainActivity,InfozActivity::class.java)
                startActivity(goToaboutus)
            }

        })

        Uiprefz.initFlag(this,true)

        initClickmain()

        // Reads the service state that initStatemain saved on an earlier visit. On a first launch
        // nothing is stored yet, so the default of true starts the service.
        val serviceyes = this.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
        if (serviceyes.getBoolean("serviceyes",true))
        {
            SerPrefz.runService(true)
        }

    }

    /**
     * Builds a new request on every call and loads the ad unit named in the string resource. The
     * result arrives asynchronously, so a tap made before it lands finds the field still null and
     * opens its screen directly.
     */
    fun loadad()
    {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this,this.getString(R.string.admob_ad_unit), adRequest, object : InterstitialAdLoadCallback() {
                // On failure the field stays null, and every ad-gated tap falls through to opening
                // its screen immediately.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
        })

    }

    override fun onResume() {

        super.onResume()

        // This runs on every resume, including returning from any screen opened here, so the setup
        // and password checks repeat each time the home screen comes back.
        checkSetupAndLock()

        initStatemain()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {

        // Called before super.onDestroy on every destruction of this activity.
        Tuningpservice.removeTemporary()

        super.onDestroy()
    }

    private fun initClickmain()
    {
        val actbggbtn = findViewById<CardView>(R.id.utm_bgact)
        actbggbtn.setOnClickListener(object : View.OnClickListener
        {

            override fun onClick(view: View)
            {

                // Inverts the current state. For example, if serviceActivated is true this calls
                // runService(false). The redraw that follows then reads serviceActivated again.
                SerPrefz.runService(CpPrefz.serviceActivated.not())
                initStatemain()
            }
        })
    }

    private fun initStatemain()
    {
        if(CpPrefz.serviceActivated)
        {
            // Saves the state on every redraw with commit(), which writes synchronously, so the
            // next onCreate sees the last state shown here. The card colour, label and icon are
            // then set to match.
            getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("serviceyes", true).commit()
            findViewById<CardView>(R.id.utm_bgact).setCardBackgroundColor(resources.getColor(R.color.positive_color, null))
            findViewById<TextView>(R.id.utm_acttxt).text = ResPrefz.getString(R.string.popup_seron)
            findViewById<ImageView>(R.id.utm_imgstat).setImageResource(R.drawable.path_lockedstate)
        }
        else
        {
            getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("serviceyes", false).commit()
            findViewById<CardView>(R.id.utm_bgact).setCardBackgroundColor(resources.getColor(R.color.negative_color, null))
            findViewById<TextView>(R.id.utm_acttxt).text = ResPrefz.getString(R.string.popup_service_disable)
            findViewById<ImageView>(R.id.utm_imgstat).setImageResource(R.drawable.vtlock_stateunlocked)
        }
    }

    /**
     * If the app has not passed the validity check the wizard opens; otherwise, when a password is
     * set and Tuningpservice.isAuthorized reports false for this package, the protector screen is shown
     * over the main screen.
     */
    private fun checkSetupAndLock(){
        // The wizard check comes first; while isLockUsable is false, the password gate is not
        // reached at all.
        if(CpPrefz.isLockUsable.not()){
            startActivity(Intent(this, WizardActivity::class.java))
        }else{
            if (CpPrefz.isLockTypeSet){
                if (Tuningpservice.isAuthorized(packageName).not()) {
                    startActivity(Intent(this, MainScreenProtector::class.java))
                }
            }
        }
    }

    /**
     * Same password gate as checkSetupAndLock without the wizard check.
     */
    private fun showLockIfSet()
    {
        // This runs the password gate alone and starts the same MainScreenProtector screen.
        if (CpPrefz.isLockTypeSet)
        {
            if (Tuningpservice.isAuthorized(packageName).not()) {
                startActivity(Intent(this, MainScreenProtector::class.java))
            }
        }
    }

}
