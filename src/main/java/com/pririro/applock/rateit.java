package com.pririro.applock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Rating prompt. Only the fifth star opens the store listing; any other star just closes the
 * screen.
 */
public class rateit extends AppCompatActivity {
    ImageView starfive;
    ImageView starfour;
    ImageView starone;
    ImageView starthree;
    ImageView startwo;
    private Context mContext = null;
    Boolean canitleave = false;
    LinearLayout linearLayout = null;
    Boolean everythingok = false;

    @Override // android.app.Activity
    protected void onPause() {
        // Passing 0 for both animations makes leaving this screen show no transition.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // The first back press only shakes the layout; the second one leaves.
        if (this.canitleave.booleanValue()) {
            super.onBackPressed();
            return;
        }
        // The flag is never cleared, so once set, every later back press leaves the screen.
        this.canitleave = true;
        this.linearLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_leftright));
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_main);
        this.mContext = this;
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(512, 512);
        }
        this.starone = (ImageView) findViewById(R.id.starone);
        this.startwo = (ImageView) findViewById(R.id.startwo);
        this.starthree = (ImageView) findViewById(R.id.starthree);
        this.starfour = (ImageView) findViewById(R.id.starfour);
        this.starfive = (ImageView) findViewById(R.id.starfive);
        this.linearLayout = (LinearLayout) findViewById(R.id.rdlmain);
        this.starfive.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Uri parse = Uri.parse("market://details?id=" + rateit.this.mContext.getPackageName());
                try {
                    rateit.this.mContext.startActivity(new Intent("android.intent.action.VIEW", parse));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(rateit.this.mContext, "Could not find PlayStore on this device", 0).show();
                }
            }
        });
        // Four stars or fewer close the screen without opening anything.
        this.starfour.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                rateit.this.finish();
            }
        });
        this.starthree.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                rateit.this.finish();
            }
        });
        this.startwo.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                rateit.this.finish();
            }
        });
        this.starone.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                rateit.this.finish();
            }
        });
    }
}
