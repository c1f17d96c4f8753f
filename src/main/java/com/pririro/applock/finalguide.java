package com.pririro.applock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guide screen. Tapping the "dismis" text closes it and returns to whatever was below.
 */
public class finalguide extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalguide);
        ((TextView) findViewById(R.id.dismis)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                finalguide.this.finish();
            }
        });
        TextView guideText = (TextView) findViewById(R.id.tvguide);
    }
}
