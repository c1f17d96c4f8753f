/*
 * Rating prompt with five star views: the fifth star opens the Play Store page for this app, and
 * the other four just close the screen. Back has to be pressed twice to leave; the first press
 * only shakes the layout.
 */
package com.pririro.applock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class rateit extends AppCompatActivity {
    ImageView starfive;
    ImageView starfour;
    ImageView starone;
    ImageView starthree;
    ImageView startwo;
    /**
     * Set to this activity in onCreate and used by the click listeners to start the store intent
     * and show the toast.
     */
    private Context mContext = null;
    /**
     * Starts false, so the first back press only shakes the layout; once it is true, the next
     * press closes the screen.
     */
    boolean canitleave = false;
    LinearLayout linearLayout = null;

    /**
     * overridePendingTransition(0, 0) turns off the transition animation when the screen goes to
     * the background.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back press only shakes the layout; the second one leaves.
        if (canitleave) {
            super.onBackPressed();
            return;
        }
        canitleave = true;
        // The flag is set before the animation starts, so every later back press leaves without
        // shaking again.
        linearLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_leftright));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_main);
        mContext = this;
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, behind the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        starone = findViewById(R.id.starone);
        startwo = findViewById(R.id.startwo);
        starthree = findViewById(R.id.starthree);
        starfour = findViewById(R.id.starfour);
        starfive = findViewById(R.id.starfive);
        linearLayout = findViewById(R.id.rdlmain);
        starfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme opens the store listing for this app's package name; a device
                // with no app that handles it gets a toast instead.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "Could not find PlayStore on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Stars four down to one close the screen without storing or sending any rating.
        starfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        starthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        starone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
