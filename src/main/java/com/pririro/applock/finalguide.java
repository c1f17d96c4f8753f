/*
 * Shows the guide layout and closes the screen when the dismiss view is tapped.
 */
package com.pririro.applock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class finalguide extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalguide);
        findViewById(R.id.dismis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView guideText = findViewById(R.id.tvguide);
    }
}
