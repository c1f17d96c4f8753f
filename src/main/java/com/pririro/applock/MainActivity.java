package com.pririro.applock;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of SafeMain. Its toolbar, action mode and activity result calls come from
 * AppCompatActivity.
 */
public class MainActivity extends AppCompatActivity {
}
