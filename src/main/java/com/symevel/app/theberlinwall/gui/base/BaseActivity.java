/*
 * Empty common base for the app's activities, adding nothing to AppCompatActivity.
 */
package com.symevel.app.theberlinwall.gui.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
