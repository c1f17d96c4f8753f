package com.pririro.applock;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the vault start layout. Both buttons are looked up but get no click listeners here.
 */
public class startervault extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_initializesafe);
        Button safebtn = (Button) findViewById(R.id.safebtn);
        Button safevdz = (Button) findViewById(R.id.safevidz);
    }
}
