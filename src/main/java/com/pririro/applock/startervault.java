/*
 * Shows the vault start screen from its layout and looks up its two buttons by id.
 */
package com.pririro.applock;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class startervault extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_initializesafe);
        Button safebtn = findViewById(R.id.safebtn);
        Button safevdz = findViewById(R.id.safevidz);
    }
}
