package com.fenvirex.MyBase;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. Subclasses declare their own onCreate, onResume, onDestroy
 * and helpers, some protected and some public, so nothing is declared here.
 */
public class MyActivity extends AppCompatActivity {
}
